package com.cts.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.cts.callback.StatusCallback;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.model.UserDetails;
import com.cts.swacpro.R;
import com.cts.webservice.NotifyTask;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Posts the phone's last known location for the stored user every intervalTime milliseconds.
 * The interval comes from the "MyPrefs" preferences and changes with the
 * com.swac.LocationService.REQUEST_PROCESSED broadcast.
 */
public class LocationService extends Service implements StatusCallback {

	/**
	 * Static, true from onCreate until onDestroy, so callers can tell the service runs without
	 * binding to it.
	 */
	public static boolean started;
	private int intervalTime;
	private Handler handler;
	private BroadcastReceiver intervalReceiver;
	private String latLongTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Body><Pro_Insert_LatLong xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id>"
			+ "<Date>%s</Date><Time>%s</Time><Latitude>%s</Latitude><Longitude>%s</Longitude></Pro_Insert_LatLong></soap:Body></soap:Envelope>";

	/**
	 * Reschedules itself after each send, so posts keep coming every intervalTime ms until
	 * onDestroy removes it.
	 */
	private final Runnable postLocation = new Runnable() {
		@Override
		public void run() {
			sendLocation();
			handler.postDelayed(this, intervalTime);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		started = true;
		handler = new Handler();
		// 10000 ms, ten seconds, when no interval was saved; the first post waits one full
		// interval.
		intervalTime = getSharedPreferences("MyPrefs", MODE_PRIVATE).getInt("intervalTime", 10000);
		intervalReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without the "intervalTime" extra keeps the current interval.
				intervalTime = intent.getIntExtra("intervalTime", intervalTime);
				// Removing the pending post first keeps a single loop; without it each broadcast
				// would start another one.
				handler.removeCallbacks(postLocation);
				handler.postDelayed(postLocation, intervalTime);
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(intervalReceiver,
				new IntentFilter("com.swac.LocationService.REQUEST_PROCESSED"));
		handler.postDelayed(postLocation, intervalTime);
	}

	private void sendLocation() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// GPS fix first, network fix as fallback; when both are null nothing is sent this round,
		// but the loop goes on.
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		UserDatabase database = ((Swac) getApplicationContext()).getUserDatabase();
		UserDetails user = database.getUser();
		if (location != null && user.getMemberId() != null && !user.getMemberId().equalsIgnoreCase("")) {
			Date now = new Date();
			// Date and time come from one Date so they cannot straddle midnight; both use the
			// phone's time zone.
			String request = String.format(latLongTemplate, user.getCompanyId(), user.getMemberId(),
					new SimpleDateFormat("yyyy-MM-dd").format(now), new SimpleDateFormat("HH:mm:ss").format(now),
					location.getLatitude() + "", location.getLongitude() + "");
			new NotifyTask(this, request, getResources().getString(R.string.webservice_url), this).execute();
		}
	}

	/**
	 * The post's result is ignored; a failed post is neither retried nor kept.
	 */
	@Override
	public void onStatus(Context context, String result, boolean status, UserDatabase db, String ioStatus) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(postLocation);
		// Unregistered here to match the registration in onCreate; a leftover receiver would keep
		// rescheduling on a dead handler.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(intervalReceiver);
		started = false;
	}
}
