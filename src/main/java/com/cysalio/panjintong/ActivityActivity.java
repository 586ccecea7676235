/*
 * Lists activity subjects fetched from the server and sends a tapped entry to a matching screen.
 * onCreate turns off both pull gestures and calls getActivitys once. The response's subjectList
 * becomes mapActs, which backs the adapter and is also read by the item click listener.
 * JudgeAdvImage picks the target from the item title or from a title key inside the subjectUrl
 * JSON, opening a voucher detail, an on-sale detail, or a web page for the current login user.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.config.CF;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Voucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.service.LotteryService;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 我的活动
 */
@ContentView(R.layout.activity_my_order_list)
public class ActivityActivity extends AbActivity {
	
	@ViewInject(R.id.act_title)
	private TextView mTitle;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;
	@ViewInject(R.id.mListView)
	private ListView mListView;
	private JsonService js;
	private MySimpleAdapter<Map<String, Object>> adapter;
	
	private List<Map<String, Object>> mapActs;
	private LotteryService lotteryService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mTitle.setText(getString(R.string.panjin_activity));
		// With refresh and load-more both off, this list loads only once per onCreate.
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setLoadMoreEnable(false);
		js = new JsonService(this);
		lotteryService = new LotteryService(this);
		getActivitys();
	}

	private void getActivitys() {
		js.request(RequestFactory.HDLB, Map.class, new JsonService.OnResponseListener() {
			@Override
			public void onResponseSuccess(Object resp) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>)resp;
				// A missing subjectList leaves mapActs null and the screen unchanged; the check
				// below guards both null and empty.
				mapActs = (List<Map<String, Object>>) map.get("subjectList");
				Log.i("aaaa", "========mapActs.size======="+(mapActs == null ? 0 : mapActs.size())+"===="+String.valueOf(mapActs));
				if (null != mapActs && mapActs.size()>0) {
					// The adapter and click listener are created only on the first non-empty
					// response; any later call just notifies the existing adapter.
					if (adapter == null) {
						// subjectTitle feeds mPlayText and subjectImageUrl feeds mPlayImage,
						// matched by position in the two arrays.
						adapter = new MySimpleAdapter<Map<String, Object>>(ActivityActivity.this, mapActs, R.layout.paly_view_item, new String[] {"subjectTitle", "subjectImageUrl"}, new int[] { R.id.mPlayText, R.id.mPlayImage });
						mListView.setAdapter(adapter);
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								
								// Appending "" turns a missing value into the text "null" instead
								// of null, so JudgeAdvImage always receives a string.
								String uri = mapActs.get(position).get("subjectUrl") + "";
								String mtitle = mapActs.get(position).get("subjectTitle") + "";
								JudgeAdvImage(mtitle, uri);
							}
						});
					}else {
						adapter.notifyDataSetChanged();
					}
				}
			}
			@Override
			public void onResponseFailure(HttpException error, String msg) { }
		});
	}

	/**
	 * subjectUrl is expected to hold JSON. If it fails to parse, json stays null and destination
	 * stays empty, so only the title can pick a branch and the two coupon branches then do
	 * nothing. Example: title "youhuiquan" with uri {"shopId":5,"couponId":9} opens the voucher
	 * detail with id 9 and store 5.
	 */
	private void JudgeAdvImage(String title,String uri) {
		String destination = "";
		JSONObject json = null;
		try {
			json = new JSONObject(uri);
			destination = json.getString("title")+"";
		} catch (JSONException e) {
			e.printStackTrace();
		}
			if ("youhuiquan".equals(title)||"youhuiquan".equals(destination)) {
				if (null!= json) {
					try {
						// getLong throws if a key is missing or not numeric, and the catch then
						// skips the navigation without notice.
						String shopId = json.getLong("shopId")+"";
						String couponId = json.getLong("couponId")+"";
						Voucher item = new Voucher();
						item.setId(couponId);
						item.setStoreId(shopId);
						Intent intent = new Intent(ActivityActivity.this, VoucherDetailActivity.class);
						intent.putExtra("voucher", item);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if("0yuangou".equals(title)||"0yuangou".equals(destination)){
						if (null!= json) {
							try {
								String couponId = json.getLong("couponId")+"";
								Voucher item = new Voucher();
								item.setId(couponId);
								Intent intent = new Intent(ActivityActivity.this, OnSaleDetailActivity.class);
								intent.putExtra("voucher", item);
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					
			} else if("dianyingpiao".equals(title)||"dianyingpiao".equals(destination)){
				// The film page opens only when jumpFiml approves the current user; its URL is
				// CF.FIML_URL followed by that user's name.
				UserInfoDao userInfoDao = new UserInfoDao(ActivityActivity.this);
				UserInfo u = userInfoDao.getCurrentLoginUser();
				if(lotteryService.jumpFiml(u)){
					Intent intent = new Intent(this, WebBrowser.class);
					intent.putExtra("url", CF.FIML_URL + u.getUserName());
					intent.putExtra("title", getString(R.string.film));
					startActivity(intent);
				}
			}
	}

	@OnClick(R.id.act_back)
	public void btnActBackClick(View v) {
		finish();
	}

}
