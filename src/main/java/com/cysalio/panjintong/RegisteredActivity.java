/*
 * Registers a phone number in two steps that share one JsonService. btnGetCodeClick asks for an
 * SMS code for a valid number. btnRegisteredClick checks the number, code, password length and
 * agreement box before sending the registration. Both replies go to Listener, which moves on to
 * login only after a successful registration and otherwise shows the server's msg.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ab.activity.AbActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册：手机号取短信验证码（50），再以验证码、密码（同意协议后）注册（54，loginType 1），成功后去登录。
 */
@ContentView(R.layout.registered_activity)
public class RegisteredActivity extends AbActivity {
	@ViewInject(R.id.et_registered_account)
	private EditText etPhone;
	@ViewInject(R.id.et_yanzhengma)
	private EditText etCode;
	@ViewInject(R.id.et_password_registered)
	private EditText etPassword;
	@ViewInject(R.id.use_agree_message)
	private CheckBox cbAgree;
	private JsonService js;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
	}

	/**
	 * Read again on every call, so each check and parameter uses the number currently typed.
	 */
	private String phone() {
		return etPhone.getText().toString().trim();
	}

	@OnClick(R.id.btn_get_msg_pw_registered)
	public void btnGetCodeClick(View v) {
		// Accepts exactly 11 digits starting with 1. "10000000000" passes, while a 10-digit number
		// or one starting with 2 is refused.
		if (!phone().matches("1\\d{10}")) {
			showToast(R.string.register_phone_error);
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone());
		js.request(RequestFactory.GETCODE, params, Map.class, new Listener(false));
	}

	@OnClick(R.id.but_registered_id)
	public void btnRegisteredClick(View v) {
		String password = etPassword.getText().toString().trim();
		// Checks run in this order and stop at the first failure, so each tap shows one toast at
		// most.
		if (!phone().matches("1\\d{10}")) {
			showToast(R.string.register_phone_error);
		} else if (etCode.getText().toString().trim().length() == 0) {
			showToast(R.string.pan_jin_verification_code);
		} else if (password.length() < 6 || password.length() > 16) {
			showToast(R.string.register_password_error);
		} else if (!cbAgree.isChecked()) {
			showToast(R.string.register_agree_error);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("username", phone());
			params.put("loginType", 1);
			// The same md5(phone + password) code as the login screen. loginType 1 and smsCode
			// carrying the typed code set this request apart from a login.
			params.put("code", StringUtil.md5(phone() + password));
			params.put("smsCode", etCode.getText().toString().trim());
			js.setShowingDialog(true);
			js.request(RequestFactory.LOGIN, params, Map.class, new Listener(true));
		}
	}

	/** Shows the server's message; a registration that succeeds goes on to the login page. */
	private class Listener implements JsonService.OnResponseListener {
		/**
		 * false for the code request and true for registration.
		 */
		private final boolean register;

		Listener(boolean register) {
			this.register = register;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onResponseSuccess(Object o) {
			Map<String, Object> map = (Map<String, Object>) o;
			// For the code request status is ignored, so even a success goes to the else branch
			// and shows msg.
			if (register && "0".equals(map.get("status") + "")) {
				showToast(R.string.register_success);
				// toLogin opens LoginActivity and finishes this screen. Passing null works because
				// the view argument is unused.
				toLogin(null);
			} else {
				showToast(map.get("msg") + "");
			}
		}

		@Override
		public void onResponseFailure(HttpException error, String msg) {
			showToast(R.string.login_failed);
		}
	}

	@OnClick(R.id.tv_return_login_page)
	public void toLogin(View v) {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@OnClick(R.id.ll_registered_return_id)
	public void btnBackClick(View v) {
		finish();
	}
}
