package com.cts.db;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The application: holds the one user database, the last known location and the GCM id, the
 * write-log switch and log file, and the flags that tell which screen is in front.
 */
public class Swac extends Application {

	/** The login screen is in front. */
	public static boolean loginActive;
	/** The announcements screen is in front. */
	public static boolean notificationsActive;
	/** The assigned-tasks screen is in front. */
	public static boolean assignedTasksActive;

	/**
	 * Created in onCreate, so it is null until the application has started; every screen gets this
	 * one shared instance.
	 */
	private UserDatabase userDatabase;
	/**
	 * Null until setLastLocation is first called; readers must check for null before using it.
	 */
	private Location lastLocation;
	private String gcmId;

	@Override
	public void onCreate() {
		super.onCreate();
		userDatabase = new UserDatabase(this);
	}

	public UserDatabase getUserDatabase() {
		return userDatabase;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	public void setLastLocation(Location lastLocation) {
		this.lastLocation = lastLocation;
	}

	/**
	 * Checks only the GPS provider, so a phone with network location alone counts as off.
	 */
	public boolean isGpsEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** Tells that location is off; its button opens the location settings. */
	public void showGpsDisabledDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("Location disabled")
				.setMessage("GPS is not enabled. Please turn on location to continue.")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	public String getGcmId() {
		return gcmId;
	}

	public void setGcmId(String gcmId) {
		this.gcmId = gcmId;
	}

	/** The write-log switch of the send-error-log screen. */
	public static boolean isWriteLogEnabled(Context context) {
		// The switch is the "rememberMe" key of "MyPrefs"; it is off when it was never saved.
		return context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("rememberMe", false);
	}

	/** Appends the text to the log file that the send-error-log screen mails. */
	public static void writeLog(String text, Context context) {
		// The result of mkdirs is ignored; if the folder cannot be made, the FileWriter throws and
		// the text is dropped after the stack trace.
		File folder = new File("/sdcard/SwacProServices/");
		folder.mkdirs();
		try {
			// Append mode, so the file keeps growing across calls; each call opens and closes it.
			FileWriter writer = new FileWriter(new File(folder, "Log.txt"), true);
			writer.append(text).append("\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flags are static and start false; nothing here ties them to a screen's lifecycle, so
	 * whoever marks a flag must clear it.
	 */
	public static void markLoginActive() {
		loginActive = true;
	}

	public static void clearLoginActive() {
		loginActive = false;
	}

	public static boolean isLoginActive() {
		return loginActive;
	}

	public static void markNotificationsActive() {
		notificationsActive = true;
	}

	public static void clearNotificationsActive() {
		notificationsActive = false;
	}

	public static boolean isNotificationsActive() {
		return notificationsActive;
	}

	public static void markAssignedTasksActive() {
		assignedTasksActive = true;
	}

	public static void clearAssignedTasksActive() {
		assignedTasksActive = false;
	}

	public static boolean isAssignedTasksActive() {
		return assignedTasksActive;
	}
}
