/*
 * Callback that delivers a list of EmployeeDetails objects, along with the context.
 */
package com.cts.callback;

import android.content.Context;

import com.cts.model.EmployeeDetails;

import java.util.ArrayList;

public interface ItemListCallback {
	public void onItemList(Context context, ArrayList<EmployeeDetails> tasks);
}
