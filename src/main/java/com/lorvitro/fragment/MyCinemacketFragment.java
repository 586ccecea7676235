/*
 * Takes its ticket list from the fragment arguments in onCreate and shows it in a list with both
 * pull gestures off. refAdapter builds the adapter and the row click handler on its first call and
 * only notifies the adapter on later calls. It does nothing until onCreateView has injected the
 * views, and onCreateView calls it itself once they exist. The adapter and the click handler both
 * read mData.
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
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.entity.CinemaTicket;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysalio.panjintong.MyCinemaTicketDetailActivity;
import com.cysalio.panjintong.R;

import java.util.ArrayList;

/**
 * 我的电影票列表页 (one tab of MyCinemaTicketActivity): shows the tickets handed in through
 * arguments, which the activity fills before calling refAdapter. A row opens the ticket's detail.
 */
public class MyCinemacketFragment extends Fragment {

	@ViewInject(R.id.fragment_listview)
	private ListView mListView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mPullToRefreshView;

	private ArrayList<CinemaTicket> mData;
	private MySimpleAdapter<CinemaTicket> mAdapter;

	public MyCinemacketFragment() {
	}

	/**
	 * The list goes into the arguments Bundle under "data", not a field, because arguments survive
	 * re-creation of the fragment. putParcelableArrayList requires its elements to be Parcelable.
	 */
	public static MyCinemacketFragment newInstance(ArrayList<CinemaTicket> data) {
		MyCinemacketFragment fragment = new MyCinemacketFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("data", data);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is non-null only for a fragment made through newInstance. A fragment built
		// with the empty constructor alone would fail on this line.
		mData = getArguments().getParcelableArrayList("data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_listview, container, false);
		ViewUtils.inject(this, view);
		// Both gestures are off, so the list never loads by itself. Only refAdapter changes what
		// it shows.
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setLoadMoreEnable(false);
		// Cleared because each onCreateView inflates a new ListView. A leftover adapter would
		// still be bound to the old one, and refAdapter would only notify it.
		mAdapter = null;
		refAdapter();
		return view;
	}

	/** Redraws the list (once the view exists). */
	public void refAdapter() {
		// A call before the views are injected returns here without doing anything.
		if (mListView == null) {
			return;
		}
		if (mAdapter == null) {
			// The four keys are given in the same order as the four view ids of the lv_order_item
			// row.
			mAdapter = new MySimpleAdapter<CinemaTicket>(getActivity(), mData, R.layout.lv_order_item,
					new String[] { "filmIcon", "filmName", "showTime", "orderTime" },
					new int[] { R.id.iv_order_icon, R.id.tv_order_name, R.id.tv_order_subtitle,
							R.id.tv_order_time });
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), MyCinemaTicketDetailActivity.class);
					// The detail screen gets only the ticket's id, as orderId, not the ticket
					// itself.
					intent.putExtra("orderId", mData.get(position).getId());
					startActivity(intent);
				}
			});
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
}
