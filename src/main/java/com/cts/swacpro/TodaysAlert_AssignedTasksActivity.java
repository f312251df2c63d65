/*
 * Shows the member's assigned tasks for today and offers a menu for navigation and for checking in
 * or out. On create it sets up a custom action bar, then reads the stored user and, if the member
 * and company ids are set, sends a SOAP request through TodayAlertsLoadTask with this activity as
 * its callback. onItemList sorts a received list and shows it, or shows the no-data text. The
 * check-in item's title comes from the stored status, and choosing it sends a clocking request
 * with the current time and last location through CheckInTask; onStatus then saves the new status
 * with today's date. A local broadcast can ask for the list to be fetched again.
 */
package com.cts.swacpro;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.PopupMenu.OnMenuItemClickListener;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cts.adapters.AssignedTasksAdapter;
import com.cts.webservice.CheckInTask;
import com.cts.webservice.TodayAlertsLoadTask;
import com.cts.model.UserDetails;
import com.cts.model.EmployeeDetails;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.callback.StatusCallback;
import com.cts.callback.ItemListCallback;
import com.cts.utils.NetworkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class TodaysAlert_AssignedTasksActivity extends ActionBarActivity implements
		StatusCallback, ItemListCallback{

	private Button backButton, optionsButton;
	private TextView titleView;
	private RelativeLayout optionsLayout;
	
	/**
	 * Set from getApplicationContext() by a cast, so the app's application class must be Swac or
	 * onCreate throws ClassCastException.
	 */
	private Swac app;
	public UserDatabase database;
	
	private ListView reminderList;
	private AssignedTasksAdapter taskAdapter;
	private TextView noDataView;
	
	/**
	 * A single Toast is reused so that a new message replaces the one on screen instead of queuing
	 * behind it.
	 */
	private Toast toast;
	/**
	 * Built by registerUpdateReceiver() in onCreate, registered there and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver updateReceiver;
	/*Web service constants*/
	private String assignedTasksSoapTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3." +
			"org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/" +
			"envelope/\"><soap:Body><Pro_Todays_Detailed_alerts xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s" +
			"</Member_Id><Task_Type>%s</Task_Type></Pro_Todays_Detailed_alerts></soap:Body></soap:Envelope>";
	
	/**
	 * Its seven %s placeholders are filled in this order by performClocking: company id, member
	 * id, date, time, latitude, longitude, IO status.
	 */
	private String clockingSoapTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-" +
			"instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Pro_Clocking " +
			"xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id><Check_In_Date>%s</Check_In_Date><Check_In_Time>%s</Check_" +
			"In_Time><Latitude>%s</Latitude><Longitude>%s</Longitude><IO_Status>%s</IO_Status></Pro_Clocking></soap:Body></soap:Envelope>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (Swac) getApplicationContext();
		database = app.getUserDatabase();
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(0xff22b4ef));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_layout);
		
		// The back, title and options views are looked up right after the custom action bar view
		// is set, before setContentView, so they come from that layout rather than from the
		// content layout.
		backButton = (Button) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		
		titleView = (TextView) findViewById(R.id.titletextView);
		titleView.setText("ASSIGNED TASKS");
		
		optionsButton = (Button) findViewById(R.id.optionsbutton);
		
		optionsLayout = (RelativeLayout) findViewById(R.id.optionsbuttonlayout);
		
		// Both the options button and its surrounding layout open the same popup, so a tap just
		// outside the button still opens the menu.
		optionsLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				showOptionsMenu();
			}
		});
		
		optionsButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				showOptionsMenu();
			}
			
		});
		
		setContentView(R.layout.todaysalert_reminders_activity);
		
		reminderList = (ListView) findViewById(R.id.reminderslistView);
		
		noDataView = (TextView) findViewById(R.id.nodatatextView);
		
		// Must run before the register call below, which otherwise would be given a null receiver.
		registerUpdateReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
				new IntentFilter("com.cts.swacpro.TodaysAlert_AssignedTasksActivity" +
				".REQUEST_PROCESSED"));
		
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		
		// The fetch runs only when a user is stored and both its member id and company id are
		// non-null and non-empty; otherwise the list is left as the layout defines it.
		UserDetails details = database.getUser();
		if (details != null) {
			if (details.getMemberId() != null && !details.getMemberId().equalsIgnoreCase("")) {
				if (details.getCompanyId() != null && !details.getCompanyId().equalsIgnoreCase("")) {
					fetchAssignedTasks(details.getMemberId(), details.getCompanyId(), database);
				}
			}
		}
		
		((NotificationManager) this.getSystemService(
				  Context.NOTIFICATION_SERVICE)).cancelAll();
	}
	
	private void showOptionsMenu() {
		final PopupMenu popupMenu = new PopupMenu(
				TodaysAlert_AssignedTasksActivity.this, optionsButton);
		popupMenu.getMenuInflater().inflate(R.menu.menu_logoutoption,
				popupMenu.getMenu());

		// Uses reflection to reach the popup's private helper and force icons to show; if that
		// fails the stack trace is printed and the menu still opens, without icons.
		try {
			// Force the popup menu to show its icons
			Field field = PopupMenu.class.getDeclaredField("mPopup");
			field.setAccessible(true);
			Object menuPopupHelper = field.get(popupMenu);
			Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod(
					"setForceShowIcon", boolean.class);
			setForceIcons.invoke(menuPopupHelper, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		UserDetails details = database.getUser();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String todayDate = dateFormat.format(new Date());
		
		// The check-in item's title comes from the stored status. If the status date is before
		// today, only "1" shows "Check Out". Otherwise, and when there is no date, any status other
		// than null, "" or "0" shows "Check Out". With no stored user the item reads "Check Out".
		if (details != null && details.getInsertDate() != null && !details.getInsertDate().equalsIgnoreCase(""))
		{
			if (NetworkUtils.isPastDate(details.getInsertDate())) {
				// Worked case for a past status date: "0" gives "Check In", "1" gives "Check Out",
				// and "2" falls through to "Check In".
				if (details.getIoStatus() != null && (details.getIoStatus().equalsIgnoreCase("") || details.getIoStatus().equalsIgnoreCase("0"))) {
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
				}else if (details.getIoStatus() != null && details.getIoStatus().equalsIgnoreCase("1")){
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
				}else {
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
				}
			}
			else {
				if (details.getIoStatus() != null && (details.getIoStatus().equalsIgnoreCase("") || details.getIoStatus().equalsIgnoreCase("0"))) {
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
				}else {
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
				}
			}
		} else {
			if (details != null && details.getIoStatus() != null && (details.getIoStatus().equalsIgnoreCase("") || details.getIoStatus().equalsIgnoreCase("0"))) {
				popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
			}else {
				popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
			}
		}

		popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Returns true for every item, including unknown ids, so the click is always
				// treated as handled.
				switch (item.getItemId()) {
				case R.id.action_changepassword:
					Intent chIntent = new Intent(
							TodaysAlert_AssignedTasksActivity.this,
							ChangePasswordActivity.class);
					startActivity(chIntent);
					break;
					
				case R.id.action_checkin:
					UserDetails details = database.getUser();
					
					SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
					String checkInTime1 = df1.format(new Date());
					
					// The branch is chosen by comparing the title with the exact texts set above,
					// so a change to those titles must be made in both places.
					if (popupMenu.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check In")) {
						// "Check In" is blocked with "already CheckedIn" only when the status is
						// neither empty nor "0" and the status date is not before today.
						if (details != null && details.getInsertDate() != null && !details.getInsertDate().equalsIgnoreCase("")) {
							// When the status date is before today, check-in is sent whatever the
							// stored status is.
							if (NetworkUtils.isPastDate(details.getInsertDate())) {
								performClocking(getResources().getString(R.string.iostatus_checkin));
							}else {
								if (details.getIoStatus() != null && (details.getIoStatus().equalsIgnoreCase("") || details.getIoStatus().equalsIgnoreCase("0"))) {
									performClocking(getResources().getString(R.string.iostatus_checkin));
								}else {
									toast.setText("You already CheckedIn..");
									toast.show();
								}
							}
						}
						else {
							if (details != null && details.getIoStatus() != null && (details.getIoStatus().equalsIgnoreCase("") || details.getIoStatus().equalsIgnoreCase("0"))) {
								performClocking(getResources().getString(R.string.iostatus_checkin));
							}else {
								toast.setText("You already CheckedIn..");
								toast.show();
							}
						}
					}else if (popupMenu.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check Out")) {
						UserDetails details1 = database.getUser();
						// Check-out is sent for a status of "1" or ""; a status of "0" or null, or
						// no stored user, gives the "Please CheckIn first" message instead.
						if (details1 != null && details1.getIoStatus() != null && details1.getIoStatus().equalsIgnoreCase("1")) {
							performClocking(getResources().getString(R.string.iostatus_checkout));
						}else if(details1 != null && details1.getIoStatus() != null && details1.getIoStatus().equalsIgnoreCase("")){
							performClocking(getResources().getString(R.string.iostatus_checkout));
						}else {
							toast.setText("Please CheckIn first..");
							toast.show();
						}
					}
					break;
					
				case R.id.action_appinfo:
					Intent ionfoIntent = new Intent(
							TodaysAlert_AssignedTasksActivity.this,
							AppInfoActivity.class);
					startActivity(ionfoIntent);
					break;
					
				case R.id.action_about:
					Intent aboutIntent = new Intent(
							TodaysAlert_AssignedTasksActivity.this,
							AboutActivity.class);
					startActivity(aboutIntent);
					break;

				case R.id.action_help:
					Intent helpIntent = new Intent(
							TodaysAlert_AssignedTasksActivity.this,
							HelpActivity.class);
					startActivity(helpIntent);
					break;

				case R.id.action_settings:
					Intent settingIntent = new Intent(
							TodaysAlert_AssignedTasksActivity.this,
							SettingsActivity.class);
					startActivity(settingIntent);
					break;

				case R.id.action_logout:
					Intent logoutIntent = new Intent(
							TodaysAlert_AssignedTasksActivity.this,
							LoginActivity.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in the task, the
					// activities above it are closed and it receives the "logout" extra.
					logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					logoutIntent.putExtra("logout", true);
					startActivity(logoutIntent);
					break;

				default:
					break;
				}
				return true;
			}
		});

		popupMenu.show();
	}
	
	private void fetchAssignedTasks(String memberid, String companyID, UserDatabase database) {
		String taskType = getResources().getString(R.string.tasktype_assigned);
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Arguments follow the template's order: company id, member id, then the task type
			// from resources.
			String request = String.format(assignedTasksSoapTemplate,companyID,memberid,taskType);
			// This activity is passed both as the context and as the callback.
			TodayAlertsLoadTask loadTask = new TodayAlertsLoadTask(this, request, 
					getResources().getString(R.string.webservice_url), this);
			loadTask.execute();
		} else {
			Toast.makeText(this, "Network not available", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onItemList(Context context, ArrayList<EmployeeDetails> list) {
		if (list != null && !list.isEmpty()) {
			// The list is sorted in place with o2 compared to o1, which reverses the natural order
			// of getTransDate(), so the largest value comes first.
			Collections.sort(list,
                    new Comparator<Object>() {
                        public int compare(Object o1, Object o2) {
                            return compareDetails((EmployeeDetails) o1, (EmployeeDetails) o2);
                        }

                        public int compareDetails(EmployeeDetails o1, EmployeeDetails o2) {
                            return o2.getTransDate().compareTo(o1.getTransDate());
                        }
                    }
            );
			noDataView.setVisibility(View.INVISIBLE);
			reminderList.setVisibility(View.VISIBLE);
			// The adapter is built with the callback's context and a label string from resources;
			// a new adapter replaces any earlier one on each call.
			taskAdapter = new AssignedTasksAdapter(context, list, context.getResources().getString(R.string.assigned_tasks));
			reminderList.setAdapter(taskAdapter);
		}else {
			// A null or empty list hides the list and shows the no-data text.
			noDataView.setVisibility(View.VISIBLE);
			reminderList.setVisibility(View.INVISIBLE);
		}
	}
	
	private void performClocking(String type) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Sends the clocking request with the current time and location
			if (app.isGpsEnabled(this)) {
				// A last location whose latitude or longitude is exactly 0 is treated as not yet
				// fetched, so the user is asked to wait.
				if (app.getLastLocation() != null
						&& app.getLastLocation().getLatitude() != 0
						&& app.getLastLocation().getLongitude() != 0) {
					// The network is checked a second time just before building the request; this
					// branch repeats the outer failure message.
					if (NetworkUtils.isNetworkAvailable(this)) {
						Calendar c = Calendar.getInstance();
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd");
						String checkInDate = dateFormat.format(c.getTime());

						// Each time part is padded to two digits, so 9:05:07 becomes "09:05:07"
						// and 14:30:00 stays "14:30:00".
						int hours = c.get(Calendar.HOUR_OF_DAY);
						String strHours = "" + hours;
						if (strHours.length() == 1) {
							strHours = "0" + strHours;
						}
						int minutes = c.get(Calendar.MINUTE);
						String strMinutes = "" + minutes;
						if (strMinutes.length() == 1) {
							strMinutes = "0" + strMinutes;
						}
						int seconds = c.get(Calendar.SECOND);
						String strSeconds = "" + seconds;
						if (strSeconds.length() == 1) {
							strSeconds = "0" + strSeconds;
						}
						String checkInTime = strHours + ":" + strMinutes + ":"
								+ strSeconds;

						UserDetails details = database.getUser();

						// Latitude and longitude are turned into text by string concatenation, so
						// 12.5 becomes "12.5". The same type string is sent as IO_Status and also
						// handed to CheckInTask.
						String request = String.format(clockingSoapTemplate,details.getCompanyId(),details.getMemberId()
								,checkInDate, checkInTime, ""
										+ app.getLastLocation().getLatitude(),
								"" + app.getLastLocation().getLongitude(), type);

						CheckInTask loadtask = new CheckInTask(this, request,
								getResources().getString(R.string.webservice_url),
								this, database, type);
						loadtask.execute();

					} else {
						toast.setText("Network not available");
						toast.show();
					}
				} else {
					toast.setText("Unable to fetch location, Please wait..");
					toast.show();
				}
			} else {
				app.showGpsDisabledDialog(this);
			}
		} else {
			toast.setText("Network not available");
			toast.show();
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The flag is true from onStart until onDestroy, while onResume and onPause mark and clear
		// the active state around each time the screen is in the foreground.
		Swac.assignedTasksActive = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Swac.assignedTasksActive = false;
		// Matches the register call in onCreate so the receiver no longer holds this activity
		// after it is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Swac.markAssignedTasksActive();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Swac.clearAssignedTasksActive();
	}
	
	@Override
	public void onStatus(Context context, String status, boolean aBoolean,
			UserDatabase db, String iostatus) {
		// On success, the new IO status is saved with today's date for the stored member, so the
		// menu title check reads it the next time the menu opens. The status text is shown as a
		// toast in both cases.
		if (aBoolean) {
			// The database write is skipped when db or the stored user is null, or the member id
			// is null or empty; the toast still shows.
			if (db != null) {
				UserDetails details = db.getUser();
				if (details != null) {
					if (details.getMemberId() != null
							&& !details.getMemberId().equalsIgnoreCase("")) {
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd");
						String todayDate = dateFormat.format(new Date());
						db.updateIosStatusAndDate(details.getMemberId(), iostatus,
								todayDate);
					}
				}
			}
			toast.setText(status);
			toast.show();
		} else {
			toast.setText(status);
			toast.show();
		}
	}

	private void registerUpdateReceiver() {

		updateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Only an intent whose boolean extra "Updation" is true triggers a fetch; a
				// missing extra counts as false. The fetch uses the same member and company checks
				// as onCreate.
				if (intent.getBooleanExtra("Updation", false)) {
					UserDetails details = database.getUser();
					if (details != null) {
						if (details.getMemberId() != null && !details.getMemberId().equalsIgnoreCase("")) {
							if (details.getCompanyId() != null && !details.getCompanyId().equalsIgnoreCase("")) {
								fetchAssignedTasks(details.getMemberId(), details.getCompanyId(), database);
							}
						}
					}
				}
			}
		};
	}

}
