/*
 * Builds the "me" tab, showing login state, user name and avatar, and a fixed five-row list of
 * payment entries that each open another screen. Login state is read again in every onResume, so
 * it refreshes after returning from login or profile screens; a user who is not logged in gets a
 * prompt dialog. A receiver for the "finish" action is registered in onCreate and unregistered in
 * onDestroy. It closes this screen only when paySuccess or bangCardSuccess equals 5. The logout
 * button saves the user as logged out and then opens the login screen.
 */
package com.cysalio.panjintong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.sopaylife.order.Order_VoucherActivity;
import com.lorvitro.utils.JsonService;
import com.lorvitro.view.MyDialog;
import com.lorvitro.view.MyTableView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_mypay)
public class MyPayActivity extends AbActivity {

	private final String FLAG = "MyPayActivity";
	private String flag = "";
	private String userId = null;
	private JsonService js;
	private BitmapUtils mBitmapUtils;
	private Map<String, Object> findUserBankParams;
	/**
	 * createTableView appends five maps here and runs only from onCreate, so each instance lists
	 * five rows.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Scratch reference that is replaced for each row built in createTableView.
	 */
	private Map<String, Object> map = null;
	private List<Map<String, Object>> bankDataLists = null;
	@ViewInject(R.id.mp_function_display_lv)
	private ListView lvFd;

	@ViewInject(R.id.btn_Switch)
	private Button btnSwitch;
	@ViewInject(R.id.layout_indivinfo)
	private RelativeLayout view_indivinfo;
	@ViewInject(R.id.iv_touxiang)
	private ImageView ivTouxiang;
	@ViewInject(R.id.tv_mobile)
	private TextView tvMobile;
	@ViewInject(R.id.mTable_service)
	private MyTableView mServiceTable;
	@ViewInject(R.id.no_login_iv_btn)
	private ImageView iv;
	@ViewInject(R.id.no_login_ll_btn)
	private LinearLayout llNoLogin;
	@ViewInject(R.id.act_title)
	private TextView actTitle;
	@ViewInject(R.id.head)
	private RelativeLayout rl;
	@ViewInject(R.id.act_back)
	private ImageView ivBack;
	private UserInfoDao mUserInfoDao;
	private UserInfo loginUser;
	@ViewInject(R.id.layout_login)
	private LinearLayout view_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// myReceiver is set up at construction, before onCreate, so it is never null here;
		// onDestroy unregisters it.
		registeBroadcast();
        js = new JsonService(this);
        // Hidden because this is a top-level tab with nowhere to go back to.
        ivBack.setVisibility(View.GONE);
		mBitmapUtils = new BitmapUtils(this);
		createTableView();
	}

	/**
	 * 创建个人信息
	 */
	private void initIndivinfoView() {


		// Re-read on every resume, so a login completed elsewhere shows up when the user returns.
		mUserInfoDao = new UserInfoDao(this);
		loginUser = mUserInfoDao.getCurrentLoginUser();

		// Both a stored user and a true login status are needed here, but the block below checks
		// only for a stored user, so a logged-out user still gets a name and avatar.
		if (loginUser != null && loginUser.isLoginStatus()) {
            rl.setVisibility(View.VISIBLE);
            llNoLogin.setVisibility(View.GONE);
			
			btnSwitch.setBackgroundResource(R.drawable.bg_login);
			btnSwitch.setClickable(true);
		} else {
            rl.setVisibility(View.GONE);
            llNoLogin.setVisibility(View.VISIBLE);
			
			btnSwitch.setBackgroundResource(R.drawable.bg_login_a);
			btnSwitch.setClickable(false);
			
            // The prompt appears on each resume for as long as the user is not logged in.
            showDialog();
			
		}
		
		actTitle.setText(getString(R.string.center_me));
		if (loginUser != null) {
			view_indivinfo.setVisibility(View.VISIBLE);
			view_login.setVisibility(View.GONE);
			tvMobile.setText(loginUser.getUserName());
			tvMobile.setVisibility(View.VISIBLE);
			loginUser.getUserPicoder();
			// Not cleared when no user is found, so it keeps any earlier value; row 1 passes it
			// on.
			userId = loginUser.getUserId();
			
			// Without a picture URL the default drawable is used in place of a loaded image.
			if (loginUser.getUserPicurl() != null) {
				Log.i("aaaaa", "==========" + "123456789" + "==========");
				mBitmapUtils.display(ivTouxiang, loginUser.getUserPicurl());
			} else {
				Log.i("aaaaa", "==========" + "056544444" + "==========");
				ivTouxiang.setBackgroundResource(R.drawable.my_pic);
			}
		} else {
			tvMobile.setVisibility(View.GONE);
		}
	}

	private void showDialog() {
		final MyDialog dialog = new MyDialog(MyPayActivity.this);
		dialog.setDiaTitle(" ");
		dialog.setDiaMessage("您还未登录，是否马上登录？");
		dialog.setPosText("立即登录");
		dialog.setNegText("先逛逛");
		dialog.getDiaPos().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(MyPayActivity.this,
						LoginActivity.class));
			}
		});

		// The "finish" broadcast also reaches this screen's receiver, but it only carries
		// NoLogin=1, so this activity stays open.
		dialog.getDiaNeg().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(MyPayActivity.this,
						MainActivity.class);
				startActivity(intent2);
				Intent intent = new Intent();
				intent.setAction("finish");
				intent.putExtra("NoLogin", 1);
				sendBroadcast(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	/**
	 * 创建我的支付tableView
	 */
	private void createTableView() {
		// The keys image1, name and image2 bind by position to the three view ids in the adapter
		// below.
		map = new HashMap<String, Object>();
		map.put("image1", R.drawable.icon11);
		map.put("name", "我的优惠券");
		map.put("image2", R.drawable.arrow_r);
		dataList.add(map);

		map = new HashMap<String, Object>();
		map.put("image1", R.drawable.icon12);
		map.put("name", "我的市民卡");
		map.put("image2", R.drawable.arrow_r);
		dataList.add(map);

		map = new HashMap<String, Object>();
		map.put("image1", R.drawable.membercard);
		map.put("name", "通用会员卡");
		map.put("image2", R.drawable.arrow_r);
		dataList.add(map);

		map = new HashMap<String, Object>();
		map.put("image1", R.drawable.icon15);
		map.put("name", "交易记录");
		map.put("image2", R.drawable.arrow_r);
		dataList.add(map);

		map = new HashMap<String, Object>();
		map.put("image1", R.drawable.nfc_111);
		map.put("name", "电信NFC办理");
		map.put("image2", R.drawable.arrow_r);
		dataList.add(map);

		Log.i("aaaaa", "=======dataList.size()========" + dataList.size());
		SimpleAdapter adapter = new SimpleAdapter(this, dataList,
				R.layout.function_display_item_activity, new String[] {
						"image1", "name", "image2" }, new int[] {
						R.id.iv_fd_item, R.id.tv_fd_item, R.id.tv_fd_item_lr });
		lvFd.setAdapter(adapter);
		lvFd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Cases follow the insertion order in dataList, positions 0 to 4.
				switch (position) {
				case 0:
					Log.i("MyPayActivity",
							"=======================我的优惠卷=========================");

					Intent intent = new Intent(MyPayActivity.this,
							MyVoucherUseDetails.class);
					// The same activity serves coupons (couponType 10, title 1) and member cards
					// (couponType 11, title 2); only these extras differ.
					intent.putExtra("couponType", 10);
					intent.putExtra("title", 1);
					startActivity(intent);
					break;
				case 1:
					Log.i("MyPayActivity",
							"=======================我的市民卡=========================");
					Intent intenta = new Intent(MyPayActivity.this,PanJinAddBanKCard.class);					
					intenta.putExtra("userId", userId);
					startActivity(intenta);
					break;
				case 2: // 会员卡
					Log.i("MyPayActivity",
							"=======================通用会员卡=========================");
					Intent intentt = new Intent(MyPayActivity.this,MyVoucherUseDetails.class);
					intentt.putExtra("couponType", 11);
					intentt.putExtra("title", 2);
					startActivity(intentt);
					break;
				case 3: // 交易记录
					Log.i("MyPayActivity",
							"=======================交易记录=========================");
					Intent intentOv = new Intent(MyPayActivity.this,Order_VoucherActivity.class);
					startActivity(intentOv);
					break;
				case 4:
					Log.i("MyPayActivity",
							"=======================NFC=========================");
					Intent intent3 = new Intent(MyPayActivity.this,
							NewsDisplayActivity.class);
					intent3.putExtra("newsUrl", "http://nfc.189.cn/mindex.html");
					intent3.putExtra("title", "电信NFC办理");
					startActivity(intent3);
					break;
				}
			}
		});
	}
	@OnClick({R.id.layout_indivinfo,R.id.no_login_iv_btn})
	public void btnLayoutIndivinfoClick(View v) {
		switch (v.getId()) {
		case R.id.layout_indivinfo:

			// The profile screen opens only for a stored user; otherwise login is shown instead.
			if (loginUser != null) {
				startActivityForResult(new Intent(MyPayActivity.this,
						IndivinfoAcitivity.class), 0);
			} else {
				toNeedLogin();
			}
			break;
		case R.id.no_login_iv_btn:
			toNeedLogin();
			break;
		default:
			break;
		}
	}

	@OnClick(R.id.btn_Switch)
	public void btnBtnSwitchClick(View v) {
		if (loginUser != null) {
			// The logged-out status is saved before login opens, so the next onResume shows the
			// logged-out state if login is abandoned.
			loginUser.setLoginStatus(false);
			mUserInfoDao.saveOrUpdateUserInfo(loginUser);
		}
		toNeedLogin();
	}

	@OnClick(2131362023)
	public void btnLoginClick(View v) {
		toNeedLogin();
	}

	/**
	 * 跳转至登录页面
	 */
	private void toNeedLogin() {
		Intent intent = new Intent(MyPayActivity.this, LoginActivity.class);
		// Uses request code 0, the same code as the profile screen.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initIndivinfoView();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; it is undone before super.onDestroy.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * 支付或绑卡成功后关闭本页面
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both extras default to 0, so a "finish" broadcast carrying neither one, such as
			// NoLogin, leaves the screen open.
			if (intent.getIntExtra("paySuccess", 0) == 5
					|| intent.getIntExtra("bangCardSuccess", 0) == 5) {
				MyPayActivity.this.finish();
			}
		}

	};
	private void registeBroadcast() {
		IntentFilter iF = new IntentFilter();
		iF.addAction("finish");
		this.registerReceiver(myReceiver, iF);

	}

}
