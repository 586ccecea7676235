package com.lorvitro.utils;

import android.content.Context;

/**
 * The explanation dialog of the bank-card fields: the same title, message and "I know" button.
 */
public class BangCardMessageDialog extends PhoneStateMessageDialog {

	public BangCardMessageDialog(Context context) {
		super(context);
	}
}
