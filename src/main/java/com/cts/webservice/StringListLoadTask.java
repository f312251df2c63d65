/*
 * Fetches a list of strings through AppInfoService in the background, behind a non-cancelable
 * progress dialog, and reports it to ListResultCallback with a message and a success flag.
 * onPreExecute shows the dialog, doInBackground sends envelope to url, and onPostExecute closes
 * the dialog before the callback.
 */
package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.ListResultCallback;
import com.cts.soap.AppInfoService;

import java.util.ArrayList;

public class StringListLoadTask extends AsyncTask<Void, Void, ArrayList<String>> {

    private Context context;

    private String envelope;

    private String url;

    private ListResultCallback listener;

    private ProgressDialog progressDialog;
    public StringListLoadTask(Context context, String envelope,
                              String url, ListResultCallback listener) {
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
    protected ArrayList<String> doInBackground(Void... params) {
        AppInfoService service = new AppInfoService();
        return service.fetchAppInfo(context, envelope, url);
    }

    @Override
    protected void onPostExecute(ArrayList<String> result) {
        super.onPostExecute(result);
        progressDialog.cancel();

        // An empty list counts as failure: the listener gets the error text, false and null. A
        // true flag therefore always comes with at least one string.
        if (result != null && !result.isEmpty()) {
            if(listener != null){
                listener.onListResult(context, "Success", true, result);
            }
        } else {
            if(listener != null){
                listener.onListResult(context, "Error, Please try again..", false,
                        null);
            }
        }
    }

}
