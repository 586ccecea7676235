/*
 * Logs a user in with phone number and password, then records that user as the local logged-in
 * account. btnLoginClick checks both fields and sends the name with a hash of name plus password
 * through a session request. On status "0" with a userInfo map it calls saveLoginUser, broadcasts
 * "noLogin", sets LOGIN_RESULT and finishes. saveLoginUser clears the login flag on every stored
 * row with another name before saving this one. The text and latlng helpers turn missing server
 * fields into empty strings.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ab.activity.AbActivity;
import com.ab.util.AbDateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录：手机号和密码发往登录接口（54，code = md5(手机号+密码)，同 LoginService），成功后该用户存为唯一的
 * 登录用户，返回结果 1。
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends AbActivity {
	/**
	 * Result code handed back to the caller after a successful login.
	 */
	public static final int LOGIN_RESULT = 1;
	@ViewInject(R.id.et_login_account)
	private EditText etAccount;
	@ViewInject(R.id.et_login_password)
	private EditText etPassword;
	private JsonService js;
	private UserInfoDao mUserDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		mUserDao = new UserInfoDao(this);
	}

	@OnClick(R.id.but_login_id)
	public void btnLoginClick(View v) {
		// Both fields are trimmed, so surrounding spaces never reach the hash, and a value that is
		// empty after trimming stops before any request.
		final String userName = etAccount.getText().toString().trim();
		final String password = etPassword.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			showToast(R.string.login_account_hint);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showToast(R.string.login_password_hint);
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", userName);
		params.put("loginType", 0);
		// Only the md5 of the phone number followed by the password is sent, not the password
		// field on its own.
		params.put("code", StringUtil.md5(userName + password));
		js.setShowingDialog(true);
		js.requestSession(RequestFactory.LOGIN, params, Map.class, new JsonService.OnResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponseSuccess(Object o) {
				Map<String, Object> map = (Map<String, Object>) o;
				// Both conditions are needed. A status "0" with no userInfo map is handled like a
				// failure and shows the server's msg.
				if ("0".equals(map.get("status") + "") && map.get("userInfo") != null) {
					saveLoginUser(userName, password, (Map<String, Object>) map.get("userInfo"));
					// The home page hides its login/register bar on this broadcast; only failFlag
					// "fail" would show it again.
					sendBroadcast(new Intent("noLogin").putExtra("bangCardSuccess", 5).putExtra("failFlag", ""));
					setResult(LOGIN_RESULT);
					finish();
				} else {
					showToast(map.get("msg") + "");
				}
			}

			@Override
			public void onResponseFailure(HttpException error, String msg) {
				showToast(R.string.login_failed);
			}
		});
	}

	/** The row of this phone (new if none) becomes the only one with loginStatus true. */
	private void saveLoginUser(String userName, String password, Map<String, Object> info) {
		// Runs before the current row is saved so the login flag moves to this user. Rows with the
		// same name are skipped because that row is rewritten below.
		for (UserInfo other : mUserDao.findAllUser()) {
			if (other.isLoginStatus() && !userName.equals(other.getUserName())) {
				other.setLoginStatus(false);
				mUserDao.saveOrUpdateUserInfo(other);
			}
		}
		// Looked up by the phone number. An unknown number gets a fresh row with only the name set
		// before the server fields are copied in.
		UserInfo user = mUserDao.findUserById(userName);
		if (user == null) {
			user = new UserInfo();
			user.setUserName(userName);
		}
		// The password typed here is kept on the row, and LocationListActivity later sends it with
		// profile changes.
		user.setUserPassword(password);
		user.setUserId(text(info, "userId"));
		user.setUserNickname(text(info, "userNickname"));
		user.setUserEmail(text(info, "userEmail"));
		// An empty picture URL is stored as null rather than as an empty string.
		user.setUserPicurl(TextUtils.isEmpty(text(info, "userPicurl")) ? null : text(info, "userPicurl"));
		user.setHomeAddress(text(info, "homeAddress"));
		user.setHomeLatlng(latlng(info, "homeLatitude", "homeLongtitude"));
		user.setCompanyAddress(text(info, "companyAddress"));
		user.setCompanyLatlng(latlng(info, "companyLatitude", "companyLongtitude"));
		try {
			// A missing suMony reads as "", and that, like any non-integer text such as "12.5",
			// falls back to 0.
			user.setSoMoney(Integer.parseInt(text(info, "suMony")));
		} catch (NumberFormatException e) {
			user.setSoMoney(0);
		}
		user.setLoginDate(AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
		user.setLoginStatus(true);
		mUserDao.saveOrUpdateUserInfo(user);
	}

	private static String text(Map<String, Object> info, String key) {
		// Missing keys and null values both become "", so callers never see the text "null". Other
		// values are turned to text, so a Double 1.5 becomes "1.5".
		return info.get(key) == null ? "" : info.get(key) + "";
	}

	private static String latlng(Map<String, Object> info, String lat, String lng) {
		// Gives "lat,lng" only when the latitude is present: 1.5 and 2.5 give "1.5,2.5". A missing
		// latitude gives "" even when the longitude exists.
		return TextUtils.isEmpty(text(info, lat)) ? "" : text(info, lat) + "," + text(info, lng);
	}

	@OnClick(R.id.but_registered)
	public void btnRegisteredClick(View v) {
		startActivity(new Intent(this, RegisteredActivity.class));
	}

	@OnClick(R.id.ll_login_return_id)
	public void btnBackClick(View v) {
		finish();
	}
}
