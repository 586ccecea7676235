/*
 * Location choice dialog with a subject line and home, company and current-location buttons,
 * inflated from view_dialog_nearby and injected by xUtils. The setters change the texts, and
 * callers attach click handling through the button getters.
 */
package com.lorvitro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

public class MyWhereDialog extends Dialog {
	@ViewInject(R.id.dia_subject)
	private TextView mSubject;
	@ViewInject(R.id.dia_btn_home)
	private Button btnHome;
	@ViewInject(R.id.dia_btn_company)
	private Button btnCompany;
	@ViewInject(R.id.dia_btn_location)
	private Button btnLocation;
	
	private Context mContext;

	public MyWhereDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		this.mContext = context;
		View view = getLayoutInflater().inflate(R.layout.view_dialog_nearby, null,
				true);
		setContentView(view);
		ViewUtils.inject(this, view);
	}

	public TextView getmSubject() {
		return mSubject;
	}

	public void setmSubject(String mSubject) {
		this.mSubject.setText(mSubject);
	}

	public Button getBtnHome() {
		return btnHome;
	}

	public void setBtnHome(String btnHome) {
		this.btnHome.setText(btnHome);
	}

	public Button getBtnCompany() {
		return btnCompany;
	}

	public void setBtnCompany(String btnCompany) {
		this.btnCompany.setText(btnCompany);
	}

	public Button getBtnLocation() {
		return btnLocation;
	}

	public void setBtnLocation(String btnLocation) {
		this.btnLocation.setText(btnLocation);
	}

	/**
	 * Shows the dialog only while it is not showing and the Activity is not finishing. It locks on
	 * MyDialog.class, which the other dialogs also use.
	 */
	public void showDialog() {
		synchronized (MyDialog.class) {
			if (!isShowing()) {
				synchronized (MyDialog.class) {
					if (!((Activity) mContext).isFinishing())
						this.show();
				}
			}
		}
	}
}
