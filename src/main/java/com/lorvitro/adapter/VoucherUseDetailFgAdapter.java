/*
 * Serves a fixed list of fragments to a view pager, one page per fragment.
 */
package com.lorvitro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class VoucherUseDetailFgAdapter extends FragmentPagerAdapter{

	private List<Fragment> fgList=null;      
	
	public VoucherUseDetailFgAdapter(FragmentManager fm,List<Fragment> fgList) {
		super(fm);
		this.fgList=fgList;
	}

	@Override
	public Fragment getItem(int position) {
		// An out-of-range position falls back to the first fragment, so the list must not be
		// empty.
		if(position<fgList.size()){
			return fgList.get(position);
		}else{
			return fgList.get(0);
		}
	}

	@Override
	public int getCount() {
		return fgList.size();
	}

}
