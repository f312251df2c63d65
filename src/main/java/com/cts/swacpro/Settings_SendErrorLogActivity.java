/*
 * Settings screen that keeps a persisted "write log" flag and emails a log file, plus the options
 * popup that navigates to other screens and sends check-in or check-out requests. The switch state
 * lives under the "rememberMe" key in the "MyPrefs" file, and emailing a readable log resets it to
 * off. The popup's check-in item gets its title from the stored user's IO status and insert date,
 * and its click handler re-reads the database and acts on that title. performCheckIn checks
 * network, GPS and location before it formats the SOAP body and starts CheckInTask. CheckInTask
 * reports back through onStatus, which on success stores the new IO status with today's date.
 */
package com.cts.swacpro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cts.callback.StatusCallback;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.model.UserDetails;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.CheckInTask;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Settings_SendErrorLogActivity extends ActionBarActivity implements StatusCallback {

	/**
	 * Application object cast from getApplicationContext; it supplies the database, the GPS check
	 * and dialog, and the last known location.
	 */
	private Swac app;
	private Button backButton;
	private Button optionsButton;
	private RelativeLayout optionsButtonLayout;
	private TextView titleTextView;
	/**
	 * Shared user database taken from the application in onCreate and read by the menu, the
	 * check-in flow and the log email.
	 */
	public UserDatabase database;
	private Button sendLogButton;
	/**
	 * Reused through setText and show for most messages here; the two log-button messages create
	 * their own toasts instead.
	 */
	private Toast toast;
	private SwitchCompat logFileSwitch;
	private SharedPreferences prefs;
	/**
	 * The same file name is declared in SplashActivity, so both screens read and write one
	 * preferences file.
	 */
	public static String prefsName = "MyPrefs";
	/**
	 * Pro_Clocking SOAP request body; performCheckIn fills its %s placeholders with String.format.
	 */
	private String checkInSoapTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Body>"
			+ "<Pro_Clocking xmlns=\"http://tempuri.org/\">"
			+ "<Company_Id>%s</Company_Id>"
			+ "<Member_Id>%s</Member_Id>"
			+ "<Check_In_Date>%s</Check_In_Date>"
			+ "<Check_In_Time>%s</Check_In_Time>"
			+ "<Latitude>%s</Latitude>"
			+ "<Longitude>%s</Longitude>"
			+ "<IO_Status>%s</IO_Status>"
			+ "</Pro_Clocking>"
			+ "</soap:Body>"
			+ "</soap:Envelope>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The views found next come from the action bar's custom view, so they can be looked up
		// before setContentView; the send button and switch are looked up only after the content
		// layout is set.
		app = (Swac) getApplicationContext();
		database = app.getUserDatabase();
		
		// Customize ActionBar
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false); // disable app icon
		actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#22B4EF")));
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setCustomView(R.layout.actionbar_layout);
		
		// Get ActionBar's custom view fields
		backButton = (Button) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView = (TextView) findViewById(R.id.titletextView);
		titleTextView.setText("SEND ERROR LOG");
		optionsButton = (Button) findViewById(R.id.optionsbutton);
		optionsButtonLayout = (RelativeLayout) findViewById(R.id.optionsbuttonlayout);
		
		// Both the surrounding layout and the button itself open the same popup.
		optionsButtonLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOptionsMenu();
			}
		});
		optionsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOptionsMenu();
			}
		});

		setContentView(R.layout.activity_send_error_log);
		
		sendLogButton = (Button) findViewById(R.id.sendlogfileButton);
		logFileSwitch = (SwitchCompat) findViewById(R.id.logfileswitch);
		// Starts with empty text; each use sets the text before showing it.
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		
		// validate and set logFileSwitch is checked or not
		if (prefs.getBoolean("rememberMe", false))
		{
			// The switch is set before its change listener is registered below, so restoring the
			// saved state here writes nothing back to prefs.
			logFileSwitch.setChecked(true);
		}
		else
		{
			logFileSwitch.setChecked(false);
		}
		
		sendLogButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sending needs the switch on and then a log file at the fixed external-storage
				// path; otherwise only a toast explains what is missing.
				if (logFileSwitch.isChecked())
				{
					File file = new File("/sdcard/SwacProServices/" + "Log.txt");
					
					if (file.exists())
					{
						// getUser may return null here; emailLogFile then sends an empty body.
						UserDetails userDetails = database.getUser();
						emailLogFile(file, userDetails);
					}
					else
					{
						Toast.makeText(Settings_SendErrorLogActivity.this, "No Logs", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(Settings_SendErrorLogActivity.this, "Enable Write Log File Option", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// Save logfileSwitch value when it is checked or not
		logFileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every toggle commits the new value at once, so the saved flag always follows the
				// switch.
				if (isChecked)
				{
					enableWriteLog();
				}
				else
				{
					disableWriteLog();
				}
			}
		});
	}

	@SuppressWarnings("static-access")
	private void showOptionsMenu() {
		final PopupMenu popup = new PopupMenu(this, optionsButton);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_logoutoption, popup.getMenu());
		
		// Force the popup menu to show its icons
		try {
	        // Reflection reaches the popup's private helper to force icons on. If this fails, the
	        // menu is shown without icons, with its check-in title and click listener.
	        Field field = PopupMenu.class.getDeclaredField("mPopup");
	        field.setAccessible(true);
	        Object menuPopupHelper = field.get(popup);
	        Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod(
	                "setForceShowIcon", boolean.class);
	        setForceIcons.invoke(menuPopupHelper, true);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		
		// The IO status field picks the menu title. "" or "0" gives "Check In", "1" gives "Check Out".
		// When the check-in date is today, any other IO status value also gives "Check Out".
		UserDetails userDetails = database.getUser();
		Date d = new Date();
		SimpleDateFormat simpleDateFormat = null; 
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = simpleDateFormat.format(d);		
		// A missing or empty check-in date falls through to the plain IO status test at the bottom.
		if (userDetails != null && userDetails.getInsertDate() != null && !userDetails.getInsertDate().equalsIgnoreCase("")) {
			// When NetworkUtils.isPastDate accepts the stored date, only status "1" gives Check
			// Out; null or any other value gives Check In. For example, status "2" gives Check In
			// here but Check Out in the else branch below.
			if (NetworkUtils.isPastDate(userDetails.getInsertDate())) {
						if (userDetails != null
								&& userDetails.getIoStatus() != null
								&& (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails
										.getIoStatus().equalsIgnoreCase("0"))) {
													popup.getMenu()
									.findItem(R.id.action_checkin)
									.setTitle("Check In");	
						} else if (userDetails != null
								&& userDetails.getIoStatus() != null
								&& userDetails.getIoStatus()
										.equalsIgnoreCase("1")) {
							popup.getMenu()
									.findItem(R.id.action_checkin)
									.setTitle("Check Out");
						} else {
							popup.getMenu()
									.findItem(R.id.action_checkin)
									.setTitle("Check In");
						}
			} else {
				if (userDetails != null
						&& userDetails.getIoStatus() != null
						&& (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails
								.getIoStatus().equalsIgnoreCase("0"))) {
					popup.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check In");
				} else {
					popup.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check Out");
				}
			}
		} else if (userDetails != null && userDetails.getIoStatus() != null && (userDetails.getIoStatus().equalsIgnoreCase("")
				|| userDetails.getIoStatus().equalsIgnoreCase("0"))) {
			popup.getMenu().findItem(R.id.action_checkin)
					.setTitle("Check In");
		} else {
			// This branch also covers a missing user record, so with no stored user the title is
			// Check Out.
			popup.getMenu().findItem(R.id.action_checkin)
					.setTitle("Check Out");
		}
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Each case returns true; the logout case has no return of its own and reaches the
				// final return true, as does any unmatched item id.
				switch (item.getItemId()) {
				
				case R.id.action_changepassword:
					startActivity(new Intent(Settings_SendErrorLogActivity.this, ChangePasswordActivity.class));
					return true;
					
				case R.id.action_checkin:

					UserDetails userDetails = database.getUser();
					Date d = new Date();
					SimpleDateFormat simpleDateFormat = null; 
					simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					String currentDate = simpleDateFormat.format(d);	
					// The action depends on the title text set when the menu was built, so these
					// strings must match those titles exactly.
					if (popup.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check In"))
					{
						if (userDetails != null && userDetails.getInsertDate() != null && !userDetails.getInsertDate().equalsIgnoreCase("")) {
							// Under a Check In title, a date accepted by isPastDate sends check-in
							// whatever the status; otherwise only "" or "0" sends it. For example,
							// today's date with status "1" only shows "You already CheckedIn..".
							if (NetworkUtils.isPastDate(userDetails.getInsertDate())) {
								performCheckIn(Settings_SendErrorLogActivity.this
										.getResources().getString(
												R.string.iostatus_checkin));
							} else {
								if (userDetails != null
										&& userDetails.getIoStatus() != null
										&& (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails
												.getIoStatus().equalsIgnoreCase("0"))) {
									performCheckIn(Settings_SendErrorLogActivity.this
											.getResources().getString(
													R.string.iostatus_checkin));
								} else {
									toast.setText("You already CheckedIn..");
									toast.show();
								}
							}
						} else if (userDetails != null && userDetails.getIoStatus() != null &&  (userDetails.getIoStatus().equalsIgnoreCase("")
								|| userDetails.getIoStatus().equalsIgnoreCase("0"))) {
							performCheckIn(Settings_SendErrorLogActivity.this
									.getResources().getString(
											R.string.iostatus_checkin));							
						} else {
							toast.setText("You already CheckedIn..");
							toast.show();
						}
					}
					else if (popup.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check Out"))
					{
						UserDetails updatedLastDateDetails =  database.getUser();
						// Check-out is sent when the IO status is "1" or empty. Any other value asks the
						// user to check in first.
						if (updatedLastDateDetails != null && updatedLastDateDetails.getIoStatus() != null &&  updatedLastDateDetails.getIoStatus().equalsIgnoreCase("1")) {
							performCheckIn(Settings_SendErrorLogActivity.this
									.getResources().getString(
											R.string.iostatus_checkout));							
						} else if (updatedLastDateDetails != null && updatedLastDateDetails.getIoStatus() != null &&  updatedLastDateDetails.getIoStatus().equalsIgnoreCase("")) {
							performCheckIn(Settings_SendErrorLogActivity.this
									.getResources().getString(
											R.string.iostatus_checkout));							
						} else {
							toast.setText("Please CheckIn first..");
							toast.show();
						}
					}
					return true;
					
				case R.id.action_settings:
					finish();
					return true;
					
				case R.id.action_appinfo:
					startActivity(new Intent(Settings_SendErrorLogActivity.this, AppInfoActivity.class));
					return true;
					
				case R.id.action_about:
					startActivity(new Intent(Settings_SendErrorLogActivity.this, AboutActivity.class));
					return true;
					
				case R.id.action_help:
					startActivity(new Intent(Settings_SendErrorLogActivity.this, HelpActivity.class));
					return true;
					
				case R.id.action_logout:
					Intent intent = new Intent(Settings_SendErrorLogActivity.this, LoginActivity.class);
					// Clears the activities above LoginActivity and passes the "logout" flag for
					// LoginActivity to act on.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("logout", true);
					startActivity(intent);
				}
				
				return true;
			}
		});
		
		popup.show();
	}

	/**
	 * The status string is sent as IO_Status and is also handed to CheckInTask, together with this
	 * activity as its callback.
	 */
	private void performCheckIn(String status) {

		if (NetworkUtils.isNetworkAvailable(Settings_SendErrorLogActivity.this)) {
			if (app.isGpsEnabled(Settings_SendErrorLogActivity.this)) {
				// A latitude or longitude of exactly zero counts as no fix yet, and nothing is
				// sent until a non-zero location exists.
				if (app.getLastLocation() == null || app.getLastLocation().getLatitude() == 0 || app.getLastLocation().getLongitude() == 0) {
					toast.setText("Unable to fetch location, Please wait..");
					toast.show();
				} else {
					if (NetworkUtils.isNetworkAvailable(Settings_SendErrorLogActivity.this)) {
						// start checkin request
						Calendar c = Calendar.getInstance();

						String currentDate;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						currentDate = sdf.format(c.getTime());
						String hour, minute, second, currentTime;
						
						// Each time part is zero-padded to two digits, so 9 h 5 min 7 s becomes
						// "09:05:07", matching the HH:mm:ss shape of the date parts.
						hour = c.get(Calendar.HOUR_OF_DAY)+"";
						if(hour.length() == 1) {
							hour = "0" + hour;
						}
						minute = c.get(Calendar.MINUTE)+"";
						if(minute.length() == 1) {
							minute = "0" + minute;
						}
						second = c.get(Calendar.SECOND)+"";
						if(second.length() == 1) {
							second = "0" + second;
						}
						currentTime = hour + ":" + minute + ":" + second;
						
						// A stored user is required here, because its company and member ids are
						// read without a null check.
						UserDetails userDetails = database.getUser();
						// The argument order follows the template tags: company id, member id,
						// date, time, latitude, longitude, status.
						String checkInSoap = String.format(checkInSoapTemplate, userDetails.getCompanyId(), userDetails.getMemberId(), currentDate, currentTime, "" + app.getLastLocation().getLatitude(), "" + app.getLastLocation().getLongitude(), status);
						new CheckInTask(Settings_SendErrorLogActivity.this, checkInSoap, getResources().getString(R.string.webservice_url),
								Settings_SendErrorLogActivity.this, database, status).execute();

					} else {
						toast.setText("Network not available");
						toast.show();
					}
				}
			} else {
				app.showGpsDisabledDialog(Settings_SendErrorLogActivity.this);
			}

		} else {
			toast.setText("Network not available");
			toast.show();
		}
	}

	/**
	 * Builds an email intent with the log attached. The body is filled only when user name and
	 * company id are both non-null, and it shows the user name as the username.
	 */
	private void emailLogFile(File file,  UserDetails userDetails) {
		
		String body = "";
        if (userDetails != null) {
            if (userDetails.getUserName() != null && userDetails.getCompanyId() != null) {
            	body = "Username: " + userDetails.getUserName() + "\n company name: " + userDetails.getCompanyName();
            }
        }
        
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Swac Pro Log File");
		String[] to = new String[] { "support@logs.example" };
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		
		// The file is checked again because it is read at send time; an unreadable file only shows
		// "File not found".
		if (file.exists() && file.canRead())
		{
			// A file URI is attached as the stream, so the chosen email app reads the log straight
			// from external storage.
			intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file)); 
			try {
				startActivity(Intent.createChooser(intent, "Choose an Email client from..."));
			} catch (ActivityNotFoundException e) {
				toast.setText("No email client installed");
				toast.show();
			}
			
			// Logging is turned off even when no email client is found. If the switch was on,
			// setChecked(false) also fires its listener, which writes the same false value again.
			disableWriteLog();
			logFileSwitch.setChecked(false);
		}
		else
		{
			toast.setText("File not found");
			toast.show();
		}
	}

	private void enableWriteLog() {
		// Writes the key that onCreate reads to restore the switch; commit saves synchronously.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("rememberMe", true);
		editor.commit();
	}
	
	private void disableWriteLog() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("rememberMe", false);
		editor.commit();
	}

	/**
	 * Callback from CheckInTask. On success it stores the new IO status with today's date, keyed
	 * by the member id, but only when a non-empty member id is stored. The server message is
	 * shown either way.
	 */
	@Override
	public void onStatus(Context context, String status, boolean statusFlag,
			UserDatabase database, String iOStatus) {
			if (statusFlag) {
				// This is the database passed back by the task, which shadows the field of the
				// same name.
				if (database != null) {
					UserDetails userDetails = database.getUser();
					if (userDetails != null && userDetails.getMemberId()!= null && !userDetails.getMemberId().equalsIgnoreCase("")) {
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd");

						Date d = new Date();
						String currentDate = simpleDateFormat.format(d);

						// The date uses the same yyyy-MM-dd format that showOptionsMenu passes to
						// isPastDate when it picks the menu title.
						database.updateIosStatusAndDate(
								userDetails.getMemberId(), iOStatus,
								currentDate);
					}
				}
				toast.setText(status);
				toast.show();
			} else {
				toast.setText(status);
				toast.show();
			}
	}
}
