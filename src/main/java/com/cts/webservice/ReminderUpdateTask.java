package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.ResultCallback;
import com.cts.db.UserDatabase;
import com.cts.model.EmploymentRecord;
import com.cts.soap.UpdateReminderService;

/**
 * Sends a reminder update and returns the given reminder and request date to ResultCallback on both
 * outcomes.
 */
public class ReminderUpdateTask extends AsyncTask<Void, Void, String> {

    private Context context;

    private String envelope;

    private String url;

    private ResultCallback listener;
    private UserDatabase dbHelper;
    private EmploymentRecord reminder;
    /**
     * requestDate is not read by this task; it is only passed through to the listener.
     */
    private String requestDate;

    private ProgressDialog progressDialog;

    public ReminderUpdateTask(Context context, String envelope,
                              String url, ResultCallback listener, UserDatabase dbHelper, EmploymentRecord reminder, String requestDate) {
        super();
        this.context = context;
        this.envelope = envelope;
        this.url = url;
        this.listener = listener;
        this.dbHelper = dbHelper;
        this.reminder = reminder;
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
        UpdateReminderService client = new UpdateReminderService();
        // Only envelope and url are sent; the reminder record is not part of the request.
        return client.updateReminder(context, envelope, url);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        progressDialog.cancel();

        // Only a reply equal to "SUCCESS", ignoring case, counts as success; null or any other
        // text leads to the fixed error message.
        if (result != null && result.equalsIgnoreCase("SUCCESS")) {
            if(listener != null){
                listener.onResult(context, "Reminder updated successfully", true,
                        dbHelper, reminder, requestDate);
            }
        } else {
            if(listener != null){
                listener.onResult(context, "Error, Please try again..", false,
                        dbHelper, reminder, requestDate);
            }
        }
    }

}
