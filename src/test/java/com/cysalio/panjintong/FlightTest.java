/*
 * Tests FlightActivity with the Host shadows in place of TabHost, its tab specs and TabActivity,
 * so that each tab holds a live embedded activity. One test switches tabs with the radio buttons.
 * The other shows the return-date row for a return trip and sets both dates through SelectDate,
 * passing its result back to the check tab by hand.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.ListSupport.next;
import static com.cysalio.panjintong.support.ListSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.cysalio.panjintong.host.Host;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

/** Flight search in the host's real tabs: the tabs, one-way / return, and dates picked in SelectDate. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Host.RealTabHost.class, Host.RealTabSpec.class, Host.RealTabActivity.class })
public class FlightTest {
	// Date pattern for the flight_date extra, both in the request to SelectDate and in its result.
	private static final String FORMAT = "yyyy\ufffd\ufffdM\ufffd\ufffddd\ufffd\ufffd";
	private FlightActivity flight;

	/** The day cell shown selected. */
	private static View selectedCell(View v) {
		// Depth-first search. A CalendarCellView counts as selected when its tag's text contains
		// isSelected=true. The first match in child order is returned, and null if none matches.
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

	@Before
	public void setUp() throws Exception {
		// Runs before the activity starts so that the tab host embeds its child activities.
		Host.embedActivities();
		flight = start(FlightActivity.class, new Intent());
	}

	@Test
	public void tabsSwitchWithTheRadioButtons() {
		TabHost tabs = flight.getTabHost();
		assertSame(flight.findViewById(android.R.id.tabhost), tabs);
		assertEquals("check", tabs.getCurrentTabTag());
		// The check tab is current at start, and its content is a live FlightCheckActivity.
		assertTrue(flight.getLocalActivityManager().getCurrentActivity() instanceof FlightCheckActivity);
		((RadioButton) flight.findViewById(R.id.tab_flight_sprice)).performClick();
		assertEquals("sprice", tabs.getCurrentTabTag());
		((RadioButton) flight.findViewById(R.id.tab_flight_mine)).performClick();
		assertEquals("mine", tabs.getCurrentTabTag());
	}

	/** Taps a date row and picks a later day in SelectDate; the result comes back through the tab. */
	private void pickDate(FlightCheckActivity check, int row, int shown, int days) {
		check.findViewById(row).performClick();
		// The date row launches through the flight activity, so the request is read from there and
		// not from the check tab. The picker is asked to open on today.
		Intent pick = next(flight);
		assertEquals(AbDateUtil.getCurrentDate(FORMAT), pick.getStringExtra("flight_date"));
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, days);
		String laterText = AbDateUtil.getStringByFormat(later.getTime(), FORMAT);
		// A date after today comes back in when the picker is opened again.
		SelectDate select = start(SelectDate.class, pick.putExtra("flight_date", laterText));
		CalendarPickerView calendar = select.findViewById(R.id.calendar_view);
		// For example, days=10 must leave today plus ten days as the calendar's selected date.
		assertEquals(laterText, AbDateUtil.getStringByFormat(calendar.getSelectedDate(), FORMAT));
		// Clicking the selected cell sets SELECT_DATA_RESULT with the picked date as the result.
		selectedCell(calendar).performClick();
		ShadowActivity shadow = shadowOf(select);
		assertEquals(SelectDate.SELECT_DATA_RESULT, shadow.getResultCode());
		assertEquals(laterText, shadow.getResultIntent().getStringExtra("flight_date"));
		// SelectDate and the check tab are not linked here, so the result is delivered by hand
		// against the original request. The tab then shows the date in the given text view.
		shadowOf(check).receiveResult(pick, shadow.getResultCode(), shadow.getResultIntent());
		assertEquals(laterText, ((TextView) check.findViewById(shown)).getText().toString());
	}

	@Test
	public void returnTripAndDatesFromTheCalendar() {
		FlightCheckActivity check = (FlightCheckActivity) flight.getLocalActivityManager().getCurrentActivity();
		View back = check.findViewById(R.id.ll_back_date);
		assertEquals(View.GONE, back.getVisibility());
		((RadioButton) check.findViewById(R.id.btn_doubleway)).performClick();
		assertEquals(View.VISIBLE, back.getVisibility());
		// Departure ten days ahead and return twelve, so the return falls after the departure.
		pickDate(check, R.id.ll_departure_date, R.id.tv_departure_data, 10);
		pickDate(check, R.id.ll_back_date, R.id.tv_back_data, 12);
		((RadioButton) check.findViewById(R.id.btn_oneway)).performClick();
		assertEquals(View.GONE, back.getVisibility());
	}
}
