/*
 * Shows one shop's detail page. onCreate leads to getData, which builds the userId/shopId
 * parameters, and requestDetail then fetches the details. Its success callback fills the header
 * views, the voucher list and the comment list, and wires the phone, map and comment-header
 * clicks. The favourite icon toggles through requestHoldVoucher and deleteFavorShop, both driven
 * by collectionId, which the detail response seeds. Screens started with request code 0 reload the
 * page when they return result 1, and finish reports result 1 to its caller when the shop is not
 * favourited.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.CommentInfo;
import com.lorvitro.entity.SharingInfo;
import com.lorvitro.entity.Voucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.PhotoManager;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.ShareManager;
import com.lorvitro.view.MyListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_store_info)
public class StoreInfoActivity extends AbActivity{

	/**
	 * Request parameters for the detail call, rebuilt on every getData so a reload after login
	 * sends the new user id.
	 */
	private Map<String, Object> params;
	private UserInfo loginUser;

	// 评论
	@ViewInject(R.id.store_info_comment_lv)
	private MyListView vClientCommentLv;
	/**
	 * Created on the first load that has comments and reused afterwards; it is null until then,
	 * which the response callback checks before notifying.
	 */
	private MySimpleAdapter<CommentInfo> vCCAdpt;
	private List<CommentInfo> comments;

	// 套餐
	@ViewInject(R.id.store_info_activity_lv)
	private MyListView storeActLv;
	private MySimpleAdapter<Voucher> storeActAdpt;
	private List<Voucher> storeActList;

	@ViewInject(R.id.store_info_phonenum)
	private TextView tvPhoneNum;
	@ViewInject(R.id.store_info_addressdetail)
	private TextView tvAddress;
	@ViewInject(R.id.store_info_img)
	private ImageView ivStoreImg;
	@ViewInject(R.id.store_info_rb)
	private RatingBar rbBar;
	@ViewInject(R.id.store_info_rb_value)
	private TextView tvRbValue;
	@ViewInject(R.id.store_info_per_cost_tx)
	private TextView tvInfoPerCost;
	@ViewInject(R.id.store_info_title)
	private TextView tvStoreName;

	// 用户评论标题栏(评论数量)
	@ViewInject(R.id.title_comment)
	private RelativeLayout rlComment;
	// 查看更多评论按钮
	@ViewInject(R.id.btn_check_more)
	private Button btnCheckMore;
	@ViewInject(R.id.store_info_loc_btn_layout)
	private RelativeLayout rlLocInfo;
	@ViewInject(R.id.store_info_tel_btn_layout)
	private RelativeLayout rlTelInfo;

	@ViewInject(R.id.v_act_rating)
	private ImageView iv_hold;

	// 滚动视图
	@ViewInject(R.id.sv_store_info)
	private ScrollView svStoreInfo;

	@ViewInject(R.id.v_act_title)
	private TextView mTitle;

	/**
	 * Shop id from the launching intent's "storeId" extra; it is sent with the detail and
	 * favourite requests and to the screens started from here.
	 */
	private String shopId;

	/** 网络请求服务 */
	private JsonService js;

	// 分享
	private ShareManager mShareManager;
	private BitmapUtils mBitmapUtils;

	/**
	 * Latest detail response; it stays null until the first successful load, so sharing does
	 * nothing before that.
	 */
	private Map<String, Object> mapDet;
	/**
	 * Non-empty while the shop is favourited. It is seeded from the detail's "collectionType",
	 * replaced by the add response's "collectionId" and cleared on a successful delete. It decides
	 * the icon tap action and whether finish sets a result.
	 */
	private String collectionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before mTitle or any other annotated view is touched; until then
		// those fields are null.
		ViewUtils.inject(this);
		mTitle.setText("商户信息");

		mShareManager = new ShareManager(this);
		js = new JsonService(this);
		mBitmapUtils = BitmapHelp.getBitmapUtils(this);

		// The lists exist before the first request so the response callback can clear and refill
		// them; the adapters are later built over these same list objects.
		storeActList = new ArrayList<Voucher>();
		comments = new ArrayList<CommentInfo>();

		getData();
	}

	/**
	 * Reads the current login user each time, so calling it again after returning from the login
	 * screen sends the new user id and reloads everything.
	 */
	private void getData() {
		shopId = getIntent().getStringExtra("storeId");

		UserInfoDao mDao = new UserInfoDao(this);
		loginUser = mDao.getCurrentLoginUser();

		params = new HashMap<String, Object>();
		if (loginUser != null) {
			params.put("userId", loginUser.getUserId());
		} else {
			// A logged-out visitor is sent as an empty userId rather than leaving the key out.
			params.put("userId", "");
		}
		params.put("shopId", shopId);
		requestDetail();
	}

	/**
	 * Builds share content from a detail map: the shop name becomes the title, and the "shopShare"
	 * value becomes the link, text and site link, each stringified with + "".
	 */
	private SharingInfo getSharingConent(Map<String, Object> map) {
		SharingInfo mSharingInfo = new SharingInfo();
		mSharingInfo.setTitle(map.get("shopName") + "");

		mSharingInfo.setTitleUrl(map.get("shopShare") + "");
		mSharingInfo.setText(map.get("shopShare") + "");

		// An image is attached only when the shop picture URL already has a file in the bitmap
		// disk cache; otherwise no image path is set.
		File file = mBitmapUtils.getBitmapFileFromDiskCache(map
				.get("shopImageUrl") + "");
		if (file != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			mSharingInfo.setImagePath(PhotoManager.saveToSdCard(bitmap,
					shopId));
		}

		mSharingInfo.setUrl(map.get("shopShare") + "");
		mSharingInfo.setSite(getString(R.string.app_name));
		mSharingInfo.setSiteUrl(map.get("shopShare") + "");

		return mSharingInfo;
	}

	/**
	 * Fetches the detail with the params from getData and renders it; failures are ignored,
	 * leaving the views as they were.
	 */
	private void requestDetail() {
		js.request(RequestFactory.SHXQ, params, Map.class,
				new JsonService.OnResponseListener() {

					@Override
					public void onResponseSuccess(Object result) {
						mapDet = (Map<String, Object>) result;

						if (mapDet != null) {
							collectionId = mapDet.get("collectionType") != null ? mapDet
									.get("collectionType") + "" : null;

							if (collectionId != null
									&& !TextUtils.isEmpty(collectionId)) {
								iv_hold.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.sc));
							} else {
								iv_hold.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.sc_normal));
							}

							// The phone row only dials when a number is present; otherwise it
							// shows a grey placeholder and a toast on tap. The dial listener reads
							// mapDet at click time.
							if (mapDet.get("phone") != null
									&& !TextUtils.isEmpty(mapDet.get("phone")
											+ "")) {
								tvPhoneNum.setText("电话："
										+ mapDet.get("phone"));
								rlTelInfo.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:"
																+ String.valueOf(mapDet
																		.get("phone"))));
										startActivity(intent);
									}
								});
							} else {
								tvPhoneNum.setText("电话：暂无电话");
								tvPhoneNum.setTextColor(getResources().getColor(
										R.color.textgray));
								rlTelInfo
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												showToast("暂无该商家电话");
											}
										});
							}

							if (mapDet.get("address") != null
									&& !TextUtils.isEmpty(mapDet.get("address")
											+ "")) {
								tvAddress.setText("地址："
										+ mapDet.get("address"));

								// GPS跳转地图
								final String latlng = String.valueOf(mapDet
										.get("latitude"))
										+ ","
										+ String.valueOf(mapDet
												.get("longtitude"));
								// The map row opens a geo: URI built from latitude and longtitude,
								// e.g. 41.1 and 122.0 give geo:41.1,122.0; the pair is captured
								// now, not at click time.
								rlLocInfo
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Uri uri = Uri.parse("geo:"
														+ latlng);
												Intent it = new Intent(
														Intent.ACTION_VIEW, uri);
												startActivity(it);
											}
										});
							} else {
								tvAddress.setText("地址：暂无地址");
								tvAddress.setTextColor(getResources().getColor(
										R.color.textgray));
								rlLocInfo
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												showToast("暂无该商家地址");
											}
										});
							}

							mBitmapUtils.display(ivStoreImg,
									mapDet.get("shopImageUrl") + "");

							// The average level is parsed from its text form, e.g. 4.5 gives a
							// 4.5-star bar and the label "4.5"; when it is absent, both show 0.
							if (mapDet.get("shopAvgCommentLevel") != null) {
								rbBar.setRating(Float.valueOf(mapDet
										.get("shopAvgCommentLevel") + ""));
								tvRbValue.setText(mapDet
										.get("shopAvgCommentLevel") + "");
							} else {
								rbBar.setRating(0);
								tvRbValue.setText(0 + "");
							}

							// The average price is truncated to a whole number, e.g. 35.8 is shown
							// as ￥35.
							int avgPrice = 0;
							if (mapDet.get("avgPrice") != null) {
								avgPrice = (int) Double.parseDouble(mapDet
										.get("avgPrice") + "");
							}
							tvInfoPerCost.setText("￥" + avgPrice);

							tvStoreName.setText(mapDet.get("shopName") + "");

							// 套餐list
							List<Map<String, Object>> mapActs = (List<Map<String, Object>>) mapDet
									.get("couponList");
							// Clearing before refilling keeps a reload from appending to the
							// previous vouchers.
							storeActList.clear();
							// A non-empty list builds or notifies the adapter and scrolls back to
							// the top. An empty one only notifies an existing adapter, so the
							// cleared list shows as empty.
							if (mapActs != null && mapActs.size() > 0) {
								for (int i = 0; i < mapActs.size(); i++) {
									Voucher voucher = new Voucher();
									voucher.setId(mapActs.get(i).get("couponId")
											+ "");
									voucher.setCurPrice("￥"
											+ mapActs.get(i).get(
													"couponcrPrice"));
									voucher.setOrgPrice("￥"
											+ mapActs.get(i).get(
													"couponorPrice"));
									voucher.setName(mapActs.get(i).get(
											"couponName")
											+ "");
									voucher.setSaleType(mapActs.get(i).get(
											"couponType")
											+ "");
									storeActList.add(voucher);
								}
								initVoucherAdapter();
								svStoreInfo.smoothScrollTo(0, 0);
							} else if (storeActAdpt != null) {
								storeActAdpt.notifyDataSetChanged();
							}

							// 评论list
							List<Map<String, Object>> comMaps = (List<Map<String, Object>>) mapDet
									.get("commentList");
							comments.clear();
							if (comMaps != null && comMaps.size() > 0) {
								for (int i = 0; i < comMaps.size(); i++) {
									CommentInfo comment = new CommentInfo();
									// A null or empty user name is shown with an anonymous label.
									if (comMaps.get(i).get("userName") == null
											|| comMaps.get(i).get("userName")
													.equals("")) {
										comment.setReUser("匿名用户");
									} else {
										comment.setReUser(comMaps.get(i).get(
												"userName")
												+ "");
									}

									comment.setReTime(comMaps.get(i).get(
											"publishTime")
											+ "");
									comment.setRbValue(comMaps.get(i).get(
											"commentLevel")
											+ "");
									comment.setReContent(comMaps.get(i).get(
											"commentContent")
											+ "");

									comments.add(comment);
								}
								initCommentAdapter();
							} else if (vCCAdpt != null) {
								vCCAdpt.notifyDataSetChanged();
							}

							// commentAmount drives the header. A positive count shows the see-all
							// button with that count, e.g. 12 gives a button naming 12 reviews.
							// Zero turns the header into a tab that opens comment posting for a
							// logged-in user, or the login screen otherwise.
							if (mapDet.get("commentAmount") != null) {
								int amount = Integer.parseInt(mapDet
										.get("commentAmount") + "");
								if (amount > 0) {
									btnCheckMore.setText("查看全部" + amount
											+ "条评价");
									btnCheckMore.setVisibility(View.VISIBLE);
									rlComment.setBackgroundDrawable(null);
								} else {
									rlComment
											.setBackgroundResource(R.drawable.background_tab);

									rlComment
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (loginUser != null) {
														Intent intent = new Intent(
																StoreInfoActivity.this,
																ReleaseCommentActivity.class);
														intent.putExtra(
																"aboutShop",
																true);
														intent.putExtra(
																"shopId",
																shopId);
														// Request code 0 lets onActivityResult reload the
														// page when posting returns result 1.
														startActivityForResult(
																intent, 0);
													} else {
														toNeedLogin();
													}

												}
											});
								}
							}
						}
					}

					@Override
					public void onResponseFailure(HttpException e, String msg) {
					}
				});
	}

	/**
	 * Adds the shop as a favourite for the logged-in user; the only caller checks loginUser first,
	 * since this reads its id without a check.
	 */
	private void requestHoldVoucher() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", loginUser.getUserId());
		param.put("shopId", shopId);
		js.request(RequestFactory.TJSC, param, Map.class,
				new JsonService.OnResponseListener() {
					@Override
					public void onResponseSuccess(Object result) {
						// The id is stored from any response, but only status "1" switches the
						// icon to favourited; anything else shows a failure toast.
						String status = ((Map<String, String>) result)
								.get("status") + "";
						collectionId = ((Map<String, String>) result)
								.get("collectionId") != null ? ((Map<String, String>) result)
								.get("collectionId") + "" : null;
						if (result != null && status != null
								&& status.equals("1")) {
							iv_hold.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.sc));
							showToast("收藏成功");
						} else {
							showToast("收藏失败");
						}
					}

					@Override
					public void onResponseFailure(HttpException e, String msg) {
					}
				});
	}

	/**
	 * Removes the favourite with the given id, sending type "2" alongside it. On status "1" the
	 * icon returns to normal and collectionId is cleared, so the next tap adds it again.
	 */
	private void deleteFavorShop(String id) {
		Map<String, Object> param = new HashMap<String, Object>();
		if (loginUser != null) {
			param.put("userId", loginUser.getUserId());
		}
		param.put("type", "2");
		param.put("id", id);
		js.request(RequestFactory.SCSC, param, Map.class,
				new JsonService.OnResponseListener() {
					@Override
					public void onResponseSuccess(Object result) {
						String status = ((Map<String, String>) result)
								.get("status") + "";

						if (status.equals("1")) {
							iv_hold.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.sc_normal));
							collectionId = null;
							showToast("已取消收藏");
						} else {
							showToast("取消收藏失败");
						}
					}

					@Override
					public void onResponseFailure(HttpException e, String msg) {
					}
				});
	}

	/**
	 * Builds the voucher adapter and click handler on first use, binding curPrice, orgPrice and
	 * name to the row views; later calls only notify it.
	 */
	private void initVoucherAdapter() {
		if (storeActAdpt == null) {
			storeActAdpt = new MySimpleAdapter<Voucher>(this, storeActList,
					R.layout.lv_store_act_item, new String[] { "curPrice",
							"orgPrice", "name" }, new int[] {
							R.id.tv_item_curprice, R.id.tv_item_orgprice,
							R.id.tv_item_title }, null);
			storeActLv.setAdapter(storeActAdpt);
			storeActLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes storeActList, the list the adapter was built over.
					Voucher voucher = storeActList.get(position);
					Intent intent;

					String couponType = voucher.getSaleType();
					// couponType "0" opens the sale detail and stamps the displayed shop name on
					// the voucher; any other or missing type opens the voucher detail.
					if (couponType != null && couponType.equals("0")) {
						intent = new Intent(StoreInfoActivity.this,
								OnSaleDetailActivity.class);
						voucher.setStoreName(tvStoreName.getText().toString());
					} else {
						intent = new Intent(StoreInfoActivity.this,
								VoucherDetailActivity.class);
					}

					intent.putExtra("voucher", voucher);
					startActivity(intent);
				}
			});
		} else {
			storeActAdpt.notifyDataSetChanged();
		}
	}

	/**
	 * Same create-once-then-notify pattern for comments, binding user, content, rating and time to
	 * the row views.
	 */
	private void initCommentAdapter() {
		if (vCCAdpt == null) {
			vCCAdpt = new MySimpleAdapter<CommentInfo>(this,
					comments, R.layout.lv_comment_item, new String[] {
							"reUser",// 昵称
							"reContent",// 评论正文
							"rbValue",// 评星数值
							"reTime"// 时间
					}, new int[] { R.id.tv_phoneNum,// 用户名
							R.id.tv_content,// 评论正文
							R.id.rb_num,// 评论星星
							R.id.tv_time },// 时间
					null);
			vClientCommentLv.setAdapter(vCCAdpt);
		} else {
			vCCAdpt.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is shared by login, comment posting and the all-comments screen. Result 1
		// from any of them reruns getData, refreshing the user, favourite state and both lists.
		if (requestCode == 0 && resultCode == 1) {
			getData();
		}
	}

	@OnClick(R.id.v_act_back_title)
	public void btnVActBackClick(View view) {
		finish();
	}

	@Override
	public void finish() {
		// Sets result 1 whenever the shop is not favourited on exit, including after an
		// unfavourite here; otherwise no result is set.
		if (collectionId == null || TextUtils.isEmpty(collectionId)) {
			setResult(1);
		}
		super.finish();
	}

	/**
	 * 分享
	 * 
	 * @param view
	 */
	@OnClick(R.id.v_act_share)
	public void btnVActShareClick(View view) {
		if (mapDet != null) {
			mShareManager.showVoucherShare(getSharingConent(mapDet));
		}
	}

	/**
	 * 查看更多评论按钮点击事件
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_check_more)
	public void btnBtnCheckMoreClick(View view) {
		Intent intent = new Intent(this, ClientCommentActivity.class);
		intent.putExtra("storeId", shopId);
		intent.putExtra("voucherId", "0");
		// Started with code 0, so a result of 1 reloads this page.
		startActivityForResult(intent, 0);
	}

	/**
	 * 添加和删除收藏 事件 店铺
	 * 
	 * @param view
	 */
	@OnClick(R.id.v_act_rating)
	public void btnVActRatingClick(View view) {
		// A non-empty collectionId means favourited, so the tap removes it. Otherwise the tap adds
		// the favourite, or asks for login when nobody is logged in.
		if (collectionId != null && !TextUtils.isEmpty(collectionId)) {
			deleteFavorShop(collectionId);
		} else {
			if (loginUser != null) {
				requestHoldVoucher();
			} else {
				toNeedLogin();
			}
		}
	}

	/**
	 * Login is started with code 0, so a return with result 1 reloads the page as the new user.
	 */
	private void toNeedLogin() {
		showToast(R.string.toast_pleaselogin);
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 0);
	}
}
