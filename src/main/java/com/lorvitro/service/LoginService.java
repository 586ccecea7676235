/*
 * Logs the stored user in again in the background and refreshes the saved profile. login loads the
 * current user from UserInfoDao and, if there is one, calls requestLogin with a hashed check code.
 * The response callback writes server fields back into that same mLoginUser and saves it, then
 * broadcasts "telephoneBill" so FreshMessageBroadcastReceiver opens the charge screen. The context
 * must be an Activity, because both success and rejection finish it.
 */
package com.lorvitro.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.ab.util.AbDateUtil;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.receiver.FreshMessageBroadcastReceiver;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.cysalio.panjintong.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginService {
	private Context mContext;
	// service层
	private JsonService js;
	private UserInfoDao mUserDao;
	private UserInfo mLoginUser;
	//自动登录的广播
		private FreshMessageBroadcastReceiver receiver;
		private IntentFilter filter;

	public LoginService(Context context) {
		// 上下文
		this.mContext = context;
		js = new JsonService(mContext);
		mUserDao = new UserInfoDao(context);
		receiver=new FreshMessageBroadcastReceiver();
		filter=new IntentFilter();
	}
	
	public void login() {
		// With no stored user, nothing is sent and no callback runs.
		mLoginUser = mUserDao.getCurrentLoginUser();
		if (mLoginUser != null) {
			// 请求参数用户名，登录标识，校验码
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("username", mLoginUser.getUserName());
			params.put("loginType", 0);
			// The check code is the MD5 of the user name followed directly by the password, with
			// no separator.
			params.put("code", StringUtil.md5(mLoginUser.getUserName()
					+ mLoginUser.getUserPassword()));
			// 请求登录
			 requestLogin(params);
		}
	}
	
	/**
	 * 自动登录
	 * 
	 * @param param
	 */
	public void requestLogin(Map<String, Object> param) {
		// 显示对话框
		js.setShowingDialog(true);
		// 调用请求
		js.requestSession(RequestFactory.LOGIN, param, Map.class, new JsonService.OnResponseListener() {
			@Override
			public void onResponseSuccess(Object o) {
				// 状态
				String status = ((Map<String, Object>) o).get("status") + "";
				// 提示信息
				String s = ((Map<String, Object>) o).get("msg") + "";

				// Only status "0" counts as success; any other value, including a missing one read
				// as "null", goes to needLogin.
				if (status.equals("0")) {
					// 登录成功
					Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
					// 保存用户信息
					Map<String, Object> mapUser = (Map<String, Object>) ((Map<String, Object>) o)
							.get("userInfo");
					// Relies on mLoginUser having been loaded by login(); if the reply has no
					// userInfo, nothing is saved but the broadcast still runs.
					if (mapUser != null) {
						mLoginUser.setUserId(mapUser.get("userId") + "");
						mLoginUser.setUserNickname(mapUser.get("userNickname")
								+ "");
						mLoginUser.setUserEmail(mapUser.get("userEmail") + "");
						mLoginUser.setUserPicurl(mapUser.get("userPicurl")+"");
						// Optional fields become empty strings instead of the text "null" that
						// string concatenation would produce.
						mLoginUser.setCompanyAddress(mapUser.get("companyAddress") == null ? ""
								: mapUser.get("companyAddress") + "");
						String companyLatitude = mapUser.get("companyLatitude") == null ? ""
								: mapUser.get("companyLatitude") + "";
						String companyLongitude = mapUser.get("companyLongtitude") == null ? ""
								: mapUser.get("companyLongtitude") + "";
						String homeLatitude = mapUser.get("homeLatitude") == null ? ""
								: mapUser.get("homeLatitude") + "";
						String homeLongitude = mapUser.get("homeLongtitude") == null ? ""
								: mapUser.get("homeLongtitude") + "";

						// Coordinates are stored only as a pair, so "31.2" and "121.4" become
						// "31.2,121.4"; if either part is missing, the old value is kept.
						if (!TextUtils.isEmpty(companyLatitude)
								&& !TextUtils.isEmpty(companyLongitude)) {
							mLoginUser.setCompanyLatlng(companyLatitude + ","
									+ companyLongitude);
						}
						mLoginUser.setHomeAddress(mapUser.get("homeAddress") == null ? ""
								: mapUser.get("homeAddress") + "");
						if (!TextUtils.isEmpty(homeLatitude)
								&& !TextUtils.isEmpty(homeLongitude)) {
							mLoginUser
									.setHomeLatlng(homeLatitude + ","
											+ homeLongitude);
						}
						mLoginUser.setLoginDate(AbDateUtil.getCurrentDate(
								"yyyy-MM-dd HH:mm:ss"));
						// An absent balance keeps the previous value; a non-integer one such as
						// "12.5" is stored as 0.
						if (mapUser.get("suMony") != null) {
							try {
								mLoginUser.setSoMoney(Integer
										.parseInt(mapUser.get("suMony") + ""));
							} catch (NumberFormatException e) {
								mLoginUser.setSoMoney(0);
							}
						}

						// The logged-in flag and every field set above are persisted together in
						// one save.
						mLoginUser.setLoginStatus(true);
						mUserDao.saveOrUpdateUserInfo(mLoginUser);
					}
					
					//登录成功后发送话费广播
					filter.addAction("telephoneBill");
					// The receiver is registered before the broadcast is sent, so this same send
					// reaches it and starts the charge screen.
					mContext.registerReceiver(receiver, filter);
					Intent intent1=new Intent();
					intent1.setAction("telephoneBill");
					intent1.putExtra("tbFlag", "tbFlag");
					mContext.sendBroadcast(intent1);
					
					// 关闭当前页面
					Activity activity = (Activity) mContext;
					// Requires the context to be an Activity; the cast fails otherwise.
					activity.finish();
				} else {
					// 请求失败
					Toast.makeText(mContext,
							"", Toast.LENGTH_SHORT).show();
					// 登录失败，跳转到登录页面
					needLogin();
				}
				
			}

			// A transport failure shows nothing and leaves the current screen open.
			@Override
			public void onResponseFailure(HttpException error, String msg) {
				// 请求失败

			}
		});

	}
	
	/**
	 * Sends the user to the login screen and closes the current Activity.
	 */
	private void needLogin() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		mContext.startActivity(intent);
		Activity activity = (Activity) mContext;
		activity.finish();
	}
}
