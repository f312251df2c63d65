/*
 * Shows one customer's contact details read-only and lets the signed-in member record a status and
 * description against that customer's task, sending it as a SOAP request through TaskUpdateTask.
 * Choosing "Reminder" opens a date picker and then a time picker, which build selectedDate and
 * selectedTime for the request's reminder field. Submitting requires a checked-in member, so an
 * options popup and an alert dialog can start a check-in or check-out through performClocking and
 * CheckInTask. The tasks report back through onResult and onStatus. A failed update is kept in the
 * local database, and a successful one dated today is announced with a local broadcast.
 */
package com.cts.swacpro;

import android.app.Activity;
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
import android.view.MenuInflater;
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
import com.cts.model.EmploymentRecord;
import com.cts.model.UserDetails;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.utils.CustomerHolder;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.TaskUpdateTask;
import com.cts.webservice.CheckInTask;
import com.cts.model.EmployeeDetails;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the callback for both background tasks it starts: ResultCallback receives the
 * task-update outcome and StatusCallback receives the check-in or check-out outcome.
 */
public class TodayAlert_UpdateTaskActivity extends ActionBarActivity implements StatusCallback, ResultCallback {

    private RelativeLayout optionsButtonLayout;
    /**
     * The application object supplies the user database, the last known location, the GPS check
     * and the GPS-disabled dialog.
     */
    private Swac swacApp;
    public UserDatabase dataStore;
    private Button backButton;
    private TextView titleTextView;
    private Button optionsButton;

    private EditText customerNameEditText;
    private EditText companyNameEditText;
    private EditText mobileNumberEditText;
    private EditText emailEditText;
    private Spinner statusSpinner;

    private EditText descriptionEditText;

    private Button submitButton;
    private Button resetButton;

    /**
     * One shared toast is reused for every message by changing its text, so a new message replaces
     * the one on screen rather than queueing behind it; onDestroy cancels it.
     */
    private Toast toast;
    /**
     * Adapter positions match list indices, so the spinner listener reads the picked label with
     * statusOptions.get(position).
     */
    private ArrayList<String> statusOptions = new ArrayList<String>();
    private LocalBroadcastManager broadcastManager;
    /**
     * Filled by the date picker as year-month-day with two-digit month and day, and sent as the
     * date part of Reminder_Date; it is also passed to TaskUpdateTask as the request date that
     * onResult compares with today.
     */
    private String selectedDate = "";
    /**
     * Filled by the time picker as 24-hour "HH:mm" and joined after selectedDate with a space when
     * the status is Reminder.
     */
    private String selectedTime = "";

    /**
     * The nine %s slots are filled by position in submitTaskUpdate: company id, member id, task
     * id, status, update time, reminder date, description, latitude and longitude. Element names
     * are sent exactly as written, so the argument order must follow this template.
     */
    private String updateTaskTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Pro_Update_Tasks xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id><Task_Id>%s</Task_Id><Status>%s</Status><Updated_Datetime>%s</Updated_Datetime><Remainder_Date>%s</Remainder_Date><Descrption>%s</Descrption><Latitide>%s</Latitide><Longitude>%s</Longitude></Pro_Update_Tasks></soap:Body></soap:Envelope>";

    boolean busy = false;
    /**
     * Seven %s slots, filled by position in performClocking: company id, member id, date, time,
     * latitude, longitude and the in/out status string.
     */
    private String clockingTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Pro_Clocking xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id><Check_In_Date>%s</Check_In_Date><Check_In_Time>%s</Check_In_Time><Latitude>%s</Latitude><Longitude>%s</Longitude><IO_Status>%s</IO_Status></Pro_Clocking></soap:Body></soap:Envelope>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast holds only while the manifest declares Swac as the application class; otherwise
        // it throws ClassCastException.
        swacApp = (Swac) getApplicationContext();
        dataStore = swacApp.getUserDatabase();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#22B4EF")));
        actionBar.setDisplayShowCustomEnabled(true);
        // The back and options buttons live in this custom action bar view, which is why they can
        // be found before setContentView is called.
        actionBar.setCustomView(R.layout.actionbar_layout);

        backButton = (Button) findViewById(R.id.backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TodayAlert_UpdateTaskActivity.this.finish();
            }
        });

        titleTextView = (TextView) findViewById(R.id.titletextView);
        titleTextView.setText("Update Task");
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

        // The form views below belong to this layout, so their lookups must follow this call or
        // they return null.
        setContentView(R.layout.customer_entry_activity);

        customerNameEditText = (EditText) findViewById(R.id.customernameeditText);

        companyNameEditText = (EditText) findViewById(R.id.companynameeditText);

        mobileNumberEditText = (EditText) findViewById(R.id.mobilenumbereditText);

        emailEditText = (EditText) findViewById(R.id.emaileditText);

        statusSpinner = (Spinner) findViewById(R.id.statusspinner);

        descriptionEditText = (EditText) findViewById(R.id.descriptioneditText);

        submitButton = (Button) findViewById(R.id.submitbutton);
        resetButton = (Button) findViewById(R.id.resetbutton);

        // statusOptions is a new, empty list for each activity instance, so the placeholder always
        // lands at index 0 and the five real statuses follow it at indices 1 to 5.
        if (!statusOptions.contains("Select Status")) {
            statusOptions.add(0, "Select Status");
        }

        statusOptions.add("Reminder");
        statusOptions.add("Not Interested");
        statusOptions.add("Not available");
        statusOptions.add("Existing customer");
        statusOptions.add("Others");

        // Created with empty text; every use sets the text first and then shows it.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, statusOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(adapter);
        statusSpinner.setSelection(0);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // The customer comes from a shared holder filled elsewhere before this screen opens; with
        // nothing there the screen closes before any listener is attached. Its transaction id
        // becomes the Task_Id in the update request.
        final EmployeeDetails customer = CustomerHolder.getInstance().getEmployeeDetails();
        if (customer == null) {
            finish();
            return;
        }

        customerNameEditText.setText(customer.getContactName());
        companyNameEditText.setText(customer.getCompanyName());
        mobileNumberEditText.setText(customer.getMobileNo());
        emailEditText.setText(customer.getEmail());
        descriptionEditText.setText("");

        // The four contact fields are display-only, but submitTaskUpdate still reads their text
        // into the saved record.
        customerNameEditText.setEnabled(false);
        companyNameEditText.setEnabled(false);
        mobileNumberEditText.setEnabled(false);
        emailEditText.setEnabled(false);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ioStatus of "" or "0" counts as not checked in and blocks submission with a
                // dialog whose button starts a check-in. A null user or null ioStatus skips this
                // check and goes on to validation.
                UserDetails user = dataStore.getUser();

                if (user != null && user.getIoStatus() != null && (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0"))) {
                    showAlertDialog(TodayAlert_UpdateTaskActivity.this, "User Login", "Please checkIn to submit record");
                } else {
                    // Validation order is status first, then description; the first failure shows
                    // its own toast and stops, so only one message appears per tap.
                    String selectedStatus = statusSpinner.getSelectedItem().toString();

                    if (selectedStatus.equalsIgnoreCase("Select Status")) {
                        toast.setText("Select Status");
                        toast.show();
                    } else if (descriptionEditText.getText().toString().trim().length() == 0) {
                        descriptionEditText.requestFocus();
                        toast.setText("Enter Description");
                        toast.show();
                    } else {
                        // Values are trimmed before sending; the description was checked non-empty
                        // after trimming, so the request never carries a blank description.
                        submitTaskUpdate(user, customerNameEditText.getText().toString().trim(),
                                companyNameEditText.getText().toString().trim(),
                                mobileNumberEditText.getText().toString().trim(),
                                emailEditText.getText().toString().trim(),
                                selectedStatus,
                                descriptionEditText.getText().toString().trim(),
                                dataStore, customer);

                    }
                }
            }
        });

        // Before opening the date picker the chosen date and time are reset to now. These values
        // only take effect if dialog 0 is built anew, because managed dialogs are cached after
        // first creation until removeDialog discards them.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Calendar c = Calendar.getInstance();
                selectedYear = c.get(Calendar.YEAR);
                selectedMonth = c.get(Calendar.MONTH);
                selectedDay = c.get(Calendar.DAY_OF_MONTH);
                selectedHour = c.get(Calendar.HOUR_OF_DAY);
                selectedMinute = c.get(Calendar.MINUTE);
                String selectedStatus = statusOptions.get(position);
                // Only the Reminder status asks for a date and time. Any other status leaves
                // selectedDate and selectedTime as they were, and submitTaskUpdate ignores them
                // for that status.
                if (selectedStatus != null && selectedStatus.equalsIgnoreCase("Reminder")) {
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
                resetForm();
            }
        });

        //Time selection
        Calendar ct = Calendar.getInstance();
        // Seeds the picker values with the current moment, so the first date picker opens on today
        // and uses today as its minimum date.
        selectedYear = ct.get(Calendar.YEAR);
        selectedMonth = ct.get(Calendar.MONTH);
        selectedDay = ct.get(Calendar.DAY_OF_MONTH);
        selectedHour = ct.get(Calendar.HOUR_OF_DAY);
        selectedMinute = ct.get(Calendar.MINUTE);

    }

    /**
     * Builds a custom, untitled dialog over a transparent window background that cannot be
     * dismissed by touching outside it. Its close button only dismisses it, while its OK button,
     * relabelled "CheckIn", dismisses it and starts a check-in.
     */
    private void showAlertDialog(Context context, String title, String content) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.deactivatedeuser_alertdialog_layout, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView dialogTitleTextview = (TextView) dialog.findViewById(R.id.dialogtitleTextview);
        dialogTitleTextview.setText(title);

        TextView dialogContentTextview = (TextView) dialog.findViewById(R.id.invalidateuserContentTextview);
        dialogContentTextview.setText(content);

        ImageButton cancelBtn = (ImageButton) dialog.findViewById(R.id.invalidusercancelNutton);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button okBtn = (Button) dialog.findViewById(R.id.okButton);
        okBtn.setText("CheckIn");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                performClocking(getResources().getString(R.string.iostatus_checkin));
            }
        });

        dialog.show();
    }

    /**
     * Builds the overflow popup and sets the title of the check-in item from the stored user, then
     * dispatches each item. The check-in item's action is chosen by comparing its current title,
     * so the titles set here and the strings tested in the click handler must stay identical.
     */
    private void showOptionsMenu() {
        final PopupMenu popup = new PopupMenu(this, optionsButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_logoutoption, popup.getMenu());

        // Reflection forces the popup to show item icons. If it fails, the popup is shown
        // without icons.
        try {
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod(
                    "setForceShowIcon", new Class[]{boolean.class});
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        UserDetails user = dataStore.getUser();
        SimpleDateFormat migrationFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date currDate = new Date();
        String currDt = migrationFormat.format(currDate);

        // Title rules: with a non-empty insert date that NetworkUtils.isPastDate accepts, "1"
        // gives "Check Out" and every other status, including null, gives "Check In". In all other
        // cases "" or "0" gives "Check In" and any other value, including a null status or user,
        // gives "Check Out".
        if (user != null && user.getInsertDate() != null && !user.getInsertDate().equalsIgnoreCase("")) {
            if (NetworkUtils.isPastDate(user.getInsertDate())) {
                if (user != null && user.getIoStatus() != null && (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0"))) {
                    popup.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
                } else if (user != null && user.getIoStatus() != null && user.getIoStatus().equalsIgnoreCase("1")) {
                    popup.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
                } else {
                    popup.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
                }
            } else {
                if (user != null && user.getIoStatus() != null && (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0"))) {
                    popup.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
                } else {
                    popup.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
                }
            }
        } else {
            if (user != null && user.getIoStatus() != null && (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0"))) {
                popup.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
            } else {
                popup.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(android.view.MenuItem item) {
                Intent intent = null;
                switch (item.getItemId()) {
                    case R.id.action_changepassword:
                        intent = new Intent(TodayAlert_UpdateTaskActivity.this, ChangePasswordActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.action_settings:
                        intent = new Intent(TodayAlert_UpdateTaskActivity.this, SettingsActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.action_logout:
                        intent = new Intent(TodayAlert_UpdateTaskActivity.this, LoginActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes the screens above an existing login
                        // activity in the task, and the "logout" extra lets the login screen know
                        // it was reached by logging out.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("logout", true);
                        startActivity(intent);
                        break;
                    case R.id.action_appinfo:
                        intent = new Intent(TodayAlert_UpdateTaskActivity.this, AppInfoActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.action_help:
                        intent = new Intent(TodayAlert_UpdateTaskActivity.this, HelpActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.action_about:
                        intent = new Intent(TodayAlert_UpdateTaskActivity.this, AboutActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.action_checkin:
                        UserDetails user = dataStore.getUser();
                        SimpleDateFormat migrationFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date currDate = new Date();
                        String currDt = migrationFormat.format(currDate);
                        // Check In runs without further checks when the stored insert date counts
                        // as past. Otherwise it runs only for a status of "" or "0" and shows "You
                        // already CheckedIn.." for anything else.
                        if (popup.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check In")) {

                            if (user != null && user.getInsertDate() != null && !user.getInsertDate().equalsIgnoreCase("")) {
                                if (NetworkUtils.isPastDate(user.getInsertDate())) {
                                    performClocking(getResources().getString(R.string.iostatus_checkin));
                                } else {
                                    if (user != null && user.getIoStatus() != null && (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0"))) {
                                        //Call checkin
                                        performClocking(getResources().getString(R.string.iostatus_checkin));
                                    } else {
                                        toast.setText("You already CheckedIn..");
                                        toast.show();
                                    }
                                }
                            } else {
                                if (user != null && user.getIoStatus() != null && (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0"))) {
                                    //Call checkin
                                    performClocking(getResources().getString(R.string.iostatus_checkin));
                                } else {
                                    toast.setText("You already CheckedIn..");
                                    toast.show();
                                }
                            }
                        } else if (popup.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check Out")) {

                            // The user is read again here, and check-out is sent for a status of
                            // "1" or ""; any other value, such as "0", null, or a missing user,
                            // only shows a prompt to check in first.
                            UserDetails user2 = dataStore.getUser();
                            if (user2 != null && user2.getIoStatus() != null && user2.getIoStatus().equalsIgnoreCase("1")) {
                                performClocking(getResources().getString(R.string.iostatus_checkout));
                            } else {
                                if (user2 != null && user2.getIoStatus() != null && user2.getIoStatus().equalsIgnoreCase("")) {
                                    performClocking(getResources().getString(R.string.iostatus_checkout));
                                } else {
                                    toast.setText("Please CheckIn first..");
                                    toast.show();
                                }
                            }
                        }
                        break;
                }
                // Returning true marks every item click as handled, including ids the switch does
                // not list.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Runs four gates in order: network, GPS, a usable last location, then network again. A
     * location that is null or has latitude or longitude exactly 0.0 counts as not yet fixed, and
     * no request is sent. Only when every gate passes is the SOAP body built, the record filled
     * and TaskUpdateTask started.
     */
    private void submitTaskUpdate(UserDetails user, String customerName,
                                  String companyName, String mobileNumber, String email,
                                  String status, String description, UserDatabase db,
                                  EmployeeDetails customer) {
        //UPDATE TASK DETAILS START FOR PARTICULAR CUSTOMER
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (swacApp.isGpsEnabled(this)) {
                if (swacApp.getLastLocation() == null || swacApp.getLastLocation().getLatitude() == 0.0 || swacApp.getLastLocation().getLongitude() == 0.0) {
                    toast.setText("Unable to fetch location, Please wait..");
                    toast.show();
                } else {
                    Calendar cc = Calendar.getInstance();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The update time has second precision, for example "2-digit
                    // hour:minute:second" after the date, and the same string is stored in the
                    // record for the local fallback.
                    String formattedDate = formatter.format(cc.getTime());

                    String reminderDate = "";
                    // If Reminder is chosen but the pickers were dismissed, both parts are still
                    // empty and the reminder field becomes a single space.
                    if (status != null && status.equalsIgnoreCase("Reminder")) {
                        reminderDate = selectedDate + " " + selectedTime;
                    }

                    if (NetworkUtils.isNetworkAvailable(this)) {
                        // the description is free text, so it is escaped before going into the SOAP body
                        String wscall = String.format(updateTaskTemplate, user.getCompanyId(), user.getMemberId(), customer.getTransactionId(), status, formattedDate, reminderDate, TextUtils.htmlEncode(description), swacApp.getLastLocation().getLatitude() + "", swacApp.getLastLocation().getLongitude() + "");

                        final EmploymentRecord employmentRecord = new EmploymentRecord();
                        employmentRecord.setMemberId(user.getMemberId());
                        employmentRecord.setCompanyName(companyName);
                        employmentRecord.setCompanyId(user.getCompanyId());
                        employmentRecord.setCustomerName(customerName);
                        employmentRecord.setMobileNumber(mobileNumber);
                        employmentRecord.setEmail(email);
                        employmentRecord.setStatus(status);
                        // The record keeps the raw description, without the HTML encoding used in
                        // the request, as both description and remarks; onResult writes these into
                        // the local database if the request fails.
                        employmentRecord.setDescription(description);
                        employmentRecord.setUpdatedDatetime(formattedDate);
                        employmentRecord.setLatitude(swacApp.getLastLocation().getLatitude() + "");
                        employmentRecord.setLongitude(swacApp.getLastLocation().getLongitude() + "");
                        employmentRecord.setReminderDate(reminderDate);
                        employmentRecord.setRemarks(description);

                        // Stays disabled until onResult re-enables it, so repeated taps cannot
                        // start a second update while one is running.
                        submitButton.setEnabled(false);

                        // This activity is passed as the callback, so the outcome arrives in
                        // onResult along with the record and selectedDate given here.
                        new TaskUpdateTask(this, wscall,
                                getResources().getString(R.string.webservice_url),
                                this, dataStore, employmentRecord, selectedDate).execute();
                    } else {
                        toast.setText("Network not available");
                        toast.show();
                    }
                }
            } else {
                swacApp.showGpsDisabledDialog(this);
            }
        } else {
            toast.setText("Network not available");
            toast.show();
        }
    }

    /**
     * Returns the form to its first state: placeholder status, empty description and fresh picker
     * values.
     */
    private void resetForm() {
        statusSpinner.setSelection(0);
        descriptionEditText.setText("");
        resetFields();
    }

    /**
     * Resets the picker values to now and drops both cached picker dialogs, so the next
     * showDialog(0) or showDialog(1) rebuilds them through onCreateDialog with these values.
     * selectedDate and selectedTime are not cleared here.
     */
    private void resetFields() {
        Calendar c = Calendar.getInstance();
        selectedYear = c.get(Calendar.YEAR);
        selectedMonth = c.get(Calendar.MONTH);
        selectedDay = c.get(Calendar.DAY_OF_MONTH);
        selectedHour = c.get(Calendar.HOUR_OF_DAY);
        selectedMinute = c.get(Calendar.MINUTE);
        removeDialog(0);
        removeDialog(1);
    }

    /**
     * Stores the picked date, formats it with zero padding, then opens the time picker for the
     * current time. The month is zero-based, so monthOfYear 2 with dayOfMonth 5 gives month "03"
     * and day "05".
     */
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    selectedYear = year;
                    selectedMonth = monthOfYear;
                    selectedDay = dayOfMonth;

                    String day = "" + selectedDay;
                    String month = "" + (selectedMonth + 1);

                    if (selectedMonth + 1 < 10) {
                        month = "0" + (selectedMonth + 1);
                    }
                    if (selectedDay < 10) {
                        day = "0" + selectedDay;
                    }

                    selectedDate = selectedYear + "-" + month + "-" + day;
                    Calendar c = Calendar.getInstance();
                    selectedHour = c.get(Calendar.HOUR_OF_DAY);
                    selectedMinute = c.get(Calendar.MINUTE);
                    // Dialog 1 may be a cached picker from an earlier use; only after resetFields
                    // has removed it does it open on the current hour and minute set just above.
                    showDialog(1);
                }
            };

    /**
     * Accepts any time on a later day. On today it accepts a later hour, or the same hour with a
     * strictly later minute, and otherwise shows a toast, resets the picker values and puts the
     * spinner back on the placeholder. For example, at 14:30 today, 14:30 is rejected and 14:31 or
     * 15:00 is stored as "14:31" or "15:00".
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    int min = cal.get(Calendar.MINUTE);

                    // Both months are zero-based Calendar values, so they compare directly.
                    if (year == selectedYear && month == selectedMonth && selectedDay == day) {
                        if (hourOfDay > hour) {
                            selectedHour = hourOfDay;
                            selectedMinute = minute;
                            String mins = "" + selectedMinute;
                            String hrs = "" + selectedHour;

                            // Pads each part to two digits: hour 9 and minute 5 become "09:05".
                            if (selectedHour < 10) {
                                hrs = "0" + selectedHour;
                            }
                            if (selectedMinute < 10) {
                                mins = "0" + selectedMinute;
                            }
                            selectedTime = hrs + ":" + mins;
                        } else if (hour == hourOfDay) {
                            if (minute <= min) {
                                toast.setText("Selected time should be greater than Current time");
                                toast.show();
                                resetFields();
                                statusSpinner.setSelection(0);
                            } else {
                                selectedHour = hourOfDay;
                                selectedMinute = minute;
                                String mins = "" + selectedMinute;
                                String hrs = "" + selectedHour;

                                if (selectedHour < 10) {
                                    hrs = "0" + selectedHour;
                                }
                                if (selectedMinute < 10) {
                                    mins = "0" + selectedMinute;
                                }
                                selectedTime = hrs + ":" + mins;
                            }
                        } else if (hourOfDay < hour) {
                            toast.setText("Time should be more than Current time");
                            toast.show();
                            resetFields();
                            statusSpinner.setSelection(0);
                        }
                    } else {
                        selectedHour = hourOfDay;
                        selectedMinute = minute;
                        String mins = "" + selectedMinute;
                        String hrs = "" + selectedHour;

                        if (selectedHour < 10) {
                            hrs = "0" + selectedHour;
                        }
                        if (selectedMinute < 10) {
                            mins = "0" + selectedMinute;
                        }
                        selectedTime = hrs + ":" + mins;
                    }
                }
            };

    /**
     * Picker state shared by onCreateDialog and both listeners, with the month zero-based as in
     * Calendar.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int selectedHour;
    private int selectedMinute;

    /**
     * Called by the managed-dialog machinery only when a dialog id has no cached instance: id 0 is
     * the date picker and id 1 the 24-hour time picker, both seeded from the selected fields. Any
     * other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                DatePickerDialog datePickerDialog =
                        new DatePickerDialog(this, dateSetListener,
                                selectedYear, selectedMonth,
                                selectedDay);
                dialog = datePickerDialog;
                // The calendar keeps the current time of day with the selected date, and the
                // minimum is 2000 ms before that moment, so days before the selected one cannot be
                // picked while the selected day itself can.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, selectedYear);
                c.set(Calendar.MONTH, selectedMonth);
                c.set(Calendar.DAY_OF_MONTH, selectedDay);
                datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis() - 2000);
                break;
            case 1:
                dialog = new TimePickerDialog(this, timeSetListener,
                        selectedHour, selectedMinute, true);
                break;
        }
        return dialog;
    }


    @Override
    public void onResult(Context context, String message, boolean success, UserDatabase db, EmploymentRecord employmentRecord, String requestDate) {
        submitButton.setEnabled(true);
        if (success) { //Check the date if customer update date falls is equal
            toast.setText(message);
            toast.show();

            Calendar cc = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = formatter.format(cc.getTime());

            // requestDate is the reminder date from the picker, empty when no reminder was set, so
            // the broadcast fires only for a successful update whose reminder falls on today.
            if (formattedDate.equalsIgnoreCase(requestDate)) {
                notifyRequestProcessed(true);
            }

            Intent intent = new Intent();
            intent.putExtra("succcessflag", success);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            //Add record in local db
            if (db != null) {
                // The record is saved with its update time, location and ids so it can be sent
                // again later, and the row is written only when the task passed back a database.
                db.insertTransaction(employmentRecord.getCustomerName(),
                        employmentRecord.getCompanyName(),
                        employmentRecord.getMobileNumber(),
                        employmentRecord.getEmail(),
                        employmentRecord.getStatus(),
                        employmentRecord.getDescription(),
                        employmentRecord.getUpdatedDatetime(),
                        employmentRecord.getLatitude(),
                        employmentRecord.getLongitude(),
                        employmentRecord.getMemberId(),
                        employmentRecord.getCompanyId(), employmentRecord.getReminderDate(), employmentRecord.getRemarks());
            }
            // A toast of its own, which outlives this screen: onDestroy cancels the shared one.
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            Intent intent = new Intent();
            intent.putExtra("succcessflag", success);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it inside this app
     * process get it; they read the flag from the "Updation" extra.
     */
    public void notifyRequestProcessed(boolean flag) {
        Intent intent = new Intent("com.swac.customerEntry.REQUEST_PROCESSED");
        intent.putExtra("Updation", flag);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the shared toast stops a pending message from this screen showing after it is
        // gone.
        super.onDestroy();
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Uses the same network, GPS and location gates as submitTaskUpdate, then sends the current
     * date as year-month-day and the time as zero-padded "HH:mm:ss"; hour 7, minute 3 and second 9
     * give "07:03:09". The status string from resources is passed both into the request and to
     * CheckInTask, which hands it back to onStatus.
     */
    private void performClocking(String status) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (swacApp.isGpsEnabled(this)) {
                if (swacApp.getLastLocation() == null || swacApp.getLastLocation().getLatitude() == 0.0 || swacApp.getLastLocation().getLongitude() == 0.0) {
                    toast.setText("Unable to fetch location, Please wait..");
                    toast.show();
                } else {
                    //performing clocking..
                    if (NetworkUtils.isNetworkAvailable(this)) {

                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        String date = formatter.format(c.getTime());

                        String hourStr = c.get(Calendar.HOUR_OF_DAY) + "";
                        if (hourStr.length() == 1) {
                            hourStr = "0" + hourStr;
                        }
                        String minuteStr = c.get(Calendar.MINUTE) + "";
                        if (minuteStr.length() == 1) {
                            minuteStr = "0" + minuteStr;
                        }
                        String secStr = c.get(Calendar.SECOND) + "";
                        if (secStr.length() == 1) {
                            secStr = "0" + secStr;
                        }

                        String time = hourStr + ":" + minuteStr + ":" + secStr;
                        UserDetails user = dataStore.getUser();

                        String wsCall = String.format(clockingTemplate, user.getCompanyId(), user.getMemberId(), date, time, "" + swacApp.getLastLocation().getLatitude(), "" + swacApp.getLastLocation().getLongitude(), status);
                        new CheckInTask(this, wsCall,
                                getResources().getString(R.string.webservice_url),
                                this, dataStore, status).execute();
                    } else {
                        toast.setText("Network not available");
                        toast.show();
                    }
                }
            } else {
                swacApp.showGpsDisabledDialog(this);
            }
        } else {
            toast.setText("Network not available");
            toast.show();
        }
    }

    /**
     * On success, stores the returned status and today's date against the member, which the submit
     * guard and the options menu then read to tell checked-in from checked-out. Nothing is stored
     * when the member id is missing or empty, and the server message is shown in both outcomes.
     */
    @Override
    public void onStatus(Context context, String message, boolean success, UserDatabase db, String status) {
        if (success) {
            if (db != null) {
                UserDetails user = db.getUser();

                if (user != null && user.getMemberId() != null && !user.getMemberId().equalsIgnoreCase("")) {
                    SimpleDateFormat migrationFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date currDate = new Date();
                    String currDt = migrationFormat.format(currDate);

                    db.updateIosStatusAndDate(user.getMemberId(), status, currDt);
                }
            }
            toast.setText(message);
            toast.show();
        } else {
            toast.setText(message);
            toast.show();
        }
    }
}
