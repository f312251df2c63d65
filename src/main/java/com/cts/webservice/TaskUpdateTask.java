package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.ResultCallback;
import com.cts.db.UserDatabase;
import com.cts.model.EmploymentRecord;
import com.cts.soap.TaskUpdater;

/**
 * Sends a task update and returns the given task record and request date to ResultCallback on both
 * outcomes.
 */
public class TaskUpdateTask extends AsyncTask<Void, Void, String> {

    private Context context;

    private String envelope;

    private String url;

    private ResultCallback listener;
    private UserDatabase dbHelper;
    private EmploymentRecord task;
    /**
     * requestDate is not read here; it is only passed through to the listener.
     */
    private String requestDate;

    private ProgressDialog progressDialog;

    public TaskUpdateTask(Context context, String envelope,
                          String url, ResultCallback listener, UserDatabase dbHelper, EmploymentRecord task, String requestDate) {
        super();
        this.context = context;
        this.envelope = envelope;
        this.url = url;
        this.listener = listener;
        this.dbHelper = dbHelper;
        this.task = task;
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
        TaskUpdater client = new TaskUpdater();
        // Only envelope and url are sent; the task record itself is not part of the request.
        return client.updateTask(context, envelope, url);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        progressDialog.cancel();

        // Success needs the reply to equal "SUCCESS" ignoring case; a null reply goes to the error
        // branch.
        if (result != null && result.equalsIgnoreCase("SUCCESS")) {
            if(listener != null){
                listener.onResult(context, "Task updated successfully", true,
                        dbHelper, task, requestDate);
            }
        } else {
            if(listener != null){
                listener.onResult(context, "Error, Please try again..", false,
                        dbHelper, task, requestDate);
            }
        }
    }

}
