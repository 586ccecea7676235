/*
 * Shows a three-row menu of the user's favourites (vouchers, stores, goods), and each row opens
 * its own list activity. addTableItem adds the rows in a fixed order, sets a click listener that
 * maps the row index to the activity, and then commits the table.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lorvitro.view.MyTableView;
import com.lorvitro.view.MyTableView.ClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_my_favor)
public class MyFavorActivity extends FragmentActivity {

	@ViewInject(R.id.act_title)
	private TextView mTitleTextView;
	@ViewInject(R.id.mFavorTable)
	private MyTableView mFavorTableView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		addTableItem();

		mTitleTextView.setText(getString(R.string.center_collection));

	}

	private void addTableItem() {
		// The order of these rows fixes the indices in the switch below: 0 is vouchers, 1 is
		// stores and 2 is goods.
		mFavorTableView.addBasicItem(getString(R.string.favor_voucher));
		mFavorTableView.addBasicItem(getString(R.string.favor_store));
		mFavorTableView.addBasicItem(getString(R.string.favor_good));
		mFavorTableView.setClickListener(new ClickListener() {

			@Override
			public void onClick(int index) {
				switch (index) {
				case 0:
					startActivity(new Intent(MyFavorActivity.this,
							MyFavoucherActivity.class));
					break;
				case 1:
					startActivity(new Intent(MyFavorActivity.this,
							MyFavorshopActivity.class));
					break;
				case 2:
					startActivity(new Intent(MyFavorActivity.this,
							MyFavorgoodActivity.class));
					break;
				// Any other index is ignored.
				default:
					break;
				}
			}

		});
		// Called last, after all rows and the click listener are in place.
		mFavorTableView.commit();
	}

	/**
	 * 顶部返回键监听
	 * 
	 * @param v
	 */
	@OnClick(R.id.act_back)
	public void btnActBackClick(View v) {
		// Closes this screen and returns to the previous one.
		this.finish();
	}

}
