/*
 * Checks the device through CheckImeiClient in the background while a non-cancelable progress
 * dialog is shown, then reports the resulting UserDetails to DetailsCallback along with dbHelper.
 * onPreExecute shows the dialog, doInBackground sends envelope to url, and onPostExecute closes
 * the dialog and decides success from the member id.
 */
package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.DetailsCallback;
import com.cts.db.UserDatabase;
import com.cts.model.UserDetails;
import com.cts.soap.CheckImeiClient;

public class ProfileLoadTask extends AsyncTask<Void, Void, UserDetails> {

    private Context context;

    private String envelope;

    private String url;

    private DetailsCallback listener;
    /**
     * The task never reads this; it is passed to the listener on both outcomes.
     */
    private UserDatabase dbHelper;

    private ProgressDialog progressDialog;

    public ProfileLoadTask(Context context, String envelope,
                           String url, DetailsCallback listener, UserDatabase dbHelper) {
        super();
        this.context = context;
        this.envelope = envelope;
        this.url = url;
        this.listener = listener;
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
    protected UserDetails doInBackground(Void... params) {
        CheckImeiClient checkImeiClient = new CheckImeiClient();
        return checkImeiClient.checkImei(context, envelope, url);
    }

    @Override
    protected void onPostExecute(UserDetails result) {
        super.onPostExecute(result);
        progressDialog.cancel();

        // A result counts as valid only when its member id is non-null and not empty, so a
        // details object with an empty member id is reported as an error.
        if (result != null && result.getMemberId() != null &&
                !result.getMemberId().equalsIgnoreCase("")) {
            if(listener != null){
                // The message here is the literal "success", so a listener that tests the text
                // must match this spelling.
                listener.onDetails(context, "success", result, dbHelper);
            }
        } else {
            if(listener != null){
                // On failure the details object is dropped and null is passed, so details with a
                // null or empty member id never reach the listener.
                listener.onDetails(context, "Error, Please try again..", null, dbHelper);
            }
        }
    }

}
