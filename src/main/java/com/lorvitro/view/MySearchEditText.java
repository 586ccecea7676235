/*
 * Search box that suggests earlier keywords. On construction it loads the keyword list from
 * SearchHistoryDao and binds it to an ArrayAdapter, and addData adds new keywords through that
 * adapter.
 */
package com.lorvitro.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.lorvitro.dao.SearchHistoryDao;
import com.cysalio.panjintong.R;

import java.util.List;

public class MySearchEditText extends AutoCompleteTextView {
	private SearchHistoryDao searchDao;
	private List<String> keys;
	private ArrayAdapter<String> adapter;
	private Context mContext;

	public MySearchEditText(Context context) {
		super(context);
		initSearchData(context);
	}

	public MySearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSearchData(context);
	}

	public MySearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSearchData(context);
	}

	private void initSearchData(Context context) {
		this.mContext = context;
		searchDao = SearchHistoryDao.getInstance(context);
		keys = searchDao.getKeystories();
		refAdapter(context);

	}

	/**
	 * Creates the adapter once over the keys list. Later calls only notify it, so the context
	 * argument is ignored after the first call.
	 */
	public void refAdapter(Context context) {
		if (adapter == null) {
			adapter = new ArrayAdapter<String>(context,
					R.layout.lv_search_item, R.id.search_lv_txt, keys);
			setAdapter(adapter);
			setThreshold(1);// 输入1个字符后自动提示
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Needs the adapter that refAdapter creates, which every constructor builds.
	 */
	public void addData(String key) {
		adapter.add(key);
	}

	/**
	 * Logs the current text each time a watcher is registered, then registers the watcher
	 * normally.
	 */
	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		Log.i("View", this.getText().toString());
		super.addTextChangedListener(watcher);
	}

}
