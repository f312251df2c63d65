/*
 * Fetches a LoginInfo through DashboardCountClient on a background thread while a non-cancelable
 * progress dialog is shown, then hands it to ItemCallback on the UI thread. onPreExecute shows the
 * dialog, doInBackground sends envelope to url, and onPostExecute closes the dialog before the
 * callback.
 */
package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.ItemCallback;
import com.cts.model.LoginInfo;
import com.cts.soap.DashboardCountClient;

public class ItemLoadTask extends AsyncTask<Void, Void, LoginInfo> {

    private Context context;

    private String envelope;

    private String url;

    private ItemCallback listener;

    private ProgressDialog progressDialog;

    public ItemLoadTask(Context context, String envelope, String url,
                        ItemCallback listener) {
        super();
        this.context = context;
        this.envelope = envelope;
        this.url = url;
        this.listener = listener;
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
    protected LoginInfo doInBackground(Void... params) {
        DashboardCountClient client = new DashboardCountClient();
        return client.fetchDashboardCount(context, envelope, url);
    }

    @Override
    protected void onPostExecute(LoginInfo result) {
        super.onPostExecute(result);
        progressDialog.cancel();

        // Both branches deliver the result as it is, since a null result is passed as null; the
        // listener gets no error text and must treat null as the failure case.
        if (result != null) {
            if(listener != null){
                listener.onItem(context, result);
            }
        } else {
            if(listener != null){
                listener.onItem(context, null);
            }
        }
    }

}
