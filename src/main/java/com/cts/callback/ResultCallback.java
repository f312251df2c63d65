/*
 * Callback that reports a result and status with the user database, an EmploymentRecord and a
 * request date.
 */
package com.cts.callback;

import android.content.Context;

import com.cts.model.EmploymentRecord;
import com.cts.db.UserDatabase;

public interface ResultCallback {
	public void onResult(Context context, String result,boolean status,UserDatabase db,EmploymentRecord record,String requestDate);
}
