/*
 * Sends a registration request through RegistrationService in the background behind a
 * non-cancelable progress dialog, then reports the outcome to FlagCallback. On both outcomes the
 * message the listener gets is the static RegistrationService.message, not the reply.
 */
package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.FlagCallback;
import com.cts.soap.RegistrationService;

public class SubmitFormTask extends AsyncTask<Void, Void, String> {

    private Context context;

    private String envelope;

    private String url;

    private FlagCallback listener;

    private ProgressDialog progressDialog;

    public SubmitFormTask(Context context, String envelope, String url, 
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
        RegistrationService service = new RegistrationService();
        return service.register(context, envelope, url);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        progressDialog.cancel();

        // The reply only sets the flag: "SUCCESS" in any case gives true, and anything else, null
        // included, gives false. The text is whatever RegistrationService.message holds when this
        // runs.
        if (result != null && result.equalsIgnoreCase("SUCCESS")) {
            if(listener != null){
                listener.onFlag(context, RegistrationService.message, true);
            }
        } else {
            if(listener != null){
                listener.onFlag(context, RegistrationService.message, false);
            }
        }
    }


}
