/*
 * Callback that reports a result and status with the user database, the member ID and the
 * password.
 */
package com.cts.callback;

import android.content.Context;

import com.cts.db.UserDatabase;

public interface SaveCallback {
    public void onSave(Context context, String result, boolean status, UserDatabase db, String memberId, String password);
}
