package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.ResultCallback;
import com.cts.db.UserDatabase;
import com.cts.model.EmploymentRecord;
import com.cts.soap.UpdateReminderService;

/**
 * Sends a reminder update and returns the given reminder and extra value to ResultCallback on both
 * outcomes.
 */
public class ReminderUpdateTask extends AsyncTask<Void, Void, String> {

    private Context context;

    private String userId;

    private String token;

    private ResultCallback listener;
    private UserDatabase dbHelper;
    private EmploymentRecord reminder;
    /**
     * extra is not read by this task; it is only passed through to the listener.
     */
    private String extra;

    private ProgressDialog progressDialog;

    public ReminderUpdateTask(Context context, String userId,
                              String token, ResultCallback listener, UserDatabase dbHelper, EmploymentRecord reminder, String extra) {
        super();
        this.context = context;
        this.userId = userId;
        this.token = token;
        this.listener = listener;
        this.dbHelper = dbHelper;
        this.reminder = reminder;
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
        UpdateReminderService client = new UpdateReminderService();
        // Only userId and token are sent; the reminder record is not part of the request.
        return client.updateReminder(context, userId, token);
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
                        dbHelper, reminder, extra);
            }
        } else {
            if(listener != null){
                listener.onResult(context, "Error, Please try again..", false,
                        dbHelper, reminder, extra);
            }
        }
    }

}
