/*
 * Lists the signed-in user's messages with load-more paging and marks a message read when an
 * unread one is tapped. Each request advances currentPage before sending and appends the returned
 * message maps unchanged to msgs, which the adapter shows directly. Tapping a row whose
 * mesageisRead is 0 sends a read request. On success, that row's flag is set to 1 and the list is
 * refreshed.
 */
package com.cysalio.panjintong;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.MessageAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_my_order_list)
public class MyMessageActivity extends AbActivity implements
		AbPullToRefreshView.OnFooterLoadListener {

	@ViewInject(R.id.top_title_tv)
	private TextView myMessageTitle;
	@ViewInject(R.id.act_back)
	private ImageView backBtn;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;
	@ViewInject(R.id.mListView)
	private ListView myMessageLv;
	private MessageAdapter mAdapter;
	private Map<String, Object> params;
	/**
	 * Last page requested; it starts at 0 and requestMessages increments it before each call, so
	 * the first request asks for page 1.
	 */
	private int currentPage;
	private JsonService js;
	private UserInfo loginUser;
	/**
	 * Raw message maps from the server, shared with the adapter; rows are changed in place when
	 * marked read.
	 */
	private List<Map<String, Object>> msgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		msgs = new ArrayList<Map<String, Object>>();

		// 获取当前用户
		UserInfoDao mDao = new UserInfoDao(this);
		loginUser = mDao.getCurrentLoginUser();

		initView();
		// Must run before requestMessages, which writes into params.
		initParams();
		requestMessages();
	}

	private void initParams() {
		params = new HashMap<String, Object>();
		if (loginUser != null) {
			params.put("userId", loginUser.getUserId());
		}
		params.put("currentPage", currentPage);
		params.put("pageSize", 20);
	}

	private void requestMessages() {
		// Incremented before sending; the failure branch undoes it, so the next footer load asks
		// for the same page again.
		currentPage += 1;
		params.put("currentPage", currentPage);
		js.request(RequestFactory.MYXX, params, Map.class,
				new JsonService.OnResponseListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponseSuccess(Object result) {
						Map<String, Object> map = (Map<String, Object>) result;
						List<Map<String, Object>> msgMaps = (List<Map<String, Object>>) map
								.get("messages");
						if (msgMaps != null && msgMaps.size() > 0) {
							// 将数据添加到map集合
							msgs.addAll(msgMaps);
							initMsgAdapter();
							// A page with fewer than six messages switches load more off, so no
							// further page is requested.
							if (msgMaps.size() < 6) {
								mPullToRefreshView.setLoadMoreEnable(false);
								mPullToRefreshView.getFooterView().hide();
							}
						} else {
							// Tells apart reaching the end after earlier pages from having no
							// messages at all.
							if (msgs.size() > 0) {
								showToast("无更多消息");
							} else {
								showToast("暂无消息");
							}
							mPullToRefreshView.setLoadMoreEnable(false);
							mPullToRefreshView.getFooterView().hide();
						}
						mPullToRefreshView.onFooterLoadFinish();
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {
						currentPage -= 1;
						mPullToRefreshView.onFooterLoadFinish();
					}
				});
	}

	/** 设置该消息为已读 */
	private void setMessageRead(String messageId, final int position) {
		// A local map separate from the paging params field, so messageId never enters list
		// requests.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", loginUser.getUserId());
		params.put("messageId", messageId);
		js.request(RequestFactory.READMSG, params, Map.class,
				new JsonService.OnResponseListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponseSuccess(Object result) {
						Map<String, Object> map = (Map<String, Object>) result;
						String status = map.get("status") + "";
						// Here status "0" means success; only then is the row's read flag changed
						// locally.
						if (status.equals("0")) {
							// Writing back into the shared map lets the adapter show the row as
							// read without reloading.
							msgs.get(position).put("mesageisRead", 1);
							mAdapter.notifyDataSetChanged();
						}
					}

					// Failures are ignored; the row stays unread and a later tap tries again.
					@Override
					public void onResponseFailure(HttpException error,
							String msg) {

					}
				});
	}

	// MessageAdapter Item点击事件
	private void initMsgAdapter() {
		// Created on the first non-empty page; later pages only notify the adapter.
		if (mAdapter == null) {
			mAdapter = new MessageAdapter(msgs, this);
			myMessageLv.setAdapter(mAdapter);
			myMessageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Expects mesageisRead to be an Integer in the row map; a non-zero value sends
					// no request.
					int du = (Integer) msgs.get(position).get("mesageisRead");
					String msgId = msgs.get(position).get("messageId") + "";
					if (du == 0) {
						setMessageRead(msgId, position);
					}
				}
			});
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		myMessageTitle.setText(getString(R.string.center_message));
		// Only footer loading is used; pull-down refresh is turned off.
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setOnFooterLoadListener(this);
	}

	/**
	 * Closes the screen.
	 */
	@OnClick(2131362014)
	private void reVlick(View v) {
		finish();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView pullToRefreshView) {
		// Each footer load fetches the next page.
		requestMessages();
	}
}
