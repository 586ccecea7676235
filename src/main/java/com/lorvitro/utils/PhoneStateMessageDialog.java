package com.lorvitro.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cysalio.panjintong.R;

/**
 * A message dialog with a title, a message and an "I know" button. It shows itself when made;
 * the caller's button listener closes it.
 */
public class PhoneStateMessageDialog {

	private Dialog mDialog;

	public PhoneStateMessageDialog(Context context) {
		mDialog = new Dialog(context, R.style.MyDialogStyle);
		mDialog.setContentView(R.layout.phone_state_dialog_message);
		mDialog.show();
	}

	public void setTitle(String title) {
		((TextView) mDialog.findViewById(R.id.phone_message_dialog_show_title_tv)).setText(title);
	}

	public void setMessage(String message) {
		((TextView) mDialog.findViewById(R.id.phone_message_dialog_show_msg_tv)).setText(message);
	}

	public void setCancelable(boolean cancelable) {
		mDialog.setCancelable(cancelable);
	}

	public void setNegativeButton(View.OnClickListener listener) {
		mDialog.findViewById(R.id.phone_rl_btn_i_know).setOnClickListener(listener);
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
