/*
 * Shows the Today Tasks dashboard, where each button and its label open a task or reminder screen,
 * and four count fields are filled from a SOAP dashboard-count request. Counts are requested in
 * onCreate and again whenever a local broadcast with Updation set to true arrives, and the results
 * land in onObject. The options popup labels its clocking item Check In or Check Out from the
 * stored user's IO status and insert date. A click on that item goes through postClocking to a
 * SOAP clocking request, whose outcome reaches onStatus and is written to the user database. The
 * receiver registered in onCreate is removed in onDestroy.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cts.callback.ObjectCallback;
import com.cts.callback.StatusCallback;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.model.PersonName;
import com.cts.model.UserDetails;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.CheckInTask;
import com.cts.webservice.SingleItemLoadTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TodaysAlert_HomeActivity extends ActionBarActivity implements StatusCallback, ObjectCallback {


    /**
     * The title, back button and options controls come from the custom action bar layout set in
     * onCreate, not from the activity's content layout.
     */
    private TextView titleTextView;
    private Button backButton;
    private Button optionsButton;
    private RelativeLayout optionsButtonLayout;


    /**
     * Buttons and label TextViews are paired, and each button and its matching label open the same
     * screen. The summary report pair opens TodaysAlert_PendingRemindersActivity.
     */
    private Button assignedTasksButton, remindersButton, pendingTasksButton, summaryReportButton;
    private TextView assignedTasksTextView, assignedTasksCountTextView;
    private TextView remindersTextView, remindersCountTextView;
    private TextView pendingTasksTextView, pendingTasksCountTextView;
    /**
     * pendingRemindersCountTextView receives the pending reminders count in onObject.
     */
    private TextView summaryReportTextView, pendingRemindersCountTextView;
    private BroadcastReceiver updateReceiver;
    /**
     * User database taken from the application in onCreate. Every read of the stored user in this
     * class goes through its getUser.
     */
    public UserDatabase dataStore;
    private Swac app;
    /**
     * One Toast is reused through setText and show for most messages. The network warning in
     * fetchDashboardCounts is the one place that builds a separate toast.
     */
    private Toast toast;

    /**
     * Two %s slots take company id and then member id, in that order, from String.format in
     * fetchDashboardCounts.
     */
    private String dashboardCountSoapTemplate =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                    "<soap:Body>" +
                    "<Pro_Internal_Dashboard_Count xmlns=\"http://tempuri.org/\">" +
                    "<Company_Id>%s</Company_Id>" +
                    "<Member_Id>%s</Member_Id>" +
                    "</Pro_Internal_Dashboard_Count>" +
                    "</soap:Body>" +
                    "</soap:Envelope>";



    /**
     * Seven %s slots are filled in postClocking in this order: company id, member id, date as
     * yyyy-MM-dd, time as HH:mm:ss, latitude, longitude and the IO status string from resources.
     */
    private String clockingSoapTemplate =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                    "<soap:Body>" +
                    "<Pro_Clocking xmlns=\"http://tempuri.org/\">" +
                    "<Company_Id>%s</Company_Id>" +
                    "<Member_Id>%s</Member_Id>" +
                    "<Check_In_Date>%s</Check_In_Date>" +
                    "<Check_In_Time>%s</Check_In_Time>" +
                    "<Latitude>%s</Latitude>" +
                    "<Longitude>%s</Longitude>" +
                    "<IO_Status>%s</IO_Status>" +
                    "</Pro_Clocking>" +
                    "</soap:Body>" +
                    "</soap:Envelope>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // App instance
        app = ((Swac) getApplicationContext());

        // Session manager
        dataStore = app.getUserDatabase();


        // getSupportActionBar is used without a null check, so the activity theme must provide an
        // action bar.
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#22B4EF")));
        actionBar.setDisplayShowCustomEnabled(true);
        // The custom view supplies the back button, title and options controls looked up next,
        // which is why they are found before setContentView runs.
        actionBar.setCustomView(R.layout.actionbar_layout);

        // Getting reference to widgets
        backButton = (Button) this.findViewById(R.id.backbutton);

        //Getting click on backbutton
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back only finishes this activity and stores nothing.
                finish();
            }
        });

        // Getting reference to title text view
        titleTextView = ((TextView) this.findViewById(R.id.titletextView));

        titleTextView.setText("TODAY TASKS");

        optionsButton = (Button) this.findViewById(R.id.optionsbutton);

        optionsButton.setVisibility(View.VISIBLE);
        optionsButtonLayout = (RelativeLayout) this.findViewById(R.id.optionsbuttonlayout);
        // Both the layout around the options button and the button itself open the same popup, so
        // a tap on either area works.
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

        // Views from the content layout can only be looked up after this call. The action bar
        // lookups above do not depend on it.
        setContentView(R.layout.todaysalert__home_activity);


        // These ids must exist in todaysalert__home_activity. If one is missing, findViewById
        // returns null and the setOnClickListener calls below throw.
        assignedTasksButton = (Button)findViewById(R.id.assignedtasksbutton);
        remindersButton = (Button)findViewById(R.id.remindersbutton);
        pendingTasksButton = (Button)findViewById(R.id.pendingtasksbutton);
        summaryReportButton = (Button)findViewById(R.id.summaryreportbutton);

        assignedTasksTextView = (TextView)findViewById(R.id.assignedtaskstextView);
        assignedTasksCountTextView = (TextView)findViewById(R.id.assignedtaskscounttextView);
        remindersTextView = (TextView)findViewById(R.id.reminderstextView);
        remindersCountTextView = (TextView)findViewById(R.id.reminderscounttextView);
        pendingTasksTextView = (TextView)findViewById(R.id.pendingtaskstextView);
        pendingTasksCountTextView = (TextView)findViewById(R.id.pendingtaskscounttextView);
        summaryReportTextView = (TextView)findViewById(R.id.summaryreporttextView);
        pendingRemindersCountTextView=(TextView)findViewById( R.id.pendingremindercounttextView );

        //Creating the instance of Toast
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        //Getting click on Assigned Tasks Button
        assignedTasksButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent I = new Intent(TodaysAlert_HomeActivity.this, TodaysAlert_AssignedTasksActivity.class);
                startActivity(I);

            }
        });

        //Getting click on Reminders Button
        remindersButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent I = new Intent(TodaysAlert_HomeActivity.this, TodaysAlert_RemindersActivity.class);
                startActivity(I);

            }
        });

        //Getting click on Pending Tasks Button
        pendingTasksButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent I = new Intent(TodaysAlert_HomeActivity.this, TodaysAlert_PendingTasksActivity.class);
                startActivity(I);

            }
        });

        //Getting click on Summary Report Button
        summaryReportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Summary Report opens the pending reminders screen, the same target as
                // summaryReportTextView below.
                Intent I = new Intent(TodaysAlert_HomeActivity.this, TodaysAlert_PendingRemindersActivity.class);
                startActivity(I);

            }
        });


        //Getting click on Assigned Tasks TextView
        assignedTasksTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent I = new Intent(TodaysAlert_HomeActivity.this, TodaysAlert_AssignedTasksActivity.class);
                startActivity(I);

            }
        });

        //Getting click on Reminders TextView
        remindersTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent I = new Intent(TodaysAlert_HomeActivity.this, TodaysAlert_RemindersActivity.class);
                startActivity(I);

            }
        });

        //Getting click on Pending Tasks TextView
        pendingTasksTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent I = new Intent(TodaysAlert_HomeActivity.this, TodaysAlert_PendingTasksActivity.class);
                startActivity(I);

            }
        });

        //Getting click on Summary Report TextView
        summaryReportTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent I = new Intent(TodaysAlert_HomeActivity.this, TodaysAlert_PendingRemindersActivity.class);
                startActivity(I);

            }
        });


        // Creating update receiver to refresh the counts on update broadcasts
        createUpdateReceiver();
        // The action string must match the sender's broadcast exactly. The receiver is only
        // reached through LocalBroadcastManager, within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("com.cts.swacpro.TodaysAlert_HomeActivity.REQUEST_PROCESSED"));


        UserDetails details = dataStore.getUser();

        // Counts are requested only when both member id and company id are non-empty. Otherwise
        // the count fields keep their layout defaults.
        if(details != null &&  details.getMemberId()!= null && !details.getMemberId().equalsIgnoreCase("") &&  details.getCompanyId()!= null && !details.getCompanyId().equalsIgnoreCase("") )
        {
            // The arguments go in member id first, but the SOAP template takes company id first,
            // and fetchDashboardCounts swaps them into place.
            fetchDashboardCounts(details.getMemberId(), details.getCompanyId(),dataStore);
        }

    }

/**
 * Builds and shows a new popup on every call, so the Check In or Check Out title is recomputed
 * from the current stored user each time the menu opens.
 */
private void showOptionsMenu() {
        final PopupMenu popup = new PopupMenu(this, optionsButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_logoutoption, popup.getMenu());

        // Getting popup handlers for showing icons
        try {
            // mPopup and setForceShowIcon are internal members of the support PopupMenu, reached
            // by reflection. If either is absent, the catch below leaves the icons off.
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            // If the reflection fails, the menu is shown without icons; titles and the click
            // listener below are still set.
            e.printStackTrace();
        }

        UserDetails details = dataStore.getUser();

        SimpleDateFormat dataformat =  new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = dataformat.format(new Date());

       // Example: IO status "2" gives Check In when the insert date is past but Check Out
       // otherwise. A null IO status gives Check In with a past date and Check Out without one. A
       // null user skips this branch and ends on Check Out.
       if(details != null && details.getInsertDate()!= null && !details.getInsertDate().equalsIgnoreCase("")) {

            if (NetworkUtils.isPastDate(details.getInsertDate())) {

                // IO status drives the label: "" or "0" shows Check In, "1" shows Check Out, and any
                // other value shows Check In after a check-in dated before today.
                if(details!= null && details.getIoStatus()!= null && (details.getIoStatus().equalsIgnoreCase("") || details.getIoStatus().equalsIgnoreCase("0"))) {
                    popup.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
                } else if(details!= null && details.getIoStatus()!= null && details.getIoStatus().equalsIgnoreCase("1") ){
                    popup.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
                } else {
                    popup.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
                }

            } else {
                // When isPastDate does not report the insert date as past, any value other than ""
                // or "0", null included, shows Check Out.
                if(details!= null && details.getIoStatus()!= null && (details.getIoStatus().equalsIgnoreCase("") || details.getIoStatus().equalsIgnoreCase("0"))) {
                    popup.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
                }else {
                    popup.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
                }
            }

        } else {
            // With no stored insert date the rule is the same as the non-past case, so a null user
            // also gets Check Out.
            if(details!= null && details.getIoStatus()!= null && (details.getIoStatus().equalsIgnoreCase("") || details.getIoStatus().equalsIgnoreCase("0"))) {
                popup.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
            }else {
                popup.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {


                switch (item.getItemId()) {

                    case R.id.action_changepassword:

                        Intent I1 = new Intent(TodaysAlert_HomeActivity.this,ChangePasswordActivity.class);
                        startActivity(I1);
                        break;


                    case R.id.action_checkin:
                    {
                        // The user is read again at click time, so changes saved while the popup
                        // was open are seen here.
                        UserDetails userdetails = dataStore.getUser();
                        SimpleDateFormat dataformat =  new SimpleDateFormat("yyyy-MM-dd");
                        final String currentDate  = dataformat.format(new Date());

                        // The action follows the title computed when the popup opened. A title
                        // other than these two strings does nothing.
                        if(popup.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check In")) {

                            // After a check-in dated before today Check In is posted without further
                            // checks. Otherwise it is posted only while IO status is "" or "0", and else
                            // the user is told they are already checked in.
                            if(userdetails != null && userdetails.getInsertDate()!= null && !userdetails.getInsertDate().equalsIgnoreCase("")) {

                                if (NetworkUtils.isPastDate(userdetails.getInsertDate())) {
                                    // Example: with stored IO status "1" and a past insert date,
                                    // the title was Check In, and this posts a check-in without
                                    // looking at the status.
                                    postClocking(getResources().getString(R.string.iostatus_checkin));
                                }
                                else {

                                   if(userdetails!= null && userdetails.getIoStatus()!= null && (userdetails.getIoStatus().equalsIgnoreCase("") || userdetails.getIoStatus().equalsIgnoreCase("0"))) {
                                        postClocking(getResources().getString(R.string.iostatus_checkin));

                                    } else {
                                        {
                                            toast.setText("You already CheckedIn..");
                                            toast.show();
                                        }
                                    }

                                }

                            } else {
                                if(userdetails!= null && userdetails.getIoStatus()!= null && (userdetails.getIoStatus().equalsIgnoreCase("") || userdetails.getIoStatus().equalsIgnoreCase("0"))) {

                                    postClocking(getResources().getString(R.string.iostatus_checkin));

                                } else {

                                    {
                                        toast.setText("You already CheckedIn..");
                                        toast.show();
                                    }
                                }
                            }

                        } else if(popup.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check Out")) {

                        UserDetails userData = dataStore.getUser();

                            // Check Out is posted when IO status is "1" or "". Any other IO status, or a
                            // missing user, asks the user to check in first.
                            if(userData!= null && userData.getIoStatus()!= null && userData.getIoStatus().equalsIgnoreCase("1") ){
                                postClocking(getResources().getString(R.string.iostatus_checkout));
                            } else if(userData!= null && userData.getIoStatus()!= null && userData.getIoStatus().equalsIgnoreCase("") ) {
                                postClocking(getResources().getString(R.string.iostatus_checkout));
                            }
                            else {

                             {
                                        toast.setText("Please CheckIn first..");
                                        toast.show();
                                    }
                            }

                        }

                    }
                        break;

                    case R.id.action_appinfo:

                        Intent I = new Intent(TodaysAlert_HomeActivity.this, AppInfoActivity.class);
                        startActivity(I);

                        break;

                    case R.id.action_about:

                        Intent I3 = new Intent(TodaysAlert_HomeActivity.this, AboutActivity.class);
                        startActivity(I3);
                        break;



                    case R.id.action_help:

                        Intent I5 = new Intent( TodaysAlert_HomeActivity.this, HelpActivity.class );
                        startActivity(I5);
                        break;

                    case R.id.action_settings:

                        Intent I2 = new Intent( TodaysAlert_HomeActivity.this, SettingsActivity.class );
                        startActivity(I2);

                        break;

                   case R.id.action_logout:

                        Intent I4 = new Intent(TodaysAlert_HomeActivity.this, LoginActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                        // LoginActivity in the task, this one included, and the logout extra is
                        // passed as true.
                        I4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        I4.putExtra("logout", true);
                        startActivity(I4);
                        break;




                }
                // Every item is reported as handled, including ids not listed in the switch.
                return true;
            }
        });

        popup.show();

    }

    /**
     * Sends the count request on a SingleItemLoadTask and passes this activity twice; it
     * implements ObjectCallback, whose onObject fills the counts. Without network only a long
     * toast is shown, and the counts keep their current text.
     */
    private void fetchDashboardCounts(String memberId, String companyId, UserDatabase dataStore)
    {

        // Current local time
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp = simpleDateFormat.format(calendar.getTime());

        // Issuing web service call
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Company id lands in the first slot and member id in the second, matching the
            // template.
            String forgotPasswordSoapRequest = String.format(dashboardCountSoapTemplate, companyId, memberId, timestamp);
            // The endpoint comes from the webservice_url string resource, which postClocking also
            // uses.
            SingleItemLoadTask task = new SingleItemLoadTask(this, forgotPasswordSoapRequest, this.getResources().getString(R.string.webservice_url), this);
            task.execute();

        } else {
            // No network connectivity notification
            Toast.makeText(this, "Network not available", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onObject(Context context, PersonName counts) {
        // Example: a result whose today-tasks getter returns 4 shows "4 Alerts". Each getter's
        // value is concatenated as it comes.
        if (counts != null) {
            assignedTasksCountTextView.setText(counts.getTodayTasks()+" Alerts");
            pendingTasksCountTextView.setText(counts.getPendingTasks()+" Alerts");
            remindersCountTextView.setText(counts.getTodayReminders()+" Alerts");
            pendingRemindersCountTextView.setText(counts.getPendingReminders()+" Alerts");
        } else {
            // A null result replaces all four counts with No Alerts rather than keeping earlier
            // values.
            assignedTasksCountTextView.setText( "No Alerts" );
            pendingTasksCountTextView.setText("No Alerts" );
            remindersCountTextView.setText( "No Alerts" );
            pendingRemindersCountTextView.setText( "No Alerts" );
        }
    }

    /**
     * The receiver refetches the counts when a broadcast carries "Updation" set to true. It uses
     * the same non-empty member id and company id rule as onCreate.
     */
    private void createUpdateReceiver() {
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra defaults to false, so a broadcast without Updation does nothing.
                Boolean result = intent.getBooleanExtra("Updation", false);
                if (result) {
                    // dataStore is the activity field, read when the broadcast arrives rather than
                    // when the receiver was built.
                    UserDetails details = dataStore.getUser();
                    if(details != null &&  details.getMemberId()!= null && !details.getMemberId().equalsIgnoreCase("") &&  details.getCompanyId()!= null && !details.getCompanyId().equalsIgnoreCase("") )
                    {
                        fetchDashboardCounts(details.getMemberId(), details.getCompanyId(),dataStore);
                    }
                }
            }
        };
    }

    /**
     * Checks run in order: network, GPS enabled, then a last location with non-zero latitude and
     * longitude. Each failure shows its own message or the GPS dialog, and nothing is sent.
     */
    private void postClocking(final String status) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (app.isGpsEnabled(this)) {
                // A coordinate of exactly 0 counts as no fix yet. That also applies to a position
                // on the equator or the prime meridian.
                if (app.getLastLocation() != null && app.getLastLocation().getLatitude() != 0 && app.getLastLocation().getLongitude() != 0) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        String checkinDateString;
                        java.util.Calendar calendar = java.util.Calendar.getInstance();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        checkinDateString = simpleDateFormat.format(calendar.getTime());
                        // Time fields are zero-padded by hand, so hour 9, minute 5 and second 7
                        // become 09:05:07.
                        String hourString = "" + calendar.get(java.util.Calendar.HOUR_OF_DAY);
                        String minuteString = "" + calendar.get(java.util.Calendar.MINUTE);
                        String secondString = "" + calendar.get(java.util.Calendar.SECOND);
                        if (hourString.length() == 1)
                            hourString = "0" + hourString;
                        if (minuteString.length() == 1)
                            minuteString = "0" + minuteString;
                        if (secondString.length() == 1)
                            secondString = "0" + secondString;
                        String checkinTimeString = hourString + ":" + minuteString + ":" + secondString;

                        // The user record is read without a null check. This path is reached only
                        // from the menu, after a non-null user has passed the IO status checks.
                        UserDetails details = dataStore.getUser();
                        // Latitude and longitude become text through + "", so 12.5 stays 12.5.
                        // Date and time come from one calendar instant, so they agree with each
                        // other.
                        String password = String.format(clockingSoapTemplate, details.getCompanyId(), details.getMemberId(), checkinDateString, checkinTimeString, app.getLastLocation().getLatitude() + "", app.getLastLocation().getLongitude() + "", status);
                        // dataStore and status go to the task along with the activity, matching
                        // the parameters onStatus receives.
                        CheckInTask task = new CheckInTask(this, password, this.getResources().getString(R.string.webservice_url), this, dataStore, status);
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
            // No network connectivity notification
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
        // This pairs with the registration in onCreate. Without it, the local broadcast manager
        // would keep a reference to this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    /**
     * On success, the stored status and today's date are written for the user keyed by
     * member id. The server message is shown whether or not the request succeeded.
     */
    @Override
    public void onStatus(Context context, String message, boolean success, UserDatabase dataStore, String status) {
        if (success) {
            // dataStore here is the parameter, which shadows the field of the same name.
            if (dataStore != null) {
                UserDetails details = dataStore.getUser();
                // Without a member id, nothing is stored, but the success message is still
                // shown.
                if (details != null  && details.getMemberId() != null && !details.getMemberId().equalsIgnoreCase("")) {
                    SimpleDateFormat dataformat =  new SimpleDateFormat("yyyy-MM-dd");
                    final String currentDate  = dataformat.format(new Date());
                    // The date written is today's yyyy-MM-dd string. showOptionsMenu later labels
                    // the clocking item from the IO status and insert date read back through
                    // getUser.
                    dataStore.updateIosStatusAndDate(details.getMemberId(),status, currentDate );
                }

            }
            toast.setText(message);
            toast.show();
        } else {
            // Toast the message
            toast.setText(message);
            toast.show();
        }
    }

}
