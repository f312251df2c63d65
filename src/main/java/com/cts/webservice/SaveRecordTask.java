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

    private String envelope;

    private String url;

    private String imei;

    private String gcmId;

    private String userName;

    public UserDatabase dbHelper;

    private Swac appContext;

    public SaveRecordTask(Context context, String envelope, String url
            , String imei, String gcmId, String userName) {
        super();
        this.context = context;
        this.envelope = envelope;
        this.url = url;
        this.imei = imei;
        this.gcmId = gcmId;
        this.userName = userName;
        // The application object is cast to Swac, so this throws if the app's Application class is
        // of a different type.
        appContext = (Swac)context.getApplicationContext();
        dbHelper = appContext.getUserDatabase();
    }

    @Override
    protected String doInBackground(String... params) {
        GcmIdUpdateService updateService = new GcmIdUpdateService();
        return updateService.updateGcmId(context, envelope, url);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // update the stored record if it exists, otherwise insert a new one
        if(result != null) {
            // The existing row is updated with the new reply only; gcmId is used only when a
            // new row is inserted.
            if(dbHelper.hasNotification(imei, userName)) {
                dbHelper.updateNotificationStatus(imei, result, userName);
            } else {
                dbHelper.insertNotification(imei, gcmId, result, userName);
            }
        }

    }
}
