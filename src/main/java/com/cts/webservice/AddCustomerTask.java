package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.ResultCallback;
import com.cts.db.UserDatabase;
import com.cts.model.EmploymentRecord;
import com.cts.soap.CustomerEntryClient;

/**
 * Submits a customer entry and returns the given record and extra value to ResultCallback
 * unchanged on both outcomes.
 */
public class AddCustomerTask extends AsyncTask<Void, Void, String> {

    private Context context;

    private String userId;

    private String token;

    private ResultCallback listener;
    private UserDatabase dbHelper;
    private EmploymentRecord customer;
    /**
     * extra is not used here; it is only passed through to the listener.
     */
    private String extra;

    private ProgressDialog progressDialog;

    public AddCustomerTask(Context context, String userId,
                           String token, ResultCallback listener, UserDatabase dbHelper, EmploymentRecord customer, String extra) {
        super();
        this.context = context;
        this.userId = userId;
        this.token = token;
        this.listener = listener;
        this.dbHelper = dbHelper;
        this.customer = customer;
        this.extra = extra;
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
        CustomerEntryClient client = new CustomerEntryClient();
        // Only userId and token go to the client; the customer record is not part of this call.
        return client.submitCustomerEntry(context, userId, token);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        progressDialog.cancel();

        // Only a reply equal to "SUCCESS", ignoring case, counts as success; null or any other
        // text goes to the error branch.
        if (result != null && result.equalsIgnoreCase("SUCCESS")) {
            if(listener != null){
                listener.onResult(context, "Customer Entry Added", true,
                        dbHelper, customer, extra);
            }
        } else {
            if(listener != null){
                listener.onResult(context, "Error, Please try again..", false,
                        dbHelper, customer, extra);
            }
        }
    }

}
