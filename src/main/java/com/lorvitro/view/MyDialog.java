/*
 * Message dialog built on the view_mydialog layout. xUtils injects its widgets into the annotated
 * fields once the constructor has inflated the view. Callers fill in texts through the setters,
 * attach click listeners through the button getters and open the dialog with showDialog.
 * showDialog skips the call when the dialog is already up or its Activity is finishing.
 */
package com.lorvitro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

public class MyDialog extends Dialog {
	@ViewInject(R.id.dia_sub_message)
	private TextView mDiaSubMessage;
	@ViewInject(R.id.dia_title)
	private TextView mDiaTitle;
	@ViewInject(R.id.dia_message)
	private TextView mDiaMessage;
	@ViewInject(R.id.dia_btn_neg)
	private Button mDiaNeg;
	@ViewInject(R.id.dia_btn_pos)
	private Button mDiaPos;
	@ViewInject(R.id.dia_btn_certain)
	private Button mDiaCertain;

	@ViewInject(R.id.progress_bar)
	private ProgressBar mProgressBar;
	@ViewInject(R.id.ll_btn)
	private LinearLayout mLlBtn;
	private Context mContext;

	public MyDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		this.mContext = context;
		// The annotated fields are filled from this inflated view by ViewUtils.inject, so they
		// stay null until the constructor reaches that call.
		View view = getLayoutInflater().inflate(R.layout.view_mydialog, null,
				true);
		setContentView(view);
		ViewUtils.inject(this, view);
	}

	/**
	 * @return the mDiaTitle
	 */
	public TextView getDiaTitle() {
		return mDiaTitle;
	}

	public TextView getmDiaSubMessage() {
		return mDiaSubMessage;
	}

	/**
	 * Unlike the main message, the sub-message and the title are made visible when set.
	 */
	public void setDiaSubMessage(String subMessage) {
		mDiaSubMessage.setVisibility(View.VISIBLE);
		mDiaSubMessage.setText(subMessage);
	}

	public void setDiaTitle(String titleText) {
		mDiaTitle.setVisibility(View.VISIBLE);
		mDiaTitle.setText(titleText);
	}

	public TextView getDiaMessage() {
		return mDiaMessage;
	}

	public void setDiaMessage(String messageText) {
		mDiaMessage.setText(messageText);
	}

	public void setNegText(String negText) {
		mDiaNeg.setText(negText);
	}

	public void setPosText(String posText) {
		mDiaPos.setText(posText);
	}

	public Button getDiaNeg() {
		return mDiaNeg;
	}

	public Button getDiaPos() {
		return mDiaPos;
	}
	public Button getDiaCertain() {
		return mDiaCertain;
	}
	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	/**
	 * Switches to a single button by showing the certain button and hiding the ll_btn row.
	 */
	public void setCertainText(String text){
		mDiaCertain.setText(text);
		mDiaCertain.setVisibility(View.VISIBLE);
		mLlBtn.setVisibility(View.GONE);
	}
	/**
	 * Shows only when the dialog is not already showing and the owning Activity is not finishing,
	 * so mContext must be an Activity. The class lock is also used by MyProgressDialog and
	 * MyWhereDialog.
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
