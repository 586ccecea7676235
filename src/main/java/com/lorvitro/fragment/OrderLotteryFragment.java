/*
 * Reads its lottery orders from the fragment arguments in onCreate and shows them in a list with
 * both pull gestures off. refAdapter builds the adapter and the row click handler on its first
 * call and only notifies the adapter after that. It does nothing until onCreateView has injected
 * the views, and onCreateView calls it once they exist.
 */
package com.lorvitro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.OrderLotteryAdapter;
import com.lorvitro.entity.Lottery;
import com.lorvitro.sopaylife.order.Order_LotteryDetailActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.R;

import java.util.ArrayList;

/**
 * 彩票订单列表页 (one tab of Order_LotteryActivity): shows the list handed in through arguments,
 * which the activity fills before calling refAdapter. A row opens its detail.
 */
public class OrderLotteryFragment extends Fragment {

	@ViewInject(R.id.fragment_listview)
	private ListView mListView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;

	private ArrayList<Lottery> mData;
	private OrderLotteryAdapter mAdapter;

	public OrderLotteryFragment() {
	}

	/**
	 * The list goes into the arguments Bundle under "data", so it survives re-creation of the
	 * fragment. Its elements must be Parcelable.
	 */
	public static OrderLotteryFragment newInstance(ArrayList<Lottery> data) {
		OrderLotteryFragment fragment = new OrderLotteryFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("data", data);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is non-null only when the fragment came from newInstance.
		mData = getArguments().getParcelableArrayList("data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_listview, container, false);
		ViewUtils.inject(this, view);
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setLoadMoreEnable(false);
		// Cleared because each onCreateView inflates a new ListView. A leftover adapter would stay
		// bound to the old one.
		mAdapter = null;
		refAdapter();
		return view;
	}

	/** Redraws the list (once the view exists). */
	public void refAdapter() {
		// A call before the views are injected does nothing.
		if (mListView == null) {
			return;
		}
		if (mAdapter == null) {
			mAdapter = new OrderLotteryAdapter(getActivity(), mData);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), Order_LotteryDetailActivity.class);
					// The whole Lottery goes as the Parcelable extra "lottery", so the detail
					// screen gets a copy, not this list's object.
					intent.putExtra("lottery", mData.get(position));
					startActivity(intent);
				}
			});
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
}
