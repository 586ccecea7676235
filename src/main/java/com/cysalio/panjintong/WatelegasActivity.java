/*
 * Builds a three-tab pager for water, electricity and gas payment. Titles are added in the same
 * order as the fragments, so GmPagerAdapter pairs them by index. The optional "current" extra
 * chooses the opening tab after the strip is bound to the pager.
 */
package com.cysalio.panjintong;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvitro.adapter.GmPagerAdapter;
import com.lorvitro.fragment.WatelegasFragment;
import com.lorvitro.fragment.coalFragment;
import com.lorvitro.fragment.eleFragment;
import com.lorvitro.view.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 水电煤缴费：水费、电费、燃气三个页签。打开时的页签由 "current"（"0" 水、"1" 电、"2" 燃气）选定；
 * 各页签从本页的 Intent 读取 "city" 与 "citycode"。
 */
@ContentView(R.layout.activity_watelegas)
public class WatelegasActivity extends FragmentActivity {
	@ViewInject(R.id.act_title)
	private TextView actTitle;
	@ViewInject(R.id.watelegas_tab)
	private PagerSlidingTabStrip mTabStrip;
	@ViewInject(R.id.watelegas_pager)
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		actTitle.setText(R.string.watelegas_title);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new WatelegasFragment());
		fragments.add(new eleFragment());
		fragments.add(new coalFragment());
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.watelegas_water));
		titles.add(getString(R.string.watelegas_electric));
		titles.add(getString(R.string.watelegas_coal));
		mViewPager.setAdapter(new GmPagerAdapter(getSupportFragmentManager(), fragments, titles));
		// A limit of 2 keeps the pages on both sides of the current one alive, so with three tabs
		// none is torn down when switching.
		mViewPager.setOffscreenPageLimit(2);
		// Bound after the adapter is set, so the strip has the pages and titles to show.
		mTabStrip.setViewPager(mViewPager);
		String current = getIntent().getStringExtra("current");
		if (current != null) {
			// The extra is parsed as an int, so "2" opens the gas tab. A missing extra leaves the
			// first tab.
			mViewPager.setCurrentItem(Integer.parseInt(current));
		}
	}

	@OnClick(R.id.act_back)
	public void btnActBackClick(View v) {
		finish();
	}
}
