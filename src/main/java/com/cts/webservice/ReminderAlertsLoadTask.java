/*
 * Fetches reminder alerts as a list of EmployeeDetails through RemindersAlertsService in the
 * background, behind a non-cancelable progress dialog, and passes them to ItemListCallback.
 * onPreExecute shows the dialog, doInBackground sends envelope to url, and onPostExecute closes
 * the dialog before the callback.
 */
package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.ItemListCallback;
import com.cts.model.EmployeeDetails;
import com.cts.soap.RemindersAlertsService;

import java.util.ArrayList;

public class ReminderAlertsLoadTask extends AsyncTask<Void, Void, ArrayList<EmployeeDetails>> {

    private Context context;

    private String envelope;

    private String url;

    private ItemListCallback listener;

    private ProgressDialog progressDialog;

    public ReminderAlertsLoadTask(Context context, String envelope, String url
            , ItemListCallback listener){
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
    protected ArrayList<EmployeeDetails> doInBackground(Void... params) {
        RemindersAlertsService client = new RemindersAlertsService();
        return client.getReminderAlerts(context, envelope, url);
    }

    @Override
    protected void onPostExecute(ArrayList<EmployeeDetails> result) {
        super.onPostExecute(result);
        progressDialog.cancel();

        // A null or empty reply is passed as null, so the listener sees either a non-empty list or
        // null. TodayAlertsLoadTask calls the same ItemListCallback method under the same rule.
        if (result != null && !result.isEmpty()) {
            if(listener != null){
                listener.onItemList(context, result);
            }
        } else {
            if(listener != null){
                listener.onItemList(context, null);
            }
        }
    }

}
