/*
 * Asks the user to confirm cancelling an order in a MyDialog and, only on confirmation, sends the
 * cancel request for the current login user, handing the server reply to the caller's listener.
 */
package com.lorvitro.dao;

import android.content.Context;
import android.view.View;

import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.view.MyDialog;

import java.util.HashMap;
import java.util.Map;

public class MyOrderDao {
	private Context mContext;
	private MyDialog dialog;
	private JsonService js;
	private UserInfo loginUser;
	public MyOrderDao(Context mContext) {
		this.mContext = mContext;
		js = new JsonService(mContext);
		UserInfoDao mInfoDao = new UserInfoDao(mContext);
		// The login user is read once here, so a login or logout after construction is not seen by
		// deleteOrder.
		loginUser = mInfoDao.getCurrentLoginUser();
	}
	/**
	 * Only builds and shows the dialog; nothing is sent until the positive button is clicked. Each
	 * call replaces the dialog field.
	 */
	public void deleteOrder(final String orderId,final JsonService.OnResponseListener onResponseL) {
		synchronized (MyOrderDao.class) {
			dialog = new MyDialog(mContext);
			dialog.setDiaTitle("提        示");
			dialog.setDiaMessage("您确定要取消此订单吗？");
			dialog.setPosText("确定");
			dialog.setNegText("取消");
			dialog.getDiaPos().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request fields: an empty pay value, the user and order IDs, and submit set
					// to 0.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("pay", "");
					params.put("userId", loginUser.getUserId());
					params.put("orderId", orderId);
					params.put("submit", 0);
					js.request(RequestFactory.DDJS, params, Map.class, onResponseL);
					dialog.dismiss();
				}
			});
			dialog.getDiaNeg().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.showDialog();
		}
	}
}
