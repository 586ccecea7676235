/*
 * Collects a price range and an in-stock-only flag and returns them to the calling screen as a
 * result. Confirming adds startPrice and endPrice only when both fields are filled and the start
 * is below the end, always adds onlyShowRemain, and finishes with RESULT_OK. Closing finishes
 * without setting a result.
 */
package com.lorvitro.sopaylife.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ab.activity.AbActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cysalio.panjintong.R;

@ContentView(R.layout.view_good_screening)
public class ScreeningMenu extends AbActivity {

	@ViewInject(R.id.parent_layout)
	private LinearLayout parLayout;
	@ViewInject(R.id.edit_price_start)
	private EditText startEditText;
	@ViewInject(R.id.edit_price_end)
	private EditText endEditText;
	@ViewInject(R.id.check_show_remains)
	private CheckBox showRemainsCheck;
	/**
	 * Follows the checkbox through its listener, so it stays false until the box is first checked.
	 */
	private boolean onlyShowRemain;
	private int start;
	private int end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		showRemainsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onlyShowRemain = isChecked;
			}
		});
	}

	@OnClick(R.id.close_img)
	public void btnCloseImageViewClick(View v) {
		finish();
	}

	@OnClick(R.id.btn_certain)
	public void btnBtnCetainClick(View v) {
		String startPrice = startEditText.getText().toString();
		String endPrice = endEditText.getText().toString();
		// Reuses the launching intent as the result intent, so the extras it already carries go
		// back as well.
		Intent intent = getIntent();
		// If either field is empty, the result carries no price extras at all.
		if (!TextUtils.isEmpty(startPrice) && !TextUtils.isEmpty(endPrice)) {
			int start = 0;
			int end = 0;
			// A parse failure stops at the failing field and leaves that field, and any field
			// after it, at 0. For example, "abc" and "100" give 0 and 0, which the next check
			// rejects.
			try {
				start = Integer.parseInt(startPrice);
				end = Integer.parseInt(endPrice);
			} catch (NumberFormatException ex) {

			}
			// Equal bounds are rejected too: 100 to 100 shows a toast and returns without a
			// result, keeping the screen open.
			if (start >= end) {
				showToast("\ufffd\u06f8\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				return;
			}
			intent.putExtra("startPrice", start);
			intent.putExtra("endPrice", end);
		}
		intent.putExtra("onlyShowRemain", onlyShowRemain);
		setResult(RESULT_OK, intent);
		finish();
	}
}
