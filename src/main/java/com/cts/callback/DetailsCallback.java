/*
 * Callback that hands back a result string, the parsed user details and the local user database.
 */
package com.cts.callback;

import android.content.Context;

import com.cts.model.UserDetails;
import com.cts.db.UserDatabase;

public interface DetailsCallback {
	public void onDetails(Context context, String result, UserDetails userDetails, UserDatabase db);
}
