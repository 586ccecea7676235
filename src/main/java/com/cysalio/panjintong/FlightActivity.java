/*
 * Hosts three tabs tagged check, sprice and mine, each showing FlightCheckActivity, and switches
 * between them from a radio group. The back image finishes the activity, and the check tab is
 * selected first.
 */
package com.cysalio.panjintong;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_flight)
public class FlightActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.act_title)
	private TextView mTvTitle;
	@ViewInject(R.id.main_tab_group)
	private RadioGroup mainGroup;
	@ViewInject(R.id.act_back)
	private ImageView mIvBack;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mTvTitle.setText("\ufffd\u027b\ufffd\u01b1");
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initSetUpView();
	}

	private void initSetUpView() {
		// Each tab's content is given as an intent, so each tab runs its own FlightCheckActivity
		// instance.
		tabHost = this.getTabHost();
		Intent intent1 = new Intent().setClass(this, FlightCheckActivity.class);

		TabHost.TabSpec spec1 = tabHost.newTabSpec("check").setIndicator("check").setContent(intent1);
		tabHost.addTab(spec1);

		Intent intent2 = new Intent().setClass(this, FlightCheckActivity.class);

		TabHost.TabSpec spec2 = tabHost.newTabSpec("sprice").setIndicator("sprice").setContent(intent2);
		tabHost.addTab(spec2);

		Intent intent3 = new Intent().setClass(this, FlightCheckActivity.class);

		TabHost.TabSpec spec3 = tabHost.newTabSpec("mine").setIndicator("mine").setContent(intent3);

		tabHost.addTab(spec3);

		tabHost.setCurrentTabByTag("check");
		// The listener is attached only after tabHost is set and all three tabs are added, so the
		// callback always finds its tags.
		mainGroup.setOnCheckedChangeListener(this);
	}

	private TabHost tabHost;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only changes from main_tab_group are handled, and checked ids other than the three tab
		// buttons are ignored.
		int radioButtonId = group.getId();
		switch (radioButtonId) {
		case R.id.main_tab_group:
			switch (checkedId) {
			case R.id.tab_flight_check: {
				tabHost.setCurrentTabByTag("check");
			}
				break;
			case R.id.tab_flight_sprice: {
				tabHost.setCurrentTabByTag("sprice");
			}
				break;
			case R.id.tab_flight_mine: {
				tabHost.setCurrentTabByTag("mine");
			}
				break;
			default:
				break;
			}
			break;
		}
	}

}
