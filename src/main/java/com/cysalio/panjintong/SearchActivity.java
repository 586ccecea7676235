/*
 * Search entry screen that sends the user to a result screen chosen by keyword. On create it
 * injects views, reads the "option" extra and asks the server for hot keywords, which fill the
 * grid. The history list is reloaded from SearchHistoryDao on every resume. Each edit of the
 * search box builds a prompt list: matching local history keys come first, then shops from the
 * server. That list replaces the scroll view whenever it is non-empty. The search button, hot
 * words, prompts and history rows all end in toResultActivity.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.dao.SearchHistoryDao;
import com.lorvitro.entity.table.SearchkeyHistory;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.view.MyGridView;
import com.lorvitro.view.MyListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索界面
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends AbActivity {

	@ViewInject(R.id.scroll_view)
	private ScrollView scrollView;
	@ViewInject(R.id.act_title)
	private TextView searchTitle;
	@ViewInject(R.id.search_edit_tx)
	private EditText searchEditTx;
	@ViewInject(R.id.search_hot_recom_gv)
	private MyGridView hotRecomGv;
	@ViewInject(R.id.search_history_record_list)
	private MyListView historyRecordLv;
	@ViewInject(R.id.lv_prom_shops)
	private ListView lvPrompts;
	/**
	 * Backing list of the prompt adapter, with one map per row under the key "shop".
	 * setPromptKeyData clears and refills this same object, so the adapter created once in
	 * refPromptKeysAdapter sees new rows after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> proms;
	private MySimpleAdapter<Map<String, Object>> proAdapter;
	private MySimpleAdapter<Map<String, Object>> keyAdapter;
	private MySimpleAdapter<SearchkeyHistory> hisAdapter;
	/**
	 * Backing list of hisAdapter, refilled in place from the DAO on every refSearchHisAdapter
	 * call.
	 */
	private List<SearchkeyHistory> histories;
	/**
	 * Assigned from the hot-word response. The grid adapter is bound to whichever list object is
	 * held when the adapter is first created.
	 */
	private List<Map<String, Object>> words;

	/**
	 * Footer under the history list. A click on it lands at a position past the last history
	 * entry, which the item listener treats as delete all.
	 */
	private View footer_clear = null;
	private SearchHistoryDao searchDao;
	/**
	 * toResultActivity checks only for 1, so any other value goes to the regular result screen.
	 */
	private int jump_option = 0;// 跳转运行标记。0:跳转全搜界面，1：跳转免费提供界面。
	private JsonService js;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		searchDao = SearchHistoryDao.getInstance(this);
		histories = new ArrayList<SearchkeyHistory>();
		proms = new ArrayList<Map<String, Object>>();
		initView();
		getHotKey();
	}

	@OnClick(R.id.act_back_btn)
	public void btnActBackClick(View v) {
		finish();
	}

	@OnClick(R.id.search_btn)
	public void btnSearchBtnClick(View v) {
		String key = searchEditTx.getText().toString();
		toResultActivity(key);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		searchTitle.setText(getString(R.string.search));
		footer_clear = LayoutInflater.from(this).inflate(R.layout.view_footer,
				null);
		// A missing extra yields the default 0.
		jump_option = getIntent().getIntExtra("option", 0);

		searchEditTx.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including clearing the box, sends a prompt request with the trimmed
				// text, even when that text is empty.
				getPromptStores(s.toString().trim());
			}
		});
	}

	/**
	 * 提示关键字接口
	 * 
	 * @param text
	 */
	private void getPromptStores(final String text) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("keyWord", text);
		js.setShowingDialog(true);
		js.request(RequestFactory.SRLX, params, Map.class,
				new JsonService.OnResponseListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onResponseSuccess(Object result) {
						List<Map<String, Object>> shops = (List<Map<String, Object>>) ((Map<String, Object>) result)
								.get("shops");

						// Local history matches are written first and server shops are appended
						// after them. For example, 2 history matches and 3 shops give 5 rows with
						// history on top, so the prompt list is shown.
						setPromptKeyData(text);
						proms.addAll(shops);
						// When history and server both return nothing, the prompt list is hidden
						// and the scroll view with hot words and history comes back.
						if (proms != null && proms.size() > 0) {
							scrollView.setVisibility(View.GONE);
							lvPrompts.setVisibility(View.VISIBLE);
						} else {
							lvPrompts.setVisibility(View.GONE);
							scrollView.setVisibility(View.VISIBLE);
						}
						refPromptKeysAdapter();
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {
					}
				});
	}

	/**
	 * 热门关键字接口
	 */
	private void getHotKey() {
		js.request(RequestFactory.HTWD, Map.class,
				new JsonService.OnResponseListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onResponseSuccess(Object result) {
						words = (List<Map<String, Object>>) ((Map<String, Object>)(result)).get("hotWordList");
						if(words != null && (words.size()>0)){
							initKeyAdapter();
						}
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {
					}
		});
	}
	
	private void refPromptKeysAdapter() {

		// The adapter is built on the first response only. Later responses just notify, because
		// proms is the same list object.
		if (proAdapter == null) {
			proAdapter = new MySimpleAdapter<Map<String, Object>>(
					this, proms, R.layout.lv_search_item, new String[] { "shop" },
					new int[] { R.id.search_lv_txt });

			lvPrompts.setAdapter(proAdapter);
			// Listner
			lvPrompts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The value is turned into text with + "", so a non-string value is passed in
					// its string form.
					toResultActivity(proms.get(position).get("shop") + "");
				}
			});

		} else {
			proAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 热门关键字适配
	 */
	private void initKeyAdapter() {
		if (keyAdapter == null) {
			keyAdapter = new MySimpleAdapter<Map<String, Object>>(this, words,
					R.layout.activity_search_grid_item, new String[] { "name" },
					new int[] { R.id.search_gv_txt });
			hotRecomGv.setMovable(true);
			hotRecomGv.setAdapter(keyAdapter);
			hotRecomGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					toResultActivity(words.get(position).get("name") + "");
				}
			});
		} else {
			keyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 搜索历史记录
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	private void refSearchHisAdapter() {
		// Clearing and re-adding keeps the list object that hisAdapter already holds.
		histories.clear();
		histories.addAll(searchDao.getHistories());
		if (hisAdapter == null) {
			hisAdapter = new MySimpleAdapter<SearchkeyHistory>(this, histories,
					R.layout.lv_search_item, new String[] { "keyName" },
					new int[] { R.id.search_lv_txt }, null);
			// The footer is added before setAdapter, which older ListView versions require.
			if (histories.size() > 0) {
				addClearFooter();
			}
			historyRecordLv.setAdapter(hisAdapter);
			historyRecordLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Positions at or past histories.size() belong to the footer. Deleting all
					// history and rerunning this method takes the else branch, which removes the
					// footer because the list is now empty.
					if (position < histories.size()) {
						toResultActivity(histories.get(position).getKeyName());
					} else {
						searchDao.deleteAllHistory();
						refSearchHisAdapter();
					}
				}
			});
		} else {
			LogUtils.i("histories=" + histories.size());
			if (histories.size() > 0) {
				addClearFooter();
			} else {
				removeClearFooter();
			}
			hisAdapter.notifyDataSetChanged();
		}

	}

	private void addClearFooter() {
		// Guards against attaching the footer twice across repeated resumes.
		if (historyRecordLv.getFooterViewsCount() == 0) {
			historyRecordLv.addFooterView(footer_clear);
		}
	}

	private void removeClearFooter() {
		if (historyRecordLv.getFooterViewsCount() > 0) {
			historyRecordLv.removeFooterView(footer_clear);
		}
	}

	/**
	 * 跳转至搜索结果界面
	 */
	private void toResultActivity(String key) {
		Intent mIntent = null;
		if (jump_option == 1) {
			mIntent = new Intent(this, SearchResultFreeActivity.class);
		} else {
			mIntent = new Intent(this, SearchResultActivity.class);
		}

		// Read back as "searchKey" in SearchResultActivity.initData.
		mIntent.putExtra("searchKey", key);
		startActivity(mIntent);
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so keywords saved by the result screen appear in
		// the history list.
		refSearchHisAdapter();
		super.onResume();
	}

	/**
	 * 获取提示关键字
	 * @param key
	 */
	private void setPromptKeyData(String key) {
		// Starts from an empty list so each prompt request shows only the matches for its own
		// text.
		proms.clear();
		List<String> lists = searchDao.findLikeKeys(key);
		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("shop", lists.get(i));
				proms.add(map);
			}
		}
	}

}
