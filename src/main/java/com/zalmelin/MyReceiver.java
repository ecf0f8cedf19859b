/*
 * On every broadcast it receives, calls Util.setAlarmTime with the context and false.
 */
package com.zalmelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Util.setAlarmTime(context, false);
	}
}
