// The host's part of starting the app (a stand-in for a device's launcher): run by the README's start
// command in Robolectric. It starts the server stand-in, launches GuidanceActivity as a launcher would,
// goes on to MainActivity through the guide's own button, and prints what each screen shows.
package com.cysalio.panjintong.host;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysalio.panjintong.GuidanceActivity;
import com.cysalio.panjintong.MainActivity;
import com.cysalio.panjintong.R;
import com.lorvitro.standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Host.RealTabHost.class, Host.RealTabSpec.class, Host.RealTabActivity.class,
		Host.RegisteredReceiver.class })
public class AppStart {

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in: " + StandInServer.startShared().base());
		Host.embedActivities();
		Activity guide = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
		show("GuidanceActivity", guide);
		// The guide pages advance every 3 s; the last one shows the button that opens the app.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		guide.findViewById(R.id.btn_access).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		for (int i = 0; i < 300; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		show("MainActivity", main);
	}

	private static void show(String title, Activity activity) {
		System.out.println("==== " + title + " ====");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			System.out.println(indent + "(hidden " + v.getClass().getSimpleName() + ")");
			return;
		}
		String id = v.getId() > 0 ? name(v) : "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + " \"" + ((TextView) v).getText() + "\"");
		else if (!id.isEmpty())
			System.out.println(indent + v.getClass().getSimpleName() + " " + id);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), id.isEmpty() ? indent : indent + "  ");
	}

	private static String name(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "";
		}
	}
}
