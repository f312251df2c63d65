/*
 * Runs the settings screen and its popup menu. onCreate sets up the custom action bar, where both
 * the options button and its surrounding layout open showOptionsMenu, plus a button that opens the
 * error-log screen. showOptionsMenu chooses the clocking item's title from the stored user, and
 * its click handler reads the user again to decide between calling submitClocking and showing a
 * toast. submitClocking requires network, GPS and a non-zero last location, then builds the
 * Pro_Clocking request with the current date and time and runs a CheckInTask. That task reports
 * back through onStatus, where a success updates the stored status and date.
 */
package com.cts.swacpro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cts.callback.StatusCallback;
import com.cts.model.UserDetails;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.CheckInTask;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Settings screen: its options popup handles check-in/out clocking, with the menu title chosen
 * from the stored user's IO status and check-in date, and also leads to the other account screens and
 * logout.
 */
public class SettingsActivity extends ActionBarActivity implements
		StatusCallback {

	private Swac app;

	/**
	 * Taken from the application object in onCreate, passed to each CheckInTask, and handed back
	 * to onStatus.
	 */
	public UserDatabase sessionStore;
	private Toast toast;
	private Button sendErrorLogButton;

	private RelativeLayout optionsButtonLayout;
	private TextView titleView;
	private Button backButton, optionsButton;

	/**
	 * The placeholders are filled by String.format in this order: company ID, member ID, date,
	 * time, latitude, longitude, IO status. submitClocking passes the user's member id as the
	 * member ID.
	 */
	private String clockingSoapTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Pro_Clocking xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id><Check_In_Date>%s</Check_In_Date><Check_In_Time>%s</Check_In_Time><Latitude>%s</Latitude><Longitude>%s</Longitude><IO_Status>%s</IO_Status></Pro_Clocking></soap:Body></soap:Envelope>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (Swac) getApplicationContext();
		sessionStore = app.getUserDatabase();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#22B4EF")));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_layout);

		backButton = (Button) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.titletextView);
		titleView.setText("SETTINGS");

		optionsButton = (Button) findViewById(R.id.optionsbutton);
		optionsButtonLayout = (RelativeLayout) findViewById(R.id.optionsbuttonlayout);
		// The button and the layout around it both open the menu, so a tap on the larger layout
		// area also reaches it.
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

		setContentView(R.layout.activity_settings);

		sendErrorLogButton = (Button) findViewById(R.id.senderrorlogfileButton);
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		sendErrorLogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(SettingsActivity.this,
						Settings_SendErrorLogActivity.class));
			}
		});
	}

	private void showOptionsMenu() {
		// A new PopupMenu is built on every open, so the clocking title is recomputed each time
		// from the current stored user.
		final PopupMenu popup = new PopupMenu(this, optionsButton);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_logoutoption, popup.getMenu());

		// force the popup to show menu icons through its hidden helper
		try {
			// Reflection reads PopupMenu's private mPopup field and calls its
			// setForceShowIcon(true). Any exception, such as a missing field or method, is caught
			// and printed, and the menu is still shown, just without forced icons.
			Field mFieldPopup = PopupMenu.class.getDeclaredField("mPopup");
			mFieldPopup.setAccessible(true);
			Object mPopup = mFieldPopup.get(popup);
			mPopup.getClass()
					.getDeclaredMethod("setForceShowIcon", new Class[] { boolean.class })
					.invoke(mPopup, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Title rules: an IO status of "" or "0" gives "Check In" and "1" gives "Check Out". Any other
		// IO status, including null, gives "Check In" only when the check-in date is before today;
		// otherwise it gives "Check Out". A null user also gives "Check Out".
		UserDetails user = sessionStore.getUser();
		String formattedDate = new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date());
		// isPastDate is consulted only when the stored check-in date is non-null and non-empty;
		// otherwise only the IO status decides the title.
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

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_checkin:
					// The user is read again at click time, so a status saved after the menu
					// opened is taken into account.
					UserDetails user = sessionStore.getUser();

					String formattedDate = new SimpleDateFormat("yyyy-MM-dd")
							.format(new Date());
					// The action follows the item's current title text, which showOptionsMenu set
					// when the menu was built.
					if (popup.getMenu().findItem(R.id.action_checkin)
							.getTitle().equals("Check In")) {
						if (user != null && user.getInsertDate() != null
								&& !user.getInsertDate().equalsIgnoreCase("")) {
							// A check-in dated before today is repeated without looking at
							// the IO status.
							if (NetworkUtils.isPastDate(user
									.getInsertDate())) {
								submitClocking(getResources().getString(
										R.string.iostatus_checkin));
							} else {
								// For a check-in dated today or later, a check-in is sent only for
								// an IO status of "" or "0". For example, status "1" with today's
								// date only shows the "already CheckedIn" toast.
								if (user != null
										&& user.getIoStatus() != null
										&& (user.getIoStatus().equalsIgnoreCase("") || user
												.getIoStatus().equalsIgnoreCase("0"))) {
									submitClocking(getResources().getString(
											R.string.iostatus_checkin));
								} else {
									toast.setText("You already CheckedIn..");
									toast.show();
								}
							}
						} else {
							// With no stored check-in date, the same IO status rule decides
							// between sending a check-in and showing the toast.
							if (user != null
									&& user.getIoStatus() != null
									&& (user.getIoStatus().equalsIgnoreCase("") || user
											.getIoStatus().equalsIgnoreCase("0"))) {
								submitClocking(getResources().getString(
										R.string.iostatus_checkin));
							} else {
								toast.setText("You already CheckedIn..");
								toast.show();
							}
						}
					} else if (popup.getMenu().findItem(R.id.action_checkin)
							.getTitle().equals("Check Out")) {
						// Check-out is sent when the IO status is "1" or ""; any other value, or a null
						// user or IO status, only shows a toast.
						UserDetails user1 = sessionStore.getUser();
						if (user1 != null && user1.getIoStatus() != null
								&& user1.getIoStatus().equalsIgnoreCase("1")) {
							submitClocking(getResources().getString(
									R.string.iostatus_checkout));
						} else if (user1 != null && user1.getIoStatus() != null
								&& user1.getIoStatus().equalsIgnoreCase("")) {
							submitClocking(getResources().getString(
									R.string.iostatus_checkout));
						} else {
							toast.setText("Please CheckIn first..");
							toast.show();
						}
					}
					break;
				case R.id.action_changepassword:
					startActivity(new Intent(SettingsActivity.this,
							ChangePasswordActivity.class));
					break;
				case R.id.action_help:
					startActivity(new Intent(SettingsActivity.this,
							HelpActivity.class));
					break;
				case R.id.action_about:
					startActivity(new Intent(SettingsActivity.this,
							AboutActivity.class));
					break;
				case R.id.action_appinfo:
					startActivity(new Intent(SettingsActivity.this,
							AppInfoActivity.class));
					break;
				case R.id.action_logout:
					Intent intent = new Intent(SettingsActivity.this,
							LoginActivity.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginActivity in the back stack is
					// brought forward and the activities above it are removed. The "logout" extra
					// is set to true.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("logout", true);
					startActivity(intent);
					break;
				}

				// Every item, including ones that match no case, is reported as handled.
				return true;
			}
		});
		popup.show();
	}

	/**
	 * The preconditions are checked in order: network, GPS (otherwise the application's
	 * GPS-disabled dialog is shown), a non-null last location with non-zero latitude and longitude
	 * (otherwise a wait toast is shown), then network again. Only when all pass is the request
	 * sent.
	 */
	private void submitClocking(String clockingStatus) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			if (app.isGpsEnabled(this)) {
				// A latitude or longitude of exactly 0 is treated as having no location fix yet.
				if (app.getLastLocation() != null
						&& app.getLastLocation().getLatitude() != 0
						&& app.getLastLocation().getLongitude() != 0) {
					if (NetworkUtils.isNetworkAvailable(this)) {
						Calendar calendar = Calendar.getInstance();
						String formattedDate = new SimpleDateFormat(
								"yyyy-MM-dd").format(calendar.getTime());
						// Hour, minute and second are each padded to two digits. For example,
						// 9:05:03 gives "9" → "09", "5" → "05" and "3" → "03", so the time is
						// "09:05:03". HOUR_OF_DAY runs from 0 to 23, so the time is on a 24-hour
						// clock.
						String hour = "" + calendar.get(Calendar.HOUR_OF_DAY);
						if (hour.length() == 1) {
							hour = "0" + hour;
						}
						String minute = "" + calendar.get(Calendar.MINUTE);
						if (minute.length() == 1) {
							minute = "0" + minute;
						}
						String second = "" + calendar.get(Calendar.SECOND);
						if (second.length() == 1) {
							second = "0" + second;
						}

						String formattedTime = hour + ":" + minute + ":"
								+ second;
						UserDetails user = sessionStore.getUser();
						// Latitude and longitude become text through string concatenation, so they
						// use Java's default double formatting, for example "12.9716".
						String request = String.format(clockingSoapTemplate,
								user.getCompanyId(), user.getMemberId(),
								formattedDate, formattedTime, ""
										+ app.getLastLocation().getLatitude(), ""
										+ app.getLastLocation().getLongitude(), clockingStatus);

						// The store and clockingStatus are passed to the task so that onStatus
						// receives them back and can record which status succeeded.
						CheckInTask task = new CheckInTask(
								this,
								request,
								getResources().getString(
										R.string.webservice_url), this,
								sessionStore, clockingStatus);
						task.execute();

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

	/**
	 * On success, the status is saved under the user's member id with today's date, using the
	 * store passed back by the task, and only when the member id is non-empty. The server
	 * message is shown in both cases.
	 */
	@Override
	public void onStatus(Context context, String errorMsg, boolean status,
			UserDatabase sessionStore, String clockingStatus) {
		if (status) {

			if (sessionStore != null) {
				UserDetails user = sessionStore.getUser();
				if (user != null
						&& user.getMemberId() != null
						&& !user.getMemberId().equalsIgnoreCase("")) {
					// The date is taken when the response arrives, not when the request was built.
					// A request sent just before midnight and answered after it therefore stores
					// the next day's date.
					String formattedDate = new SimpleDateFormat("yyyy-MM-dd")
							.format(new Date());
					sessionStore.updateIosStatusAndDate(
							user.getMemberId(),
							clockingStatus,
							formattedDate);
				}
			}

			toast.setText(errorMsg);
			toast.show();
		} else {
			toast.setText(errorMsg);
			toast.show();
		}
	}
}
