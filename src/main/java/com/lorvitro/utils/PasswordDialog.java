/*
 * Wraps a styled Dialog built from the pay-password layout and shows it as soon as it is made, so
 * the setters act on a visible dialog. The button setters only attach the caller's listeners and
 * none of them closes the dialog, so each listener must call dismiss() itself; getEditText reads
 * the field at the moment it is called.
 */
package com.lorvitro.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cysalio.panjintong.R;

/**
 * The pay-password dialog: a title, a password field, "forgot password" and two buttons. It shows
 * itself when made; the caller's button listeners decide when it closes.
 */
public class PasswordDialog {

	private Dialog mDialog;
	private TextView mTitle;
	private EditText mEditText;

	public PasswordDialog(Context context) {
		mDialog = new Dialog(context, R.style.MyDialogStyle);
		mDialog.setContentView(R.layout.pay_password_dialog);
		mTitle = (TextView) mDialog.findViewById(R.id.tv_pw_title);
		mEditText = (EditText) mDialog.findViewById(R.id.input_pay_pw_et);
		mDialog.show();
	}

	public void setCancelable(boolean cancelable) {
		// Passing false also stops the back key from closing the dialog.
		mDialog.setCancelable(cancelable);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setNegativeButton(View.OnClickListener listener) {
		mDialog.findViewById(R.id.btn_pw_dialog_give_up).setOnClickListener(listener);
	}

	public void setPositiveButton(View.OnClickListener listener) {
		mDialog.findViewById(R.id.btn_pw_dialog_sure).setOnClickListener(listener);
	}

	public void setForgetpwdButton(View.OnClickListener listener) {
		mDialog.findViewById(R.id.rl_forget_pwd_id).setOnClickListener(listener);
	}

	public String getEditText() {
		return mEditText.getText().toString();
	}

	public void setEditextErrorMessage(String message) {
		// setError shows the framework's error popup on the field, and passing null clears it.
		mEditText.setError(message);
	}

	public void setTextChangedListener(TextWatcher watcher) {
		// Each call adds another watcher rather than replacing the previous one.
		mEditText.addTextChangedListener(watcher);
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
