/*
 * Shows the signed-in user's pending reminders and lets them check in or out from an options menu.
 * On creation it reads the stored user and, when both member id and company id are set, fills a
 * SOAP template and starts ReminderAlertsLoadTask; this activity is passed as the callback, and
 * onItemList shows the sorted entries or a no-data message. The popup's clocking item is titled
 * from the stored IO status and insert date; choosing it runs submitClocking, and the task's
 * result comes back to onStatus, which stores the new status. A local broadcast carrying a true
 * Updation extra reloads the list. The application object, the user database and one reused Toast
 * are shared by every path.
 */
package com.cts.swacpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cts.adapters.AssignedTasksContextAdapter;
import com.cts.callback.ItemListCallback;
import com.cts.callback.StatusCallback;
import com.cts.model.EmployeeDetails;
import com.cts.model.UserDetails;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.CheckInTask;
import com.cts.webservice.ReminderAlertsLoadTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class TodaysAlert_PendingRemindersActivity extends ActionBarActivity implements StatusCallback, ItemListCallback {
	/**
	 * Application object that supplies the user database, GPS state, the last known location and
	 * the GPS-disabled dialog used by submitClocking.
	 */
	private Swac app;
	public UserDatabase database;
	private Button backButton;
	private TextView titleText;
	private RelativeLayout optionsLayout;
	private Button optionsButton;
	/**
	 * Three %s slots, filled in order with company id, member id and task type by
	 * loadPendingReminders; the values go into the XML as they are.
	 */
	private String alertSoapTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Body><Pro_Todays_Detailed_alerts xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id><Task_Type>%s</Task_Type></Pro_Todays_Detailed_alerts></soap:Body></soap:Envelope>";
	private ListView reminderList;
	private TextView noDataText;
	private BroadcastReceiver updateReceiver;
	/**
	 * Rebuilt on every successful load, so each reload replaces the list contents rather than
	 * adding to them.
	 */
	private AssignedTasksContextAdapter adapter;
	/**
	 * One Toast instance reused for most messages, so a new message replaces the text of the one
	 * on screen instead of queueing another toast.
	 */
	private Toast toast;
	/**
	 * Seven %s slots, filled in order with company id, member id, date, time, latitude, longitude
	 * and IO status by submitClocking.
	 */
	private String clockingSoapTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Body><Pro_Clocking xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id><Check_In_Date>%s</Check_In_Date><Check_In_Time>%s</Check_In_Time><Latitude>%s</Latitude><Longitude>%s</Longitude><IO_Status>%s</IO_Status></Pro_Clocking></soap:Body></soap:Envelope>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set application object
		app = (Swac) this.getApplicationContext();

		// Initialize database
		database = app.getUserDatabase();
		// The back button, title and options controls belong to the custom action bar layout, so
		// they are looked up only after setCustomView has inflated it.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#22B4EF")));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_layout);
		backButton = (Button) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText = (TextView) findViewById(R.id.titletextView);
		titleText.setText("PENDING REMINDERS");
		optionsButton = (Button) findViewById(R.id.optionsbutton);
		optionsLayout = (RelativeLayout) findViewById(R.id.optionsbuttonlayout);
		// Both the surrounding layout and the button open the same popup, so a tap anywhere in the
		// options area works.
		optionsLayout.setOnClickListener(new View.OnClickListener() {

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
		// The list and no-data views come from this content layout, so they can only be found
		// after setContentView.
		setContentView(R.layout.todaysalert_reminders_activity);
		reminderList = (ListView) findViewById(R.id.reminderslistView);
		noDataText = (TextView) findViewById(R.id.nodatatextView);
		// The receiver must exist before the registration below, which would otherwise be handed a
		// null receiver.
		createUpdateReceiver();
		// Registered once here and removed in onDestroy, so reloads asked for while another
		// screen is in front still arrive.
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
				new IntentFilter("com.cts.swacpro.TodaysAlert_PendingRemindersActivity.REQUEST_PROCESSED"));
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		// Check for Login
		UserDetails user = database.getUser();
		// Reminders load only when both member id and company id are non-empty; otherwise the
		// list stays in its layout default state.
		if (user != null && user.getMemberId() != null && !user.getMemberId().equalsIgnoreCase("")
				&& user.getCompanyId() != null && !user.getCompanyId().equalsIgnoreCase("")) {
			loadPendingReminders(user.getMemberId(), user.getCompanyId(), database);
		}
	}

	private void showOptionsMenu() {
		// A new popup is built on each tap, so the check-in title below always reflects the user
		// record as it is at that moment.
		final PopupMenu popup = new PopupMenu(TodaysAlert_PendingRemindersActivity.this, optionsButton);
		popup.getMenuInflater().inflate(R.menu.menu_logoutoption, popup.getMenu());
		// Reaches the popup's private helper by reflection to turn on icons; if the field or
		// method is not found, the exception is only printed and the menu still opens, without
		// icons.
		try {
			// Force the popup menu to show item icons
			Field field = PopupMenu.class.getDeclaredField("mPopup");
			field.setAccessible(true);
			Object menuPopupHelper = field.get(popup);
			Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
			setForceIcons.invoke(menuPopupHelper, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		UserDetails user = database.getUser();

		SimpleDateFormat postformat = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = postformat.format(new Date());

		if (user != null && user.getInsertDate() != null && !user.getInsertDate().equalsIgnoreCase("")) {
			// After a check-in dated before today only an IO status of "1" shows Check Out and any other
			// value shows Check In; otherwise any IO status other than empty or "0", including a null IO status,
			// shows Check Out.
			if (NetworkUtils.isPastDate(user.getInsertDate())) {
				if (user != null && user.getIoStatus() != null
						&& (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0"))) {
					popup.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
				} else if (user != null && user.getIoStatus() != null && user.getIoStatus().equalsIgnoreCase("1")) {
					popup.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
				} else {
					popup.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
				}
			} else {
				if (user != null && user.getIoStatus() != null
						&& (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0"))) {
					popup.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
				} else {
					popup.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
				}
			}
		} else {
			if (user != null && user.getIoStatus() != null
					&& (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0"))) {
				popup.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
			} else {
				popup.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
			}
		}
		// Returning true marks every click as handled.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_appinfo:
					startActivity(new Intent(TodaysAlert_PendingRemindersActivity.this, AppInfoActivity.class));
					break;
				case R.id.action_settings:
					startActivity(new Intent(TodaysAlert_PendingRemindersActivity.this, SettingsActivity.class));
					break;
				case R.id.action_changepassword:
					startActivity(new Intent(TodaysAlert_PendingRemindersActivity.this, ChangePasswordActivity.class));
					break;
				case R.id.action_logout:
					Intent intent = new Intent(TodaysAlert_PendingRemindersActivity.this, LoginActivity.class);
					// With CLEAR_TOP, if LoginActivity is already in the back stack, the
					// activities above it are closed and the logout extra is delivered to it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("logout", true);
					startActivity(intent);
					break;
				case R.id.action_about:
					startActivity(new Intent(TodaysAlert_PendingRemindersActivity.this, AboutActivity.class));
					break;
				case R.id.action_checkin:
					UserDetails user = database.getUser();

					SimpleDateFormat postformat = new SimpleDateFormat("yyyy-MM-dd");
					String currentDate = postformat.format(new Date());

					// The chosen action is decided by comparing the item title with the exact
					// strings set when the menu was built, so those strings must stay identical in
					// both places.
					if (popup.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check In")) {
						if (user != null && user.getInsertDate() != null
								&& !user.getInsertDate().equalsIgnoreCase("")) {
							// A check-in dated before today allows a new check-in whatever the
							// stored IO status; otherwise only an empty or "0" status allows one,
							// and a null status is told the user is already checked in.
							if (NetworkUtils.isPastDate(user.getInsertDate())) {
								submitClocking(getResources().getString(R.string.iostatus_checkin));
							} else {
								if (user != null && user.getIoStatus() != null
										&& (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0"))) {
									submitClocking(getResources().getString(R.string.iostatus_checkin));
								} else {
									toast.setText("You already CheckedIn..");
									toast.show();
								}
							}
						} else {
							if (user != null && user.getIoStatus() != null
									&& (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0"))) {
								submitClocking(getResources().getString(R.string.iostatus_checkin));
							} else {
								toast.setText("You already CheckedIn..");
								toast.show();
							}
						}
					} else if (popup.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check Out")) {
						user = database.getUser();
						// Check out is sent when the IO status is "1" or empty; any other value,
						// including "0", asks the user to check in first.
						if (user != null && user.getIoStatus() != null && user.getIoStatus().equalsIgnoreCase("1")) {
							submitClocking(getResources().getString(R.string.iostatus_checkout));
						} else if (user != null && user.getIoStatus() != null && user.getIoStatus().equalsIgnoreCase("")) {
							submitClocking(getResources().getString(R.string.iostatus_checkout));
						} else {
							toast.setText("Please CheckIn first..");
							toast.show();
						}
					}
					break;
				// Help opens its screen and then falls into default, which only breaks.
				case R.id.action_help:
					startActivity(new Intent(TodaysAlert_PendingRemindersActivity.this, HelpActivity.class));
				default:
					break;
				}
				return true;
			}
		});

		popup.show();
	}

	private void loadPendingReminders(String memberId, String companyId, UserDatabase database) {
		// The task type comes from a string resource, so the service's task filter can change
		// without changing code.
		String taskType = getResources().getString(R.string.tasktype_pendingreminder);
		if (NetworkUtils.isNetworkAvailable(this)) {
			// The template's first slot is Company_Id and the second Member_Id, so companyId is
			// sent as Company_Id and member id as Member_Id; swapping these arguments changes
			// what the service receives.
			String soapBody = String.format(alertSoapTemplate, companyId, memberId, taskType);
			// This activity is passed as both context and callback, and the result arrives later,
			// after this method has returned.
			new ReminderAlertsLoadTask(this, soapBody, getResources().getString(R.string.webservice_url), this).execute();
		} else {
			Toast.makeText(this, "Network not available", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onItemList(Context context, ArrayList<EmployeeDetails> employees) {
		// A null list is treated the same as an empty one and shows the no-data text.
		if (employees != null && !employees.isEmpty()) {
			// Sorts by transaction date in descending order; an entry with a null date makes the
			// comparison throw.
			Collections.sort(employees, new Comparator<EmployeeDetails>() {

				@Override
				public int compare(EmployeeDetails loc1, EmployeeDetails loc2) {
					return loc2.getTransDate().compareTo(loc1.getTransDate());
				}
			});
			// INVISIBLE rather than GONE, so the two views swap without moving the layout around
			// them.
			noDataText.setVisibility(View.INVISIBLE);
			reminderList.setVisibility(View.VISIBLE);
			// The adapter is built from the context passed to the callback, and its label comes
			// from the pending reminders string resource.
			adapter = new AssignedTasksContextAdapter(context, employees, context.getResources().getString(
					R.string.pending_reminders));
			reminderList.setAdapter(adapter);
		} else {
			noDataText.setVisibility(View.VISIBLE);
			reminderList.setVisibility(View.INVISIBLE);
		}
	}

	private void submitClocking(String status) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// When GPS is off, only the GPS dialog is shown and nothing is sent.
			if (app.isGpsEnabled(this)) {
				// A location with latitude or longitude exactly 0.0 counts as not yet fixed, so a
				// real fix on the equator or prime meridian is turned away with the wait message.
				if (app.getLastLocation() != null && app.getLastLocation().getLatitude() != 0.0
						&& app.getLastLocation().getLongitude() != 0.0) {
					if (NetworkUtils.isNetworkAvailable(this)) {
						// The date and time are read from one Calendar instance, so they describe
						// the same moment in the device's default time zone.
						Calendar currentDate = Calendar.getInstance();
						SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
						String date = dateformat.format(currentDate.getTime());
						String hour = "" + currentDate.get(Calendar.HOUR_OF_DAY);
						// Zero-pads each field to two digits; for example hour 9, minute 5 and
						// second 7 become "09:05:07", and HOUR_OF_DAY gives a 24-hour clock.
						if (hour.length() == 1) {
							hour = "0" + hour;
						}
						String minute = "" + currentDate.get(Calendar.MINUTE);
						if (minute.length() == 1) {
							minute = "0" + minute;
						}
						String second = "" + currentDate.get(Calendar.SECOND);
						if (second.length() == 1) {
							second = "0" + second;
						}
						String time = hour + ":" + minute + ":" + second;
						UserDetails userDetails = database.getUser();
						// Same slot order as the alerts request: company id fills Company_Id and
						// member id fills Member_Id, then date, time, latitude, longitude and
						// the status string.
						String soapBody = String.format(clockingSoapTemplate, userDetails.getCompanyId(),
								userDetails.getMemberId(), date, time, app.getLastLocation().getLatitude() + "", app
										.getLastLocation().getLongitude()
										+ "", status);
						// The status string is passed to the task as well as placed in the request
						// body, and the task reports back through onStatus.
						new CheckInTask(this, soapBody, getResources().getString(R.string.webservice_url), this,
								database, status).execute();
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver lives for the whole activity
		// lifetime.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
	}

	@Override
	public void onStatus(Context context, String status, boolean result, UserDatabase database, String pin) {
		// Success and failure both show the returned status text; only a success with a database
		// and a non-empty member id also changes stored data.
		if (result) {
			if (database != null) {
				UserDetails user = database.getUser();
				if (user != null && user.getMemberId() != null
						&& !user.getMemberId().equalsIgnoreCase("")) {
					SimpleDateFormat postformat = new SimpleDateFormat("yyyy-MM-dd");
					// The date is stored in yyyy-MM-dd form, the format that later insert-date
					// checks read back.
					String currentDate = postformat.format(new Date());

					// The returned IO status is stored with today's date under the user's member id,
					// so the next menu build shows the matching Check In or Check Out title.
					database.updateIosStatusAndDate(user.getMemberId(), pin, currentDate);
					user = database.getUser();
					user.getIoStatus();
				}
			}
			toast.setText(status);
			toast.show();
		} else {
			toast.setText(status);
			toast.show();
		}
	}

	private void createUpdateReceiver() {
		updateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The extra defaults to false, so a broadcast without it is ignored.
				if (intent.getBooleanExtra("Updation", false)) {
					UserDetails user = database.getUser();

					// Check for Login
					if (user != null && user.getMemberId() != null && !user.getMemberId().equalsIgnoreCase("")
							&& user.getCompanyId() != null && !user.getCompanyId().equalsIgnoreCase("")) {
						loadPendingReminders(user.getMemberId(), user.getCompanyId(), database);
					}
				}
			}
		};
	}
}
