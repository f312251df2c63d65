/*
 * Runs a clocking request off the UI thread while a non-cancelable progress dialog is shown, then
 * turns the service's string reply into a StatusCallback call. onPreExecute shows the dialog,
 * doInBackground sends envelope to url through ClockingClient, and onPostExecute closes the
 * dialog. It then picks the message and success flag from the reply, checkState and the static
 * ClockingClient.status. checkState is never sent to the service; it only chooses the message and
 * is handed back to the listener.
 */
package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.StatusCallback;
import com.cts.db.UserDatabase;
import com.cts.soap.ClockingClient;

public class CheckInTask extends AsyncTask<Void, Void, String> {

    private Context context;

    private String envelope;

    private String url;

    private StatusCallback listener;
    private UserDatabase dbHelper;

    private ProgressDialog progressDialog;

    /**
     * Expected to be "1" or "0"; it is compared ignoring case and returned to the listener
     * unchanged.
     */
    private String checkState;

    public CheckInTask(Context context, String envelope,
                       String url, StatusCallback listener, UserDatabase dbHelper, String checkState) {
        super();
        this.context = context;
        this.envelope = envelope;
        this.url = url;
        this.listener = listener;
        this.dbHelper = dbHelper;
        this.checkState = checkState;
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
    protected String doInBackground(Void... params) {
        ClockingClient clockingClient = new ClockingClient();
        return clockingClient.submitClocking(context, envelope, url);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The dialog is closed before any branch runs, so the listener is always called after the
        // dialog is gone.
        progressDialog.cancel();

        // "1": accepted; checkState "1" is a check-in, "0" a check-out
        if (result != null && result.equalsIgnoreCase("1")) {
            // With reply "1" and a checkState that is null or neither "1" nor "0", neither branch
            // matches and no callback is made.
            if(listener != null && checkState != null && checkState.equalsIgnoreCase("1")){
                listener.onStatus(context, "Successfully CheckedIn", true, dbHelper, checkState);
            }
            else
            if(listener != null && checkState != null && checkState.equalsIgnoreCase("0")){
                listener.onStatus(context, "Successfully CheckOut", true, dbHelper, checkState);
            }
        } else if(result != null && result.equalsIgnoreCase("2")){
            // "2": the service's message is in ClockingClient.status
            if (listener != null && ClockingClient.status != null && ClockingClient.status
                    .
                    equalsIgnoreCase("Already checked in")) {

                // "Already checked in" is reported with the flag true, so the listener gets the
                // same flag as for a new check-in.
                listener.onStatus(context, ClockingClient.status, true, dbHelper, checkState);
            } else {
                listener.onStatus(context, ClockingClient.status, false, dbHelper, checkState);
            }
        } else {
            // Any other reply, null included, reports false with whatever ClockingClient.status
            // holds at this point.
            listener.onStatus(context, ClockingClient.status, false, dbHelper, checkState);
        }

    }

}
