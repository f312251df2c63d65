/*
 * Lets a user record a follow-up status and description for one customer taken from
 * CustomerHolder, and send it as a SOAP request; the user can also check in or out. onCreate fills
 * read-only contact fields. Choosing "Reminder" in the spinner opens date dialog 0, whose listener
 * opens time dialog 1; the picks are kept in selectedDate and selectedTime. Submit requires a
 * check-in, a chosen status and a description. submitReminderUpdate then starts
 * ReminderUpdateTask, which reports back through onResult. Check-in and check-out, from the
 * options menu or the check-in dialog, go through submitClocking to CheckInTask, which reports
 * back through onStatus.
 */
package com.cts.swacpro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cts.callback.ResultCallback;
import com.cts.callback.StatusCallback;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.model.EmployeeDetails;
import com.cts.model.EmploymentRecord;
import com.cts.model.UserDetails;
import com.cts.utils.CustomerHolder;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.CheckInTask;
import com.cts.webservice.ReminderUpdateTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity is the callback for both web tasks: ResultCallback.onResult for reminder updates
 * and StatusCallback.onStatus for clocking. Both callbacks and all listeners share the date and
 * time fields and the single toast.
 */
public class TodayAlert_UpdateReminderActivity extends ActionBarActivity implements StatusCallback,
		ResultCallback {
	private Button backButton, optionsButton;
	private TextView titleView;
	private EditText customerNameField, companyNameField, mobileNumberField,
			emailField, descriptionField;
	private Spinner statusSpinner;
	private Button submitButton, resetButton;
	/**
	 * One Toast is reused for most messages: setText then show replaces the current text instead
	 * of stacking new toasts. onDestroy cancels it.
	 */
	private Toast toast;

	/**
	 * Index 0 holds the "Select Status" placeholder. Submit rejects it, and both resets and
	 * rejected times return the spinner to it.
	 */
	private ArrayList<String> statusOptions = new ArrayList<String>();
	/**
	 * Working date and time for the pickers. month is zero-based, as Calendar gives it. Several
	 * paths reset these fields to the current moment: onCreate, onItemSelected and resetDateTime.
	 */
	private int year, month, day, hour, minute;
	/**
	 * Picked reminder parts: selectedDate as yyyy-MM-dd and selectedTime as HH:mm. They start
	 * empty and are only set by the two picker listeners.
	 */
	private String selectedDate = "", selectedTime = "";
	private RelativeLayout optionsButtonLayout;
	private LocalBroadcastManager broadcastManager;
	private Swac app;
	public UserDatabase database;
	/**
	 * Nine %s placeholders, filled positionally by String.format in submitReminderUpdate. Adding
	 * or reordering an element means changing that call too.
	 */
	private String updateReminderTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Body><Pro_Update_Reminder xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id><TRANSACTION_ID>%s</TRANSACTION_ID>"
			+ "<Status>%s</Status><Updated_DateTime>%s</Updated_DateTime><Remainder_Date>%s</Remainder_Date>"
			+ "<Description>%s</Description><Latitude>%s</Latitude><Longitude>%s</Longitude></Pro_Update_Reminder></soap:Body></soap:Envelope>";
	/**
	 * Seven %s placeholders, filled positionally in submitClocking, with IO_Status last.
	 */
	private String clockingTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
			+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Pro_Clocking xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id>"
			+ "<Check_In_Date>%s</Check_In_Date><Check_In_Time>%s</Check_In_Time><Latitude>%s</Latitude><Longitude>%s</Longitude><IO_Status>%s</IO_Status></Pro_Clocking>"
			+ "</soap:Body></soap:Envelope>";

	/** DateListener which provides set date which is slected by user **/
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the pick and builds selectedDate with two-digit month and day. monthOfYear is
		// zero-based, so 2 gives "03" and dayOfMonth 5 gives "05". The month test reads the field
		// just assigned, so it equals monthOfYear. hour and minute are set to now before opening
		// dialog 1. They only reach the time picker when that dialog is built, which happens the
		// first time or after removeDialog(1).
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			TodayAlert_UpdateReminderActivity.this.year = year;
			TodayAlert_UpdateReminderActivity.this.month = monthOfYear;
			TodayAlert_UpdateReminderActivity.this.day = dayOfMonth;
			String shortmonth = "" + (monthOfYear + 1);
			String shortDate = "" + dayOfMonth;
			shortmonth = month + 1 < 10 ? "0" + (monthOfYear + 1) : shortmonth;
			shortDate = day < 10 ? "0" + dayOfMonth : shortDate;
			selectedDate = year + "-" + shortmonth + "-" + shortDate;
			Calendar c = Calendar.getInstance();
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
			showDialog(1);
		}
	};

	/** TimeListener which provides set time which is slected by user **/

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		// Future times are only enforced when the stored date is today. For example, if it is now
		// 14:30, then 15:00 and 14:31 are accepted, while 14:30 and 13:59 are rejected. A
		// rejection resets the pickers and returns the spinner to the placeholder. The parameter
		// minute shadows the field, so the field is written through the outer this.
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Calendar c = Calendar.getInstance();
			int yr = c.get(Calendar.YEAR);
			int mon = c.get(Calendar.MONTH);
			int dayofmonth = c.get(Calendar.DAY_OF_MONTH);

			int hours = c.get(Calendar.HOUR_OF_DAY);
			int minutes = c.get(Calendar.MINUTE);
			if (yr == year && mon == month && day == dayofmonth) {// if date is
																	// today
																	// date then
																	// time
																	// should be
																	// greater
																	// than
																	// current
																	// time
				if (hourOfDay > hours) {
					hour = hourOfDay;
					TodayAlert_UpdateReminderActivity.this.minute = minute;
					String updatedMinute = "" + TodayAlert_UpdateReminderActivity.this.minute;
					String updatedHour = "" + TodayAlert_UpdateReminderActivity.this.hour;
					// Two-digit padding: hour 9 and minute 5 give selectedTime "09:05".
					updatedHour = TodayAlert_UpdateReminderActivity.this.hour < 10 ? "0"
							+ TodayAlert_UpdateReminderActivity.this.hour : updatedHour;
					updatedMinute = TodayAlert_UpdateReminderActivity.this.minute < 10 ? "0"
							+ TodayAlert_UpdateReminderActivity.this.minute : updatedMinute;
					selectedTime = updatedHour + ":" + updatedMinute;

				} else if (hours == hourOfDay) {
					// Within the current hour, an equal minute also counts as not in the future.
					if (minute <= minutes) {
						toast.setText("Selected time should be greater than Current time");
						toast.show();
						resetDateTime();
						statusSpinner.setSelection(0);

					} else {
						hour = hourOfDay;
						TodayAlert_UpdateReminderActivity.this.minute = minute;
						String updatedMinute = "" + TodayAlert_UpdateReminderActivity.this.minute;
						String updatedHour = "" + TodayAlert_UpdateReminderActivity.this.hour;
						updatedHour = TodayAlert_UpdateReminderActivity.this.hour < 10 ? "0"
								+ TodayAlert_UpdateReminderActivity.this.hour : updatedHour;
						updatedMinute = TodayAlert_UpdateReminderActivity.this.minute < 10 ? "0"
								+ TodayAlert_UpdateReminderActivity.this.minute : updatedMinute;

						selectedTime = updatedHour + ":" + updatedMinute;
					}

				} else if (hourOfDay < hours) {
					toast.setText("Time should be more than Current time");
					toast.show();
					resetDateTime();
					statusSpinner.setSelection(0);
				}

			} else {
				// Any other date needs no time check. The date dialog's minimum date already keeps
				// earlier days out.
				hour = hourOfDay;
				TodayAlert_UpdateReminderActivity.this.minute = minute;

				String updatedMinute = "" + TodayAlert_UpdateReminderActivity.this.minute;
				String updatedHour = "" + TodayAlert_UpdateReminderActivity.this.hour;
				updatedHour = TodayAlert_UpdateReminderActivity.this.hour < 10 ? "0"
						+ TodayAlert_UpdateReminderActivity.this.hour : updatedHour;
				updatedMinute = TodayAlert_UpdateReminderActivity.this.minute < 10 ? "0"
						+ TodayAlert_UpdateReminderActivity.this.minute : updatedMinute;

				selectedTime = updatedHour + ":" + updatedMinute;

			}

		}
	};

	/**
	 * Header views (back button, title, options button) come from the custom action bar layout set
	 * here. The form fields come from customer_entry_activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		app = (Swac) getApplicationContext();
		database = app.getUserDatabase();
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
		titleView.setText("Update Reminder");
		optionsButton = (Button) findViewById(R.id.optionsbutton);
		optionsButtonLayout = (RelativeLayout) findViewById(R.id.optionsbuttonlayout);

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
		setContentView(R.layout.customer_entry_activity);
		customerNameField = (EditText) findViewById(R.id.customernameeditText);
		companyNameField = (EditText) findViewById(R.id.companynameeditText);
		mobileNumberField = (EditText) findViewById(R.id.mobilenumbereditText);
		emailField = (EditText) findViewById(R.id.emaileditText);
		statusSpinner = (Spinner) findViewById(R.id.statusspinner);
		descriptionField = (EditText) findViewById(R.id.descriptioneditText);
		submitButton = (Button) findViewById(R.id.submitbutton);
		resetButton = (Button) findViewById(R.id.resetbutton);

		// Ensures the placeholder sits at index 0 before the real statuses are appended after it.
		if (!statusOptions.contains("Select Status")) {
			statusOptions.add(0, "Select Status");

		}
		statusOptions.add("Reminder");
		statusOptions.add("Not Interested");
		statusOptions.add("Not available");
		statusOptions.add("Existing customer");
		statusOptions.add("Others");
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, statusOptions);
		statusAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(statusAdapter);
		statusSpinner.setSelection(0);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		// setting values to the fields using customer holder model class
		final EmployeeDetails employeeDetails = CustomerHolder.getInstance()
				.getEmployeeDetails();
		// Without a held EmployeeDetails the screen closes at once. The return skips all listener
		// setup, which would otherwise dereference it.
		if (employeeDetails == null) {
			finish();
			return;
		}
		customerNameField.setText(employeeDetails.getContactName());
		companyNameField.setText(employeeDetails.getCompanyName());
		mobileNumberField.setText(employeeDetails.getMobileNo());
		emailField.setText(employeeDetails.getEmail());
		descriptionField.setText("");
		// Contact details are display-only; only status and description can be edited.
		customerNameField.setEnabled(false);
		companyNameField.setEnabled(false);
		mobileNumberField.setEnabled(false);
		emailField.setEnabled(false);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final UserDetails userDetails = database.getUser();
				// An IO status that is empty or "0" means the user is not checked in. Submitting is then
				// blocked and the check-in dialog is offered instead. A null user or null IO status
				// skips this check.
				if (userDetails != null
						&& userDetails.getIoStatus() != null
						&& (userDetails.getIoStatus()
								.equalsIgnoreCase("")
								|| userDetails.getIoStatus().equalsIgnoreCase("0"))) {

					showCheckInDialog(TodayAlert_UpdateReminderActivity.this,
							"User Login", "Please checkIn to submit record");

				} else {
					// The spinner value is compared as text, so these checks depend on the exact
					// strings added to statusOptions.
					String spinnerSelectedState = statusSpinner
							.getSelectedItem().toString();
					if (spinnerSelectedState
							.equalsIgnoreCase("Select Status")) {
						toast.setText("Select Status");
						toast.show();

					} else if (descriptionField.getText().toString().trim()
							.length() == 0) {
						// Focus is moved to the empty description so the user can type straight
						// away.
						descriptionField.requestFocus();
						toast.setText("Enter Description");
						toast.show();

					} else {
						// The values passed are trimmed. The same employeeDetails captured above
						// supplies the transaction id.
						submitReminderUpdate(userDetails, customerNameField
								.getText().toString().trim(),
								companyNameField.getText().toString().trim(),
								mobileNumberField.getText().toString().trim(),
								emailField.getText().toString().trim(),
								spinnerSelectedState, descriptionField
										.getText().toString().trim(),
								database, employeeDetails);
					}

				}

			}
		});
		statusSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					// Each selection resets the working date and time to now before any picker
					// opens. A "Reminder" selection then opens the date picker with today as its
					// start. Other statuses leave selectedDate and selectedTime as they were.
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						Calendar c = Calendar.getInstance();
						year = c.get(Calendar.YEAR);
						month = c.get(Calendar.MONTH);
						day = c.get(Calendar.DAY_OF_MONTH);

						hour = c.get(Calendar.HOUR_OF_DAY);
						minute = c.get(Calendar.MINUTE);
						String statusSelected = statusOptions.get(position);
						if (statusSelected != null
								&& statusSelected.equalsIgnoreCase("Reminder")) {
							// showDialog(0) reuses a cached dialog if one exists. resetDateTime
							// removes it, so the next selection builds a fresh one from the
							// current fields.
							showDialog(0);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetFields();

			}
		});

		// Sets the working fields to now, matching what the pickers would start from.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

	}

	/**
	 * Builds a title-less custom dialog from deactivatedeuser_alertdialog_layout. It cannot be
	 * dismissed by touching outside; only its buttons close it. The OK button is relabelled
	 * "CheckIn" and, after dismissing, sends a check-in clocking request. The cancel button only
	 * dismisses.
	 */
	private void showCheckInDialog(Context context, String title, String msg) {
		final Dialog invalidUserDialog = new Dialog(context);
		invalidUserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(
				R.layout.deactivatedeuser_alertdialog_layout, null, false);
		invalidUserDialog.setCanceledOnTouchOutside(false);
		invalidUserDialog.setContentView(v);

		// ColorDrawable(0) is fully transparent, so only the inflated layout's own background
		// shows.
		invalidUserDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		TextView invalidUserTitleTextview = (TextView) invalidUserDialog
				.findViewById(R.id.dialogtitleTextview);
		invalidUserTitleTextview.setText(title);

		TextView invalidUserContentTextview = (TextView) invalidUserDialog
				.findViewById(R.id.invalidateuserContentTextview);
		invalidUserContentTextview.setText(msg);

		ImageButton cancelButton = (ImageButton) invalidUserDialog
				.findViewById(R.id.invalidusercancelNutton);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				invalidUserDialog.dismiss();

			}
		});

		Button okButton = (Button) invalidUserDialog
				.findViewById(R.id.okButton);
		okButton.setText("CheckIn");
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				invalidUserDialog.dismiss();

				submitClocking(getResources().getString(
						R.string.iostatus_checkin));

			}
		});

		invalidUserDialog.show();
	}

	/**
	 * Shows the account menu anchored on the options button. The check-in item's title is set from
	 * the stored user before showing. The click handler reads that title back to decide between
	 * check-in and check-out, so the titles set here and the strings compared there must stay
	 * identical.
	 */
	private void showOptionsMenu() {
		final PopupMenu popupMenu = new PopupMenu(
				TodayAlert_UpdateReminderActivity.this, optionsButton);
		popupMenu.getMenuInflater().inflate(R.menu.menu_logoutoption,
				popupMenu.getMenu());
		// Uses reflection to reach PopupMenu's private "mPopup" helper and call
		// setForceShowIcon(true), so item icons appear. If the field or method is absent, the
		// exception is only printed and the menu shows without icons.
		try {
			Field popup = PopupMenu.class.getDeclaredField("mPopup");
			popup.setAccessible(true);
			Object menuPopupHelper = popup.get(popupMenu);
			Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod(
					"setForceShowIcon", boolean.class);
			setForceIcons.invoke(menuPopupHelper, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final UserDetails userDetails = database.getUser();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String currentDate = formatter.format(date);
		// The check-in item title follows the user's IO status. An empty or "0" IO status gives "Check In".
		// After a check-in dated before today, only "1" gives "Check Out"; else any other IO status does.
		if (userDetails != null && userDetails.getInsertDate() != null
				&& !userDetails.getInsertDate().equalsIgnoreCase("")) {
			// In this branch a null IO status falls to the last else and gives "Check In". In the
			// branches below, a null user or null IO status gives "Check Out".
			if (NetworkUtils.isPastDate(userDetails.getInsertDate())) {

				if (userDetails != null
						&& userDetails.getIoStatus() != null
						&& (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails
								.getIoStatus().equalsIgnoreCase("0"))) {
					popupMenu.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check In");

				} else if (userDetails != null
						&& userDetails.getIoStatus() != null
						&& userDetails.getIoStatus().equalsIgnoreCase("1")) {
					popupMenu.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check Out");

				}

				else {
					popupMenu.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check In");

				}
			} else {
				if (userDetails != null
						&& userDetails.getIoStatus() != null
						&& (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails
								.getIoStatus().equalsIgnoreCase("0"))) {
					popupMenu.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check In");

				} else {
					popupMenu.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check Out");

				}
			}
		} else {
			if (userDetails != null
					&& userDetails.getIoStatus() != null
					&& (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails
							.getIoStatus().equalsIgnoreCase("0"))) {
				popupMenu.getMenu().findItem(R.id.action_checkin)
						.setTitle("Check In");

			} else {
				popupMenu.getMenu().findItem(R.id.action_checkin)
						.setTitle("Check Out");

			}
		}

		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Every item consumes the click, because the method returns true after the
						// switch whatever the id.
						switch (item.getItemId()) {
						case R.id.action_checkin:
							final UserDetails userDetails = database.getUser();

							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd");
							Date date = new Date();
							String currentDate = formatter.format(date);

							// utilizing menu button title to differentiate
							// check-In and check-Out
							if (popupMenu.getMenu().findItem(R.id.action_checkin)
									.getTitle().equals("Check In")) {

								// With no insert date stored, the decision rests on the IO status
								// alone. Empty or "0" allows a check-in; any other value shows
								// "You already CheckedIn..".
								if (userDetails != null
										&& userDetails.getInsertDate() != null
										&& !userDetails.getInsertDate()
												.equalsIgnoreCase("")) {
									// After a check-in dated before today the user may check in again
									// without an IO status check; otherwise a checked-in user is refused.
									if (NetworkUtils
											.isPastDate(userDetails
													.getInsertDate())) {

										submitClocking(getResources()
												.getString(
														R.string.iostatus_checkin));

									} else {
										if (userDetails != null
												&& userDetails.getIoStatus() != null
												&& (userDetails
														.getIoStatus()
														.equalsIgnoreCase("") || userDetails
														.getIoStatus()
														.equalsIgnoreCase("0"))) {

											submitClocking(getResources()
													.getString(
															R.string.iostatus_checkin));

										} else {
											toast.setText("You already CheckedIn..");
											toast.show();

										}
									}
								} else {
									if (userDetails != null
											&& userDetails.getIoStatus() != null
											&& (userDetails.getIoStatus()
													.equalsIgnoreCase("") || userDetails
													.getIoStatus().equalsIgnoreCase(
															"0"))) {

										submitClocking(getResources()
												.getString(
														R.string.iostatus_checkin));

									} else {
										toast.setText("You already CheckedIn..");
										toast.show();

									}
								}
							} else if (popupMenu.getMenu()
									.findItem(R.id.action_checkin).getTitle()
									.equals("Check Out")) {
								// The user is read again so the decision uses the current stored
								// IO status.
								final UserDetails userDetails1 = database
										.getUser();
								// Check-out is sent for IO status "1" or empty. "0", null or a
								// missing user shows "Please CheckIn first.." instead.
								if (userDetails1 != null
										&& userDetails1.getIoStatus() != null
										&& userDetails1.getIoStatus()
												.equalsIgnoreCase("1")) {

									submitClocking(getResources().getString(
											R.string.iostatus_checkout));

								} else if (userDetails1 != null
										&& userDetails1.getIoStatus() != null
										&& userDetails1.getIoStatus()
												.equalsIgnoreCase("")) {
									submitClocking(getResources().getString(
											R.string.iostatus_checkout));

								} else {
									toast.setText("Please CheckIn first..");
									toast.show();

								}
							}
							break;
						// The plain navigation items start their activity on top of this one
						// without finishing it.
						case R.id.action_changepassword:
							Intent changePwdIntent = new Intent(
									TodayAlert_UpdateReminderActivity.this,
									ChangePasswordActivity.class);
							startActivity(changePwdIntent);
							break;

						case R.id.action_appinfo:
							Intent appinfo = new Intent(
									TodayAlert_UpdateReminderActivity.this,
									AppInfoActivity.class);
							startActivity(appinfo);
							break;

						case R.id.action_about:
							Intent about = new Intent(
									TodayAlert_UpdateReminderActivity.this,
									AboutActivity.class);
							startActivity(about);
							break;

						case R.id.action_help:
							Intent help = new Intent(
									TodayAlert_UpdateReminderActivity.this,
									HelpActivity.class);
							startActivity(help);
							break;

						case R.id.action_settings:
							Intent settings = new Intent(
									TodayAlert_UpdateReminderActivity.this,
									SettingsActivity.class);
							startActivity(settings);
							break;
						// FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity in this task
						// forward and finishes the activities above it. The "logout" extra tells
						// the login screen it was reached by logging out.
						case R.id.action_logout:
							Intent intent = new Intent(
									TodayAlert_UpdateReminderActivity.this,
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("logout", true);
							startActivity(intent);
							break;

						default:
							break;
						}

						return true;
					}
				});
		popupMenu.show();
	}

	/*
	 * Checks network, GPS and location, then sends the reminder update to the
	 * web service.
	 */
	private void submitReminderUpdate(UserDetails userDetails,
			String customerName, String companyName, String mobileNumber,
			String email, String spinnerSelectedState, String description,
			UserDatabase database, EmployeeDetails employeeDetails) {

		// Checks are applied in a fixed order: network, then GPS, then a usable last location.
		// Each failure gives its own message or the GPS dialog, and nothing is sent.
		if (NetworkUtils.isNetworkAvailable(this)) {
			if (app.isGpsEnabled(this)) {
				// A latitude or longitude of exactly 0 is treated the same as having no location
				// yet.
				if (app.getLastLocation() != null
						&& app.getLastLocation().getLatitude() != 0
						&& app.getLastLocation().getLongitude() != 0) {
					Calendar calendar = Calendar.getInstance();

					SimpleDateFormat currentDateTimeformatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String currentDateTime = currentDateTimeformatter
							.format(calendar.getTime());

					String reminderDate = "";
					// Only "Reminder" carries a reminder date, made from the picked parts as
					// "yyyy-MM-dd HH:mm". Every other status sends an empty Remainder_Date.
					if (spinnerSelectedState != null
							&& spinnerSelectedState.equalsIgnoreCase("Reminder")) {
						reminderDate = selectedDate + " " + selectedTime;

					} else {
						reminderDate = "";

					}

					if (NetworkUtils.isNetworkAvailable(this)) {
						// The argument order must match the template placeholders. Company_Id gets
						// the company id, Member_Id gets the member id, and TRANSACTION_ID gets
						// the transaction id. Only the description is HTML-encoded before going into
						// the XML.
						String request = String.format(updateReminderTemplate,
								userDetails.getCompanyId(),
								userDetails.getMemberId(),
								employeeDetails.getTransactionId(),
								spinnerSelectedState, currentDateTime,
								reminderDate, TextUtils.htmlEncode(description),
								app.getLastLocation().getLatitude() + "", app
										.getLastLocation().getLongitude()
										+ "");

						// using employment object to save db fields
						EmploymentRecord employmentRecord = new EmploymentRecord();
						// The record mirrors the request so the failure path in onResult can store
						// it locally. The description is also stored as remarks.
						employmentRecord.setMemberId(userDetails
								.getMemberId());
						employmentRecord.setCompanyName(companyName);
						employmentRecord.setCompanyId(userDetails.getCompanyId());
						employmentRecord.setCustomerName(customerName);
						employmentRecord.setMobileNumber(mobileNumber);
						employmentRecord.setEmail(email);
						employmentRecord.setStatus(spinnerSelectedState);
						employmentRecord.setDescription(description);
						employmentRecord.setUpdatedDatetime(currentDateTime);
						employmentRecord.setLatitude(app.getLastLocation()
								.getLatitude() + "");
						employmentRecord.setLongitude(app.getLastLocation()
								.getLongitude() + "");
						employmentRecord.setReminderDate(reminderDate);
						employmentRecord.setRemarks(description);
						// Submit stays disabled until onResult runs, which prevents a second
						// request while one is in flight.
						submitButton.setEnabled(false);

						// selectedDate is passed through and returns as onResult's requestDate. It
						// stays empty if no date was picked.
						new ReminderUpdateTask(
								TodayAlert_UpdateReminderActivity.this,
								request,
								getResources().getString(
										R.string.webservice_url),
								TodayAlert_UpdateReminderActivity.this,
								database, employmentRecord, selectedDate)
								.execute();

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

	// ---------Resteting EditText fields to InitialState----------//
	private void resetFields() {
		// If the spinner was not already at index 0, this change fires onItemSelected, which also
		// resets the working date and time.
		statusSpinner.setSelection(0);
		descriptionField.setText("");
		resetDateTime();

	}

	/**
	 * Sets the working fields to now and drops the cached picker dialogs. Without removeDialog,
	 * showDialog would reuse dialogs built with the old date, time and minimum date.
	 */
	private void resetDateTime() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		removeDialog(0);
		removeDialog(1);

	}

	// ---------Overriding the oncreatedialogu function for choosing date and
	// time----------//
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by showDialog only when no cached dialog exists for the id. Id 0 is the date
		// picker and id 1 is a 24-hour time picker. Any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new DatePickerDialog(this, dateSetListener, this.year,
					this.month, this.day);
			// Calendar.set keeps the current time of day, so the minimum is the chosen day at
			// now's clock time, less two seconds. Earlier days cannot be picked.
			Calendar c = Calendar.getInstance();
			c.set(year, month, day);
			((DatePickerDialog) dialog).getDatePicker().setMinDate(
					c.getTimeInMillis() - 2000);
			break;
		case 1:
			dialog = new TimePickerDialog(this, timeSetListener, this.hour,
					this.minute, true);
			break;

		}
		return dialog;
	}

	/**
	 * Re-enables submit, then handles the result. On success it shows the message and broadcasts
	 * only when requestDate is today's yyyy-MM-dd. On failure it stores the record locally through
	 * insertTransaction. Both paths return RESULT_OK with the flag and finish.
	 */
	@Override
	public void onResult(Context context, final String messageBody,
			boolean successFlag, UserDatabase database,
			EmploymentRecord employmentObj, String requestDate) {
		submitButton.setEnabled(true);

		if (successFlag) {
			toast.setText(messageBody);
			toast.show();
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String shortdate = sdf.format(calendar.getTime());
			// For example, a reminder picked for today triggers the broadcast. A later date, or an
			// empty requestDate for a non-reminder status, does not.
			if (shortdate.equalsIgnoreCase(requestDate)) {
				notifyRequestProcessed(true);
			}
			Intent data = new Intent();
			// The extra key is spelled "succcessflag", and readers must use that exact string. The
			// flag, not the result code, tells success from failure.
			data.putExtra("succcessflag", successFlag);
			setResult(RESULT_OK, data);
			finish();

		} else {
			if (database != null) {
				database.insertTransaction(employmentObj.getCustomerName(),
						employmentObj.getCompanyName(),
						employmentObj.getMobileNumber(),
						employmentObj.getEmail(),
						employmentObj.getStatus(),
						employmentObj.getDescription(),
						employmentObj.getUpdatedDatetime(),
						employmentObj.getLatitude(),
						employmentObj.getLongitude(),
						employmentObj.getMemberId(),
						employmentObj.getCompanyId(),
						employmentObj.getReminderDate(),
						employmentObj.getRemarks());

			}

			// A toast of its own, which outlives this screen: onDestroy cancels the shared one.
			Toast.makeText(getApplicationContext(), messageBody, Toast.LENGTH_SHORT).show();

			Intent data = new Intent();
			data.putExtra("succcessflag", successFlag);
			setResult(RESULT_OK, data);
			finish();

		}

	}

	/**
	 * Sends a local broadcast within the app process. Receivers registered for this action read
	 * the "Updation" boolean.
	 */
	public void notifyRequestProcessed(boolean isDataUpdated) {
		Intent intent = new Intent("com.swac.customerEntry.REQUEST_PROCESSED");
		intent.putExtra("Updation", isDataUpdated);
		broadcastManager.sendBroadcast(intent);

	}

	/**
	 * Cancelling here hides the shared toast when the screen goes away. The failure path in
	 * onResult uses its own toast for that reason.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (toast != null) {
			toast.cancel();
		}
	}

	// updating checkin status
	private void submitClocking(String buttonClickStatus) {
		// Uses the same check order as submitReminderUpdate. The request carries the device's
		// current date as yyyy-MM-dd and time as HH:mm:ss, along with the location and the given
		// IO status string. CheckInTask returns that status to onStatus.
		if (NetworkUtils.isNetworkAvailable(this)) {
			if (app.isGpsEnabled(this)) {
				if (app.getLastLocation() != null
						&& app.getLastLocation().getLatitude() != 0
						&& app.getLastLocation().getLongitude() != 0) {
					if (NetworkUtils.isNetworkAvailable(this)) {
						Calendar c = Calendar.getInstance();
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd");
						String currentDate = formatter.format(c.getTime());
						// Manual zero padding, so 7:05:09 becomes "07:05:09".
						String hour = c.get(Calendar.HOUR_OF_DAY) + "";
						if (hour.length() == 1) {
							hour = "0" + hour;
						}
						String mins = c.get(Calendar.MINUTE) + "";
						if (mins.length() == 1) {
							mins = "0" + mins;
						}
						String secs = c.get(Calendar.SECOND) + "";
						if (secs.length() == 1) {
							secs = "0" + secs;
						}
						String currentTime = hour + ":" + mins + ":" + secs;
						final UserDetails userDetails = database.getUser();
						// The argument order must match clockingTemplate: company id, member id,
						// date, time, latitude, longitude, status.
						String clockingRequest = String.format(
								clockingTemplate, userDetails.getCompanyId(),
								userDetails.getMemberId(), currentDate,
								currentTime,
								app.getLastLocation().getLatitude() + "", app
										.getLastLocation().getLongitude()
										+ "", buttonClickStatus);

						new CheckInTask(
								TodayAlert_UpdateReminderActivity.this,
								clockingRequest,
								getResources().getString(
										R.string.webservice_url),
								TodayAlert_UpdateReminderActivity.this,
								database, buttonClickStatus).execute();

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
	 * Updates the stored user only when the clocking succeeded. It writes the IO status that was
	 * sent and today's date, which the menu logic later reads as the insert date. The server
	 * message is shown in both outcomes.
	 */
	@Override
	public void onStatus(Context context, String messageBody,
			boolean successFlag, UserDatabase database, String buttonClickStatus) {
		if (successFlag) {
			if (database != null) {
				final UserDetails userDetails = database.getUser();
				if (userDetails != null
						&& userDetails.getMemberId() != null
						&& !userDetails.getMemberId().equalsIgnoreCase("")) {

					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					Date date = new Date();
					String currentDate = formatter.format(date);

					// After a successful clocking, the stored status and date are updated by
					// member id. Users without a member id are not updated.
					database.updateIosStatusAndDate(userDetails
							.getMemberId(), buttonClickStatus, currentDate);
				}
			}
			toast.setText(messageBody);
			toast.show();

		} else {
			toast.setText(messageBody);
			toast.show();

		}

	}
}
