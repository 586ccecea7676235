/*
 * Registers FreshMessageBroadcastReceiver for the "telephoneBill" action on a bare activity and
 * sends that action with a tbFlag extra. It then checks that the receiver started the phone top-up
 * order list with the flag passed through.
 */
package com.lorvitro.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lorvitro.sopaylife.order.Order_ChargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The top-up message: registered and sent as LoginService does after a login. */
@RunWith(RobolectricTestRunner.class)
public class FreshMessageBroadcastReceiverTest {
	@Test
	public void telephoneBillWithTbFlagOpensThePhoneTopUpOrders() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.registerReceiver(new FreshMessageBroadcastReceiver(), new IntentFilter("telephoneBill"));
		a.sendBroadcast(new Intent("telephoneBill").putExtra("tbFlag", "tbFlag"));
		// Broadcasts are delivered on the main looper, so without this idle nothing would have
		// started yet.
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Order_ChargeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("tbFlag", open.getStringExtra("tbFlag"));
	}
}
