/*
 * Callback that delivers one LoginInfo object to the listener, along with the context.
 */
package com.cts.callback;

import android.content.Context;

import com.cts.model.LoginInfo;

public interface ItemCallback {
	public void onItem(Context context,LoginInfo counts);
}
