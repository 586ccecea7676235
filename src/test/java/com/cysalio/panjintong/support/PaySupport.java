package com.cysalio.panjintong.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cysalio.panjintong.R;
import com.lorvitro.standin.StandInServer;
import com.lorvitro.utils.JsonService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Helpers for the payment tests: a bound card and pay password, direct stand-in calls, paying. */
public final class PaySupport {
	private PaySupport() {
	}

	/** Gives the user a bound debit card (id "c1") and the pay password, as binding would. */
	public static void cardAndPassword(StandInServer server, String userId, String payPassword) throws Exception {
		server.store().add("cards", new JSONObject().put("user_id", userId).put("card_id", "c1")
				.put("bank_name", "中国工商银行").put("bank_code", "icbc").put("card_no", "622202#1234")
				.put("card_type", "1").put("phone", "13800000000"));
		server.store().find("users", "userId", userId).put("payPassword", payPassword);
	}

	/** A GET of /supayservice/intf with the query given, through the app's server setting; the JSON reply. */
	public static JSONObject call(String query) throws Exception {
		URL url = new URL(JsonService.address("http://203.0.113.1:19003/supayservice/intf?" + query));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Lets the pending replies arrive (about half a second). */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The activity started next by a, waiting for it; null if none. */
	public static Intent awaitNext(Activity a) throws InterruptedException {
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Opens the payment screen with this intent, waits for the card, submits, types the password
	 * in the pay-password dialog and confirms; returns the screen.
	 */
	public static <T extends Activity> T pay(Class<T> screen, Intent intent, String password) throws Exception {
		T pc = Robolectric.buildActivity(screen, intent).setup().get();
		TestSupport.waitFor(() -> pc.findViewById(R.id.submit).isEnabled());
		pc.findViewById(R.id.submit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.input_pay_pw_et)).setText(password);
		d.findViewById(R.id.btn_pw_dialog_sure).performClick();
		return pc;
	}
}
