/*
 * Shows a voucher list handed in through the arguments bundle and leaves the loading of data to
 * the caller. The caller sets the footer load listener before the view is built, drives the footer
 * through setLoadFinish and setLoadEnable, and calls refAdapter after changing the list. Tapping
 * an item opens MyVoucherDetailActivity, and a matching activity result sets that voucher's status
 * to 3.
 */
package com.lorvitro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.entity.Voucher;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.MyVoucherDetailActivity;
import com.cysalio.panjintong.R;

import java.util.ArrayList;

public class MyVoucherFragment extends Fragment {

	@ViewInject(R.id.fragment_listview)
	private ListView mListView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;

	private AbPullToRefreshView.OnFooterLoadListener onLoadListener;// 上拉刷新

	private ArrayList<Voucher> mData;
	private MySimpleAdapter<Voucher> mAdapter;

	public MyVoucherFragment() {
	}

	/**
	 * The list travels as a parcelable array under "data", which onCreate reads back into mData.
	 */
	public static MyVoucherFragment newInstance(ArrayList<Voucher> data) {
		MyVoucherFragment fragment = new MyVoucherFragment();
		Bundle bindle = new Bundle();
		bindle.putParcelableArrayList("data", data);
		fragment.setArguments(bindle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bindle = getArguments();
		mData = bindle.getParcelableArrayList("data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_listview, null);
		ViewUtils.inject(this, view);
		// 上拉加载
		mPullToRefreshView.setPullRefreshEnable(false);
		// The listener is read only here, so setOnLoadListener must be called before the view is
		// created; a later call does not reach this view.
		mPullToRefreshView.setOnFooterLoadListener(onLoadListener);
		// 判断adapter
		refAdapter();
		return view;
	}

	// 设置上拉加载监听
	public void setOnLoadListener(AbPullToRefreshView.OnFooterLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void refAdapter() {
		// A page without its view yet waits: onCreateView calls this again.
		if (mListView == null) {
			return;
		}
		if (mAdapter == null) {
			// 未使用
			Log.i("TAG", "优惠劵mData =" + mData);
			// Binds the four named Voucher fields, in order, to the four view ids of each row.
			mAdapter = new MySimpleAdapter<Voucher>(getActivity(), mData, R.layout.voucher_use_details,
					new String[] { "iconUrl", "name", "curPrice", "noUseCount" }, new int[] {
							R.id.shop_image_iv_voucher, R.id.shop_name_voucher_tv,
							R.id.voucher_price_tv, R.id.num_v_d_tv });
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 状态为4时标记为过期
					int status = mData.get(position).getStatus();
					Intent mIntent = new Intent(getActivity(),
							MyVoucherDetailActivity.class);
					// Status 4 adds the expired flag, and any other status sends only the ids.
					if (status == 4) {
						mIntent.putExtra("expired", true);
					}
					mIntent.putExtra("orderId", mData.get(position)
							.getOrderId());
					mIntent.putExtra("voucherId", mData.get(position).getId());
					startActivity(mIntent);
				}
			});
		} else {
			// mData is the list the adapter was built on, so changes made to it show after this
			// notify.
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setLoadFinish() {
		if (mPullToRefreshView != null) {
			mPullToRefreshView.onFooterLoadFinish();
		}
	}

	/**
	 * Turns load-more off and hides the footer, for when the caller has no further pages.
	 */
	public void setLoadEnable() {
		if (mPullToRefreshView != null) {
			mPullToRefreshView.setLoadMoreEnable(false);
			mPullToRefreshView.getFooterView().hide();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.i("onActivityResult="+requestCode+";"+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with result code 1 and a position of 0 or more updates a row;
		// position 2, for example, sets the third voucher to status 3 and redraws the list.
		if(requestCode==0&&resultCode==1&&data!=null){
			int index = data.getIntExtra("position", -1);
			if(index>=0){
				mData.get(index).setStatus(3);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
