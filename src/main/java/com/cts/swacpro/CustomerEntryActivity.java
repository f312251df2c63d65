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
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cts.callback.ResultCallback;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.model.EmploymentRecord;
import com.cts.model.UserDetails;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.AddCustomerTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Create Self Task: records a customer visit (customer, company, mobile, email, status and
 * description, with a reminder date for "Reminder") and sends it to the office. A failed send is
 * kept in the local transaction table.
 */
public class CustomerEntryActivity extends ActionBarActivity implements ResultCallback {

	private EditText customerNameField, companyNameField, mobileNumberField, emailField, descriptionField;
	private Spinner statusSpinner;
	private Button submitButton;
	private Toast toast;
	private ArrayList<String> statusOptions = new ArrayList<String>();
	/**
	 * Start at today and hold the picked date; month is zero-based as in Calendar.
	 */
	private int year, month, day;
	/**
	 * selectedDate is "yyyy-MM-dd" and selectedTime "HH:mm"; both are empty until picked.
	 */
	private String selectedDate = "", selectedTime = "";
	private Swac app;
	public UserDatabase database;
	private String customerEntryTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Body><Pro_TDetails_Insert xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id>"
			+ "<Customer_Name>%s</Customer_Name><Company_Name>%s</Company_Name><Mobile_Number>%s</Mobile_Number><Email_Id>%s</Email_Id>"
			+ "<Status>%s</Status><Updated_DateTime>%s</Updated_DateTime><Remainder_Date>%s</Remainder_Date>"
			+ "<Description>%s</Description><Latitude>%s</Latitude><Longitude>%s</Longitude></Pro_TDetails_Insert></soap:Body></soap:Envelope>";

	/** A picked date leads straight to the time picker. */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			CustomerEntryActivity.this.year = year;
			month = monthOfYear;
			day = dayOfMonth;
			// monthOfYear is zero-based, hence +1: the third month gives "-03-".
			selectedDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
			// Dialog id 1 is the time picker, id 0 the date picker.
			showDialog(1);
		}
	};

	/** On today's date the time must be later than now, else the status goes back to "Select Status". */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Calendar picked = Calendar.getInstance();
			// Seconds are set to 59, so the current minute is still accepted: at 10:15:20, picking
			// 10:15 gives 10:15:59 and passes, while 10:14 fails.
			picked.set(year, month, day, hourOfDay, minute, 59);
			if (picked.before(Calendar.getInstance())) {
				toast.setText("Selected time should be greater than Current time");
				toast.show();
				resetDateTime();
				// Back to "Select Status", so submit stays blocked until a status is chosen again.
				statusSpinner.setSelection(0);
			} else {
				selectedTime = String.format("%02d:%02d", hourOfDay, minute);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (Swac) getApplicationContext();
		database = app.getUserDatabase();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#22B4EF")));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_layout);
		Button backButton = (Button) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.titletextView)).setText("CUSTOMER ENTRY");
		// These ids live in the action bar's custom view, so they can only be looked up after
		// setCustomView.
		findViewById(R.id.optionsbutton).setVisibility(View.INVISIBLE);

		setContentView(R.layout.customer_entry_activity);
		customerNameField = (EditText) findViewById(R.id.customernameeditText);
		companyNameField = (EditText) findViewById(R.id.companynameeditText);
		mobileNumberField = (EditText) findViewById(R.id.mobilenumbereditText);
		emailField = (EditText) findViewById(R.id.emaileditText);
		statusSpinner = (Spinner) findViewById(R.id.statusspinner);
		descriptionField = (EditText) findViewById(R.id.descriptioneditText);
		submitButton = (Button) findViewById(R.id.submitbutton);
		Button resetButton = (Button) findViewById(R.id.resetbutton);
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		// Position 0 must stay the "Select Status" placeholder; submit checks for it, and the time
		// check resets to it.
		statusOptions.add("Select Status");
		statusOptions.add("Reminder");
		statusOptions.add("Not Interested");
		statusOptions.add("Not available");
		statusOptions.add("Existing customer");
		statusOptions.add("Others");
		ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, statusOptions);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(statusAdapter);
		statusSpinner.setSelection(0);
		statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A Spinner gives no callback when the already selected item is picked again, so
				// choosing a new reminder date needs another status first. Resetting drops the
				// cached pickers so the date picker opens on today.
				if (statusOptions.get(position).equalsIgnoreCase("Reminder")) {
					resetDateTime();
					showDialog(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String status = statusSpinner.getSelectedItem().toString();
				if (status.equalsIgnoreCase("Select Status")) {
					toast.setText("Select Status");
					toast.show();
				} else if (descriptionField.getText().toString().trim().length() == 0) {
					descriptionField.requestFocus();
					toast.setText("Enter Description");
					toast.show();
				} else {
					submitCustomerEntry(database.getUser(), status);
				}
			}
		});
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customerNameField.setText("");
				companyNameField.setText("");
				mobileNumberField.setText("");
				emailField.setText("");
				descriptionField.setText("");
				statusSpinner.setSelection(0);
				resetDateTime();
			}
		});
		resetDateTime();
	}

	/** Checks network, GPS and location, then sends the entry to the web service. */
	private void submitCustomerEntry(UserDetails userDetails, String status) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			toast.setText("Network not available");
			toast.show();
		} else if (!app.isGpsEnabled(this)) {
			app.showGpsDisabledDialog(this);
		} else if (app.getLastLocation() == null || app.getLastLocation().getLatitude() == 0
				|| app.getLastLocation().getLongitude() == 0) {
			toast.setText("Unable to fetch location, Please wait..");
			toast.show();
		} else {
			String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
			// Only "Reminder" sends a date; if nothing was ever picked it is a lone space.
			String reminderDate = status.equalsIgnoreCase("Reminder") ? selectedDate + " " + selectedTime : "";
			EmploymentRecord record = new EmploymentRecord();
			record.setCustomerName(customerNameField.getText().toString().trim());
			record.setCompanyName(companyNameField.getText().toString().trim());
			record.setMobileNumber(mobileNumberField.getText().toString().trim());
			record.setEmail(emailField.getText().toString().trim());
			record.setStatus(status);
			record.setDescription(descriptionField.getText().toString().trim());
			record.setUpdatedDatetime(dateTime);
			record.setLatitude(app.getLastLocation().getLatitude() + "");
			record.setLongitude(app.getLastLocation().getLongitude() + "");
			record.setMemberId(userDetails.getMemberId());
			record.setCompanyId(userDetails.getCompanyId());
			record.setReminderDate(reminderDate);
			record.setRemarks(record.getDescription());

			// Typed text is HTML-escaped so characters like & or < keep the SOAP XML well formed;
			// status, ids, dates and coordinates go in as they are.
			String request = String.format(customerEntryTemplate, userDetails.getCompanyId(),
					userDetails.getMemberId(), TextUtils.htmlEncode(record.getCustomerName()),
					TextUtils.htmlEncode(record.getCompanyName()), TextUtils.htmlEncode(record.getMobileNumber()),
					TextUtils.htmlEncode(record.getEmail()), status, dateTime, reminderDate,
					TextUtils.htmlEncode(record.getDescription()), record.getLatitude(), record.getLongitude());
			// Disabled to stop a double submit; onResult enables it again whatever the outcome.
			submitButton.setEnabled(false);
			new AddCustomerTask(this, request, getResources().getString(R.string.webservice_url), this,
					database, record, selectedDate).execute();
		}
	}

	private void resetDateTime() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Managed dialogs are cached by id, so removing them makes the next showDialog build them
		// again from the fields just reset.
		removeDialog(0);
		removeDialog(1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar c = Calendar.getInstance();
		if (id == 0) {
			DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
			// The minimum is two seconds before now so today itself stays selectable.
			dialog.getDatePicker().setMinDate(c.getTimeInMillis() - 2000);
			return dialog;
		}
		// Any id other than 0 gives the 24-hour time picker, starting at the current time.
		return new TimePickerDialog(this, timeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
	}

	@Override
	public void onResult(Context context, String message, boolean success, UserDatabase database,
			EmploymentRecord record, String reminderDay) {
		submitButton.setEnabled(true);
		toast.setText(message);
		toast.show();
		if (success) {
			// Tells listeners on this action to refresh; "Updation" is always true here.
			Intent intent = new Intent("com.swac.customerEntry.REQUEST_PROCESSED");
			intent.putExtra("Updation", true);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			finish();
		} else if (database != null) {
			database.insertTransaction(record.getCustomerName(), record.getCompanyName(),
					record.getMobileNumber(), record.getEmail(), record.getStatus(),
					record.getDescription(), record.getUpdatedDatetime(), record.getLatitude(),
					record.getLongitude(), record.getMemberId(), record.getCompanyId(),
					record.getReminderDate(), record.getRemarks());
		}
	}
}
