/*
 * Sends the lottery entry request for the logged-in user and sends anyone without a stored login
 * to the login screen. requetAccess packs a plain HEADER object and a Des2-encrypted MSG body into
 * one JSON document. It posts that document as the raw request body to RequestFactory.TCRK and
 * hands the reply to the caller's listener. The shared aParams object gets a new body entity on
 * each call.
 */
package com.lorvitro.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.ab.util.AbAppUtil;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.Des2;
import com.lorvitro.utils.DeviceInfoUtil;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.cysalio.panjintong.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LotteryService {
	private Context context;
	private JsonService js;
	private UserInfo loginUser;
	private RequestParams aParams;
	private Des2 des2;

	public LotteryService(Context context) {
		this.context = context;
		initData();
	}
	
	/**初始化数据
	 * 
	 */
	private void initData() {
		js = new JsonService(context);
		des2=new Des2("");
		aParams=new RequestParams();
	}

	/**判断用户是否已登录，未登录则跳转到登录页面
	 * @param lu
	 * @return
	 */
	public boolean jumpFiml(UserInfo lu) {
		// Returns true for a non-null user; for null it shows a notice, opens the login screen and
		// returns false.
		boolean flag =false;
		if (lu != null) {
			flag = true;
		} else {
			// 未登录
			Toast.makeText(context,
					"", Toast.LENGTH_SHORT).show();
			 toLogin();
		}
		return flag;
	}
	
	/**以当前登录用户发送加密的2001请求
	 * @param mOnResponseListener
	 */
	public void requetAccess(JsonService.OnResponseListener mOnResponseListener){
		loginUser = new UserInfoDao(context).getCurrentLoginUser();
		if (loginUser != null) {
			// 用户登录
			// 请求参数
			int widthPix = AbAppUtil.getDisplayMetrics(context).widthPixels;// 屏幕宽
			int heightPix = AbAppUtil.getDisplayMetrics(context).heightPixels;// 屏幕高
			JSONObject json=new JSONObject();
			JSONObject headerObj,bodyObj;
			try {
				//获取HEADER头文件
				Map<String, Object> headermap=new HashMap<String, Object>();
				headermap.put("", "MITENOTC");
				headermap.put("FROM", "JS_UNICOM");
				headermap.put("", "1.00");
				headermap.put("DES", "1");
				headermap.put("CMD", "2001");
				headermap.put("", "");
				headerObj=new JSONObject(headermap);
				json.put("HEADER", headerObj);
				
				//获取MSG文件
				Map<String, Object> bodyMap=new HashMap<String, Object>();
				bodyMap.put("USERID", loginUser.getUserName());
				// Screen size is sent as height*width, for example 1920*1080.
				bodyMap.put("", heightPix+"*"+widthPix);
				new Build();
				bodyMap.put("", Build.MODEL);
				bodyMap.put("", DeviceInfoUtil.getDeviceSeriNum(context));
				// The OS text is "android" plus the release, for example "android9".
				bodyMap.put("", "android"+Build.VERSION.RELEASE);
				bodyObj=new JSONObject(bodyMap);
				LogUtils.i(""+bodyObj.toString());
				//加密
				String MSG=des2.encrypt(bodyObj.toString());
				// Only the body is encrypted; the header stays readable, and MSG carries the
				// encrypted string.
				json.put("MSG", MSG);
				LogUtils.i(""+MSG);
				LogUtils.i(json.toString());
				
				StringEntity entity=new StringEntity(json.toString());
				aParams.setBodyEntity(entity);
				js.requestPost(RequestFactory.TCRK, aParams,mOnResponseListener);
			} catch (Exception e) {
				// Any failure while building, encrypting or encoding is only logged, so no request
				// goes out and the listener is never called.
				LogUtils.i(e.toString());
			}
		
		} else {
			// 未登录
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			 toLogin();
		}
	}
	
	/**
	 * Opens the login screen without finishing the current one.
	 */
	private void toLogin() {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

}
