/*
 * Shows today's reminders fetched from a SOAP web service and lets the user check in or out from
 * an options popup. onCreate sets up the custom action bar and layout, registers a local broadcast
 * receiver, and calls loadReminders when the stored user has member and company ids;
 * ReminderAlertsLoadTask delivers the list to onItemList, which sorts and binds it. Check-in and
 * check-out go through clockInOut, which needs network, GPS and a location fix before sending
 * CheckInTask, whose result arrives in onStatus and is written to the user database. The receiver
 * reloads reminders on a successful update broadcast and is unregistered in onDestroy.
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
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.model.EmployeeDetails;
import com.cts.model.UserDetails;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.CheckInTask;
import com.cts.webservice.ReminderAlertsLoadTask;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class TodaysAlert_RemindersActivity extends ActionBarActivity
		implements StatusCallback, ItemListCallback {

	private ListView remindersListView;
	private TextView emptyTextView;
	private TextView titleTextView;
	private Button backButton;
	private Button optionsButton;
	private RelativeLayout optionsLayout;
	private Swac app;
	public UserDatabase database;
	/**
	 * A single Toast is reused through setText, so every message in this activity goes through the
	 * same toast object.
	 */
	private Toast toast;
	private AssignedTasksContextAdapter adapter;
	/**
	 * Stays null until setupReceiver runs, which must happen before it is registered in onCreate
	 * and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver;

	/**
	 * The three placeholders are filled in order with company id, member id and task type by
	 * loadReminders.
	 */
	private String reminderSoapTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Pro_Todays_Detailed_alerts xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id><Task_Type>%s</Task_Type></Pro_Todays_Detailed_alerts></soap:Body></soap:Envelope>";

	/**
	 * The seven placeholders are filled in order with company id, member id, date as yyyy-MM-dd,
	 * time as HH:mm:ss, latitude, longitude and IO status by clockInOut.
	 */
	private String clockingSoapTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Pro_Clocking xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id><Check_In_Date>%s</Check_In_Date><Check_In_Time>%s</Check_In_Time><Latitude>%s</Latitude><Longitude>%s</Longitude><IO_Status>%s</IO_Status></Pro_Clocking></soap:Body></soap:Envelope>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		app = (Swac) getApplicationContext();
		database = app.getUserDatabase();

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar
				.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor("#22B4EF")));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_layout);

		// The back, title and options views are looked up in the action bar custom view set just
		// above, before the activity layout is set.
		backButton = (Button) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleTextView = (TextView) findViewById(R.id.titletextView);
		titleTextView.setText("REMINDERS");

		optionsButton = (Button) findViewById(R.id.optionsbutton);
		optionsLayout = (RelativeLayout) findViewById(R.id.optionsbuttonlayout);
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

		// The list and empty-text views live in this layout, so they can only be found after this
		// call.
		setContentView(R.layout.todaysalert_reminders_activity);

		remindersListView = (ListView) findViewById(R.id.reminderslistView);
		emptyTextView = (TextView) findViewById(R.id.nodatatextView);
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		// Creates the receiver object first so the registration below does not pass a null field.
		setupReceiver();
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(
						receiver,
						new IntentFilter(
								"com.cts.swacpro.TodaysAlert_RemindersActivity.REQUEST_PROCESSED"));

		// Reminders load only when both ids are non-empty; otherwise nothing is requested and the
		// list stays as the layout defines it.
		UserDetails user = database.getUser();
		if (user != null && user.getMemberId() != null
				&& !user.getMemberId().equalsIgnoreCase("") && user.getCompanyId() != null
				&& !user.getCompanyId().equalsIgnoreCase("")) {
			loadReminders(user.getMemberId(), user.getCompanyId(), database);
		}
	}

	private void showOptionsMenu() {
		final PopupMenu popup = new PopupMenu(this, optionsButton);
		// Inflating the Popup using xml file
		popup.getMenuInflater()
				.inflate(R.menu.menu_logoutoption, popup.getMenu());

		// Force the popup to show menu icons
		try {
			// Reaches the private mPopup helper of the support PopupMenu by reflection to call
			// setForceShowIcon; if the field or method is not found, the exception is printed and
			// the menu simply shows without icons.
			Field field = PopupMenu.class.getDeclaredField("mPopup");
			field.setAccessible(true);
			Object menuPopupHelper = field.get(popup);
			menuPopupHelper.getClass()
					.getDeclaredMethod("setForceShowIcon", boolean.class)
					.invoke(menuPopupHelper, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		UserDetails user = database.getUser();
		new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Picks the check item title from the stored insert date and IO status. On a past insert
		// date only status "1" gives "Check Out" and anything else, including null, gives "Check
		// In"; otherwise an empty or "0" status gives "Check In" and any other value, including a
		// null status, gives "Check Out".
		if (user != null && user.getInsertDate() != null
				&& !user.getInsertDate().equalsIgnoreCase("")) {
			if (NetworkUtils.isPastDate(user.getInsertDate())) {
				if (user != null && user.getIoStatus() != null
						&& (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus()
								.equalsIgnoreCase("0"))) {
					popup.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check In");
				} else if (user != null && user.getIoStatus() != null
						&& user.getIoStatus().equalsIgnoreCase("1")) {
					popup.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check Out");
				} else {
					popup.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check In");
				}
			} else {
				if (user != null && user.getIoStatus() != null
						&& (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus()
								.equalsIgnoreCase("0"))) {
					popup.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check In");
				} else {
					popup.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check Out");
				}
			}
		} else {
			if (user != null && user.getIoStatus() != null
					&& (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus()
							.equalsIgnoreCase("0"))) {
				popup.getMenu().findItem(R.id.action_checkin)
						.setTitle("Check In");
			} else {
				popup.getMenu().findItem(R.id.action_checkin)
						.setTitle("Check Out");
			}
		}
		// registering popup with OnMenuItemClickListener
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				switch (item.getItemId()) {
				case R.id.action_checkin:

					UserDetails user = database.getUser();
					new SimpleDateFormat("yyyy-MM-dd").format(new Date());

					// The branch is chosen by comparing against the exact title strings set above,
					// so both places must use the same text.
					if (popup.getMenu().findItem(R.id.action_checkin)
							.getTitle().equals("Check In")) {

						if (user != null && user.getInsertDate() != null
								&& !user.getInsertDate().equalsIgnoreCase("")) {
							// When the stored date is in the past, check-in is sent whatever the
							// stored status says.
							if (NetworkUtils.isPastDate(user.getInsertDate())) {
								clockInOut(getResources().getString(
										R.string.iostatus_checkin));
							} else {
								// For a current date, check-in is allowed only when the status is
								// empty or "0"; for example, a status of "1" shows the already
								// checked in message.
								if (user != null
										&& user.getIoStatus() != null
										&& (user.getIoStatus().equalsIgnoreCase("") || user
												.getIoStatus().equalsIgnoreCase("0"))) {
									clockInOut(getResources().getString(
											R.string.iostatus_checkin));
								} else {
									toast.setText("You already CheckedIn..");
									toast.show();
								}
							}
						} else {
							if (user != null
									&& user.getIoStatus() != null
									&& (user.getIoStatus().equalsIgnoreCase("") || user
											.getIoStatus().equalsIgnoreCase("0"))) {
								clockInOut(getResources().getString(
										R.string.iostatus_checkin));
							} else {
								toast.setText("You already CheckedIn..");
								toast.show();
							}
						}
					} else if (popup.getMenu().findItem(R.id.action_checkin)
							.getTitle().equals("Check Out")) {

						// The user is read again here; check-out is sent for status "1" or an
						// empty status, and any other value, such as "0", asks the user to check
						// in first.
						UserDetails user1 = database.getUser();
						if (user1 != null && user1.getIoStatus() != null
								&& user1.getIoStatus().equalsIgnoreCase("1")) {
							clockInOut(getResources().getString(
									R.string.iostatus_checkout));
						} else {
							if (user1 != null && user1.getIoStatus() != null
									&& user1.getIoStatus().equalsIgnoreCase("")) {
								clockInOut(getResources().getString(
										R.string.iostatus_checkout));
							} else {
								toast.setText("Please CheckIn first..");
								toast.show();
							}
						}

					}

					return true;

				case R.id.action_changepassword:

					Intent i_changepassword = new Intent(
							TodaysAlert_RemindersActivity.this,
							ChangePasswordActivity.class);
					startActivity(i_changepassword);
					return true;

				case R.id.action_settings:

					Intent i_settings = new Intent(
							TodaysAlert_RemindersActivity.this,
							SettingsActivity.class);
					startActivity(i_settings);
					return true;

				case R.id.action_help:

					Intent i_help = new Intent(
							TodaysAlert_RemindersActivity.this,
							HelpActivity.class);
					startActivity(i_help);
					return true;

				case R.id.action_about:

					Intent i_about = new Intent(
							TodaysAlert_RemindersActivity.this,
							AboutActivity.class);
					startActivity(i_about);
					return true;

				case R.id.action_appinfo:

					Intent i_appinfo = new Intent(
							TodaysAlert_RemindersActivity.this,
							AppInfoActivity.class);
					startActivity(i_appinfo);
					return true;

				case R.id.action_logout:

					Intent i_logout = new Intent(
							TodaysAlert_RemindersActivity.this,
							LoginActivity.class);
					// With CLEAR_TOP, an existing LoginActivity in the task is brought forward and
					// the activities above it are removed; the logout extra is passed with the
					// intent.
					i_logout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i_logout.putExtra("logout", true);
					startActivity(i_logout);
					return true;

				default:
					// Unrecognised items are still reported as handled.
					return true;
				}

			}

		});

		popup.show();
	}

	/**
	 * Builds the reminders request and runs it on ReminderAlertsLoadTask. With this activity passed as the
	 * ItemListCallback, the result arrives in onItemList. Without a network it only shows a toast.
	 */
	private void loadReminders(String memberId, String companyId,
			UserDatabase database) {

		// The task type sent to the service comes from a string resource rather than a literal.
		String taskType = getResources().getString(R.string.tasktype_reminder);

		if (NetworkUtils.isNetworkAvailable(this)) {

			String soapMessage = String.format(reminderSoapTemplate, companyId,
					memberId, taskType);
			// This activity is passed as the ItemListCallback, so the parsed list arrives in
			// onItemList.
			new ReminderAlertsLoadTask(this, soapMessage,
					getResources().getString(R.string.webservice_url), this)
					.execute();
		} else {
			Toast.makeText(this, "Network not available", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onItemList(Context cxt,
			final ArrayList<EmployeeDetails> employees) {

		// A null list and an empty list are treated the same and show only the empty-state text.
		if (employees == null || employees.isEmpty()) {

			emptyTextView.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the list's layout space while hiding it.
			remindersListView.setVisibility(View.INVISIBLE);

		} else {

			// Newest first
			Collections.sort(employees, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					EmployeeDetails p1 = (EmployeeDetails) o1;
					EmployeeDetails p2 = (EmployeeDetails) o2;
					return p2.getTransDate().compareTo(p1.getTransDate());
				}
			});

			emptyTextView.setVisibility(View.INVISIBLE);
			remindersListView.setVisibility(View.VISIBLE);

			// The adapter is built with the context supplied by the callback and the reminders
			// label so it renders these rows as reminders.
			adapter = new AssignedTasksContextAdapter(cxt, employees, cxt
					.getResources().getString(R.string.reminders));
			remindersListView.setAdapter(adapter);
		}
	}

	private void clockInOut(String ioStatus) {
		// Checks run in a fixed order: network, then GPS enabled, then a usable last location;
		// each failure shows its own message or the GPS dialog and sends nothing.
		if (NetworkUtils.isNetworkAvailable(this)) {
			if (app.isGpsEnabled(this)) {
				// A latitude or longitude of exactly 0.0 is treated the same as having no location
				// fix.
				if (app.getLastLocation() != null
						&& app.getLastLocation().getLatitude() != 0.0
						&& app.getLastLocation().getLongitude() != 0.0) {
					if (NetworkUtils.isNetworkAvailable(TodaysAlert_RemindersActivity.this)) {
						Calendar calendar = Calendar.getInstance();
						String checkInDateStr = new SimpleDateFormat(
								"yyyy-MM-dd").format(calendar.getTime());
						// Each time part is padded to two digits; for example 9 hours, 5 minutes
						// and 7 seconds become "09:05:07".
						String checkInHoursStr = "" + calendar.get(Calendar.HOUR_OF_DAY);
						if (checkInHoursStr.length() == 1) {
							checkInHoursStr = "0" + checkInHoursStr;
						}
						String checkInMinutesStr = "" + calendar.get(Calendar.MINUTE);
						if (checkInMinutesStr.length() == 1) {
							checkInMinutesStr = "0" + checkInMinutesStr;
						}
						String checkInSecondsStr = "" + calendar.get(Calendar.SECOND);
						if (checkInSecondsStr.length() == 1) {
							checkInSecondsStr = "0" + checkInSecondsStr;
						}
						String checkInTimeStr = checkInHoursStr + ":"
								+ checkInMinutesStr + ":" + checkInSecondsStr;
						// The stored user supplies the company and member ids for the request; it
						// is read without a null check here.
						UserDetails user = database.getUser();
						String soapMessage = String.format(clockingSoapTemplate,
								user.getCompanyId(), user.getMemberId(), checkInDateStr,
								checkInTimeStr, "" + app.getLastLocation().getLatitude(),
								"" + app.getLastLocation().getLongitude(), ioStatus);
						// This activity is passed as the StatusCallback along with the database
						// and IO status, so the result comes back through onStatus.
						CheckInTask checkInTask = new CheckInTask(this,
								soapMessage,
								getResources().getString(
										R.string.webservice_url), this,
								database, ioStatus);
						checkInTask.execute();
					} else {
						toast.setText("Network not available");
						toast.show();
					}
				} else {
					toast.setText("Unable to fetch location, Please wait..");
					toast.show();
				}
			} else {
				// When GPS is off the request is not sent and the application shows its GPS
				// disabled dialog instead.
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
		// Pairs with the registration in onCreate so the receiver is removed when the activity is
		// destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	/**
	 * Receives the CheckInTask result; the status text is shown in both outcomes, and only a
	 * successful result touches the database.
	 */
	@Override
	public void onStatus(Context context, String status, boolean success,
			UserDatabase database, String ioStatus) {

		if (success) {

			if (database != null) {

				UserDetails user = database.getUser();
				if (user != null && user.getMemberId() != null
						&& !user.getMemberId().equalsIgnoreCase("")) {
					String groupDate = new SimpleDateFormat("yyyy-MM-dd")
							.format(new Date());
					// Stores the new IO status with today's date, which the next options popup
					// reads to choose between Check In and Check Out.
					database.updateIosStatusAndDate(user.getMemberId(), ioStatus, groupDate);
					UserDetails user1 = database.getUser();
					String groupDateStr = user1.getIoStatus();
				}

			}

			toast.setText(status);
			toast.show();

		} else {
			toast.setText(status);
			toast.show();
		}

	}

	private void setupReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing "Updation" extra defaults to false, so such broadcasts are ignored.
				Boolean successful = intent.getBooleanExtra("Updation", false);
				if (successful) {
					// Reloads with the same non-empty id checks as onCreate, so the list refreshes
					// only for a complete stored user.
					UserDetails user = database.getUser();
					if (user != null && user.getMemberId() != null
							&& !user.getMemberId().equalsIgnoreCase("") && user.getCompanyId() != null
							&& !user.getCompanyId().equalsIgnoreCase("")) {
						loadReminders(user.getMemberId(), user.getCompanyId(), database);
					}
				}
			}
		};
	}
}
