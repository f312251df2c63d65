/*
 * Loads a list of AddressInfo through DayReportClient in the background while a non-cancelable
 * progress dialog is shown, then passes it to ListSaveCallback together with memberId, companyId
 * and dbHelper. The dialog is shown in onPreExecute and closed in onPostExecute before the
 * listener is called, so it does not stay up once the request returns.
 */
package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.ListSaveCallback;
import com.cts.db.UserDatabase;
import com.cts.model.AddressInfo;
import com.cts.soap.DayReportClient;

import java.util.ArrayList;

public class ListLoadTask extends AsyncTask<Void, Void, ArrayList<AddressInfo>> {

    private Context context;

    private String envelope;

    private String url;

    private ListSaveCallback listener;
    /**
     * memberId and companyId are not sent to the client; they are only returned to the listener for
     * its own use.
     */
    private String memberId;
    private String companyId;
    /**
     * The task never reads this; it is handed to the listener on both outcomes.
     */
    private UserDatabase dbHelper;

    private ProgressDialog progressDialog;

    public ListLoadTask(Context context, String envelope, String url
            , ListSaveCallback listener, String memberId, String companyId, UserDatabase dbHelper){
        super();
        this.context = context;
        this.envelope = envelope;
        this.url = url;
        this.listener = listener;
        this.memberId = memberId;
        this.companyId = companyId;
        this.dbHelper = dbHelper;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected ArrayList<AddressInfo> doInBackground(Void... params) {
        DayReportClient client = new DayReportClient();
        return client.fetchDayReports(context, envelope, url);
    }

    @Override
    protected void onPostExecute(ArrayList<AddressInfo> result) {
        super.onPostExecute(result);
        progressDialog.cancel();

        // An empty list is handled like a failed request: the listener gets null instead of an
        // empty list, so a null check covers both. For example, a reply with zero rows gives
        // onListSave(context, null, memberId, companyId, dbHelper).
        if (result != null && !result.isEmpty()) {
            if(listener != null){
                listener.onListSave(context, result, memberId, companyId, dbHelper);
            }
        } else {
            if(listener != null){
                listener.onListSave(context, null, memberId, companyId, dbHelper);
            }
        }
    }

}
