/*
 * Lets the user pick one date from today to six months ahead in a single-selection calendar, with
 * the date from the flight_date extra preselected. Choosing a date shows it in a toast, writes it
 * into flight_date on the same intent that started the activity, returns that intent with result
 * code SELECT_DATA_RESULT and finishes.
 */
package com.cysalio.panjintong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbDateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

/**
 * 功能描述：日历机票选择
 * 
 */
@ContentView(R.layout.activity_select_date)
public class SelectDate extends Activity {

	/**
	 * Holds the starting intent, so the returned result carries any other extras it came with,
	 * plus the new date.
	 */
	Intent intent = null;

	/**
	 * 选择结果标记
	 */
	public static final int SELECT_DATA_RESULT = 1;

	@ViewInject(R.id.act_title)
	private TextView mActTitle;

	@ViewInject(R.id.calendar_view)
	private CalendarPickerView mCalendarPickerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		intent = getIntent();
		String selectedDate = intent.getStringExtra("flight_date");// 传递过来的选中日期

		mActTitle.setText(getString(R.string.select_date));

		// The range runs from today to six months from now. The passed date must parse with the
		// same pattern used for the returned string.
		Calendar nextyear = Calendar.getInstance();// 获取一个日期
		nextyear.add(Calendar.MONTH, 6); // 6个月后的日期
		mCalendarPickerView
				.init(new Date(),
						nextyear.getTime())
				.inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(AbDateUtil
						.getDateByFormat(selectedDate, "yyyy\ufffd\ufffdM\ufffd\ufffddd\ufffd\ufffd"));

		mCalendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

			@Override
			public void onDateUnselected(Date date) {

			}

			@Override
			public void onDateSelected(Date date) {
				Toast.makeText(
						SelectDate.this,
						AbDateUtil.getStringByFormat(date, "yyyy\ufffd\ufffdM\ufffd\ufffddd\ufffd\ufffd"),
						3000).show();

				intent.putExtra("flight_date",
						AbDateUtil.getStringByFormat(date, "yyyy\ufffd\ufffdM\ufffd\ufffddd\ufffd\ufffd"));
				// The result code is 1, not RESULT_OK, so the caller must compare against
				// SELECT_DATA_RESULT.
				setResult(SELECT_DATA_RESULT, intent);
				finish();
			}

		});
	}
}
