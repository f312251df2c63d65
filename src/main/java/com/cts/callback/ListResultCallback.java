/*
 * Callback that reports a result string, a status flag and a list of strings.
 */
package com.cts.callback;

import android.content.Context;

import java.util.ArrayList;

public interface ListResultCallback {
	public void onListResult(Context context, String result,boolean status,ArrayList<String> list);
}
