/*
 * Serves pages from a fixed list of fragments and titles each page from the title list at the same
 * index. The two-argument constructor passes no titles. A title list shorter than the fragments
 * gives null titles for the extra pages.
 */
package com.lorvitro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments, titled by the title at the same index (for PagerSlidingTabStrip).
 */
public class GmPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;
	private List<String> mTitles;

	public GmPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		this(fm, fragments, null);
	}

	public GmPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm);
		mFragments = fragments;
		mTitles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the instance built in advance. FragmentPagerAdapter calls this only when it
		// holds no fragment for that position yet.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// With three fragments and two titles, positions 0 and 1 get titles and position 2 gets
		// null.
		if (mTitles == null || position >= mTitles.size()) {
			return null;
		}
		return mTitles.get(position);
	}
}
