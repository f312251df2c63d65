/*
 * Runs the request off the UI thread while a non-cancelable progress dialog is shown, closes the
 * dialog, and then decides success from both the returned string and the static
 * ForgotPasswordService.result.
 */
package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.FlagCallback;
import com.cts.soap.ForgotPasswordService;

/**
 * Sends a forgot-password request in the given envelope and reports the result through FlagCallback.
 */
public class ValidateEmailTask extends AsyncTask<Void, Void, String> {

    private Context context;

    private String envelope;

    private String url;

    private FlagCallback listener;

    private ProgressDialog progressDialog;

    public ValidateEmailTask(Context context, String envelope, String url, 
                             FlagCallback listener) {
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
    protected String doInBackground(Void... params) {
        ForgotPasswordService client = new ForgotPasswordService();
        return client.forgotPassword(context, envelope, url);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        progressDialog.cancel();

        // Success needs a non-empty reply and ForgotPasswordService.result equal to "SUCCESS",
        // ignoring case; the reply's own text is not checked further. For example, the reply "Mail
        // sent" with result "SUCCESS" passes, while the same reply with a null result fails.
        if (result != null && !result.equalsIgnoreCase("") &&
                ForgotPasswordService.result != null
                && ForgotPasswordService
                .result
                .equalsIgnoreCase("SUCCESS")) {

            if(listener != null){
                listener.onFlag(context, result, true);
            }
        } else {
            if(listener != null){
                // Every failure, a null reply included, shows the same fixed text, so the
                // service's own reason is not passed on.
                listener.onFlag(context, "Invalid Email Id", false);
            }
        }
    }

}
