/*
 * Flight search form. A one-way or round-trip choice shows or hides the return-date row, and
 * tapping a date row opens SelectDate with that row's current text. Both dates start as today's
 * date in the same pattern. Picked dates come back through onActivityResult, where the request
 * code decides which row changes.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbDateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 机票
 */
@ContentView(R.layout.activity_check_flight)
public class FlightCheckActivity extends AbActivity {

	/**
	 * Request codes for the departure and return date pickers. onActivityResult matches them to
	 * choose which row to update.
	 */
	private static final int GET_DATE_REQUEST = 0;
	private static final int GET_BACK_DATE_REQUEST = 2;
	@ViewInject(R.id.radio_flightway)
	private RadioGroup mRgFlightWay;
	
	@ViewInject(R.id.sp_city_from)
	private Spinner mSpCityFrom;
	@ViewInject(R.id.sp_city_to)
	private Spinner mSpCityTo;
	@ViewInject(R.id.tv_departure_data)
	private TextView mTvData;
	@ViewInject(R.id.tv_back_data)
	private TextView mTVBackData;
	@ViewInject(R.id.ll_departure_date)
	private RelativeLayout mDepartureDate;
	@ViewInject(R.id.ll_back_date)
	private RelativeLayout mBackDate;
	@ViewInject(R.id.iv_divide)
	private ImageView mIvDivide;
	@ViewInject(R.id.iv_switch)
	private ImageView mIvSwitch;
	@ViewInject(R.id.ll_cabin_level)
	private RelativeLayout mCabinLevel;
	@ViewInject(R.id.tv_cabin)
	private TextView mTvCabin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initListener();
		initView();
	}

	private void initView() {
		setDepartureDate(AbDateUtil.getCurrentDate("yyyy\ufffd\ufffdM\ufffd\ufffddd\ufffd\ufffd"));
		setBackDate(AbDateUtil.getCurrentDate("yyyy\ufffd\ufffdM\ufffd\ufffddd\ufffd\ufffd"));
	}
	private void setDepartureDate(String date){
		mTvData.setText(date);
	}
	private void setBackDate(String date){
		mTVBackData.setText(date);
	}

	private void initListener() {
		mRgFlightWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btn_oneway:
					// One-way hides the return row and its divider, and round trip shows both
					// again.
					mIvDivide.setVisibility(View.GONE);
					mBackDate.setVisibility(View.GONE);
					break;
				case R.id.btn_doubleway:
					mBackDate.setVisibility(View.VISIBLE);
					mIvDivide.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
				
			}
		});
		mDepartureDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FlightCheckActivity.this, SelectDate.class);
				// Passes the shown text so the picker can start from the current date.
				intent.putExtra("flight_date", mTvData.getText().toString().trim());
				startActivityForResult(intent, GET_DATE_REQUEST);
			}
		});
		mBackDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FlightCheckActivity.this, SelectDate.class);
				intent.putExtra("flight_date", mTVBackData.getText().toString().trim());
				startActivityForResult(intent, GET_BACK_DATE_REQUEST);
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is accepted. Any other code, including a cancelled picker, leaves
		// both dates unchanged, and so does a null intent.
		if (resultCode == 1) {
			switch (requestCode) {
			case GET_DATE_REQUEST:
				if (data != null) {
					setDepartureDate(data.getStringExtra("flight_date"));
				}
				break;
			// Any request code other than GET_DATE_REQUEST, in practice GET_BACK_DATE_REQUEST,
			// updates the return date.
			default:
				if (data!=null) {
					setBackDate(data.getStringExtra("flight_date"));
				}
				break;
			}
		}
	}
}
