/*
 * Shows the announcements list for the stored user and offers an options menu with clocking,
 * settings, password, about, info, help and logout entries. On create, and again whenever a local
 * broadcast carrying NotificationsUpdation=true arrives, it fills a SOAP template with the user's
 * company and member ids and runs NotificationListLoadTask; onList then sorts the results newest
 * first and binds them to the list. Clocking goes through submitClocking, which needs network, GPS
 * and a non-zero last location before running CheckInTask, and onStatus stores the resulting
 * status with today's date.
 */
package com.cts.swacpro;

import android.app.NotificationManager;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cts.adapters.NotificationsAdapter;
import com.cts.callback.ListCallback;
import com.cts.callback.ObjectCallback;
import com.cts.callback.StatusCallback;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.model.ContactInfo;
import com.cts.model.PersonName;
import com.cts.model.UserDetails;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.NotificationListLoadTask;
import com.cts.webservice.CheckInTask;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class NotificationsActivity extends ActionBarActivity implements StatusCallback,ListCallback,ObjectCallback {
	
	/**
	 * Static flag reset to false when this activity is destroyed.
	 */
	public static boolean isActive = false;
	
	private ListView listView;
	private TextView noDataView;
	private NotificationsAdapter notificationsAdapter;
	/**
	 * String.format fills the placeholders in order: company id, then member id.
	 */
	private String notificationsRequestTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Pro_Show_Notifications xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id></Pro_Show_Notifications></soap:Body></soap:Envelope>";
	public UserDatabase dataStore;
	private RelativeLayout optionsLayout;
	private Button backButton,optionsButton;
	private TextView titleView;
	private Swac app;
	private BroadcastReceiver updateReceiver;
	private Toast toast;
	
	/* Request template for submitting Clocking info */
	private String clockingRequestTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Pro_Clocking xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id><Check_In_Date>%s</Check_In_Date><Check_In_Time>%s</Check_In_Time><Latitude>%s</Latitude><Longitude>%s</Longitude><IO_Status>%s</IO_Status></Pro_Clocking></soap:Body></soap:Envelope>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(Swac)getApplicationContext();
		dataStore=app.getUserDatabase();
		// The action bar gets a custom layout that supplies the back button, title and options
		// controls looked up below.
		ActionBar actionBar=getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#22B4EF")));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_layout);
		
		// These ids belong to actionbar_layout, set as the custom view just above.
		backButton=(Button)findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView=(TextView)findViewById(R.id.titletextView);
		titleView.setText("ANNOUNCEMENTS");
		
		optionsButton=(Button)findViewById(R.id.optionsbutton);
		optionsLayout=(RelativeLayout)findViewById(R.id.optionsbuttonlayout);
		// Both the surrounding layout and the button open the menu, so taps on the wider area also
		// work.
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
		
		setContentView(R.layout.notifications_activity);
		listView=(ListView)findViewById(R.id.internalnotificationslistView);
		noDataView=(TextView)findViewById(R.id.nodatatextView);
		toast=Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		// The receiver is built first because the next line registers the field directly.
		registerUpdateReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("com.cts.swacpro.NotificationsActivity.REQUEST_PROCESSED"));
		
		// The list is fetched only when both ids are non-empty; otherwise the layout is left as
		// inflated.
		UserDetails user = dataStore.getUser();
		if(user != null && user.getMemberId() != null && !user.getMemberId().equalsIgnoreCase("") && user.getCompanyId() != null && !user.getCompanyId().equalsIgnoreCase("")) {
			fetchNotifications(user.getMemberId(), user.getCompanyId(), dataStore);
		}
		
		/* clear notifications */
		NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Removes every notification this app has posted to the status bar once the screen opens.
		notificationManager.cancelAll();
	}
	
	/**
	 * Options Menu
	 */
	
	private void showOptionsMenu() {
		
		// The popup is anchored to the options button and uses the menu_logoutoption items.
		final PopupMenu popupMenu = new PopupMenu(NotificationsActivity.this, optionsButton);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_logoutoption, popupMenu.getMenu());
        
       try {
			// Reads PopupMenu's private mPopup field and calls its setForceShowIcon(true) so menu
			// icons are drawn; any reflection failure is printed and the menu still shows, just
			// without forced icons.
			Field fMenuHelper = PopupMenu.class.getDeclaredField("mPopup");
			fMenuHelper.setAccessible(true);
			Object menuHelper = fMenuHelper.get(popupMenu);
			Class[] argTypes = new Class[] { boolean.class };
			menuHelper.getClass().getDeclaredMethod("setForceShowIcon", argTypes).invoke(menuHelper, true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
       	// The clocking item's title is chosen from the stored insert date and IO status. With a
       	// past insert date, status 1 gives Check Out and anything other than 1 gives Check In.
       	// Otherwise an empty or 0 status gives Check In and any other value gives Check Out; for
       	// example status 2 gives Check In with a past date but Check Out when the date is not
       	// past.
       	UserDetails user = dataStore.getUser();
       	SimpleDateFormat sdfCheckInDate = new SimpleDateFormat("yyyy-MM-dd");
       	String CurrentDate=sdfCheckInDate.format(new java.util.Date());
		if(user != null && user.getInsertDate() != null && !user.getInsertDate().equalsIgnoreCase("")) {
		   if(NetworkUtils.isPastDate(user.getInsertDate())) {
			   if(user != null && user.getIoStatus() != null && (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0"))) {
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
				} else if(user != null && user.getIoStatus() != null && user.getIoStatus().equalsIgnoreCase("1")){
						popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");	
				} else {
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
				}
		   } else {
				if(user != null && user.getIoStatus() != null && (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0"))) {
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
				} else {
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
				}
		   }
		} else {
			if(user != null && user.getIoStatus() != null && (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0"))) {
				popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
			} else {
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");	
			}
		}
       	
        
        // Every branch returns true, marking the click as handled.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                case R.id.action_settings:
                	startActivity(new Intent(NotificationsActivity.this, SettingsActivity.class));
                	break;
                case R.id.action_checkin:
                	UserDetails user = dataStore.getUser();
                	SimpleDateFormat sdfCheckInDate = new SimpleDateFormat("yyyy-MM-dd");
                	String CurrentDate=sdfCheckInDate.format(new java.util.Date());
                	// The branch is picked by comparing the title set above with the exact strings
                	// Check In and Check Out, so both places must use the same text.
                	if(popupMenu.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check In")) {
	                	if(user != null && user.getInsertDate() != null && !user.getInsertDate().equalsIgnoreCase("")) {
	    					// With a past insert date, a check-in is sent whatever the stored
	    					// status; otherwise the status must be empty or 0, or an
	    					// already-checked-in message is shown.
	    					if(NetworkUtils.isPastDate(user.getInsertDate())) {
	    						submitClocking(getResources().getString(R.string.iostatus_checkin));
	    					} else {
	    						if(user != null && user.getIoStatus() != null && (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0"))) {
	        	            		submitClocking(getResources().getString(R.string.iostatus_checkin));
	        	            	} else {
	        	            		toast.setText("You already CheckedIn..");
	        	                	toast.show();
	        	            	}
	    					}
	    				} else {
	    	            	if(user != null && user.getIoStatus() != null && (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0"))) {
	    	            		submitClocking(getResources().getString(R.string.iostatus_checkin));
	    	            	} else {
	    	            		toast.setText("You already CheckedIn..");
	    	                	toast.show();
	    	            	}
	    				}
                	}else if(popupMenu.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check Out")) {
	                	// The user is read again, and a check-out is sent for status 1 or empty;
	                	// any other status, including 0, asks for a check-in first.
	                	user = dataStore.getUser();
	            			if(user != null && user.getIoStatus() != null && user.getIoStatus().equalsIgnoreCase("1")) {
	        					submitClocking(getResources().getString(R.string.iostatus_checkout));
	        				} else if(user != null && user.getIoStatus() != null && user.getIoStatus().equalsIgnoreCase("")) {
	        					submitClocking(getResources().getString(R.string.iostatus_checkout));
	        				} else {
	        	            	toast.setText("Please CheckIn first..");
	        	                toast.show();
	        	            }
                	}
                	
                	break;
                case R.id.action_changepassword:
                	startActivity(new Intent(NotificationsActivity.this, ChangePasswordActivity.class));
                	break;
                case R.id.action_about:
                	startActivity(new Intent(NotificationsActivity.this, AboutActivity.class));
                	break;
                case R.id.action_appinfo:
					startActivity(new Intent(NotificationsActivity.this,AppInfoActivity.class));
					break;
                case R.id.action_help:
                	startActivity(new Intent(NotificationsActivity.this, HelpActivity.class));
                	break;
                case R.id.action_logout:
                	// LoginActivity reads this logout extra in onCreate, clears its isLogin flag
                	// and finishes.
                	Intent intent=new Intent(NotificationsActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("logout", true);
                    startActivity(intent);
                	break;
                }
                return true;
            }
        });

        popupMenu.show();
	}
	
	private void registerUpdateReceiver() {
		updateReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts without this extra default to false and leave the list unchanged.
				boolean notificationsUpdation = intent.getBooleanExtra("NotificationsUpdation", false);
				/* fetch data from web service and update UI */
				if(notificationsUpdation) {
					UserDetails user = dataStore.getUser();
					if(user != null && user.getMemberId() != null && !user.getMemberId().equalsIgnoreCase("") && user.getCompanyId() != null && !user.getCompanyId().equalsIgnoreCase("")) {
						fetchNotifications(user.getMemberId(), user.getCompanyId(), dataStore);
					}
				}
			}
		};
	}
	
	private void fetchNotifications(String memberId, String companyId, UserDatabase database) {
		String notificationType = getResources().getString(R.string.tasktype_assigned);
		
		// Offline, a long toast is shown and the current list stays as it is.
		if(NetworkUtils.isNetworkAvailable(this)) {
			// Fills the announcements template with the ids in the order its placeholders expect,
			// company id then member id.
			String request = String.format(notificationsRequestTemplate, companyId,memberId,notificationType);
			// The activity is passed both as the context and as the callback for the task.
			new NotificationListLoadTask(this, request, getResources().getString(R.string.webservice_url), this).execute();
		} else {
			Toast.makeText(this, "Network not available", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onList(Context context, ArrayList<ContactInfo> contactsList) {
		// For a null or empty result the no-data text is shown and the list hidden; any earlier
		// adapter stays attached but out of sight.
		if(contactsList != null && !contactsList.isEmpty()) {
			
			//sorting the list in descending order
			Collections.sort(contactsList, new Comparator<ContactInfo>() {
	            @Override
	            public int compare(ContactInfo expense1, ContactInfo expense2)
	            {
	            	return compareByEmail(expense1, expense2);
	            }

				private int compareByEmail(ContactInfo expense1, ContactInfo expense2) {
					return expense2.getSentDate().compareTo(expense1.getSentDate());
				}
	        });
			
			noDataView.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			// A new adapter is built on every result rather than updating the old one.
			notificationsAdapter = new NotificationsAdapter(context, contactsList, "INTERNAL NOTIFICATIONS");
			listView.setAdapter(notificationsAdapter);
		} else {
			noDataView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * submit ClockingWebservice 
	 */
	private void submitClocking(String status) {
		// Checks run in order: network, GPS enabled (otherwise the app's GPS dialog is shown),
		// then a last location whose latitude and longitude are both non-zero, where exactly 0.0
		// counts as not yet available.
		if(NetworkUtils.isNetworkAvailable(this)) {
			// GPS check
			if(app.isGpsEnabled(this)) {
				// Check for GPS location
				if(app.getLastLocation() != null && app.getLastLocation().getLatitude() != 0.0d && app.getLastLocation().getLongitude() != 0.0d) {
					if(NetworkUtils.isNetworkAvailable(this)) {
						Calendar now = Calendar.getInstance();
						SimpleDateFormat sdfCheckInDate = new SimpleDateFormat("yyyy-MM-dd");
					    String CurrentDate=sdfCheckInDate.format(now.getTime());
					    // Hours come from HOUR_OF_DAY, so the time is 24-hour; single digits get a
					    // leading zero, so 9 h 5 min 7 s becomes 09:05:07.
					    String hrs = now.get(Calendar.HOUR_OF_DAY) + "";
				        if(hrs.length() == 1) {
				            hrs = "0" + hrs;
				        }
				        String min = now.get(Calendar.MINUTE) + "";
				        if(min.length() == 1) {
				            min = "0" + min;
				        }
				        String sec = now.get(Calendar.SECOND) + "";
				        if(sec.length() == 1) {
				            sec = "0" + sec;
				        }
				        String CurrentTime = hrs + ":" + min + ":" + sec;
				        
				        // The user record is used without a null check here, so clocking requires
				        // a stored user.
				        UserDetails user = dataStore.getUser();
				        // Coordinates become text through string concatenation, which gives Java's
				        // default double formatting.
				        String request = String.format(clockingRequestTemplate, user.getCompanyId(),user.getMemberId(),CurrentDate,CurrentTime,
				        		""+app.getLastLocation().getLatitude(),
				        		""+app.getLastLocation().getLongitude(),status);
						// The database and status also go to the task; the result arrives in
						// onStatus with a database and status.
						new CheckInTask(this, request, getResources().getString(R.string.webservice_url), this,dataStore,
								status).execute();
				        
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
		}
		else {
			toast.setText("Network not available");
			toast.show();
		}
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Set on start and cleared only in onDestroy, alongside the resume and pause markers
		// below.
		Swac.notificationsActive=true;
	}

	/**
	 * Present for ObjectCallback; any result delivered here is ignored.
	 */
	@Override
	public void onObject(Context context, PersonName person) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActive = false;
		Swac.notificationsActive=false;
		// Matches the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Swac.markNotificationsActive();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Swac.clearNotificationsActive();
	}

	/**
	 * On success with a stored user that has a non-empty member id, the status and today's
	 * yyyy-MM-dd date are written through updateIosStatusAndDate before the message is shown; on
	 * failure only the message is shown.
	 */
	@Override
	public void onStatus(Context context, String message, boolean success, UserDatabase database, String status) {
		if(success) {
			if(database != null) {
				UserDetails user = database.getUser();
				if(user != null && user.getMemberId() != null && !user.getMemberId().equalsIgnoreCase("")) {
					
					SimpleDateFormat sdfCheckInDate = new SimpleDateFormat("yyyy-MM-dd");
					String CurrentDate=sdfCheckInDate.format(new Date());

					database.updateIosStatusAndDate(user.getMemberId(),status,CurrentDate);
				}
			}
			toast.setText(message);
			toast.show();
		} else  {
			toast.setText(message);
			toast.show();
		}
	}
}
