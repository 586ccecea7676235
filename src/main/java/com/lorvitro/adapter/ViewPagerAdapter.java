/*
 * Gives the ViewPager one fixed View per position. instantiateItem adds that view to the container
 * and returns the view itself as the page key, isViewFromObject matches by identity, and
 * destroyItem detaches it.
 */
package com.lorvitro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvitro.utils.BitmapHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager: either the given views, or one image per URL loaded through BitmapUtils.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public ViewPagerAdapter(List<View> views) {
		mViews = views;
	}

	public ViewPagerAdapter(Context context, List<String> urls) {
		// Builds one ImageView per URL, in list order, and starts each load at once, before any
		// page is shown.
		mViews = new ArrayList<View>();
		for (String url : urls) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			BitmapHelp.getBitmapUtils(context).display(image, url);
			mViews.add(image);
		}
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached, not dropped from the list, so the same view is added back
		// when the page returns.
		container.removeView((View) object);
	}
}
