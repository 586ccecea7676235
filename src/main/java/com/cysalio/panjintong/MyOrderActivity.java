/*
 * Lists order categories and opens the matching order screen or web page when a row is tapped. Row
 * titles come from one string array, and the tapped position indexes a parallel array of action
 * strings. The lottery action asks LotteryService for access and reads a URL from the reply's MSG,
 * which is either an encrypted string holding JSON or a map. The cinema action builds a URL from
 * the login user's name. Actions with no dedicated branch are started as implicit intent actions.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.config.CF;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.service.LotteryService;
import com.lorvitro.sopaylife.order.Order_GoodActivity;
import com.lorvitro.sopaylife.order.Order_MyWatelegasTabActivity;
import com.lorvitro.utils.Des2;
import com.lorvitro.utils.JsonService;
import com.lorvitro.view.MyTableView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

import org.json.JSONObject;

/**
 * The layout is bound through xUtils annotations, so view fields stay null until ViewUtils.inject
 * runs.
 */
@ContentView(R.layout.activity_my_order)
public class MyOrderActivity extends AbActivity {
	@ViewInject(R.id.my_order_layout)
	private MyTableView orderMainTab;
	@ViewInject(R.id.act_title)
	private TextView myOrderTitle;
	private LotteryService mLotteryService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to come before any use of myOrderTitle or orderMainTab below.
		ViewUtils.inject(this);
		myOrderTitle.setText(getString(R.string.center_my_order));
		createTableView();
		// commit runs after createTableView so that it sees every added row and the click
		// listener.
		orderMainTab.commit();
	}

	@OnClick(R.id.act_back)
	public void btnActBackClick(View v) {
		finish();
	}

	/**
	 * 创建tableView
	 */
	private void createTableView() {
		// Kept in a field because the lottery branch of the click listener calls it later.
		mLotteryService = new LotteryService(MyOrderActivity.this);

		// Titles and action_order_1 are matched by index, so both arrays need the same order, and
		// the action array must be at least as long, or a tap throws
		// ArrayIndexOutOfBoundsException.
		String[] titles = getResources().getStringArray(R.array.name_order_1);
		for (int i = 0; i < titles.length; i++) {
			orderMainTab.addBasicItem(titles[i]);
		}
		orderMainTab.setClickListener(new MyTableView.ClickListener() {
			@Override
			public void onClick(int position) {
				String action = getResources().getStringArray(R.array.action_order_1)[position];
				Log.i("aaaa", "=====action=====" + action);
				Log.e("TAG", "action =" + action + "position =" + position);
				// Only this branch ignores case; the other action names must match exactly.
				if (action.equalsIgnoreCase("Order_Lottery")) {
					mLotteryService
							.requetAccess(new JsonService.OnResponseListener() {

								@Override
								public void onResponseSuccess(Object result) {
									// When MSG is a String it is treated as encrypted text; any
									// other value is cast to a map in the else branch.
									if (((Map<Object, Object>) result).get("MSG") instanceof String) {
										Des2 des2 = new Des2("5e372ae9");
										String msgStr = ((Map<Object, Object>) result)
												.get("MSG") + "";
										try {
											// The decrypted text must be JSON with a URL key; a
											// bad string, bad JSON or a missing key throws and
											// lands in the catch below.
											String urlr = new JSONObject(
													des2.decrypt(msgStr))
													.getString("URL");
											Log.i("aaaa",
													"=========="
															+ "a"
															+ "===url===================="
															+ urlr);
											if (urlr != null) {

												Intent i = new Intent(
														MyOrderActivity.this,
														WebBrowser.class);
												// The goto path is appended with "&", so a returned
												// URL such as "X?a=1" becomes
												// "X?a=1&goto=/useraccount/gcjl.html".
												i.putExtra("url", urlr
														+ "&goto=/useraccount/gcjl.html");
												i.putExtra(
														"title",
														getString(R.string.order_lottery));
												startActivity(i);
											}
										} catch (Exception e) {
											e.printStackTrace();
											// The same toast covers decrypt, parse and launch
											// failures.
											showToast("获取彩票地址失败");
										}

									} else {

										Map<String, Object> map = (Map<String, Object>) ((Map<Object, Object>) result)
												.get("MSG");
										if (map.get("URL") != null) {

											Intent i = new Intent(
													MyOrderActivity.this,
													WebBrowser.class);
											i.putExtra("url", map.get("URL")
													+ "&goto=/useraccount/gcjl.html");
											Log.i("aaaa", "==========" + "a"
													+ "===url====================" + map.get("URL"));
											i.putExtra("title",
													getString(R.string.order_lottery));
											startActivity(i);
										}
									}

								}

								// A failed request leaves the screen as it is, with no message to
								// the user.
								@Override
								public void onResponseFailure(HttpException e,
										String msg) {

								}
							});
				} else if (action.equals("Order_Cinemacket")) {
					// This local instance shadows the field of the same name.
					LotteryService mLotteryService = new LotteryService(
							MyOrderActivity.this);
					UserInfo loginUser = new UserInfoDao(MyOrderActivity.this)
							.getCurrentLoginUser();
					if (mLotteryService.jumpFiml(loginUser)) {
						Intent intent = new Intent(MyOrderActivity.this,
								WebBrowser.class);
						Log.d("aaa", CF.FIML_URL + loginUser.getUserName());
						// The log line uses CF.FIML_URL, but the intent gets CF.FIML_ORDER_URL
						// followed by the user name.
						intent.putExtra("url", CF.FIML_ORDER_URL
								+ loginUser.getUserName());
						intent.putExtra("title", getString(R.string.film));
						startActivity(intent);

					}
				} else if (action
						.equals("Order_WatelegasDetailActivity")) {
					Intent intent = new Intent(MyOrderActivity.this,
							Order_MyWatelegasTabActivity.class);
					startActivity(intent);
				} else if (action
						.equals("Order_WatelegasDetailActivity")) {
					Intent intent = new Intent(MyOrderActivity.this,
							Order_MyWatelegasTabActivity.class);
					startActivity(intent);
				} else if (action
						.equals("Order_GoodListActivity")) {
					Intent intent = new Intent(MyOrderActivity.this,
							Order_GoodActivity.class);
					startActivity(intent);
				} else {
					Log.i("aaaa",
							"=========myOrderActivity============action======"
									+ action);
					// Fallback: the action string itself is the intent action, so startActivity
					// throws ActivityNotFoundException when nothing handles it.
					Intent intent = new Intent(action);
					startActivity(intent);
				}
			}
		});

	}
}
