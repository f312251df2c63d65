package com.cts.webservice;

import android.content.Context;
import android.os.AsyncTask;

import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.soap.GcmIdUpdateService;

/**
 * Background call with no dialog and no listener; its only effect is writing the reply into the
 * notification table.
 */
public class SaveRecordTask extends AsyncTask<String, Void, String> {

    public Context context;

    private String userId;

    private String token;

    private String recordKey;

    private String recordValue;

    private String recordExtra;

    public UserDatabase dbHelper;

    private Swac appContext;

    public SaveRecordTask(Context context, String userId, String token
            , String recordKey, String recordValue, String recordExtra) {
        super();
        this.context = context;
        this.userId = userId;
        this.token = token;
        this.recordKey = recordKey;
        this.recordValue = recordValue;
        this.recordExtra = recordExtra;
        // The application object is cast to Swac, so this throws if the app's Application class is
        // of a different type.
        appContext = (Swac)context.getApplicationContext();
        dbHelper = appContext.getUserDatabase();
    }

    @Override
    protected String doInBackground(String... params) {
        GcmIdUpdateService updateService = new GcmIdUpdateService();
        return updateService.updateGcmId(context, userId, token);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // update the stored record if it exists, otherwise insert a new one
        if(result != null) {
            // The existing row is updated with the new reply only; recordValue is used only when a
            // new row is inserted.
            if(dbHelper.hasNotification(recordKey, recordExtra)) {
                dbHelper.updateNotificationStatus(recordKey, result, recordExtra);
            } else {
                dbHelper.insertNotification(recordKey, recordValue, result, recordExtra);
            }
        }

    }
}
