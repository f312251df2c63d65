/*
 * Callback that delivers one PersonName object to the listener, along with the context.
 */
package com.cts.callback;

import android.content.Context;

import com.cts.model.PersonName;

public interface ObjectCallback {
	public void onObject(Context context, PersonName counts);
}
