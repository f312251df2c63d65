/*
 * Callback that delivers a list of ContactInfo objects, along with the context.
 */
package com.cts.callback;

import android.content.Context;

import com.cts.model.ContactInfo;

import java.util.ArrayList;

public interface ListCallback {
	public void onList(Context context, ArrayList<ContactInfo> announcements);
}
