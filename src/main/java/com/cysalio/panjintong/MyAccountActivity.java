/*
 * Shows the logged-in user's name and picture from the local database, then sends a USER_ACCOUNT
 * request with that user's id. onCreate builds js, params, the DAO and the bitmap utils before
 * setViewData, which uses all four. The reply is cast to a map and not used further here.
 */
package com.cysalio.panjintong;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.BitmapHelp;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_my_account)
public class MyAccountActivity extends AbActivity {
	@ViewInject(R.id.act_title)
	private TextView actTitle;
	@ViewInject(R.id.iv_pic)
	private ImageView ivPic;
	@ViewInject(R.id.tv_phoneNum)
	private TextView tvPhoneNum;
	private Map<String, Object> params;
	private JsonService js;
	private UserInfoDao mUserInfoDao;
	private BitmapUtils mBitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		params = new HashMap<String, Object>();
		mUserInfoDao = new UserInfoDao(this);
		mBitmapUtils = BitmapHelp.getBitmapUtils(this);
		setViewData();
	}

	@OnClick(R.id.btn_act_back)
	public void btnActBackClick(View v) {
		finish();
	}

	/**
	 * 从本地数据库获取登入用户信息 设置基本视图数据
	 */
	private void setViewData() {
		actTitle.setText(getString(R.string.center_my_account));
		UserInfo user = mUserInfoDao.getCurrentLoginUser();
		// With no logged-in user, params stays empty and the request is still sent without a
		// userId.
		if (user != null) {
			tvPhoneNum.setText(user.getUserName());
			// BitmapUtils loads the stored picture URL into ivPic.
			mBitmapUtils.display(ivPic, user.getUserPicurl());
			params.put("userId", user.getUserId());
		}

		// Map.class asks JsonService to parse the response into a map, which is why the callback
		// casts json to one.
		js.request(RequestFactory.USER_ACCOUNT, params, Map.class, new JsonService.OnResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponseSuccess(Object json) {
				Map<String, Object> map = (Map<String, Object>) json;
			}

			@Override
			public void onResponseFailure(HttpException error, String msg) {

			}
		});

	}
}
