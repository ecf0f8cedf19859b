/*
 * Handles the custom MY_ISR_RECEIVER broadcast. It shows a toast and opens FrameTab when
 * Main.started is false. It then starts a DelayThread that waits two seconds and sends the
 * MY_ISR_RECEIVER2 broadcast with action "0".
 */
package com.zalmelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if ("android.intent.action.MY_ISR_RECEIVER".equals(intent.getAction())) {
			// show a toast
			String msg = "收到闹钟";
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			if(Main.started==false){
				Intent mainIntent = new Intent(context, FrameTab.class);
				
				Bundle myBundle = new Bundle();
				// A receiver's context is not an activity, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				mainIntent.putExtras(myBundle);
				// Tags the launch with the sender's name under the "from_activity" extra.
				mainIntent.putExtra("from_activity", "AlarmReceiver");
				context.startActivity(mainIntent);
				
			}
			// The two-second wait runs on its own thread, so onReceive returns at once instead of
			// blocking the main thread.
			DelayThread dt = new DelayThread(context,intent);
			dt.start();
		}
	}
	
	public class DelayThread extends Thread{
		Context context=null;
		Intent intent =null;
		public DelayThread(Context context,Intent intent){
			super();
			this.context=context;
			this.intent=intent;
		}
		@Override
		public void run(){
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Intent intentInfo=new Intent("android.intent.action.MY_ISR_RECEIVER2");
			intentInfo.putExtra("action", "0");
			context.sendBroadcast(intentInfo);
		}
	}
	
}
