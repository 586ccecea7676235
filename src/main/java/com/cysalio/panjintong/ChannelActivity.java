/*
 * Fills a grid of services from a fixed icon array and a name string array, and maps each tapped
 * position to an action name from a parallel string array. Two action names go through
 * LotteryService first: the lottery one fetches a URL and opens it in WebBrowser, and the film one
 * builds a URL from the login user's name once jumpFiml allows it. Five action names only show a
 * fixed toast, and every other name is used as an Intent action to start an activity.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.config.CF;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.service.LotteryService;
import com.lorvitro.utils.Constant;
import com.lorvitro.utils.Des2;
import com.lorvitro.utils.JsonService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 频道页面
 */
@ContentView(R.layout.activity_channel)
public class ChannelActivity extends AbActivity {
	@ViewInject(R.id.act_title)
	private TextView tvTitle;
	@ViewInject(R.id.act_back)
	private ImageView ivBack;
	@ViewInject(R.id.gv_channel)
	private GridView gvChannel;

	private List<Map<String, Object>> services;
	private MySimpleAdapter<Map<String,Object>> channelAdapter;

	/**
	 * Created in initActBar, which onCreate runs before initChannelView, so it exists before any
	 * grid click.
	 */
	private LotteryService lotteryService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注入
		ViewUtils.inject(this);
		initActBar();
		initChannelView();
	}

	/**
	 * 初始化头部
	 */
	private void initActBar() {
		tvTitle.setText(getString(R.string.main_channel));
		ivBack.setVisibility(View.GONE);
		lotteryService = new LotteryService(this);

	}

	/**
	 * 初始化channel
	 */
	private void initChannelView() {
		// One map per icon; the loop runs over Constant.imagesId_3, so the name array needs at
		// least that many entries or names[i] throws.
		services = new ArrayList<Map<String, Object>>();
		String[] names = getResources().getStringArray(R.array.pan_jin_name_service_1);
		for (int i = 0; i < Constant.imagesId_3.length; i++) {
			Map<String, Object> liem = new HashMap<String, Object>();
			liem.put("image", Constant.imagesId_3[i]);
			liem.put("name", names[i]);
			services.add(liem);
		}
		initChannelAdapter();

	}

	/**
	 * 加载adapter
	 */
	private void initChannelAdapter() {
		// Builds and attaches the adapter and click listener on the first call; later calls only
		// run notifyDataSetChanged.
		if (channelAdapter == null) {
			channelAdapter = new MySimpleAdapter<Map<String,Object>>(this, services,
					R.layout.gv_channel_item, new String[] { "image", "name" },
					new int[] { R.id.iv_icon, R.id.tv_chaName});
			gvChannel.setAdapter(channelAdapter);
			gvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes R.array.action_service1, so that array must list
					// actions in the same order as the grid items.
					String actionMethod = getResources().getStringArray(R.array.action_service1)[position];
					if ("Lottery".equalsIgnoreCase(actionMethod)) {
						// 调用彩票接口
						lotteryService
								.requetAccess(new JsonService.OnResponseListener() {

									@Override
									public void onResponseSuccess(
											Object responseInfo) {
										// MSG arrives either as a string, decrypted by Des2 into
										// JSON with a URL field, or as a map whose URL entry is
										// used directly; both paths open the URL in WebBrowser
										// under the lottery title.
										if (((Map<String, Object>) responseInfo)
												.get("MSG") instanceof String) {
											Des2 des = new Des2("DES_KEY_PLACEHOLDER");
											String message = "" + ((Map<String, Object>) responseInfo)
													.get("MSG");
											try {
												// A decrypt failure or a missing URL key throws and
												// ends in the failure toast.
												JSONObject json = new JSONObject(
														des.decrypt(message));
												String url = json
														.getString("URL");
												if (url != null) {
													Intent intent = new Intent(
															ChannelActivity.this,
															WebBrowser.class);
													intent.putExtra("url", url);
													intent.putExtra(
															"title",
															ChannelActivity.this
																	.getString(R.string.lottery));
													ChannelActivity.this
															.startActivity(intent);
												}
											} catch (Exception e) {
												e.printStackTrace();
												ChannelActivity.this.showToast("获取彩票地址失败");
											}
										} else {
											Map<String, Object> msg = (Map<String, Object>) ((Map<String, Object>) responseInfo)
													.get("MSG");
											// In the map form a missing URL shows the same failure
											// toast.
											if (msg.get("URL") != null) {
												Intent intent = new Intent(
														ChannelActivity.this,
														WebBrowser.class);
												intent.putExtra("url",
														msg.get("URL") + "");
												intent.putExtra(
														"title",
														ChannelActivity.this
																.getString(R.string.lottery));
												ChannelActivity.this
														.startActivity(intent);
											} else {
												ChannelActivity.this.showToast("获取彩票地址失败");
											}
										}
									}

									@Override
									public void onResponseFailure(
											HttpException error, String msg) {
										Log.i("aaaa", "====error====" + error
												+ "======msg=====" + msg);
									}
								});
					} else if ("Filmticket".equalsIgnoreCase(actionMethod)) {
						// 调用电影接口
						UserInfo user = new UserInfoDao(
								ChannelActivity.this).getCurrentLoginUser();
						// jumpFiml decides whether to go on; only then is the film URL built by
						// appending the user name to CF.FIML_URL.
						if (lotteryService.jumpFiml(user)) {
							Intent intent = new Intent(ChannelActivity.this,
									WebBrowser.class);
							Log.d("aaa", CF.FIML_URL + user.getUserName());
							intent.putExtra("url", CF.FIML_URL
									+ user.getUserName());
							intent.putExtra("title",
									ChannelActivity.this
											.getString(R.string.film));
							ChannelActivity.this.startActivity(intent);
						}
					} else if ("SupayCurrency".equals(actionMethod)
							|| "WatelegasActivity".equals(actionMethod)
							|| "OnSaleActivity".equals(actionMethod)
							|| "MallActivity".equals(actionMethod)
							|| "RechargenterActivity".equals(actionMethod)) {
						ChannelActivity.this.showToast("\u04b5\ufffd\ufffd\ufffd\ufffd\u03b4\ufffd\ufffd\ufffd\ufffd");
					} else {
						// Any other action name is started as an implicit Intent action, so each
						// such entry must match an activity's intent filter or startActivity
						// throws.
						Intent intent = new Intent(actionMethod);
						ChannelActivity.this.startActivity(intent);
					}
				}
			});

		} else {
			channelAdapter.notifyDataSetChanged();
		}

	}
}
