/*
 * Handles the broadcast sent after a successful login: when its "tbFlag" extra equals "tbFlag", it
 * opens the charge screen and passes the flag along.
 */
package com.lorvitro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorvitro.sopaylife.order.Order_ChargeActivity;

public class FreshMessageBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String tbFlag = intent.getStringExtra("tbFlag");
		Log.i("aaaa", tbFlag+"=====");
		if (!tbFlag.equals("")) {
			// Only the exact value sent by LoginService opens the screen; any other non-empty
			// value is ignored.
			if (tbFlag.equals("tbFlag")) {
				Intent intent2 = new Intent(context, Order_ChargeActivity.class);
				// The receiver's context need not be an Activity.
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.putExtra("tbFlag", tbFlag);
				context.startActivity(intent2);
			}
			
		}
	}

}
