/*
 * Callback that passes a list of AddressInfo objects with the member ID, the company ID and the
 * user database.
 */
package com.cts.callback;

import android.content.Context;

import com.cts.model.AddressInfo;
import com.cts.db.UserDatabase;

import java.util.ArrayList;

public interface ListSaveCallback {
	public void onListSave(Context context, ArrayList<AddressInfo> reports, String memberId,String companyId, UserDatabase db);
}
