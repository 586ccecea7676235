/*
 * Single-list condition picker that reuses the two-list layout with the right list hidden. Each
 * condition is a map read through its "id" and "condition" keys. addConditionData appends rows to
 * the list that backs the adapter, and tapping a row passes those two values to OnSelectListener.
 * The hide button is also only forwarded, leaving the actual hiding to the listener.
 */
package com.lorvitro.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorvitro.adapter.TypeCategoryAdapter;
import com.cysalio.panjintong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IntelsortPopuView extends RelativeLayout implements
		ViewBaseAction {
	private Context mContext;
	/**
	 * Backing list of simpleAdapter, appended to in place so the adapter sees new rows after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, String>> conditions = new ArrayList<Map<String, String>>();
	private ListView mListView;
	private ListView mListViewSub;
	private Button mHide;
	private TypeCategoryAdapter simpleAdapter;
	private int tBlockPosition = 0;
	private OnSelectListener mOnSelectListener;
	
	public IntelsortPopuView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type_all, this, true);
		mListView = (ListView) findViewById(R.id.cat_lv);
		mListViewSub = (ListView) findViewById(R.id.cat_lv_sub);
		// The list height is half the display, e.g. 640 px on a 1280 px screen, and the cast
		// requires the context to be an Activity.
		int displayHeight = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getHeight();
		LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(0,
				(int) (displayHeight * 0.5));
		rl.weight = 1;
		mListView.setLayoutParams(rl);
		mListViewSub.setVisibility(View.GONE);
		mHide = (Button) findViewById(R.id.hide);
		
		simpleAdapter = new TypeCategoryAdapter(conditions, mContext);
		mListView.setAdapter(simpleAdapter);
		simpleAdapter.setSelectedPosition(tBlockPosition);
		simpleAdapter
				.setOnItemClickListener(new TypeCategoryAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						if (mOnSelectListener != null) {
							// A row that lacks either key passes null for that value, since
							// Map.get returns null for absent keys.
							mOnSelectListener.onConditSelect(conditions.get(position).get("id"),conditions.get(position).get("condition"));
						}
					}
				});

		mHide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnSelectListener!=null) {
					mOnSelectListener.onHidePressed();
				}
			}
		});
		mListView.setSelection(tBlockPosition);
	}

	/**
	 * Adds to the existing rows rather than replacing them, so calling this twice with the same
	 * list shows each condition twice.
	 */
	public void addConditionData(List<Map<String,String>> conditionItems){
		conditions.addAll(conditionItems);
		simpleAdapter.notifyDataSetChanged();
	}
public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
	@Override
	public void show() {

	}
	
	@Override
	public void hide() {
		
	}
	public interface OnSelectListener {
		public void onConditSelect(String id,String condition);
		public void onHidePressed();
	}

}
