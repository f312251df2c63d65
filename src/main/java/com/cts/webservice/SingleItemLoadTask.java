/*
 * Fetches a PersonName through DashboardCountService in the background while a non-cancelable
 * progress dialog is shown, then hands it to ObjectCallback on the UI thread. onPreExecute shows
 * the dialog, doInBackground sends envelope to url, and onPostExecute closes the dialog before
 * reporting.
 */
package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.ObjectCallback;
import com.cts.model.PersonName;
import com.cts.soap.DashboardCountService;

public class SingleItemLoadTask extends AsyncTask<Void, Void, PersonName> {

    private Context context;

    private String envelope;

    private String url;

    private ObjectCallback listener;

    private ProgressDialog progressDialog;

    public SingleItemLoadTask(Context context, String envelope, String url,
                              ObjectCallback listener) {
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
    protected PersonName doInBackground(Void... params) {
        DashboardCountService client = new DashboardCountService();
        return client.getDashboardCount(context, envelope, url);
    }

    @Override
    protected void onPostExecute(PersonName result) {
        super.onPostExecute(result);
        progressDialog.cancel();

        // Both branches pass the result through, null included, so the listener gets no separate
        // error message and must treat null as failure.
        if (result != null) {
            if(listener != null){
                listener.onObject(context, result);
            }
        } else {
            if(listener != null){
                listener.onObject(context, null);
            }
        }
    }

}
