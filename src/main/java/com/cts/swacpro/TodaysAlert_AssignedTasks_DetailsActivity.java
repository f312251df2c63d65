/*
 * Shows the details of one task or reminder, read from CustomerHolder rather than from the
 * launching Intent, and lets the user route to it, update it, or clock in and out. onCreate fills
 * the views and wires three entry points. The route button builds a Maps directions Intent. The
 * update button goes through openUpdate. The action-bar options open a popup whose clocking item
 * ends in sendClocking. sendClocking posts a SOAP Pro_Clocking request through CheckInTask, which
 * reports back through onStatus; on success, onStatus writes the new IO status and date into the
 * user database that the menu and update checks read. When an update screen returns success,
 * onActivityResult broadcasts to the list screens and finishes with the same result.
 */
package com.cts.swacpro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cts.callback.StatusCallback;
import com.cts.model.EmployeeDetails;
import com.cts.model.UserDetails;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.utils.CustomerHolder;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.CheckInTask;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements StatusCallback so that CheckInTask can hand the clocking result back to onStatus on
 * this screen.
 */
public class TodaysAlert_AssignedTasks_DetailsActivity extends
		ActionBarActivity implements StatusCallback {

	/**
	 * Application object; it supplies the GPS state, the last known location and the GPS-disabled
	 * dialog checked before any map or clocking request.
	 */
	private Swac app;
	/**
	 * Holds the logged-in user's IO status, insert date, company id and member id. Each menu,
	 * update and clocking action reads these again rather than keeping a copy.
	 */
	public UserDatabase userStore;
	private Button backButton;
	private TextView titleView;
	private Button optionsButton;
	private RelativeLayout optionsLayout;
	/**
	 * One Toast is reused for every message, so each setText replaces the text on screen instead
	 * of queuing another toast.
	 */
	private Toast toast;

	private Button routeMapButton;
	private Button updateButton;

	private TextView companyNameView;
	private TextView contactPersonView;
	private TextView mobileView;
	private TextView dateTimeView;
	private TextView companyStatusView;
	private TextView descriptionView;
	private TextView addressView;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Title of the list screen that opened this one, taken from the "title" extra; it picks the
	 * update screen in openUpdate and the broadcast action in sendRequestProcessed.
	 */
	private String title;
	private LinearLayout statusLayout;
	// SOAP request for clocking in/out; filled with company id, member id, date, time, latitude, longitude and IO status
	private String soapTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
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
			+ "</soap:Body>" + "</soap:Envelope>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (Swac) getApplicationContext();
		userStore = ((Swac) getApplicationContext()).getUserDatabase();
		Bundle extras = getIntent().getExtras();
		// The launching Intent must carry extras; with no bundle, getExtras returns null and this
		// line throws.
		title = extras.getString("title");
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#22B4EF")));

		actionBar.setDisplayShowCustomEnabled(true);
		// The custom bar layout supplies the back, title and options views looked up just below,
		// before the content view is set.
		actionBar.setCustomView(R.layout.actionbar_layout);
		backButton = (Button) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.titletextView);
		titleView.setText(title);
		optionsButton = (Button) findViewById(R.id.optionsbutton);
		optionsLayout = (RelativeLayout) findViewById(R.id.optionsbuttonlayout);
		// The options button and its surrounding layout open the same popup, so a tap anywhere in
		// that area works.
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

		// The detail views below come from this layout, so they can only be looked up after it is
		// set.
		setContentView(R.layout.todaysalert__assignedtasks__detailsactivity);
		statusLayout = (LinearLayout) findViewById(R.id.tcompanystatustextViewlayout);
		companyNameView = (TextView) findViewById(R.id.tcompanynametextView);
		contactPersonView = (TextView) findViewById(R.id.contactpersontextView);
		mobileView = (TextView) findViewById(R.id.mobilenotextView);
		dateTimeView = (TextView) findViewById(R.id.datetimetextView);
		companyStatusView = (TextView) findViewById(R.id.tcompanystatustextView);
		descriptionView = (TextView) findViewById(R.id.descriptiontextView);
		addressView = (TextView) findViewById(R.id.tcompanyaddresstextView);
		routeMapButton = (Button) findViewById(R.id.showRouteMapbutton);
		updateButton = (Button) findViewById(R.id.updatebutton);
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		// Local broadcasts tell the list screens that a record changed; see onActivityResult.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		final EmployeeDetails employee = CustomerHolder.getInstance().getEmployeeDetails();
		// Without a task or reminder handed on (a screen restored after the app was closed) there
		// is nothing to show.
		if (employee == null) {
			finish();
			return;
		}
		// Assigned tasks, pending tasks and reminders hide the status row; any other list title,
		// or a null title, shows it.
		if (employee != null && employee.getTitle() != null
				&& (employee.getTitle()
								.equalsIgnoreCase(
										getResources().getString(
												R.string.assigned_tasks))
						|| employee.getTitle().equalsIgnoreCase(
								getResources().getString(
										R.string.pending_tasks)) || employee
						.getTitle().equalsIgnoreCase(
								getResources().getString(R.string.reminders)))) {

			statusLayout.setVisibility(View.GONE);
		} else {
			statusLayout.setVisibility(View.VISIBLE);

		}
		// Fields are shown as stored; a null value leaves its TextView empty.
		companyNameView.setText(employee.getCompanyName());
		contactPersonView.setText(employee.getContactName());
		mobileView.setText(employee.getMobileNo());
		dateTimeView.setText(employee.getTransDate());
		companyStatusView.setText(employee.getClientStatus());
		descriptionView.setText(employee.getDescription());
		addressView.setText(employee.getAddress());

		routeMapButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Use the stored coordinates if present, otherwise geocode the address
				if (employee.getLatitude() != null
						&& !employee.getLatitude().equalsIgnoreCase("")
						&& employee.getLongitude() != null
						&& !employee.getLongitude().equalsIgnoreCase("")) {
					// Coordinates branch: GPS must be on and the last fix must be nonzero on both
					// axes, because 0.0 is treated as no fix yet.
					if (app.isGpsEnabled(TodaysAlert_AssignedTasks_DetailsActivity.this)) {
						if (app.getLastLocation() != null
								&& app.getLastLocation().getLatitude() != 0.0
								&& app.getLastLocation().getLongitude() != 0.0) {
							if (NetworkUtils
									.isNetworkAvailable((Context) TodaysAlert_AssignedTasks_DetailsActivity.this)) {
								Intent intent = null;
								String sLatitude = "" + employee.getLatitude() + "";
								String sLongitude = ""
										+ employee.getLongitude() + "";
								// Builds a directions URL from the current fix to the stored
								// target. For example, a fix of 12.9,77.6 and stored values
								// 13.0,77.7 give saddr=12.9,77.6&daddr=13.0,77.7.
								String geoUri = "http://maps.google.com/maps?saddr="
										+ app.getLastLocation().getLatitude()
										+ ","
										+ app.getLastLocation().getLongitude()
										+ "&daddr=" + sLatitude + ","
										+ sLongitude;
								intent = new Intent(
										android.content.Intent.ACTION_VIEW,
										Uri.parse(geoUri));
								// Pins the Intent to the Maps app's activity, so the URL opens
								// there rather than in a chooser or browser.
								intent.setClassName("com.google.android.apps.maps",
										"com.google.android.maps.MapsActivity");
								startActivity(intent);
							} else {
								toast.setText("Network not available");
								toast.show();
							}
						} else {
							toast.setText("Unable to fetch location, Please wait..");
							toast.show();
						}
					}
					else
					{
						app.showGpsDisabledDialog(TodaysAlert_AssignedTasks_DetailsActivity.this);
					}

				}

				else if (employee != null
						&& employee.getAddress() != null
						&& !employee.getAddress()
								.equalsIgnoreCase("")) {
					// Address branch: the network is checked first because geocoding needs it,
					// then GPS and the fix, as in the coordinates branch.
					if (NetworkUtils
							.isNetworkAvailable((Context) TodaysAlert_AssignedTasks_DetailsActivity.this)) {
						if (app.isGpsEnabled(TodaysAlert_AssignedTasks_DetailsActivity.this)) {
							if (app.getLastLocation() != null
									&& app.getLastLocation().getLatitude() != 0.0
									&& app.getLastLocation().getLongitude() != 0.0) {
								if (NetworkUtils
										.isNetworkAvailable((Context) TodaysAlert_AssignedTasks_DetailsActivity.this)) {
									Intent intent = null;
									String saddress = employee.getAddress();
									// A null result, or a zero latitude or longitude, falls
									// through to the "not available" toast instead of opening
									// Maps.
									LatLng latLng = geocodeAddress(
											saddress,
											TodaysAlert_AssignedTasks_DetailsActivity.this);
									if (latLng != null && latLng.latitude != 0.0
											&& latLng.longitude != 0.0) {
										String sLatitude = "" + latLng.latitude + "";
										String sLongitude = "" + latLng.longitude
												+ "";
										String geoUri = "http://maps.google.com/maps?saddr="
												+ app.getLastLocation()
														.getLatitude()
												+ ","
												+ app.getLastLocation()
														.getLongitude()
												+ "&daddr=" + sLatitude + ","
												+ sLongitude;
										intent = new Intent(
												android.content.Intent.ACTION_VIEW,
												Uri.parse(geoUri));
										intent.setClassName(
												"com.google.android.apps.maps",
												"com.google.android.maps.MapsActivity");
										startActivity(intent);
									} else {
										toast.setText("Latitude & Longitude values are not available");
										toast.show();
									}
								} else {
									toast.setText("Network not available");
									toast.show();
								}
							} else {
								toast.setText("Unable to fetch location, Please wait..");
								toast.show();
							}
						}
					else
					{
						app.showGpsDisabledDialog(TodaysAlert_AssignedTasks_DetailsActivity.this);
					}
					} else {
						toast.setText("Network not available");
						toast.show();
					}
				} 
				else {
					toast.setText("No Address to display map..");
					toast.show();
				}

			}
		});

		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// employee is the final local captured in onCreate, so the update acts on the
				// record shown on this screen.
				openUpdate(employee);
			}
		});

	}

	/**
	 * Builds the options popup, labels its clocking item from the stored user's insert date and IO
	 * status, and handles each item the user chooses.
	 */
	private void showOptionsMenu() {
		final PopupMenu popup = new PopupMenu(this, optionsButton);
		MenuInflater inflater = popup.getMenuInflater();
		// The icon hack below reaches into PopupMenu's private "mPopup" field; if that reflection
		// fails the menu is shown without icons.
		inflater.inflate(R.menu.menu_logoutoption, popup.getMenu());
		try {
			// Force the popup to show the menu item icons
			Field mFieldPopup = PopupMenu.class
					.getDeclaredField("mPopup");
			mFieldPopup.setAccessible(true);
			Object mPopup = mFieldPopup.get(popup);
			mPopup.getClass()
					.getDeclaredMethod("setForceShowIcon",
							new Class[] { boolean.class })
					.invoke(mPopup, true);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The user row is read when the menu opens, so the label reflects the last update written
		// by onStatus.
		UserDetails userDetails = userStore.getUser();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		String currentDate = sdf.format(new Date());

		if (userDetails != null && userDetails.getInsertDate() != null
				&& !userDetails.getInsertDate().equalsIgnoreCase("")) {
			// When the check-in date is before today, an IO status of "" or "0" means Check In, exactly
			// "1" means Check Out, and any other value falls back to Check In; in the other two
			// branches any value other than "" or "0", including a null IO status or null user, gives
			// Check Out.
			if (NetworkUtils.isPastDate(userDetails.getInsertDate())) {
				if (userDetails != null && userDetails.getIoStatus() != null
						&& (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails
										.getIoStatus().equalsIgnoreCase("0"))) {
					popup.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check In");

				} else if (userDetails != null && userDetails.getIoStatus() != null
						&& userDetails.getIoStatus().equalsIgnoreCase("1")) {

					popup.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check Out");
				} else {
					popup.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check In");
				}
			} else {
				if (userDetails != null && userDetails.getIoStatus() != null
						&& (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails
										.getIoStatus().equalsIgnoreCase("0"))) {

					popup.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check In");

				} else {

					popup.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check Out");
				}

			}
		} else {
			if (userDetails != null && userDetails.getIoStatus() != null
					&& (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails
									.getIoStatus().equalsIgnoreCase("0"))) {

				popup.getMenu().findItem(R.id.action_checkin)
						.setTitle("Check In");

			} else {

				popup.getMenu().findItem(R.id.action_checkin)
						.setTitle("Check Out");
			}

		}

		// The label set above decides the action here. It is compared with case-sensitive equals,
		// so "Check In" and "Check Out" must match the setTitle calls exactly.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {

				case R.id.action_checkin:
					// The user is read again at click time instead of reusing the row that set the
					// label.
					UserDetails userDetails = userStore.getUser();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentDate = sdf.format(new Date());
					if (popup.getMenu().findItem(R.id.action_checkin)
							.getTitle().equals("Check In")) {

						if (userDetails != null && userDetails.getInsertDate() != null
								&& !userDetails.getInsertDate().equalsIgnoreCase("")) {
							// Here a check-in dated before today is sent regardless of the stored
							// IO status, while otherwise an IO status other than "" or "0" is treated as
							// already checked in.
							if (NetworkUtils.isPastDate(userDetails.getInsertDate())) {

								sendClocking(getResources().getString(
										R.string.iostatus_checkin));

							} else if (userDetails != null
									&& userDetails.getIoStatus() != null
									&& (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails
											.getIoStatus().equalsIgnoreCase("0"))) {
								sendClocking(getResources().getString(
										R.string.iostatus_checkin));
							} else {
								toast.setText("You already CheckedIn..");

								toast.show();

							}

						}

						else {

							if (userDetails != null
									&& userDetails.getIoStatus() != null
									&& (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails
											.getIoStatus().equalsIgnoreCase("0"))) {
								sendClocking(getResources().getString(
										R.string.iostatus_checkin));
							} else {
								toast.setText("You already CheckedIn..");

								toast.show();

							}

						}

					} else if (popup.getMenu().findItem(R.id.action_checkin)
							.getTitle().equals("Check Out")) {

						UserDetails details = userStore.getUser();

						// Check-out is sent for an IO status of "1" or an empty IO status; "0", null, or a
						// missing user only shows the check-in prompt.
						if (details != null && details.getIoStatus() != null
								&& details.getIoStatus().equalsIgnoreCase("1")) {

							sendClocking(getResources().getString(
									R.string.iostatus_checkout));

						} else if (details != null && details.getIoStatus() != null
								&& details.getIoStatus().equalsIgnoreCase("")) {

							sendClocking(getResources().getString(
									R.string.iostatus_checkout));

						} else {

							toast.setText("Please CheckIn first..");

							toast.show();

						}

					}

					break;
				case R.id.action_logout:
					// CLEAR_TOP removes any screens above an existing LoginActivity in the back
					// stack; the Intent carries a "logout" flag set to true.
					Intent dashBoard = new Intent(
							TodaysAlert_AssignedTasks_DetailsActivity.this,
							LoginActivity.class);

					dashBoard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					dashBoard.putExtra("logout", true);
					startActivity(dashBoard);
					break;

				case R.id.action_settings:
					Intent intent = new Intent(
							TodaysAlert_AssignedTasks_DetailsActivity.this,
							SettingsActivity.class);
					startActivity(intent);
					break;

				case R.id.action_help:
					Intent completeTasks = new Intent(
							TodaysAlert_AssignedTasks_DetailsActivity.this,
							HelpActivity.class);
					startActivity(completeTasks);
					break;

				case R.id.action_appinfo:
					Intent appInfo = new Intent(
							TodaysAlert_AssignedTasks_DetailsActivity.this,
							AppInfoActivity.class);
					startActivity(appInfo);
					break;

				case R.id.action_about:
					Intent about = new Intent(
							TodaysAlert_AssignedTasks_DetailsActivity.this,
							AboutActivity.class);
					startActivity(about);
					break;

				case R.id.action_changepassword:
					Intent changepwd = new Intent(
							TodaysAlert_AssignedTasks_DetailsActivity.this,
							ChangePasswordActivity.class);
					startActivity(changepwd);
					break;

				}
				// Returns true for every item, including ids the switch does not match, which
				// marks the click as handled.
				return true;
			}
		});

		popup.show();

	}

	/**
	 * Decides from the stored IO status whether to prompt for check-in, open an editor for this
	 * record, or ask the user to log in again.
	 */
	private void openUpdate(EmployeeDetails employee) {
		UserDetails userDetails = userStore.getUser();

		// An IO status of "" or "0" blocks updating and offers check-in from the dialog; only "1" opens
		// an update screen, and anything else (including a null user or IO status) asks the user to log
		// in again.
		if (userDetails != null && userDetails.getIoStatus() != null
				&& (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails
						.getIoStatus().equalsIgnoreCase("0"))) {

			showCheckInDialog(
					TodaysAlert_AssignedTasks_DetailsActivity.this,
					"User Login", "Please checkIn to Update Record");

		} else if (userDetails != null && userDetails.getIoStatus() != null
				&& userDetails.getIoStatus().equalsIgnoreCase("1")) {

			// Puts the record into CustomerHolder before starting the editor; nothing about the
			// record is attached to the Intent itself.
			CustomerHolder.getInstance().setEmployeeDetails(employee);
			// Pending reminders and reminders open the reminder editor; every other title,
			// including assigned and pending tasks, opens the task editor. title must be non-null
			// here, or equalsIgnoreCase throws.
			if (title
					.equalsIgnoreCase(getResources().getString(
							R.string.pending_reminders))
					|| title.equalsIgnoreCase(getResources().getString(
							R.string.reminders))) {
				Intent updateTask = new Intent(
						TodaysAlert_AssignedTasks_DetailsActivity.this,
						TodayAlert_UpdateReminderActivity.class);
				// Request code 1 is the code onActivityResult checks for both editors.
				startActivityForResult(updateTask, 1);
			} else {
				Intent updateTask = new Intent(
						TodaysAlert_AssignedTasks_DetailsActivity.this,
						TodayAlert_UpdateTaskActivity.class);
				startActivityForResult(updateTask, 1);
			}

		} else {
			toast.setText("User details not available, Please login once again..");
			toast.show();
		}
	}

	/**
	 * Returns the first of up to five Geocoder matches for the address as a LatLng, or null when
	 * there is no match or the lookup fails.
	 */
	public LatLng geocodeAddress(String locationAddress, Context context) {
		Geocoder coder = new Geocoder(context);

		List<Address> addressesList;

		LatLng geo = null;
		try {
			addressesList = coder.getFromLocationName(locationAddress, 5);
			if (addressesList != null) {

				// An empty match list makes get(0) throw; the catch below turns that, like any
				// lookup failure, into a null return.
				Address location = addressesList.get(0);
				location.getLatitude();
				location.getLongitude();
				geo = new LatLng(location.getLatitude(),
						location.getLongitude());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Writes to the app log only when logging is enabled, recording the address and the
			// error message.
			if (Swac.isWriteLogEnabled(this))
				Swac.writeLog("TodaysAlert_AssignedTasks_DetailsActivity address: \n"
						+ locationAddress + "\n" + ex.getMessage(), this);
		}

		return geo;
	}

	/**
	 * Shows a modal prompt with the given header and message. Its OK button, relabelled CheckIn,
	 * sends a check-in; the cancel button only closes the prompt.
	 */
	private void showCheckInDialog(Context context, String text, String info) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layoutInflater = (LayoutInflater) TodaysAlert_AssignedTasks_DetailsActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = layoutInflater.inflate(
				R.layout.deactivatedeuser_alertdialog_layout, null, false);
		// Touching outside does not close the dialog, so it ends through cancel, OK or the back
		// key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogView);
		// A transparent window background lets the layout's own shape show in place of the default
		// dialog frame.
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView header = (TextView) dialog
				.findViewById(R.id.dialogtitleTextview);
		TextView content = (TextView) dialog
				.findViewById(R.id.invalidateuserContentTextview);
		ImageButton cancel = (ImageButton) dialog
				.findViewById(R.id.invalidusercancelNutton);
		Button okButton = (Button) dialog.findViewById(R.id.okButton);
		header.setText(text);
		content.setText(info);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				return;
			}
		});
		okButton.setText("CheckIn");
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before sending, so any toast or GPS dialog from
				// sendClocking does not appear under this prompt.
				dialog.dismiss();
				sendClocking(getResources().getString(R.string.iostatus_checkin));
			}
		});
		dialog.show();
	}

	/**
	 * Sends a Pro_Clocking request with the given IO status, the current date and time, and the
	 * last fix. It sends only when the network, GPS and a nonzero fix are all present; otherwise
	 * it shows a toast or the GPS dialog and sends nothing.
	 */
	private void sendClocking(String iosstatus) {

		if (NetworkUtils.isNetworkAvailable((Context) TodaysAlert_AssignedTasks_DetailsActivity.this)) {
			if (app.isGpsEnabled(TodaysAlert_AssignedTasks_DetailsActivity.this)) {
				if (app.getLastLocation() != null
						&& app.getLastLocation().getLatitude() != 0.0
						&& app.getLastLocation().getLongitude() != 0.0) {
					if (NetworkUtils
							.isNetworkAvailable((Context) TodaysAlert_AssignedTasks_DetailsActivity.this)) {

						Calendar c = Calendar.getInstance();

						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						String formattedDate = sdf.format(c.getTime());

						// Each time part is zero-padded to two digits; for example, 9 h, 5 min and
						// 7 s become "09:05:07".
						String Hours = "" + c.get(Calendar.HOUR_OF_DAY);
						if (Hours.length() == 1) {
							Hours = "0" + Hours;
						}

						String Minute = "" + c.get(Calendar.MINUTE);
						if (Minute.length() == 1) {
							Minute = "0" + Minute;
						}

						String seconds = "" + c.get(Calendar.SECOND);
						if (seconds.length() == 1) {
							seconds = "0" + seconds;
						}

						String Time = Hours + ":" + Minute + ":" + seconds;

						UserDetails userDetails = userStore.getUser();

						// Arguments follow the template's placeholder order: company id, member
						// id, date, time, latitude, longitude, IO status.
						String soapXml = String.format(soapTemplate,
								userDetails.getCompanyId(),
								userDetails.getMemberId(), formattedDate,
								Time, "" + app.getLastLocation().getLatitude(),
								"" + app.getLastLocation().getLongitude(),
								iosstatus);
						// This activity is passed twice, once as the context and once as the
						// StatusCallback. iosstatus is passed along so that onStatus can store it.
						new CheckInTask(
								TodaysAlert_AssignedTasks_DetailsActivity.this,
								soapXml,
								getResources().getString(R.string.webservice_url),
								TodaysAlert_AssignedTasks_DetailsActivity.this,
								userStore, iosstatus).execute();

					} else {
						toast.setText("Network not available");
						toast.show();
					}
				} else {
					toast.setText("Unable to fetch location, Please wait..");
					toast.show();
				}
			}
		else
		{
			app.showGpsDisabledDialog(TodaysAlert_AssignedTasks_DetailsActivity.this);
		}

		}
		else {
			toast.setText("Network not available");
			toast.show();
		}
	}

	/**
	 * Receives the clocking result. Both outcomes show the returned text, but only a success
	 * updates the stored IO status and date.
	 */
	@Override
	public void onStatus(Context callingActivity, String text, boolean status,
			UserDatabase userStore, String iosStatus) {

		if (status) {
			if (userStore != null) {
				UserDetails userDetails = userStore.getUser();
				if (userDetails != null && userDetails.getMemberId() != null
						&& !userDetails.getMemberId().equalsIgnoreCase("")) {

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

					String currentDate = sdf.format(new Date());

					// Writes the status just sent with today's date, in the same yyyy-MM-dd
					// pattern used elsewhere here; the menu labels and openUpdate read these
					// values next. The write is skipped when there is no user or member id, but
					// the toast still shows.
					userStore.updateIosStatusAndDate(userDetails.getMemberId(),
							iosStatus, currentDate);

				}

			}

			toast.setText(text);
			toast.show();
		} else {

			toast.setText(text);
			toast.show();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with a true "succcessflag" extra, spelled as here, triggers the
		// broadcasts; any other result leaves this screen open.
		if (requestCode == 1) {

			if (resultCode == RESULT_OK) {
				boolean value = data.getExtras().getBoolean("succcessflag");
				if (value) {
					// Notifies the list screen matching title, then the home screen and the
					// customer-entry receiver, then passes the success back to whoever started
					// this screen.
					sendRequestProcessed(true, title);
					sendHomeBroadcast(true);
					sendProcessedBroadcast(true);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("succcessflag", value);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		}
	}

	public void sendProcessedBroadcast(boolean value) {
		// LocalBroadcastManager delivers this only to receivers in this app registered for exactly
		// this action; the boolean travels under "Updation".
		Intent intent = new Intent("com.swac.customerEntry.REQUEST_PROCESSED");
		intent.putExtra("Updation", value);
		broadcastManager.sendBroadcast((intent));
	}

	public void sendHomeBroadcast(boolean value) {
		// Same "Updation" extra as the other broadcasts, addressed to the home screen's action.
		Intent intent = new Intent(
				"com.cts.swacpro.TodaysAlert_HomeActivity.REQUEST_PROCESSED");
		intent.putExtra("Updation", value);
		broadcastManager.sendBroadcast((intent));
	}

	public void sendRequestProcessed(boolean value, String titleString) {
		// Chooses the action from the list title. An unmatched title gets the home action, so the
		// home receiver then gets this intent as well as the one from sendHomeBroadcast.
		if (titleString.equalsIgnoreCase(getResources().getString(
				R.string.assigned_tasks))) {
			Intent intent = new Intent(
					"com.cts.swacpro.TodaysAlert_AssignedTasksActivity.REQUEST_PROCESSED");
			intent.putExtra("Updation", value);
			broadcastManager.sendBroadcast((intent));
		} else if (titleString.equalsIgnoreCase(getResources().getString(
				R.string.pending_tasks))) {
			Intent intent = new Intent(
					"com.cts.swacpro.TodaysAlert_PendingTasksActivity.REQUEST_PROCESSED");
			intent.putExtra("Updation", value);
			broadcastManager.sendBroadcast((intent));
		} else if (titleString.equalsIgnoreCase(getResources().getString(
				R.string.reminders))) {
			Intent intent = new Intent(
					"com.cts.swacpro.TodaysAlert_RemindersActivity.REQUEST_PROCESSED");
			intent.putExtra("Updation", value);
			broadcastManager.sendBroadcast((intent));
		} else if (titleString.equalsIgnoreCase(getResources().getString(
				R.string.pending_reminders))) {
			Intent intent = new Intent(
					"com.cts.swacpro.TodaysAlert_PendingRemindersActivity.REQUEST_PROCESSED");
			intent.putExtra("Updation", value);
			broadcastManager.sendBroadcast((intent));
		} else {
			Intent intent = new Intent(
					"com.cts.swacpro.TodaysAlert_HomeActivity.REQUEST_PROCESSED");
			intent.putExtra("Updation", value);
			broadcastManager.sendBroadcast((intent));
		}
	}

}
