/*
 * Shows the logged-in user's comments as a list that loads 8 more each time the footer is pulled.
 * onCreate sets up the view, builds the parameters (location, user name, page size) and loads the
 * first page; onFooterLoad loads each later page. Each request first advances currentPage. On
 * success the new rows are appended to the shared comments list, with the rating capped at 5. A
 * short or empty page turns load-more off, and a failure moves the page number back so the same
 * page is asked for again. Tapping a row opens the store of that comment.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.JsonService.OnResponseListener;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_my_order_list)
public class MyCommentActivity extends AbActivity implements
		OnFooterLoadListener {

	@ViewInject(R.id.act_title)
	private TextView myCommentTitle;
	@ViewInject(R.id.act_back)
	private ImageView backBtn;
	@ViewInject(R.id.mListView)
	private ListView myCommentLv;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullRefreshView;

	private UserInfo loginUser;
	/**
	 * The single list the adapter shows; pages are appended to it, never replaced, so row
	 * positions stay stable.
	 */
	private List<Map<String, Object>> comments;
	private MySimpleAdapter<Map<String, Object>> myCommentAdpt;
	/**
	 * Starts at 0; requestComments increments it before sending, so the first request asks for
	 * page 1.
	 */
	private int currentPage;
	private Map<String, Object> params;
	private JsonService js;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		comments = new ArrayList<Map<String, Object>>();
		loginUser = new UserInfoDao(this).getCurrentLoginUser();
		initView();
		initParams();
		requestComments();
	}

	/**
	 * 初始化网络请求参数
	 */
	private void initParams() {
		params = new HashMap<String, Object>();
		// Same "lat,lng" parsing as elsewhere: fewer than two parts sends no location.
		String[] latLngs = SharePrefereceHelper.getInstance(this).getLatLng()
				.split(",");
		if (latLngs != null && latLngs.length > 1) {
			// 获取本地经纬度
			params.put("latitude", latLngs[0]);
			params.put("longtitude", latLngs[1]);
		}
		if (loginUser != null) {
			// The comments are looked up by user name, which is only sent when a user is logged
			// in.
			params.put("userName", loginUser.getUserName());
		}
		params.put("pageSize", 8);
	}

	/**
	 * 请求网络获取数据
	 */
	private void requestComments() {
		// Example: after pages 1 and 2 have loaded, the next footer load sends 3; if that fails it
		// drops back to 2, so the retry sends 3 again.
		currentPage++;
		params.put("currentPage", currentPage);
		js.request(RequestFactory.MYDP, params, Map.class, new OnResponseListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponseSuccess(Object obj) {
				Map<String, Object> map = (Map<String, Object>) obj;
				List<Map<String, Object>> comMaps = (List<Map<String, Object>>) map
						.get("myCommentList");
				if (comMaps != null && comMaps.size() > 0) {
					for (int i = 0; i < comMaps.size(); i++) {
						// A missing or non-numeric commentLevel makes parseInt throw, so every row
						// needs a numeric level.
						int level = Integer.parseInt(comMaps.get(i).get(
								"commentLevel")
								+ "");
						// Ratings above 5 are capped for the rating bar, for example 7 becomes 5;
						// lower values are left as they are.
						if (level > 5) {
							comMaps.get(i).put("commentLevel", 5);
						}
					}
					comments.addAll(comMaps);
					initAdapter();
					//若返回数据少于  8条，设置  加载更多按钮       失效
					if(comMaps.size()<8){
						// Example: a page of 5 rows is the last one, so load-more is switched off.
						// A full page of 8 keeps it on, and the next load may come back empty and
						// reach the branch below.
						mPullRefreshView.setLoadMoreEnable(false);
						mPullRefreshView.getFooterView().hide();
					}
				} else {
					// An empty reply after earlier pages means "no more comments"; an empty first
					// page means "no comments yet".
					if(comments.size()>0){
						showToast("无更多评价");
					}else{
						showToast("暂无评价");
						
					}
					mPullRefreshView.setLoadMoreEnable(false);
					mPullRefreshView.getFooterView().hide();
				}
				// Ends the footer's loading state in both branches so it can be pulled again.
				mPullRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onResponseFailure(HttpException arg0, String arg1) {
				// 请求失败时回退页码，下次加载仍请求本页
				currentPage--;
				showToast("加载失败，请重试");
				mPullRefreshView.onFooterLoadFinish();
			}
		});

	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		// Built once over the comments list; later pages are added to that same list, so a notify
		// is enough.
		if (myCommentAdpt == null) {
			myCommentAdpt = new MySimpleAdapter<Map<String, Object>>(this,
					comments, R.layout.lv_my_comment_item, new String[] {
							"shopName", "distance", "publishTime",
							"commentContent", "commentLevel" }, new int[] {
							R.id.my_comment_item_title,
							R.id.my_comment_item_distance,
							R.id.my_comment_item_time,
							R.id.my_comment_item_descp,
							R.id.my_comment_item_rb });
			myCommentLv.setAdapter(myCommentAdpt);
			myCommentLv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(MyCommentActivity.this,
							StoreInfoActivity.class);
					// The tapped position is used directly as an index into comments, and the
					// store is opened by that row's shopId.
					intent.putExtra("storeId",comments.get(position).get("shopId")+"");
					startActivity(intent);
				}
			});
		} else {
			myCommentAdpt.notifyDataSetChanged();
		}
	}

	private void initView() {
		myCommentTitle.setText(getString(R.string.center_comment));
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only footer loading is used; pull-down refresh is switched off.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setOnFooterLoadListener(this);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Each footer pull fetches the next page through the same shared params.
		requestComments();
	}
}
