/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver: forwards push and registration
 * intents to <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClassName(context, GCMRegistrar.serviceClassName(context));
		// Takes no wake lock, unlike the library's receiver.
		context.startService(intent);
	}
}
