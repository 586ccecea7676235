/*
 * Loading dialog that shows a rotating image and a tip text from view_dialog_loading.
 * showDialog(msg, cancelable) restarts the animation and sets the tip and cancel behaviour. It
 * then goes through the guarded showDialog().
 */
package com.lorvitro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

public class MyProgressDialog extends Dialog {
	private Context mContext;
	@ViewInject(R.id.img)
	private ImageView loadImage;
	@ViewInject(R.id.tv_tips)
	private TextView tvTips;
	@ViewInject(R.id.dialog_view)
	private LinearLayout mLayout;

	public MyProgressDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		this.mContext = context;
		initView();
	}

	/**
	 * Lets callers pick a style other than MyDialogStyle.
	 */
	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		initView();
	}

	private void initView() {
		View view = getLayoutInflater().inflate(R.layout.view_dialog_loading,
				null);
		setContentView(view);
		ViewUtils.inject(this, view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The animation is reloaded and restarted on every call, even when the dialog is already
	 * showing. The cancelable flag controls both the back key and touches outside the dialog.
	 */
	public void showDialog(String msg, boolean cancelable) {
		Animation ImageRotateAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.loading_animation); // 设置动画
		loadImage.startAnimation(ImageRotateAnimation); // 动画开始执行

		tvTips.setText(msg);
		setCanceledOnTouchOutside(cancelable);
		setCancelable(cancelable);
		showDialog();
	}

	/**
	 * Locks on MyDialog.class, the same lock that MyDialog and MyWhereDialog use. It skips showing
	 * when the dialog is already visible or the Activity is finishing.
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
