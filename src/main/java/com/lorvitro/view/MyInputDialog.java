/*
 * Text input dialog. The constructor inflates view_dialog_input and injects its title, message,
 * input box and two buttons. Callers set the texts, attach listeners to the buttons, read
 * getInputText and close the dialog with disDialog.
 */
package com.lorvitro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

public class MyInputDialog extends Dialog {
	
	@ViewInject(R.id.dia_title)
	private TextView mDiaTitle;
	@ViewInject(R.id.dia_tv_msg)
	private TextView mDiaMsg;
	@ViewInject(R.id.dia_btn_neg)
	private Button mDiaNeg;
	@ViewInject(R.id.dia_btn_pos)
	private Button mDiaPos;

	@ViewInject(R.id.dia_et_input)
	private EditText mDiaInput;
	
	private Context mContext;

	public MyInputDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		this.mContext = context;
		View view = getLayoutInflater().inflate(R.layout.view_dialog_input, null, true);
		setContentView(view);
		// The back key cannot dismiss this dialog, so a button handler has to call disDialog or
		// dismiss.
		setCancelable(false);
		ViewUtils.inject(this, view);
	}

	/**
	 * @return the mDiaTitle
	 */
	public TextView getDiaTitle() {
		return mDiaTitle;
	}

	public void setDiaTitle(String titleText) {
		mDiaTitle.setText(titleText);
	}
	public void setmDiaMsg(String diaMsg) {
		mDiaMsg.setText(diaMsg);
	}
	/**
	 * Returns the current input as a String, which is empty when nothing has been typed.
	 */
	public String getInputText() {
		return mDiaInput.getText().toString();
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
	
	/**
	 * Dismisses only while the dialog is showing, so repeated calls do nothing.
	 */
	public void disDialog(){
		if (isShowing()) {
			dismiss();
		}	
	}
	
	/**
	 * Same guard as MyDialog, but it locks on this class.
	 */
	public void showDialog() {
		synchronized (MyInputDialog.class) {
			if (!isShowing()) {
				synchronized (MyInputDialog.class) {
					if (!((Activity) mContext).isFinishing())
						this.show();
				}
			}
		}
	}
	
}
