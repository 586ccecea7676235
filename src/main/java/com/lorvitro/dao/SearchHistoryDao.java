/*
 * Keeps search keywords in the shared database and mirrors them in a list loaded once when the
 * singleton is built. Writes go to both the list and the table, while keyword lookups query the
 * table directly. Database errors are logged and swallowed, so callers get null or stale data, not
 * exceptions.
 */
package com.lorvitro.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorvitro.entity.table.SearchkeyHistory;
import com.lorvitro.utils.StringUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {
	private DbUtils db;
	private List<SearchkeyHistory> histories;
	private static SearchHistoryDao instance;

	private SearchHistoryDao(Context mContext) {
		db = DbHelper.create(mContext);
		try {
			// orderBy with true sorts by the data timestamp descending, so the newest search comes
			// first.
			histories = db.findAll(Selector.from(SearchkeyHistory.class).orderBy(
					"data", true));
		} catch (DbException e) {
			e.printStackTrace();
		}

		// A failed or null query leaves an empty list, so the getters do not return null.
		if (histories == null) {
			histories = new ArrayList<SearchkeyHistory>();
		}
	}

	public static SearchHistoryDao getInstance(Context mContext) {

		if (instance == null) {
			instance = new SearchHistoryDao(mContext);
		}

		return instance;
	}

	public List<SearchkeyHistory> getHistories() {
		return histories;
	}
	public List<String> getKeystories() {
		List<String> keys=new ArrayList<String>();
		for(int i=0;i<histories.size();i++){
			keys.add(histories.get(i).getKeyName());
		}
		return keys;
	}

	/**
	 * Looks the key up in the table, not the list. A new key is appended to the end of the list,
	 * which is not re-sorted; an existing row gets a fresh timestamp.
	 */
	public void insertOrUpdateSearchKey(String key) {
		SearchkeyHistory history = findHistoryByKey(key);
		if (history == null) {
			history = new SearchkeyHistory();
			history.setKeyName(key);
			history.setData(StringUtil.getCurrentTime());
			histories.add(history);
		} else {

			history.setData(StringUtil.getCurrentTime());
		}
		Log.i("SearchHistoryDao", "histories=" + histories.size());
		try {
			db.saveOrUpdate(history);

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void insertSearchHistory(SearchkeyHistory history) {
		try {
			histories.add(history);
			db.saveOrUpdate(history);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 模糊查找
	 * @param key
	 * @return
	 */
	public List<String> findLikeKeys(String key) {
		// Wildcards on both sides: key "ab" becomes "%ab%" and matches "cabd"; a % or _ inside the
		// key also acts as a wildcard.
		WhereBuilder whereBuilder = WhereBuilder.b("keyName", "like", "%"
				+ key + "%");
		List<String> keys = null;
		try {
			List<SearchkeyHistory> historyKeys = db.findAll(Selector.from(
					SearchkeyHistory.class ).where(whereBuilder));
			if (historyKeys != null) {
				keys = new ArrayList<String>();
				for (int i = 0; i < historyKeys.size(); i++) {
					if (!TextUtils.isEmpty(historyKeys.get(i).getKeyName())) {
						keys.add(historyKeys.get(i).getKeyName());
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Null when the query fails or finds nothing; otherwise the matching names without empty
		// ones.
		return keys;
	}

	private SearchkeyHistory findHistoryByKey(String key) {

		WhereBuilder whereBuilder = WhereBuilder.b("keyName", "=", key);
		SearchkeyHistory history = null;
		try {
			history = db.findFirst(Selector.from(SearchkeyHistory.class).where(
					whereBuilder));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return history;
	}

	public void deleteAllHistory() {
		try {
			// The list is cleared before the delete, so it stays empty even if the delete fails.
			histories.clear();
			db.deleteAll(SearchkeyHistory.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

}
