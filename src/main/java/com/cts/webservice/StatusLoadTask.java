/*
 * Submits a password-change request through ChangePasswordService in the background behind a
 * non-cancelable progress dialog, then reports the outcome to SaveCallback with dbHelper, memberId
 * and password. Only envelope and url go to the service; the other fields go back to the listener
 * unchanged. onPostExecute closes the dialog before any callback.
 */
package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.SaveCallback;
import com.cts.db.UserDatabase;
import com.cts.soap.ChangePasswordService;

public class StatusLoadTask extends AsyncTask<Void, Void, String> {

    private Context context;

    private String envelope;

    private String url;

    private SaveCallback listener;
    /**
     * memberId and password are not read by this task; they are only passed back to the listener.
     */
    private String memberId;

    private String password;

    private UserDatabase dbHelper;

    private ProgressDialog progressDialog;

    public StatusLoadTask(Context context, String envelope,
                          String url, SaveCallback listener, UserDatabase dbHelper
    , String memberId, String password) {
        super();
        this.context = context;
        this.envelope = envelope;
        this.url = url;
        this.listener = listener;
        this.dbHelper = dbHelper;
        this.memberId = memberId;
        this.password = password;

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
        ChangePasswordService service = new ChangePasswordService();
        return service.changePassword(context, envelope, url);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        progressDialog.cancel();

        // Only a reply equal to "SUCCESS", ignoring case, counts as success. Null, an empty string
        // or any other text gives the fixed error message with false.
        if (result != null && result.equalsIgnoreCase("SUCCESS")) {
            if(listener != null){
                // On success the message is the raw reply, such as "success" or "SUCCESS", rather
                // than a fixed text.
                listener.onSave(context, result, true, dbHelper, memberId, password);
            }
        } else {
            if(listener != null){
                listener.onSave(context, "Error, Please try again..", false, dbHelper,
                        memberId, password);
            }
        }
    }

}
