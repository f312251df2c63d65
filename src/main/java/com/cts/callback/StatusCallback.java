/*
 * Callback that reports a result and status with the user database and an IO status string.
 */
package com.cts.callback;

import android.content.Context;

import com.cts.db.UserDatabase;

public interface StatusCallback {
	public void onStatus(Context context, String result, boolean status,UserDatabase db, String ioStatus);
}
