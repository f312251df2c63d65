/*
 * Retrieves a list of ContactInfo through ShowNotificationsService on a background thread and
 * delivers it to ListCallback, with a non-cancelable progress dialog covering the call.
 * onPreExecute shows the dialog, doInBackground sends envelope to url, and onPostExecute closes
 * the dialog before reporting.
 */
package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.ListCallback;
import com.cts.model.ContactInfo;
import com.cts.soap.ShowNotificationsService;

import java.util.ArrayList;

public class NotificationListLoadTask extends AsyncTask<Void, Void, ArrayList<ContactInfo>> {

    private Context context;

    private String envelope;

    private String url;

    private ListCallback listener;

    private ProgressDialog progressDialog;

    public NotificationListLoadTask(Context context, String envelope, String url
            , ListCallback listener){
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
    protected ArrayList<ContactInfo> doInBackground(Void... params) {
        ShowNotificationsService client = new ShowNotificationsService();
        return client.showNotifications(context, envelope, url);
    }

    @Override
    protected void onPostExecute(ArrayList<ContactInfo> result) {
        super.onPostExecute(result);
        progressDialog.cancel();

        // Null and empty results both reach the listener as null, so any list passed on has at
        // least one entry.
        if (result != null && !result.isEmpty()) {
            if(listener != null){
                listener.onList(context, result);
            }
        } else {
            if(listener != null){
                listener.onList(context, null);
            }
        }
    }

}
