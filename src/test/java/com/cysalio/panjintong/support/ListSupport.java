package com.cysalio.panjintong.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Helpers for the list screens: start, read rows, tap rows and filter tabs. */
public final class ListSupport {
	private ListSupport() {
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static int count(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The text of the view with this id in each row (rows without it are left out). */
	public static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list).findViewById(id);
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	/** An item click on the row, as a tap on the list does. */
	public static void tapItem(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A tap on the row view itself (rows that listen for clicks themselves). */
	public static void tapRow(ListView list, int position) {
		list.getAdapter().getView(position, null, list).performClick();
	}

	/** Opens tab i of the ExpandTabView with this id; returns the popup's content. */
	public static ViewGroup openTab(Activity a, int viewId, int tab) {
		((ViewGroup) a.findViewById(viewId)).getChildAt(tab).performClick();
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Waits (bounded) until no request or image load is in flight and runs their replies, so that
	 * none reaches the next test's application.
	 */
	public static void settle() throws Exception {
		Field f = HttpUtils.class.getDeclaredField("EXECUTOR");
		f.setAccessible(true);
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
		TestSupport.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Starts the screen, takes it down to destroy and asserts that it left no receiver registered. */
	public static void assertReleasesReceivers(Class<? extends Activity> cls, Intent intent) throws Exception {
		int before = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
		settle();
		screen.pause().stop().destroy();
		assertEquals(cls.getSimpleName(), before, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}
}
