package com.cts.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.ResultCallback;
import com.cts.db.UserDatabase;
import com.cts.model.EmploymentRecord;
import com.cts.soap.TaskUpdater;

/**
 * Sends a task update and returns the given task record and extra value to ResultCallback on both
 * outcomes.
 */
public class TaskUpdateTask extends AsyncTask<Void, Void, String> {

    private Context context;

    private String userId;

    private String token;

    private ResultCallback listener;
    private UserDatabase dbHelper;
    private EmploymentRecord task;
    /**
     * extra is not read here; it is only passed through to the listener.
     */
    private String extra;

    private ProgressDialog progressDialog;

    public TaskUpdateTask(Context context, String userId,
                          String token, ResultCallback listener, UserDatabase dbHelper, EmploymentRecord task, String extra) {
        super();
        this.context = context;
        this.userId = userId;
        this.token = token;
        this.listener = listener;
        this.dbHelper = dbHelper;
        this.task = task;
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
        TaskUpdater client = new TaskUpdater();
        // Only userId and token are sent; the task record itself is not part of the request.
        return client.updateTask(context, userId, token);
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
                        dbHelper, task, extra);
            }
        } else {
            if(listener != null){
                listener.onResult(context, "Error, Please try again..", false,
                        dbHelper, task, extra);
            }
        }
    }

}
