package com.lorvitro.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvitro.sopaylife.mall.MallCartActivity;
import com.cysalio.panjintong.R;

/**
 * The small window floating over the mall screens: a cart button that opens the cart.
 */
public class FloatWindowView extends LinearLayout {

	public FloatWindowView(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.float_window_small, this, true);
		findViewById(R.id.small_window_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, MallCartActivity.class));
			}
		});
	}
}
