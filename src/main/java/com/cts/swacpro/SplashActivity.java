/*
 * Splash screen that, after a fixed delay, reads the device id and sends an IMEI check through
 * ProfileLoadTask, whose result comes back in onDetails. On success it reconciles the local user
 * record, saves and broadcasts a changed service interval, and starts LocationService if it is not
 * running. It then attempts GCM registration and opens LoginActivity. On failure, the static
 * CheckImeiClient.status chooses between RegistrationActivity and an error dialog whose OK button
 * finishes the activity. Back presses are ignored throughout.
 */
package com.cts.swacpro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cts.callback.DetailsCallback;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.model.UserDetails;
import com.cts.service.LocationService;
import com.cts.soap.CheckImeiClient;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.ProfileLoadTask;
import com.cts.webservice.SaveRecordTask;
import com.google.android.gcm.GCMRegistrar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class SplashActivity extends Activity implements DetailsCallback {
	/**
	 * Three placeholders, filled in order with company id, member id and GCM registration id.
	 */
	public static String gcmUpdateSoapTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Body>"
			+ "<Pro_GCM_ID_Update xmlns=\"http://tempuri.org/\">"
			+ "<Company_Id>%s</Company_Id>"
			+ "<Member_Id>%s</Member_Id>"
			+ "<GCM_Id>%s</GCM_Id>"
			+ "</Pro_GCM_ID_Update>"
			+ "</soap:Body>"
			+ "</soap:Envelope>";
	/**
	 * Delay in milliseconds before the IMEI check starts.
	 */
	private static int splashDelay = 3000;
	public static boolean isNavigationDone = false;
	/**
	 * Preferences file that holds the "isdeactive" flag, which is cleared after a successful
	 * check.
	 */
	public static String loginPrefsName = "LoginValues";
	SharedPreferences loginPrefs;
	private String imei;
	public UserDatabase database;
	private Toast toast;
	/**
	 * Shared with the settings screen; here it holds the service "intervalTime" value.
	 */
	public static String prefsName = "MyPrefs";
	private SharedPreferences prefs;
	/**
	 * Sends interval changes to receivers registered in this process, through
	 * broadcastIntervalTime.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * One placeholder, filled with the device id before the ProfileLoadTask request.
	 */
	private String imeiCheckSoapTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Body>"
			+ "<Pro_Check_IMEI xmlns=\"http://tempuri.org/\">"
			+ "<IMEI>%s</IMEI>"
			+ "</Pro_Check_IMEI>"
			+ "</soap:Body>" + "</soap:Envelope>";
	private Swac app;
	/**
	 * Empty unless the launch intent has a "notification_type" extra; it is forwarded unchanged to
	 * LoginActivity.
	 */
	private String notificationType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		app = (Swac) getApplicationContext();
		this.database = app.getUserDatabase();

		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		loginPrefs = getSharedPreferences(loginPrefsName, MODE_PRIVATE);
		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		broadcastManager = LocalBroadcastManager
				.getInstance(SplashActivity.this);
		if (getIntent().hasExtra("notification_type")) {
			notificationType = getIntent().getExtras().getString(
					"notification_type");
		}
		Handler handler = new Handler();
		// The runnable is posted on the main thread after splashDelay. Without a network it only
		// shows a toast, and no request is made.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// This method will be executed once the timer is over
				TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				imei = manager.getDeviceId();

				if (NetworkUtils.isNetworkAvailable(SplashActivity.this)) {
					String imeiCheckSOAP = String.format(imeiCheckSoapTemplate,
							imei);
					new ProfileLoadTask(SplashActivity.this, imeiCheckSOAP,
							getResources().getString(R.string.webservice_url),
							SplashActivity.this, database).execute();
				} else {
					toast.setText("Network not available");
					toast.show();
				}
			}
		}, splashDelay); // delay in milliseconds

	}

	/**
	 * Runs only when the stored notification status for this IMEI and user name is null, empty or
	 * "RETRY". With no registration id yet, it asks GCMRegistrar to register. With an existing id,
	 * it sends the update request through SaveRecordTask. An exception from any of these calls is
	 * printed and no request is sent.
	 */
	public void registerDeviceGcm(Context context, UserDatabase database,
			String imeiNo, UserDetails userDetails) {
		String status = database.getNotificationStatus(imeiNo,
				userDetails.getUserName());
		if (status == null || status.equalsIgnoreCase("")
				|| status.equalsIgnoreCase("RETRY")) {
			try {
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);
				String gcmUserId = GCMRegistrar
						.getRegistrationId(context);
				if (gcmUserId.equalsIgnoreCase("")) {
					GCMRegistrar.register(
							context, "YOUR_GCM_SENDER_ID");
					GCMRegistrar.getRegistrationId(context);
				} else {
					// send request to server
					if (NetworkUtils.isNetworkAvailable(context)) {
						String gcmUpdate = String.format(gcmUpdateSoapTemplate,
								userDetails.getCompanyId(),
								userDetails.getMemberId(), gcmUserId);
						new SaveRecordTask(context, gcmUpdate, getResources()
								.getString(R.string.webservice_url), imeiNo,
								gcmUserId, userDetails.getUserName())
								.execute();
					} else {
						toast.setText("Network not available");
						toast.show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDetails(Context context, String result,
			UserDetails userDetails, UserDatabase database) {
		// A successful check needs a non-empty user name and an empty or null
		// CheckImeiClient.status. Any status code sends control to the else branch.
		if (userDetails != null && userDetails.getUserName() != null
				&& !userDetails.getUserName().equalsIgnoreCase("")
				&& database != null
				&& (CheckImeiClient.status == null
					|| CheckImeiClient.status.equalsIgnoreCase(""))) {
				// Today's date in yyyy-MM-dd form, stored as the record's insert date below.
				Date d = new Date();
				SimpleDateFormat simpleDateFormat = null; 
				simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String currentDate = simpleDateFormat.format(d);
				// save flag for deactivated false
				SharedPreferences.Editor editor = loginPrefs.edit();
				editor.putBoolean("isdeactive", false);
				editor.commit();

				// delete previous and save to local db

					UserDetails previousUserDetails = database.getUser();
					// For an existing record, a checked-in state ("1") carries over only when the
					// stored date is today. A stored date before today resets it to "0", and any
					// other IO status becomes "". For example, IO status "1" dated yesterday is saved as "0".
					if (database.hasUserImei(userDetails.getImei())) {
						// check previous details last date before today
						boolean isBeforeDate = false;
						if (previousUserDetails != null
								&& previousUserDetails.getInsertDate() != null
								&& !previousUserDetails.getInsertDate()
										.equalsIgnoreCase("")) {
							isBeforeDate = isBeforeToday(previousUserDetails
									.getInsertDate());
						}
						String ioStatus = "";
						if (previousUserDetails.getIoStatus() != null
								 && previousUserDetails.getIoStatus().equalsIgnoreCase("1")) {
								if (isBeforeDate) {
									ioStatus = "0";
								} else {
									ioStatus = previousUserDetails.getIoStatus();
								}
						}
						
						// A known user name keeps the row and updates it with the carried-over IO
						// status. Otherwise the row for this IMEI is deleted and a fresh one is
						// inserted with an empty IO status.
						if (database
									.hasUsername(userDetails.getUserName())) {
							database.updateUser(userDetails.getImei(),
									userDetails.getCompanyId(),
									userDetails.getMemberId(),
									userDetails.getUserName(),
									userDetails.getPassword(),
									userDetails.getCompanyName(),
									userDetails.getVersionType(),
									userDetails.getStatus(),
									userDetails.getIntervalTime(),
									userDetails.getStartTime(),
									userDetails.getEndTime(),
									currentDate, ioStatus);
						} else {
							database.deleteUser(userDetails.getImei());
							database.insertUser(userDetails.getImei(),
									userDetails.getCompanyId(),
									userDetails.getMemberId(),
									userDetails.getUserName(),
									userDetails.getPassword(),
									userDetails.getCompanyName(),
									userDetails.getVersionType(),
									userDetails.getStatus(),
									userDetails.getIntervalTime(),
									userDetails.getStartTime(),
									userDetails.getEndTime(), "", currentDate);
						}

					} else {
						database.insertUser(userDetails.getImei(),
								userDetails.getCompanyId(),
								userDetails.getMemberId(),
								userDetails.getUserName(),
								userDetails.getPassword(),
								userDetails.getCompanyName(),
								userDetails.getVersionType(),
								userDetails.getStatus(),
								userDetails.getIntervalTime(),
								userDetails.getStartTime(),
								userDetails.getEndTime(), "", currentDate);

					}

					// save service interval time
					int currentIntervalTime = prefs.getInt("intervalTime", 10000);
					if (userDetails.getIntervalTime() != null
							&& !userDetails.getIntervalTime().equalsIgnoreCase(""
									+ currentIntervalTime)) {
						currentIntervalTime = Integer.parseInt(userDetails
								.getIntervalTime());
						saveIntervalTime(currentIntervalTime);

						broadcastIntervalTime(currentIntervalTime);

					}
				// start location service
				if (!LocationService.started) {
					startService(new Intent(SplashActivity.this,
							LocationService.class));
				}

				// register gcm push
				TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String imeiNo = manager.getDeviceId();

				UserDetails registerDeviceUserDetails = database.getUser();
				// GCM registration is attempted only when member id and company id are non-empty
				// and user name is non-null, since the update request needs them.
				if (registerDeviceUserDetails != null
						&& registerDeviceUserDetails.getMemberId() != null
						&& !registerDeviceUserDetails.getMemberId()
								.equalsIgnoreCase("")
						&& registerDeviceUserDetails.getCompanyId() != null
						&& !registerDeviceUserDetails.getCompanyId()
								.equalsIgnoreCase("") && registerDeviceUserDetails.getUserName() != null) {
					registerDeviceGcm(SplashActivity.this, database, imeiNo,
							registerDeviceUserDetails);
				}

				// The user fields passed on come from the server response, not from the database
				// row.
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("imei", userDetails.getImei());
				intent.putExtra("username", userDetails.getUserName());
				intent.putExtra("companyid", userDetails.getCompanyId());
				intent.putExtra("companyname", userDetails.getCompanyName());
				intent.putExtra("notification_type", notificationType);
				startActivity(intent);
				finish();
		} else {
				// Status "0" or "2" leads to registration and "3" to the license dialog. Any other
				// value, or a null status, shows the connection dialog after a toast.
				if (CheckImeiClient.status != null) {
					if (CheckImeiClient.status.equalsIgnoreCase("0")) {
						startActivity(new Intent(SplashActivity.this,
								RegistrationActivity.class));
						finish();
					} else if (CheckImeiClient.status.equalsIgnoreCase("2")) {
						startActivity(new Intent(SplashActivity.this,
								RegistrationActivity.class));
						finish();
					} else if (CheckImeiClient.status.equalsIgnoreCase("3")) {
						showDeactivatedDialog(context,
								"Authentication Failed",
								"Your Company license has been expired");
					} else {
						toast.setText("Error, Try Again..");
						toast.show();
						showDeactivatedDialog(context,
								"Unable to connect with Server",
								"May be Network not available, Please Try Again..");
					}
				} else {
					toast.setText("Error, Try Again..");
					toast.show();
					showDeactivatedDialog(context,
							"Unable to connect with Server",
							"May be Network not available, Please Try Again..");
				}
		}
	}

	private void saveIntervalTime(int currentIntervalTime) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("intervalTime", currentIntervalTime);
		editor.commit();
	}

	public void broadcastIntervalTime(int restartTime) {
		// The action string and "intervalTime" extra are what a receiver must match to pick up the
		// new interval.
		Intent broadcastActionIntent = new Intent(
				"com.swac.LocationService.REQUEST_PROCESSED");
		broadcastActionIntent.putExtra("intervalTime", restartTime);
		broadcastManager.sendBroadcast(broadcastActionIntent);
	}

	/**
	 * Both dates go through the same yyyy-MM-dd format, so the time of day is dropped. A stored
	 * date one day earlier than today compares below zero and gives true; today's date gives
	 * false. An unparseable date is caught and also gives false.
	 */
	private boolean isBeforeToday(String onDate) {
		boolean before = false;
		try {
			SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
			// Now
			Date d = new Date();
			String currentDate = dfDate.format(d);

			Date date1 = dfDate.parse(onDate);
			Date date2 = dfDate.parse(currentDate);
			if (date1 != null && date2 != null) {
				if (date1.compareTo(date2) < 0) {
					System.out.println("date2 is Greater than my date1");
					before = true;
				}
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		return before;
	}

	/**
	 * Deactivated Dialog
	 * 
	 * @param context
	 * @param titleString
	 * @param contentString
	 */
	private void showDeactivatedDialog(Context context, String titleString,
			String contentString) {
		// The dialog has no title bar, does not close on outside touches and has a fully
		// transparent window background; OK dismisses it and finishes the activity.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater dialogInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = dialogInflater.inflate(
				R.layout.deactivatedeuser_alertdialog_layout, null, false);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogView);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		TextView title = (TextView) dialog.findViewById(R.id.dialogtitleTextview);
		title.setText(titleString);

		TextView content = (TextView) dialog
				.findViewById(R.id.invalidateuserContentTextview);
		content.setText(contentString);

		Button dialogOkButton = (Button) dialog.findViewById(R.id.okButton);
		dialogOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only below SDK level 5 is the back key routed here by hand; on later levels
		// super.onKeyDown sends it to onBackPressed, which is empty.
		if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored on the splash screen
	}

}
