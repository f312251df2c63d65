/*
 * Sends a location update through LatLonService.insertLatLong in the background with no progress
 * dialog, then reports the raw reply and the static LatLonService.status to StatusCallback.
 */
package com.cts.webservice;

import android.content.Context;
import android.os.AsyncTask;

import com.cts.callback.StatusCallback;
import com.cts.soap.LatLonService;

public class NotifyTask extends AsyncTask<Void, Void, String> {

    private Context context;

    private String envelope;

    private String url;

    private StatusCallback listener;

    public NotifyTask(Context context, String envelope,
                       String url, StatusCallback listener) {
        super();
        this.context = context;
        this.envelope = envelope;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        LatLonService client = new LatLonService();
        return client.insertLatLong(context, envelope, url);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if(listener != null){
            // The flag is always false and dbHelper null; the reply goes in the message slot, and
            // LatLonService.status goes in the last argument, where CheckInTask passes checkState.
            listener.onStatus(context, result, false, null, LatLonService.status);
        }
    }

}
