/*
 * Runs the home screen after login: four entry points (customer entry, day reports, notifications,
 * today's alerts), count labels filled from a SOAP dashboard-count call, and an options menu whose
 * check-in item posts a clocking SOAP request with the device's last location. Two pieces of
 * shared state connect the parts. The session store's IO status and insert date are written by
 * onStatus after a clocking call and read back by showOptionsMenu and openCustomerEntry. The Swac
 * application's last location is filled by the fused-location callbacks and read by
 * recordClocking. The location client is built in onCreate and connected in onStart, so no
 * location exists until onConnected or onLocationChanged has run.
 */
package com.cts.swacpro;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cts.callback.ItemCallback;
import com.cts.callback.StatusCallback;
import com.cts.model.LoginInfo;
import com.cts.model.UserDetails;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.CheckInTask;
import com.cts.webservice.ItemLoadTask;
import com.cts.webservice.SaveRecordTask;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Besides being the screen, the activity is the callback for several things: clocking results
 * (StatusCallback.onStatus), dashboard counts (ItemCallback.onItem), the Play services connection,
 * the location-settings check result and fused location updates.
 */
public class DashboardActivity extends ActionBarActivity implements StatusCallback, ItemCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult>, LocationListener {

    private Button customerDetailsButton;
    private Button dayReportsButton;
    private Button notificationsButton;
    private Button todaysAlertsButton;

    private TextView customerDetailsTextView;
    private TextView dayReportsTextView;
    private TextView notificationsTextView;
    private TextView todaysAlertsTextView;

    private TextView titleTextView;
    private TextView notificationsCountTextView;
    private TextView todaysCountTextView;

    private Button optionsButton;
    private Button backButton;
    private RelativeLayout optionsButtonLayout;

    private LocalBroadcastManager localBroadcastManager;
    private Swac swac;
    private BroadcastReceiver updateReceiver;

    /**
     * A single Toast is reused through setText, so a new message updates the shown toast instead
     * of queueing another one.
     */
    private Toast toast;
    /**
     * Shared per-user store taken from the Swac application. It holds the user details and the IO
     * status and date that decide check-in, check-out and customer-entry access.
     */
    public UserDatabase sessionStore;
    /**
     * Raw total-alerts string from the last count load. It is null until onItem first runs, so the
     * Today's Alerts entries show "No Tasks" until then.
     */
    private String taskCount;
    /**
     * Raw total-notifications string from the last count load. Like taskCount, it is null before
     * the first load and gates the Notifications entries.
     */
    private String announcementCount;

    private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    private GoogleApiClient googleApiClient;

    private LocationRequest locationRequest;

    /**
     * Placeholders in order: company id, then member id.
     */
    private String dashboardSoapTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Pro_Today_Alerts_Dashboard_Count xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_ID>%s</Member_ID></Pro_Today_Alerts_Dashboard_Count></soap:Body></soap:Envelope>";
    /**
     * Placeholders in order: company id, member id, check-in date, check-in time, latitude,
     * longitude, IO status. recordClocking fills them in this order.
     */
    private String clockingSoapTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Pro_Clocking xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id><Check_In_Date>%s</Check_In_Date><Check_In_Time>%s</Check_In_Time><Latitude>%s</Latitude><Longitude>%s</Longitude><IO_Status>%s</IO_Status></Pro_Clocking></soap:Body></soap:Envelope>";
    String[] menuItems = {"Change Password", "Check In", "App Info", "About Us", "Help", "Logout"};
    /**
     * Setup order matters. The action bar's custom view is installed first, so the refresh and
     * options views can be found before the dashboard layout is set. Then the content views and
     * click handlers are wired, the update receiver is registered, push registration and
     * notification routing are handled, the location client is built, and the counts are loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swac = (Swac) getApplicationContext();
        sessionStore = swac.getUserDatabase();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#22B4EF")));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_layout);

        // These ids come from the custom action bar layout set just above, not from the dashboard
        // layout. The back button is given a refresh icon and reloads the counts instead of
        // navigating.
        backButton = (Button) findViewById(R.id.backbutton);
        optionsButtonLayout = (RelativeLayout) findViewById(R.id.optionsbuttonlayout);
        backButton.setBackgroundResource(R.drawable.refresh);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDashboard();

            }
        });

        titleTextView = (TextView) findViewById(R.id.titletextView);
        titleTextView.setText("DASHBOARD");

        optionsButton = (Button) findViewById(R.id.optionsbutton);
        optionsButton.setVisibility(View.VISIBLE);

        optionsButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showOptionsMenu();

            }
        });

        optionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showOptionsMenu();

            }
        });

        // The dashboard layout is set only after the action bar views are wired. All findViewById
        // calls below refer to this layout.
        setContentView(R.layout.dashboard_activity);

        customerDetailsButton = (Button) findViewById(R.id.customerdetailsbutton);
        dayReportsButton = (Button) findViewById(R.id.dayreportsbutton);
        notificationsButton = (Button) findViewById(R.id.notificationsbutton);
        todaysAlertsButton = (Button) findViewById(R.id.todaysalertssbutton);

        customerDetailsTextView = (TextView) findViewById(R.id.customerdetailstextView);
        dayReportsTextView = (TextView) findViewById(R.id.dayreportstextView);
        notificationsTextView = (TextView) findViewById(R.id.notificationstextView);
        todaysAlertsTextView = (TextView) findViewById(R.id.todaysalertstextView);

        notificationsCountTextView = (TextView) findViewById(R.id.notificationscounttextView) ;
        todaysCountTextView = (TextView) findViewById(R.id.todayscounttextView);

        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        // Each dashboard entry has a button and a label, and both get the same handler, so a tap
        // on either does the same thing.
        customerDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCustomerEntry();
            }
        });

        dayReportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashboardActivity.this, DayReportsActivity.class));
            }
        });

        notificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Notifications screen opens only when the last count load reported a count
                // other than null, "" or "0". For example, "2" opens it, while "0" shows "No
                // Announcements".
                if(announcementCount!=null && !announcementCount.equalsIgnoreCase("") && !announcementCount.equalsIgnoreCase("0"))
                    startActivity(new Intent(DashboardActivity.this, NotificationsActivity.class));
                else{
                    toast.setText("No Announcements");
                    toast.show();
                }

            }
        });

        todaysAlertsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works the same way as the notifications check, but uses taskCount. "0", "" or a
                // count not yet loaded shows "No Tasks".
                if(taskCount!=null && !taskCount.equalsIgnoreCase("") && !taskCount.equalsIgnoreCase("0"))
                    startActivity(new Intent(DashboardActivity.this, TodaysAlert_HomeActivity.class));
                else{
                    toast.setText("No Tasks");
                    toast.show();
                }

            }
        });


        customerDetailsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCustomerEntry();
            }
        });

        dayReportsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashboardActivity.this, DayReportsActivity.class));
            }
        });

        notificationsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(announcementCount!=null && !announcementCount.equalsIgnoreCase("") && !announcementCount.equalsIgnoreCase("0"))
                    startActivity(new Intent(DashboardActivity.this, NotificationsActivity.class));
                else{
                    toast.setText("No Announcements");
                    toast.show();
                }

            }
        });

        todaysAlertsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(taskCount!=null && !taskCount.equalsIgnoreCase("") && !taskCount.equalsIgnoreCase("0"))
                    startActivity(new Intent(DashboardActivity.this, TodaysAlert_HomeActivity.class));
                else{
                    toast.setText("No Tasks");
                    toast.show();
                }

            }
        });

        // The receiver must be created before it is registered, because registerReceiver takes the
        // updateReceiver field. It is unregistered in onDestroy, so it stays active while the
        // activity is stopped.
        createUpdateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("com.swac.customerEntry.REQUEST_PROCESSED"));

        UserDetails userDetails = sessionStore.getUser();
        // Push registration needs a member id and a company id, and the notification-status
        // lookup needs a user name.
        if(userDetails!=null&&userDetails.getMemberId()!=null&&!userDetails.getMemberId().equalsIgnoreCase("")
                &&userDetails.getCompanyId()!=null&&!userDetails.getCompanyId().equalsIgnoreCase("")&&userDetails.getUserName()!=null){

            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The stored notification status is looked up by device id and user name. Registration
            // is retried only when nothing is stored, or when the stored value is "RETRY".
            String status = sessionStore.getNotificationStatus(telephonyManager.getDeviceId(), userDetails.getUserName());
            if (status == null || status.equalsIgnoreCase("") || status.equalsIgnoreCase("RETRY")) {

                registerDeviceForPush(this, sessionStore, telephonyManager.getDeviceId(), userDetails);
            }

        }

        // A launch from a push notification carries a notification_type extra. "assignedtask"
        // opens the assigned-tasks screen and "notification" opens the notifications screen.
        // Either way the type is passed on, and the dashboard stays underneath. Any other value is
        // ignored.
        if (getIntent().hasExtra("notification_type")) {
            String notification_type = getIntent().getExtras().getString("notification_type");

            if(notification_type!= null && notification_type.equalsIgnoreCase("assignedtask")){
                Intent myintent = new Intent(this, TodaysAlert_AssignedTasksActivity.class);
                myintent.putExtra("notification_type",notification_type);
                startActivity(myintent);
            }else if(notification_type!= null && notification_type.equalsIgnoreCase("notification")){

                Intent myintent = new Intent(this, NotificationsActivity.class);
                myintent.putExtra("notification_type",notification_type);
                startActivity(myintent);

            }
        }

        // The client is only built here. It is connected in onStart, and all location work starts
        // from onConnected.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();

        refreshDashboard();
    }

    /**
     * Builds and shows the options popup. Before showing it, the check-in item's title is chosen
     * from the stored insert date and IO status. The click handler then reads that title back to
     * decide whether to send a check-in or a check-out, so the title text and the strings compared
     * below must match exactly.
     */
    private void showOptionsMenu() {
        final PopupMenu popupMenu = new PopupMenu(DashboardActivity.this, optionsButton);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_logoutoption, popupMenu.getMenu());
        // Forcing menu icons uses reflection on the popup's private "mPopup" field. If this fails,
        // the menu is shown without icons; the check-in title and click listener are still set.
        try {
            Field f = PopupMenu.class.getDeclaredField("mPopup");
            f.setAccessible(true);
            Object menuPopupHelper = f.get(popupMenu);
            Class<?>[] argTypes = new Class[]{boolean.class};
            menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", argTypes).invoke(menuPopupHelper, true);

        } catch (Exception e) {
            Log.w("location-settings", "error forcing menu icons to show", e);
        }


        UserDetails userDetails = sessionStore.getUser();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = sdf.format(new Date());
        // The insert date holds the check-in date. If it is before today, an IO status of "" or "0"
        // means checked out and "1" means checked in. Otherwise any IO status other than ""/"0" counts
        // as checked in.
        if(userDetails!=null&&userDetails.getInsertDate()!=null&&!userDetails.getInsertDate().equalsIgnoreCase("")){
            // If the insert date is past, a null IO status falls to the last branch and the title
            // becomes "Check In". In the other branches, a null IO status is not "" or "0", so it
            // gets "Check Out" plus the already-checked-in toast.
            if(NetworkUtils.isPastDate(userDetails.getInsertDate())){

                if(userDetails!=null&&userDetails.getIoStatus()!=null&&(userDetails.getIoStatus().equalsIgnoreCase("")||userDetails.getIoStatus().equalsIgnoreCase("0"))){

                    popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");

                    }else if(userDetails!=null&&userDetails.getIoStatus()!=null&&userDetails.getIoStatus().equalsIgnoreCase("1")){

                     popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");


                 }else{
                     popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");

                 }


            }else{

                // Example: insert date not past with IO status "1" shows the toast and "Check
                // Out". With IO status "0", the title is "Check In" and no toast is shown.
                if(userDetails!=null&&userDetails.getIoStatus()!=null&&(userDetails.getIoStatus().equalsIgnoreCase("")||userDetails.getIoStatus().equalsIgnoreCase("0"))){

                    popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");

                }else{

                    toast.setText("You already CheckedIn..");
                    toast.show();
                    popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");


                }


            }
        }else{
            if(userDetails!=null&&userDetails.getIoStatus()!=null&&(userDetails.getIoStatus().equalsIgnoreCase("")||userDetails.getIoStatus().equalsIgnoreCase("0"))){

                popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");

            }else{

                toast.setText("You already CheckedIn..");
                toast.show();
                popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
            }

        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.action_changepassword:

                        startActivity(new Intent(DashboardActivity.this, ChangePasswordActivity.class));

                        break;

                    case R.id.action_checkin:


                        // The user is read again at click time instead of reusing the values from
                        // when the menu opened, so the decision uses the latest stored state.
                        UserDetails userDetails = sessionStore.getUser();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String formattedDate = sdf.format(new Date());

                        if(popupMenu.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check In")){

                            if(userDetails!=null&&userDetails.getInsertDate()!=null&&!userDetails.getInsertDate().equalsIgnoreCase("")) {
                                // If the insert date is past, check-in is sent whatever the IO
                                // status is. Otherwise the IO status must be "" or "0", or the
                                // user is told they are already checked in.
                                if(NetworkUtils.isPastDate(userDetails.getInsertDate())){
                                    recordClocking(getResources().getString(R.string.iostatus_checkin));

                                }else{
                                    if(userDetails!=null&&userDetails.getIoStatus()!=null&&(userDetails.getIoStatus().equalsIgnoreCase("")||userDetails.getIoStatus().equalsIgnoreCase("0"))){

                                        recordClocking(getResources().getString(R.string.iostatus_checkin));

                                    }else{
                                        toast.setText("You already CheckedIn..");
                                        toast.show();

                                    }

                                }
                            }else{
                                if(userDetails!=null&&userDetails.getIoStatus()!=null&&(userDetails.getIoStatus().equalsIgnoreCase("")||userDetails.getIoStatus().equalsIgnoreCase("0"))){

                                    recordClocking(getResources().getString(R.string.iostatus_checkin));

                                }else{
                                    toast.setText("You already CheckedIn..");
                                    toast.show();

                                }


                            }

                        }else if(popupMenu.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check Out")){

                            UserDetails userDetails1 = sessionStore.getUser();

                            // Check-out is sent for an IO status of "1" or an empty IO status. Any other IO status,
                            // including "0", asks the user to check in first.
                            if(userDetails1!=null&&userDetails1.getIoStatus()!=null&&userDetails1.getIoStatus().equalsIgnoreCase("1")){

                                // Both accepted cases send the check-out code from resources. The
                                // result comes back through onStatus, which stores it with today's
                                // date.
                                recordClocking(getResources().getString(R.string.iostatus_checkout));


                            }else if(userDetails1!=null&&userDetails1.getIoStatus()!=null&&userDetails1.getIoStatus().equalsIgnoreCase("")){
                                recordClocking(getResources().getString(R.string.iostatus_checkout));

                            }else{
                                toast.setText("Please CheckIn first..");
                                toast.show();

                            }

                        }
                        break;
                    case R.id.action_appinfo:

                        startActivity(new Intent(DashboardActivity.this, AppInfoActivity.class));

                        break;


                    case R.id.action_about:
                        startActivity(new Intent(DashboardActivity.this, AboutActivity.class));
                        break;

                    case R.id.action_help:
                        startActivity(new Intent(DashboardActivity.this, HelpActivity.class));
                        break;

                    case R.id.action_settings:
                        startActivity(new Intent(DashboardActivity.this, SettingsActivity.class));

                        break;

                    // CLEAR_TOP with a "logout" extra sends the user to the login screen. Any
                    // login activity already on the back stack receives the intent and the
                    // activities above it are removed.
                    case R.id.action_logout:
                        Intent i = new Intent(DashboardActivity.this, LoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("logout", true);

                        startActivity(i);
                        break;
                }

                return true;
            }
        });

        popupMenu.show();

    }

    /**
     * Counts load only when both member id and company id are non-empty. Otherwise the labels
     * keep their previous text.
     */
    private void refreshDashboard() {

        UserDetails userDetails = sessionStore.getUser();
        if(userDetails!=null&&userDetails.getMemberId()!=null&&!userDetails.getMemberId().equalsIgnoreCase("")
                &&userDetails.getCompanyId()!=null&&!userDetails.getCompanyId().equalsIgnoreCase(""))
            loadTodaysCounts(userDetails.getMemberId(),userDetails.getCompanyId());


    }

    /**
     * Push registration is split into two cases. If the push service has no registration id yet,
     * register is called and no id is sent in this run. If an id exists, it is stored on the
     * application object and sent to the server with SaveRecordTask, together with the device id
     * and user name, but only when the network is available. checkDevice and checkManifest throw
     * when the device or manifest cannot use push; any exception is caught and only printed.
     */
    public void registerDeviceForPush(Context context, UserDatabase sessionStore, String deviceId, UserDetails userDetails) {

        try{
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            String gcmId =  GCMRegistrar.getRegistrationId(context);
            if(gcmId.equalsIgnoreCase("")){
                GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
            }else{

                swac.setGcmId(gcmId);
                if(NetworkUtils.isNetworkAvailable(context)){
                    // The request uses the push-update template from SplashActivity with company
                    // id, member id and the id just stored, in that order.
                    String soapRequest = String.format(SplashActivity.gcmUpdateSoapTemplate,userDetails.getCompanyId(),userDetails.getMemberId(),swac.getGcmId());
                    new SaveRecordTask(context, soapRequest, getResources().getString(R.string.webservice_url), deviceId, swac.getGcmId(), userDetails.getUserName()).execute();

                }else{
                    toast.setText("Network not available");
                    toast.show();
                }


            }


        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     * Either opens the customer entry screen or shows the check-in dialog. That dialog's OK button
     * calls recordClocking directly, so a blocked user can check in from there.
     */
    private void openCustomerEntry() {
        UserDetails userDetails = sessionStore.getUser();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = sdf.format(new Date());
        // Customer entry is allowed only when the user is checked in. After a check-in dated before
        // today, that date must also equal today ("yyyy-MM-dd"), so such a check-in blocks entry.
        if(userDetails!=null&&userDetails.getInsertDate()!=null&&!userDetails.getInsertDate().equalsIgnoreCase("")){
            String currentDate = userDetails.getInsertDate();
            if(NetworkUtils.isPastDate(currentDate)){
                if(currentDate.equalsIgnoreCase(formattedDate)){

                    if(userDetails!=null&&userDetails.getIoStatus()!=null&&(userDetails.getIoStatus().equalsIgnoreCase("")||userDetails.getIoStatus().equalsIgnoreCase("0"))){

                        showAlertDialog(DashboardActivity.this, "User Login", "Please checkIn to add record in Customer Entry");
                    }else{

                        startActivity(new Intent(this, CustomerEntryActivity.class));
                    }

                }else{
                    showAlertDialog(DashboardActivity.this, "User Login", "Please checkIn to add record in Customer Entry");

                }

            }else{
                if(userDetails!=null&&userDetails.getIoStatus()!=null&&(userDetails.getIoStatus().equalsIgnoreCase("")||userDetails.getIoStatus().equalsIgnoreCase("0"))){

                    showAlertDialog(DashboardActivity.this, "User Login", "Please checkIn to add record in Customer Entry");
                }else{

                    startActivity(new Intent(this, CustomerEntryActivity.class));
                }

            }

        }else{

            // With no insert date stored, only the IO status decides. A null IO status skips this
            // branch, so customer entry opens.
            if(userDetails!=null&&userDetails.getIoStatus()!=null&&(userDetails.getIoStatus().equalsIgnoreCase("")||userDetails.getIoStatus().equalsIgnoreCase("0"))){

                showAlertDialog(DashboardActivity.this, "User Login", "Please checkIn to add record in Customer Entry");
            }else{

                startActivity(new Intent(this, CustomerEntryActivity.class));
            }
        }


    }


    /**
     * Sends a clocking request (check-in or check-out, given by ioStatus). The network must be
     * available, GPS must be enabled, and the application must have a last location whose latitude
     * and longitude are both non-zero. When there is no location yet, the user is asked to wait;
     * location arrives through onConnected or onLocationChanged.
     */
    private void recordClocking(String ioStatus) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if(swac.isGpsEnabled(DashboardActivity.this)){

                if(swac.getLastLocation()!=null&&swac.getLastLocation().getLatitude()!=0&&swac.getLastLocation().getLongitude()!=0) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        // Fetching local time of the device
                        // for saving the check in time to server
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String date = sdf.format(cal.getTime());

                        // Each time part is zero-padded to two digits. For example, 9:05:07 gives
                        // "9", "5", "7", which become "09", "05", "07" and then "09:05:07".
                        String hour = cal.get(Calendar.HOUR_OF_DAY) + "";
                        if (hour.length() == 1) {
                            hour = "0" + hour;
                        }
                        String min = cal.get(Calendar.MINUTE) + "";
                        if (min.length() == 1) {
                            min = "0" + min;
                        }
                        String sec = cal.get(Calendar.SECOND) + "";
                        if (sec.length() == 1) {
                            sec = "0" + sec;
                        }
                        String time = hour + ":" + min + ":" + sec;

                        UserDetails userDetails = sessionStore.getUser();
                        // Coordinates are sent as the plain string form of the doubles. The user
                        // details are read here without a null check, so a user must be stored
                        // before clocking is reached.
                        String soapRequest = String.format(clockingSoapTemplate, userDetails.getCompanyId(), userDetails.getMemberId(), date, time, swac.getLastLocation().getLatitude() + "", swac.getLastLocation().getLongitude() + "", ioStatus);

                        // The activity is passed as the callback and the ioStatus code as the tag.
                        // onStatus then stores that code with today's date when the call succeeds.
                        new CheckInTask(this, soapRequest, getResources().getString(R.string.webservice_url), this, sessionStore,ioStatus).execute();

                    } else {
                        // Network is not available
                        toast.setText("Network not available");
                        toast.show();

                    }

                }else{
                    toast.setText("Unable to fetch location, Please wait..");
                    toast.show();

                }

            }else{
                // If GPS is off, the dialog comes from the Swac application and no request is
                // sent.
                swac.showGpsDisabledDialog(DashboardActivity.this);
            }

        } else {
            // Network is not available
            toast.setText("Network not available");
            toast.show();

        }


    }


    /**
     * Listens for the local "REQUEST_PROCESSED" broadcast registered in onCreate. An "Updation"
     * flag reloads the counts, using the same member and company checks as refreshDashboard. A
     * "logout" flag returns to the login screen. Both flags are checked independently, so one
     * broadcast can do both.
     */
    private void createUpdateReceiver() {
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {


                Boolean updateDashboard = intent.getBooleanExtra("Updation", false);

                if(updateDashboard){
                    UserDetails userDetails = sessionStore.getUser();
                    if(userDetails!=null&&userDetails.getMemberId()!=null&&!userDetails.getMemberId().equalsIgnoreCase("")
                            &&userDetails.getCompanyId()!=null&&!userDetails.getCompanyId().equalsIgnoreCase(""))
                    loadTodaysCounts(userDetails.getMemberId(),userDetails.getCompanyId());

                }

                Boolean logout = intent.getBooleanExtra("logout",false);

                if(logout){
                    Intent i = new Intent(DashboardActivity.this, LoginActivity.class);

                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("logout", true);

                    startActivity(i);

                }


            }
        };


    }


    /**
     * Sends the dashboard-count request through ItemLoadTask, which reports back through onItem.
     * Without a network, only the Today's Alerts label is changed, to "No Alerts". The
     * notifications label and the stored counts keep their previous values.
     */
    private void loadTodaysCounts(String memberId, String companyId) {


        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(cal.getTime());
        if (NetworkUtils.isNetworkAvailable(this)) {
            String soapRequest = String.format(dashboardSoapTemplate, companyId, memberId, date);
            // The result arrives asynchronously in onItem, so taskCount and announcementCount keep
            // their old values until then.
            new ItemLoadTask(this, soapRequest, getResources().getString(R.string.webservice_url), this).execute();


        } else {
            Toast.makeText(this, "Network not available", Toast.LENGTH_LONG).show();
            todaysCountTextView.setText("No Alerts");
        }
    }

    /**
     * Back key presses are consumed here, and onBackPressed does nothing, so the dashboard cannot
     * be left with back. The way out is the logout menu item or the logout broadcast.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

    }


    /**
     * First uses the fused provider's cached location, if it is non-zero on both axes. That value
     * is stored on the application and logged. Then a high-accuracy request is built, the device's
     * location settings are checked (result in onResult), and updates are started.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        String strDate = dateFormat.format(Calendar.getInstance().getTime());
        if(location!=null){
            if (location.getLongitude() != 0.0 && location.getLatitude() != 0.0) {
                swac.setLastLocation(location);
                String logContent = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + "" + "-Dashboard Activity onConnected, mlastlocation latitude:" + location.getLatitude() + " longitude:" + location.getLongitude();
                Swac.writeLog(logContent, DashboardActivity.this);
            }
        }

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(5000L);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // The settings check is asynchronous. Updates are requested right after it and again in
        // onResult on SUCCESS, so in that case requestLocationUpdates is called twice for the same
        // listener.
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(this);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i("location-settings", "All location settings are satisfied.");

                if(googleApiClient.isConnected()){
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                }

                break;
            // When location settings need a change the user can make, the system resolution dialog
            // is started with request code 1. If it cannot be launched, only a log entry is
            // written.
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i("location-settings", "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");

                try {
                    // Show the dialog by calling startResolutionForResult().
                    status.startResolutionForResult(DashboardActivity.this, 1);
                } catch (IntentSender.SendIntentException e) {
                    Log.i("location-settings", "PendingIntent unable to execute request.");
                }

                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i("location-settings", "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");

                break;
        }
    }

    /**
     * Every non-null fix with non-zero latitude and longitude replaces the application's last
     * location, which recordClocking reads. A fix with either coordinate exactly 0.0 is dropped.
     */
    @Override
    public void onLocationChanged(Location location) {
        if(location!=null)
            if (location.getLongitude() != 0.0 && location.getLatitude() != 0.0) {
                swac.setLastLocation(location);

            }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * The connection starts on every onStart. onStop leaves it open and onDestroy closes it, so
     * location updates keep arriving while the screen is in the background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    /**
     * Unregisters the receiver registered in onCreate and closes the location connection if it is
     * still open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Receives the clocking result. Every outcome shows the server message. Only a successful call
     * with a stored member id records the IO status; on failure the stored state is left
     * unchanged.
     */
    @Override
    public void onStatus(Context context, String msg, boolean status, UserDatabase sessionStore, String tag) {
        if(status) {
            if(sessionStore!=null){

                UserDetails userDetails = sessionStore.getUser();

                 if(userDetails!=null&&userDetails.getMemberId()!=null&&!userDetails.getMemberId().equalsIgnoreCase("")){

                     SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                     String formattedDate = sdf.format(new Date());
                     // On success, stores the IO status tag with today's date against the
                     // member id. showOptionsMenu and openCustomerEntry read these values back.
                     sessionStore.updateIosStatusAndDate(userDetails.getMemberId(),tag,formattedDate);


                 }

            }

           toast.setText(msg);
           toast.show();

        }else{
            toast.setText(msg);
            toast.show();
        }


    }

    /**
     * Receives the dashboard counts. A null result is treated as zero: both counts become "0" and
     * both labels read "No Alerts". Otherwise the raw strings are stored for the click checks and
     * shown with " Alerts" appended. For example, total alerts "3" shows "3 Alerts" and lets
     * Today's Alerts open.
     */
    @Override
    public void onItem(Context context, LoginInfo loginInfo) {

        if(loginInfo!=null){
            taskCount = loginInfo.getTotalAlerts();
            announcementCount = loginInfo.getTotalNotifications();
            todaysCountTextView.setText(loginInfo.getTotalAlerts() + " Alerts");
            notificationsCountTextView.setText(loginInfo.getTotalNotifications() + " Alerts");
        }else{
            taskCount ="0";
            announcementCount ="0";
            todaysCountTextView.setText("No Alerts");
            notificationsCountTextView.setText("No Alerts");

        }


    }

    /**
     * Shows a custom dialog with the given title and message. Its OK button is relabelled
     * "CheckIn" and sends a check-in; cancel only dismisses it. Touches outside the dialog do not
     * close it.
     */
    private void showAlertDialog(Context context, String title, String message) {
        final Dialog dialog = new Dialog(context);
        // The no-title window feature must be requested before setContentView, or the dialog
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.deactivatedeuser_alertdialog_layout, null, false);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        // A transparent window background makes the inflated layout's own shape the visible
        // dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        TextView title_textview = (TextView) dialog.findViewById(R.id.dialogtitleTextview);
        title_textview.setText(title);

        TextView content_textview = (TextView) dialog
                .findViewById(R.id.invalidateuserContentTextview);
        content_textview.setText(message);

        ImageButton cancelButton = (ImageButton) dialog
                .findViewById(R.id.invalidusercancelNutton);

        cancelButton.setVisibility(View.VISIBLE);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                return;
            }
        });

        Button okButton = (Button) dialog.findViewById(R.id.okButton);

        okButton.setText("CheckIn");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog is dismissed before the check-in is sent, so any toast or GPS dialog
                // from recordClocking is not hidden behind it.
                recordClocking(getResources().getString(R.string.iostatus_checkin));
                return;
            }
        });

        dialog.show();
    }
}
