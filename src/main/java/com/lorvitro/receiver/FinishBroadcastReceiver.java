/*
 * Finishes whichever Activity receives this broadcast, so it must be registered on an Activity
 * context or the cast fails.
 */
package com.lorvitro.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FinishBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//接受此广播的Activity都销毁
		((Activity)context).finish();
	}

}
