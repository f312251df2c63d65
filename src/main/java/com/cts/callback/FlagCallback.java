/*
 * Callback that reports a message together with a success or failure flag.
 */
package com.cts.callback;

import android.content.Context;

public interface FlagCallback {
	public void onFlag(Context context, String message, boolean status);
}
