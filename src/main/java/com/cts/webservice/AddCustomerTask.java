package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.ResultCallback;
import com.cts.db.UserDatabase;
import com.cts.model.EmploymentRecord;
import com.cts.soap.CustomerEntryClient;

/**
 * Submits a customer entry and returns the given record and request date to ResultCallback
 * unchanged on both outcomes.
 */
public class AddCustomerTask extends AsyncTask<Void, Void, String> {

    private Context context;

    private String envelope;

    private String url;

    private ResultCallback listener;
    private UserDatabase dbHelper;
    private EmploymentRecord customer;
    /**
     * requestDate is not used here; it is only passed through to the listener.
     */
    private String requestDate;

    private ProgressDialog progressDialog;

    public AddCustomerTask(Context context, String envelope,
                           String url, ResultCallback listener, UserDatabase dbHelper, EmploymentRecord customer, String requestDate) {
        super();
        this.context = context;
        this.envelope = envelope;
        this.url = url;
        this.listener = listener;
        this.dbHelper = dbHelper;
        this.customer = customer;
        this.requestDate = requestDate;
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
        // Only envelope and url go to the client; the customer record is not part of this call.
        return client.submitCustomerEntry(context, envelope, url);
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
                        dbHelper, customer, requestDate);
            }
        } else {
            if(listener != null){
                listener.onResult(context, "Error, Please try again..", false,
                        dbHelper, customer, requestDate);
            }
        }
    }

}
