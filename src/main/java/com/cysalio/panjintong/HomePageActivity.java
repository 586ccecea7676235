/*
 * Runs the home screen. On creation it registers two broadcast receivers, shows or hides the
 * login/register bar according to the stored login user, and requests both the banner
 * advertisement list and the next startup image URL through JsonService. Service tiles either open
 * a screen directly or go through checkLogin, which asks a logged-out user to log in first. A
 * banner click passes that ad's title and adUrl to JudgeAdvImage, which parses adUrl as JSON to
 * choose a voucher, flash-sale, film or web page target. Receivers are unregistered in onDestroy,
 * and finish stops the banner playback first.
 */
package com.cysalio.panjintong;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.lorvitro.config.CF;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Voucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.service.LotteryService;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lorvitro.view.MyDialog;
import com.lidroid.xutils.BitmapUtils;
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
 * 盘锦通首页
 * 
 */
@ContentView(R.layout.activity_homepage)
public class HomePageActivity extends AbActivity {
	@ViewInject(R.id.invisiImage)
	private ImageView welcomeLoad;
	@ViewInject(R.id.mAbSlidingPlayView)
	private AbSlidingPlayView mAbSlidingPlayView;
	@ViewInject(R.id.gv_mAbPlayView)
	private AbSlidingPlayView mGvSlidingPlayView;
	@ViewInject(R.id.panjin_government_information)
	private ImageView ivGovernment; // 政府信息
	@ViewInject(R.id.pan_jin_tong_convenient_information_id)
	private ImageView ivConveniencePayment; // 便民服务
	@ViewInject(R.id.lv_hot)
	private ListView lvRecommands;
	private MainActivity main;
	@ViewInject(R.id.pan_jin_tong_discount_id)
	private ImageView ivDiscount; // 优惠券
	@ViewInject(R.id.card_peckage_panjintong_id)
	private ImageView ivCardPeckage; // 卡包
	@ViewInject(R.id.pay_panjintong_id)
	private ImageView ivPay; // 扫一扫

	@ViewInject(R.id.act_loc)
	private TextView actLocCity;
	@ViewInject(R.id.login_registed)
	private LinearLayout llLoginRegisted;
	@ViewInject(R.id.check_more)
	private Button btnCheckMore;

	@ViewInject(R.id.sv_homepage)
	private ScrollView mScView;
	private String userId;
	private Intent intent;
	private JsonService js;
	private LotteryService lotteryService;
	private BitmapUtils mBitmapUtils;
	private List<Map<String, Object>> advList;
	private String uId = "";
	private String userName = "";

	/**
	 * Seconds left in the countdown driven by runnable; set by requestTime.
	 */
	private int timeFlag = 0;

	private Handler handler = new Handler();
	public static final int CHANNEL_PAGE_NUM = 8;

	/**
	 * Each run with a nonzero timeFlag decrements it and reposts itself after 1000 ms. For
	 * example, requestTime(3) gives runs at 0 s, 1 s and 2 s that bring the value to 0. A fourth
	 * run at 3 s finds 0 and stops reposting.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (timeFlag != 0) {
				timeFlag--;
				if (timeFlag % 1 == 0) {

				}
				handler.postDelayed(runnable, 1000);
			}

		}
	};

	/**
	 * Shows the login/register bar again and makes it clickable when a broadcast carries failFlag
	 * "fail".
	 */
	private BroadcastReceiver myReceiver2 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getStringExtra("failFlag");
			if (s.equals("fail")) {
				llLoginRegisted.setClickable(true);
				llLoginRegisted.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * A bangCardSuccess value of 5 hides the login bar and 9 shows it. Any other value, including
	 * the default 0 when the extra is missing, changes nothing.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("bangCardSuccess", 0);
			if (type == 5) {
				getUserInfo(true);
			} else if (type == 9) {
				getUserInfo(false);
			}
		}
	};
	/**
	 * Queried afresh on every login check instead of caching the user, so a login done on another
	 * screen is seen at the next tile click.
	 */
	private UserInfoDao mInfoDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// myReceiver is registered by both calls, once per filter. The single unregisterReceiver
		// call in onDestroy removes both registrations.
		registeBroadcast();
		registeBroadcast_2();
		mBitmapUtils = BitmapHelp.getBitmapUtils(this);
		this.main = MainActivity.instance;
		js = new JsonService(this);
		mInfoDao = new UserInfoDao(this);
		if (null != mInfoDao) {
			Log.i("aaaaa", "=====================1234=====================");
			// With no stored user, the bar keeps whatever visibility the layout gives it.
			if (null != mInfoDao.getCurrentLoginUser()) {
				Log.i("aaaaa", "=====================123=====================");
				if (mInfoDao.getCurrentLoginUser().isLoginStatus()) {
					Log.i("aaaaa", "=====================12=====================");
					llLoginRegisted.setClickable(false);
					llLoginRegisted.setVisibility(View.GONE);
				} else if (!mInfoDao.getCurrentLoginUser().isLoginStatus()) {
					llLoginRegisted.setClickable(true);
					llLoginRegisted.setVisibility(View.VISIBLE);
				}
			}
		}

		lotteryService = new LotteryService(this);
		initView();
	}

	/**
	 * 根据登录状态显示或隐藏登录注册栏
	 * 
	 * @param flag
	 */
	private void getUserInfo(boolean flag) {
		// true means logged in, so the bar is hidden and made unclickable; false shows it and
		// makes it clickable again.
		if (flag) {
			llLoginRegisted.setClickable(false);
			llLoginRegisted.setVisibility(View.GONE);
		} else {
			llLoginRegisted.setClickable(true);
			llLoginRegisted.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The first tick runs synchronously on the caller's thread; later ticks run through handler.
	 */
	private void requestTime(int time) {
		timeFlag = time;
		runnable.run();
	}

	/**
	 * 登录、注册点击事件
	 * 
	 * @param v
	 */
	@OnClick({ R.id.tv_login_id, R.id.tv_registered_id })
	private void loginRegistered(View v) {
		// Login and register open without any login-state check.
		switch (v.getId()) {
		case R.id.tv_login_id:
			// 登录
			Intent intent = new Intent(HomePageActivity.this,
					LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_registered_id:
			// 注册
			Intent registeredIntent = new Intent(HomePageActivity.this,
					RegisteredActivity.class);
			startActivity(registeredIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initView() {
		// Both calls only start requests through js; the banner and the startup image are filled
		// in later by their response callbacks.
		initAdvView();

		nextStartPagerUrl();
	}

	/**
	 * 底部便民服务，广告点击事件
	 */
	@OnClick({ R.id.pay_panjintong_id,
			R.id.pan_jin_tong_convenient_information_id,
			R.id.card_peckage_panjintong_id, R.id.panjin_government_information,
			R.id.home_z_service, R.id.wai_mai_service,
			R.id.pan_jin_tong_zhe_kou, R.id.pan_jin_tong_discount_id })
	public void btnClick(View v) {
		// Codes 1, 2 and 3 route the pay, card and bill tiles through checkLogin; the other tiles
		// open their screens without a login check.
		switch (v.getId()) {
		case R.id.pay_panjintong_id:

			checkLogin(1);

			break;
		case R.id.pan_jin_tong_convenient_information_id:
			// 生活缴费
			checkLogin(3);

			break;
		case R.id.card_peckage_panjintong_id:
			// 放入卡包
			checkLogin(2);

			break;
		case R.id.panjin_government_information:
			// 政府信息
			String urlPath = "http://203.0.113.10:19003/supayservice/news.jsp";
			Intent intent = new Intent(HomePageActivity.this,
					NewsDisplayActivity.class);
			intent.putExtra("newsUrl", urlPath);
			intent.putExtra("title", "盘锦信息");
			startActivity(intent);
			break;
		case R.id.home_z_service:
			// 家政服务
			Intent homeIntent = new Intent(HomePageActivity.this,
					NewsDisplayActivity.class);
			homeIntent.putExtra("newsUrl", "http://www.homeservice.example");
			homeIntent.putExtra("title", "家政服务");
			startActivity(homeIntent);
			break;
		case R.id.wai_mai_service:
			// 外卖服务
			Intent takeoutIntent = new Intent(HomePageActivity.this,
					OpenOrder.class);
			takeoutIntent
					.putExtra(
							"newsUrl",
							"http://takeout.example/wx/weimei/shop/list.jhtml?fromUserName=FROM_USER_NAME_PLACEHOLDER&userId=USER_ID_PLACEHOLDER");
			takeoutIntent.putExtra("title", "外卖服务");
			startActivity(takeoutIntent);
			break;
		case R.id.pan_jin_tong_zhe_kou:
			// 精品折扣
			Intent discountIntent = new Intent(HomePageActivity.this,
					VoucherActivity.class);
			// titleName and couponType pairs tell VoucherActivity which list to show: 2/11 here
			// for discounts and 1/10 for the coupon list.
			discountIntent.putExtra("titleName", 2);
			discountIntent.putExtra("couponType", 11);
			startActivity(discountIntent);
			break;
		case R.id.pan_jin_tong_discount_id:
			// 盘锦通优惠券
			Intent voucherIntent = new Intent(HomePageActivity.this,
					VoucherActivity.class);
			voucherIntent.putExtra("titleName", 1);
			voucherIntent.putExtra("couponType", 10);
			startActivity(voucherIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * 检查用户是否登录
	 * 
	 * @param flag
	 */
	private void checkLogin(final int flag) {
		// A missing user or a stored user with loginStatus false both lead to the dialog. After a
		// login from the dialog, the requested screen is not opened, so the user has to tap the
		// tile again.
		if (mInfoDao.getCurrentLoginUser() == null
				|| !mInfoDao.getCurrentLoginUser().isLoginStatus()) {
			final MyDialog dialog = new MyDialog(HomePageActivity.this);
			dialog.setDiaTitle("  ");
			dialog.setDiaMessage("您还未登录，是否马上登录？");
			dialog.setPosText("立即登录");
			dialog.setNegText("先逛逛");
			dialog.getDiaPos().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					startActivity(new Intent(HomePageActivity.this,
							LoginActivity.class));
				}
			});
			dialog.getDiaNeg().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			String userId;
			// Code 1 opens the pay QR screen, 2 the add-bank-card screen and 3 the
			// convenience-payment screen. Any other code does nothing.
			switch (flag) {
			case 1:
				userId = mInfoDao.getCurrentLoginUser().getUserId();

				// The intent is kept in the shared intent field and replaced on each click.
				intent = new Intent(HomePageActivity.this,
						PayQRCodeActivity.class);
				intent.putExtra("userId", userId);
				startActivity(intent);
				break;
			case 2:
				userId = mInfoDao.getCurrentLoginUser().getUserId();
				String userPhone = mInfoDao.getCurrentLoginUser().getUserName();
				intent = new Intent(HomePageActivity.this,
						PanJinAddBanKCard.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userPhone", userPhone);
				intent.putExtra("uId", uId);
				intent.putExtra("userName", userName);

				startActivity(intent);
				break;
			case 3:
				userId = mInfoDao.getCurrentLoginUser().getUserId();
				String phone = mInfoDao.getCurrentLoginUser().getUserName();
				intent = new Intent(HomePageActivity.this,
						ConvenientPayment.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userPhone", phone);

				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 首页广告图片轮播
	 */
	private void initAdvView() {
		// The response map is expected to hold adList, whose entries have adImageUrl, adUrl and
		// adTitle. A failure, a missing list or an empty list leaves the banner with no pages.
		js.httpRequest_old(RequestFactory.ADVERTISE, Map.class,
				new JsonService.OnResponseListener() {

					@Override
					public void onResponseSuccess(Object object) {
						Map responseMap = (Map) object;
						advList = (List<Map<String, Object>>) responseMap
								.get("adList");

						if (advList != null) {
							if (advList.size() > 0) {

								mAbSlidingPlayView
										.setNavHorizontalGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
								mAbSlidingPlayView
										.setParentScrollView(mScView);
								mAbSlidingPlayView.startPlay();
								// Each value is converted with "" + value, so a missing key
								// becomes the four-character string "null". Only imgUrl affects
								// the page view; adUrl and adTitle are read again from advList
								// when a page is clicked.
								for (int i = 0; i < advList.size(); i++) {
									String imgUrl = "" + advList.get(i).get("adImageUrl");
									String uri = ""
											+ advList.get(i).get("adUrl");
									String title = ""
											+ advList.get(i).get("adTitle");
									View view = getAdvView(imgUrl, uri, title);
									mAbSlidingPlayView.addView(view);
								}
								mAbSlidingPlayView
										.setOnItemClickListener(new AbOnItemClickListener() {
											@Override
											public void onClick(int position) {
												// position indexes the advList that the banner was
												// built from.
												JudgeAdvImage(
														"" + advList.get(position).get("adTitle"),
														"" + advList.get(position).get("adUrl"));
											}
										});
							}// end if (advList.size()>0)
						}
					}

					@Override
					public void onResponseFailure(HttpException e,
							String responseInfo) {
					}
				});
	}

	/**
	 * 判断广告类型
	 * 
	 */
	private void JudgeAdvImage(String adTitle, String urlPath) {
		// adUrl is parsed as JSON text such as {"title":"youhuiquan","shopId":12,"couponId":34}.
		// If parsing fails, json stays null and rulesUrl stays "". If parsing works but title is
		// absent, json is kept and rulesUrl stays "". In both cases adTitle alone can select the
		// branch.
		JSONObject json = null;
		String rulesUrl = "";
		try {
			json = new JSONObject(urlPath);
			rulesUrl = json.getString("title")+"";
		} catch (JSONException e) {
			e.printStackTrace();
		}

		/** 优惠券图片 */
		if("youhuiquan".equals(adTitle) || "youhuiquan".equals(rulesUrl)){
			if(null != json){
				try {
					String voucherShopId = json.getLong("shopId")+"";
					String voucherId = json.getLong("couponId")+"";
					Voucher voucher = new Voucher();
					voucher.setId(voucherId);
					voucher.setStoreId(voucherShopId);
					Intent intent = new Intent(HomePageActivity.this,
							VoucherDetailActivity.class);
					intent.putExtra("voucher", voucher);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		} 
		/** 抢购图片 */
		else if("0yuangou".equals(adTitle) || "0yuangou".equals(rulesUrl)){
			if(null != json){
				try {
					String couponId = json.getLong("couponId")+"";
					Voucher voucher = new Voucher();
					voucher.setId(couponId);
					Intent intent = new Intent(HomePageActivity.this,
	                        OnSaleDetailActivity.class);
					intent.putExtra("voucher", voucher);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		/** 电影票图片 */
		else if("dianyingpiao".equals(adTitle) || "dianyingpiao".equals(rulesUrl)){
			String moveTicketUrl = null;
			UserInfo userinfo = new UserInfoDao(HomePageActivity.this)
					.getCurrentLoginUser();
			
			if (lotteryService.jumpFiml(userinfo)) {
				moveTicketUrl = new StringBuilder(CF.FIML_URL)
						.append(userinfo.getUserName()).toString();
				Intent intent = new Intent(HomePageActivity.this,
						WebBrowser.class);
				intent.putExtra("url", moveTicketUrl);
				intent.putExtra("title", getString(R.string.film));
				startActivity(intent);
			}
		}
		/** 专题活动图片 */
		else {
			/** 普通专题页面 */
			if (new StringBuilder(urlPath).toString().length() >= 6 && new StringBuilder(urlPath).toString() != null) {
				Intent intent = new Intent(HomePageActivity.this,
						NewsDisplayActivity.class);
				intent.putExtra("newsUrl", new StringBuilder(urlPath).toString());
				intent.putExtra("title", adTitle);
				startActivity(intent);
			}
			/** 没配置链接的是盘锦通优惠券专题页面 */
			else{
				Intent voucherIntent = new Intent(HomePageActivity.this,
						VoucherActivity.class);
				voucherIntent.putExtra("titleName", 1);
				voucherIntent.putExtra("couponType", 10);
				startActivity(voucherIntent);
			}
		}
	}

	/**
	 * Scales the view's layout size by screen width over a 720-pixel design width. On a 1080-pixel
	 * screen the factor is 1.5, so 200x100 becomes 300x150. The layout params must hold explicit
	 * pixel sizes, because negative constants such as WRAP_CONTENT would be multiplied too.
	 */
	public void adpImageView(ImageView iv) {
		double disWidth2Hei;
		int w = getScreenW(this);
		disWidth2Hei = w / 720.0;
		ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
		layoutParams.width = (int) (layoutParams.width * disWidth2Hei);
		layoutParams.height = (int) (layoutParams.height * disWidth2Hei);
		iv.setLayoutParams(layoutParams);
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @param aty
	 * @return
	 */
	private int getScreenW(Activity aty) {
		DisplayMetrics metrics = new DisplayMetrics();
		// widthPixels follows the current orientation, so the result changes after rotation.
		int w = aty.getResources().getDisplayMetrics().widthPixels;
		return w;
	}

	/**
	 * 首次启动从url上找下一个启动页下载
	 */
	private void nextStartPagerUrl() {
		// Fetches the URL of the next startup image and compares it with the URL saved in shared
		// preferences. The work happens only when the new URL is non-empty and differs from the
		// saved one.
		js.httpRequest_old(1, Map.class,
				new JsonService.OnResponseListener() {
					@Override
					public void onResponseSuccess(Object object) {
						String pageUrl = "";
						Map responseMap = (Map) object;
						pageUrl = "" + responseMap.get("adImageUrl");
						String preUrl = SharePrefereceHelper.getInstance(
								HomePageActivity.this).getWelcomePage();
						if (!TextUtils.isEmpty(pageUrl)
								&& !pageUrl.equals(preUrl)) {
							// Displaying into the hidden welcomeLoad view makes BitmapUtils fetch
							// and cache the new image. The old URL's cache entry is then dropped
							// and the new URL saved, so an unchanged URL is not fetched again on
							// the next start.
							mBitmapUtils.display(welcomeLoad, pageUrl);
							mBitmapUtils.clearCache(preUrl);
							SharePrefereceHelper.getInstance(
									HomePageActivity.this).setWelcomePage(
									pageUrl);
						}
					}

					@Override
					public void onResponseFailure(HttpException e,
							String responseInfo) {
					}
				});
	}

	/**
	 * 作用：广告图片View方法
	 */
	private View getAdvView(String imgUrl, String uri, String title) {
		// The page is inflated with no parent because the sliding view adds it itself; only the
		// image is filled.
		View palyView = mInflater.inflate(R.layout.paly_view_item, null);
		final ImageView mPlayImage = (ImageView) palyView
				.findViewById(R.id.mPlayImage);
		TextView view = (TextView) palyView.findViewById(R.id.mPlayText);

		mBitmapUtils.display(mPlayImage, imgUrl);
		return palyView;
	}

	@Override
	public void finish() {
		// Playback is stopped before the activity closes, so the banner stops scrolling once it is
		// gone.
		mAbSlidingPlayView.stopPlay();
		super.finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in onCreate, so each is unregistered exactly once here.
		unregisterReceiver(myReceiver);
		unregisterReceiver(myReceiver2);
	}

	/***
	 * service的广播
	 */
	private void registeBroadcast_2() {
		// Both "noLogin" and "finish" are delivered to myReceiver, which acts only on the
		// "bangCardSuccess" extra; "noLogin" also reaches myReceiver2, which reads "failFlag".
		IntentFilter filter = new IntentFilter();
		filter.addAction("noLogin");
		registerReceiver(myReceiver, filter);
		registerReceiver(myReceiver2, filter);
	}

	private void registeBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");// 服务登陆后通知主页面login状态广播
		registerReceiver(myReceiver, filter);
	}

}
