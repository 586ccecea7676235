/*
 * Shows the logged-in user's saved home and company addresses from the local user table, opens
 * SetAddressActivity to set one of them, and clears one through a modify-info request. onCreate
 * and onResume each reload loginUser with getMyAddressInfo and then rebuild params from it with
 * initLoginParams; that order matters because params is built from loginUser. A delete click
 * blanks the matching fields in both params and loginUser, then deleteAddress sends params, and
 * the blanked user is saved to the local table only when the server reports status "0".
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

// Use xUtils view-injection annotation to link the layout
@ContentView(R.layout.activity_frequent_address)
public class FreqAddressActivity extends AbActivity {
	@ViewInject(R.id.act_title)
	private TextView actTitle;
	@ViewInject(R.id.tv_home)
	private TextView mTvhome;
	@ViewInject(R.id.tv_company)
	private TextView mTvCompany;
	@ViewInject(R.id.del_home)
	private ImageView mDelHome;
	@ViewInject(R.id.del_company)
	private ImageView mDelCompany;
	@ViewInject(R.id.layout_homesetting)
	private RelativeLayout mLayoutHomeAdd;
	@ViewInject(R.id.layout_companysetting)
	private RelativeLayout mLayoutCompAdd;
	private JsonService js;
	/**
	 * Current user read from UserInfoDao; delete handlers change it in place and it is only
	 * written back after a successful request.
	 */
	private UserInfo loginUser;
	private UserInfoDao mUserInfoDao;
	/**
	 * Request body for every modify-info call, holding credentials and both addresses, so clearing
	 * one address resends the other unchanged.
	 */
	private Map<String, Object> params;
	private String[] latlngs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this); // 注入view和事件

		js = new JsonService(this);
		mUserInfoDao = new UserInfoDao(this);
		actTitle.setText(getString(R.string.address_frequent));
		getMyAddressInfo();// 显示常用地址
		initLoginParams();// 查询登录参数：userId,address,gps等
	}

	// 返回上一页
	@SuppressWarnings("unused")
	@OnClick(R.id.btn_act_back)
	public void btnActBackClick(View v) {
		this.finish();
	}
	
	//home
	@SuppressWarnings("unused")
	@OnClick(R.id.layout_homesetting)
	public void btnLayoutHomesettingClick(View v){
		Intent it = new Intent(this, SetAddressActivity.class);
		// The extra "where" is 0 for home and 1 for company, the same codes deleteAddress uses for
		// index.
		it.putExtra("where", 0);
		startActivity(it);
	}
	//company
	@SuppressWarnings("unused")
	@OnClick(R.id.layout_companysetting)
	public void btnLayoutCompanysettingClick(View v){
		Intent it = new Intent(this, SetAddressActivity.class);
		it.putExtra("where", 1);
		startActivity(it);
	}
	
	//delete home address
	@SuppressWarnings("unused")
	@OnClick(R.id.del_home)
	public void btnDelHomeClick(View v){
		// Keys are blanked in params and in loginUser together so the request and the later local
		// save agree.
		params.put("hlocation", "");
		params.put("hlatitude", "");
		params.put("hlongtitude", "");
		loginUser.setHomeLatlng("");
		loginUser.setHomeAddress("");
		deleteAddress(0);
	}
	
	//delete company address
	@SuppressWarnings("unused")
	@OnClick(R.id.del_company)
	public void btnDelCompanyClick(View v){
		params.put("clocation", "");
		params.put("clatitude", "");
		params.put("clongtitude", "");
		loginUser.setCompanyAddress("");
		loginUser.setCompanyLatlng("");
		deleteAddress(1);
	}
	
	/**
	 * Always replaces params with a new map; when no user is logged in the map stays empty.
	 */
	private void initLoginParams() {
		params = new HashMap<String, Object>();
		if(loginUser != null){
			params.put("userId", loginUser.getUserId());
			params.put("userName", loginUser.getUserName());
			params.put("password", loginUser.getUserPassword());
			// Spaces are stripped before sending, so the server gets the address text without any
			// blanks.
			params.put("hlocation", loginUser.getHomeAddress().replaceAll(" ", ""));// 家庭位置
			params.put("clocation", loginUser.getCompanyAddress().replaceAll(" ", ""));// 公司位置
			// The stored value is "latitude,longitude": "12.5,34.0" gives hlatitude "12.5" and
			// hlongtitude "34.0", while an empty string splits to one element and takes the else
			// branch.
			String[] hlatlng = loginUser.getHomeLatlng().split(",");// 家庭地址经纬度
			if(hlatlng!=null&&hlatlng.length>1){
				params.put("hlatitude", hlatlng[0]);
				params.put("hlongtitude", hlatlng[1]);
			}else{
				params.put("hlatitude", "");
				params.put("hlongtitude", "");
			}
			
			String[] clatlng = loginUser.getCompanyLatlng().split(",");// 公司地址经纬度
			if(clatlng!=null&&clatlng.length>1){
				params.put("clatitude", clatlng[0]);
				params.put("clongtitude", clatlng[1]);
			}else{
				params.put("clatitude", "");
				params.put("clongtitude", "");
			}
		}
	}
	
	/**
	 * index 0 updates the home row and 1 the company row; any other value still saves on success
	 * but changes no view.
	 */
	private void deleteAddress(final int index) {
		js.request(RequestFactory.MODIFY_INFO, params, Map.class,
				new JsonService.OnResponseListener() {
					@Override
					public void onResponseSuccess(Object o) {
						Map<String, String> map = (Map<String, String>) o;
						// Concatenating with "" turns a numeric 0 into "0" and a missing status
						// into "null", which falls to the error toast.
						String rs = "" + map.get("status");
						if (rs.equals("0")) {// 0保存成功
							mUserInfoDao.saveOrUpdateUserInfo(loginUser);
							if(index==0){
								// Making the row clickable again lets the user pick a new address
								// now that this one is cleared.
								mLayoutHomeAdd.setClickable(true);
								mTvhome.setText(getString(R.string.address_click_setting));
							}else if(index==1){
								mLayoutCompAdd.setClickable(true);
								mTvCompany.setText(getString(R.string.address_click_setting));
							}
						} else {
							showToast("\u027e\ufffd\ufffd\u02a7\ufffd\ufffd");
						}
					}

					@Override
					public void onResponseFailure(HttpException error,
							String msg) {
						showToast(R.string.login_failed);
						// The click blanked the cached user; read it again from the table.
						mUserInfoDao.clearLoginInfo();
						getMyAddressInfo();
						initLoginParams();
					}
				});
	}

	@Override
	protected void onResume() {
		// Reloading here shows an address just set in SetAddressActivity when the user comes back.
		getMyAddressInfo();
		initLoginParams();
		super.onResume();
	}

	@Override
	protected void onStart() {
		LogUtils.i("onStart");
		super.onStart();
	}

	/**
	 * 从数据库中查询用户信息中地址信息
	 */
	private void getMyAddressInfo() {
		loginUser = mUserInfoDao.getCurrentLoginUser();
		if(loginUser!=null){
			LogUtils.i(loginUser.getHomeAddress() + ";" + loginUser.getCompanyAddress());
			//显示家庭地址信息
			if(loginUser.getHomeAddress()!=null&&!TextUtils.isEmpty(loginUser.getHomeAddress())){
				mTvhome.setText(loginUser.getHomeAddress());
				mLayoutHomeAdd.setClickable(false);
				mDelHome.setEnabled(true);
				mDelHome.requestFocus();
			}else{
				mDelHome.setEnabled(false);
			}
			
			//显示公司地址信息
			if(loginUser.getCompanyAddress()!=null&&!TextUtils.isEmpty(loginUser.getCompanyAddress())){
				mTvCompany.setText(loginUser.getCompanyAddress());
				mLayoutCompAdd.setClickable(false);
				mDelCompany.setEnabled(true);
				mDelCompany.requestFocus();
			}else{
				mDelCompany.setEnabled(false);
			}
		}
	}

}
