/*
 * Sends feedback text to the server for the logged-in user. The user is read from UserInfoDao in
 * onCreate. If there is none, a toast is shown and LoginActivity starts with request code 0, and
 * the user is read again when it returns. Submitting checks login again, rejects blank text, and
 * posts the request; a status of "1" closes the screen.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
@ContentView(R.layout.activity_opinion_feedback)
public class FeedbackActivity extends AbActivity{
	private String content;

	private UserInfo loginUser;

	private JsonService js;

	private Map<String,Object> params;
	
	@ViewInject(R.id.et_advice)
	private EditText mOpinionContent;
	@ViewInject(R.id.top_title_tv)
	private TextView acTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		acTitle.setText(getString(R.string.more_opinion_feedback));
		js = new JsonService(this);
		params  = new HashMap<String, Object>();
		loginUser = new UserInfoDao(this).getCurrentLoginUser();
		if (loginUser == null) {
			toNeedLogin();
		}
	}

	private void toNeedLogin() {
		showToast(R.string.toast_pleaselogin);
		Intent intent = new Intent(FeedbackActivity.this,
				LoginActivity.class);
		startActivityForResult(intent, 0);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Reads the user again whatever the result code, so a cancelled login leaves loginUser
		// null and the next submit redirects again.
		case 0:
			loginUser = new UserInfoDao(FeedbackActivity.this)
					.getCurrentLoginUser();
			break;

		default:
			break;
		}
	}
	
	@OnClick(R.id.btn_submit)
	public void btnBtnSubmitClick(View v) {
		if (loginUser == null) {
			toNeedLogin();
			return;
		}else{
			content = mOpinionContent.getText().toString().trim();
			// The text is trimmed first, so input of only whitespace is rejected as well.
			if (content.equals("")) {
				showToast("请输入您的意见");
			}else{
				requestFeedBack();
			}
		}
	}
	@OnClick(R.id.top_btn_back)
	public void btnActBackClick(View v) {
		finish();
	}
	private void requestFeedBack(){
		try {
			// The same map is reused across submits, and each call overwrites its three keys.
			params.put("userId", loginUser.getUserId()); 
			params.put("content",content);
			Log.i("aaaaa",params +"= nihao");
			params.put("login_type","1"); 
			js.httpRequest_old(RequestFactory.FEEDBACK, params, Map.class, new JsonService.OnResponseListener() {

				@Override
				public void onResponseSuccess(Object result) {
					if (("" + ((Map<String, Object>)result).get("status")).equals("1")) {
						
						showToast("反馈成功");
						finish();
					}else {
						
						showToast("反馈失败");
					}
				}
				// Transport failures are ignored: no message is shown and the screen stays open.
				@Override
				public void onResponseFailure(HttpException error, String msg) {
				}
			});
		}
		catch(Exception e){
			// Any exception while building or sending the request is only printed.
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
