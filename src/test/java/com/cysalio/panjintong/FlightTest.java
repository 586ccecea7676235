package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.ListSupport.next;
import static com.cysalio.panjintong.support.ListSupport.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

/** Flight search: the tabs, one-way / return, and dates picked in SelectDate. */
@RunWith(RobolectricTestRunner.class)
public class FlightTest {
	private static final String FORMAT = "yyyy\ufffd\ufffdM\ufffd\ufffddd\ufffd\ufffd";

	/** The day cell shown selected. */
	private static View selectedCell(View v) {
		if (v instanceof CalendarCellView && String.valueOf(v.getTag()).contains("isSelected=true")) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = selectedCell(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void tabsSwitchWithTheRadioButtons() {
		FlightActivity flight = start(FlightActivity.class, new Intent());
		TabHost tabs = flight.getTabHost();
		assertEquals("check", tabs.getCurrentTabTag());
		((RadioButton) flight.findViewById(R.id.tab_flight_sprice)).performClick();
		assertEquals("sprice", tabs.getCurrentTabTag());
		((RadioButton) flight.findViewById(R.id.tab_flight_mine)).performClick();
		assertEquals("mine", tabs.getCurrentTabTag());
	}

	@Test
	public void returnTripAndDatesFromTheCalendar() {
		FlightCheckActivity check = start(FlightCheckActivity.class, new Intent());
		View back = check.findViewById(R.id.ll_back_date);
		assertEquals(View.GONE, back.getVisibility());
		((RadioButton) check.findViewById(R.id.btn_doubleway)).performClick();
		assertEquals(View.VISIBLE, back.getVisibility());
		((RadioButton) check.findViewById(R.id.btn_oneway)).performClick();
		assertEquals(View.GONE, back.getVisibility());

		check.findViewById(R.id.ll_departure_date).performClick();
		Intent pick = next(check);
		assertEquals(AbDateUtil.getCurrentDate(FORMAT), pick.getStringExtra("flight_date"));
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, 10);
		String laterText = AbDateUtil.getStringByFormat(later.getTime(), FORMAT);
		// A date after today comes back in when the picker is opened again.
		SelectDate select = start(SelectDate.class, pick.putExtra("flight_date", laterText));
		CalendarPickerView calendar = select.findViewById(R.id.calendar_view);
		assertEquals(laterText, AbDateUtil.getStringByFormat(calendar.getSelectedDate(), FORMAT));
		selectedCell(calendar).performClick();
		ShadowActivity shadow = shadowOf(select);
		assertEquals(SelectDate.SELECT_DATA_RESULT, shadow.getResultCode());
		assertEquals(laterText, shadow.getResultIntent().getStringExtra("flight_date"));
		shadowOf(check).receiveResult(pick, shadow.getResultCode(), shadow.getResultIntent());
		assertEquals(laterText, ((TextView) check.findViewById(R.id.tv_departure_data)).getText().toString());
	}
}
