/*
 * Shows app information fetched through a SOAP request and lets the user clock in or out from an
 * options popup. onCreate sets up a custom action bar and sends the Pro_App_Info request through
 * StringListLoadTask, with this activity as its ListResultCallback, whose onListResult fills or
 * blanks four text views. showOptionsMenu titles the clocking item from the stored user's insert
 * date and IO status, and its click handler branches on that title before calling submitClocking.
 * submitClocking builds a Pro_Clocking request from the current date, time and last location and
 * sends it through CheckInTask, with this activity as the StatusCallback. onStatus then records
 * the status and today's date through the user database.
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

import com.cts.callback.ListResultCallback;
import com.cts.callback.StatusCallback;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.model.UserDetails;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.CheckInTask;
import com.cts.webservice.StringListLoadTask;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AppInfoActivity extends ActionBarActivity implements ListResultCallback, StatusCallback{
	
	/**
	 * The four value views are looked up after setContentView and filled by onListResult, while
	 * titleTextView is set once in onCreate.
	 */
	private TextView versionNameTextView, beginDateTextView, endDateTextView, daysLeftTextView, titleTextView;
	private Button optionsButton, backButton;	
	private RelativeLayout optionsButtonLayout;
	/**
	 * Every message in this activity goes through this one Toast, by setting its text and then
	 * showing it.
	 */
	private Toast toast;
	/**
	 * Handed to CheckInTask when clocking, and read on every menu build and click to get the
	 * current user.
	 */
	public UserDatabase store;
	/**
	 * The application object, cast in onCreate, which supplies the database, the GPS check, the
	 * GPS dialog and the last location.
	 */
	private Swac app;
	
	
	/**
	 * The first %s is filled with the company id and the second with the member id, in that
	 * order.
	 */
	private String appInfoTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Body>" 
			+			"<Pro_App_Info " 
			+			"xmlns=\"http://tempuri.org/\">" 
			+			"<Company_Id>%s</Company_Id>" 
			+			"<Member_Id>%s</Member_Id></Pro_App_Info></soap:Body></soap:Envelope>";
	
	/**
	 * Seven %s slots, filled in order with company id, member id, date (yyyy-MM-dd), time
	 * (HH:mm:ss), latitude, longitude and IO status.
	 */
	private String clockingTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Body>" 
			+			"<Pro_Clocking " 
			+			"xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id><Check_In_Date>%s</Check_In_Date><Check_In_Time>%s</Check_In_Time>" +
			"<Latitude>%s</Latitude><Longitude>%s</Longitude><IO_Status>%s</IO_Status></Pro_Clocking></soap:Body></soap:Envelope>";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (Swac) getApplicationContext();			
		store = app.getUserDatabase();
		
		// The back, title and options views below are looked up before setContentView, right after
		// the custom action bar view is set here.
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
		
		titleTextView = (TextView) findViewById(R.id.titletextView);
		titleTextView.setText("APP INFORMATION");
		
		optionsButton = (Button) findViewById(R.id.optionsbutton);
		optionsButtonLayout = (RelativeLayout) findViewById(R.id.optionsbuttonlayout);
		// The options layout and the button itself both open the menu, so a tap on either one
		// shows it.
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
       
		setContentView(R.layout.app_info_activity);
		
		versionNameTextView = (TextView) findViewById(R.id.versionnametextview);
		beginDateTextView = (TextView) findViewById(R.id.begindatetextview);
		endDateTextView = (TextView) findViewById(R.id.enddatetextview);
		daysLeftTextView = (TextView) findViewById(R.id.dayslefttextview);
		
		// Built with the application context and empty text, and the text is set before each show.
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		
		UserDetails u = store.getUser();
		// The request needs a non-empty member id, and with no user or no member id only an
		// error toast is shown.
		if (u != null && u.getMemberId() != null && !u.getMemberId().equalsIgnoreCase("")) {
			// status call if NW available
			if (NetworkUtils.isNetworkAvailable(AppInfoActivity.this)) {
				// The company id goes into Company_Id and the member id into Member_Id.
				String requestString = String.format(appInfoTemplate, u.getCompanyId(), u.getMemberId());
				// This activity is passed as the ListResultCallback, and its onListResult is where
				// the four views are filled.
				StringListLoadTask task = new StringListLoadTask(AppInfoActivity.this, requestString, getResources().getString(R.string.webservice_url), AppInfoActivity.this);
				task.execute();
			} else {
				toast.setText("Network not available");
				toast.show();
			}

		} else {
			toast.setText("Error, Try again");
			toast.show();
		}				
		
	}

	/**
	 * Builds and shows the options popup, titling the clocking item "Check In" or "Check Out" from
	 * the stored IO status.
	 */
	private void showOptionsMenu() {
		
		// Anchored to the options button even when the tap came from the surrounding layout.
		final PopupMenu popupMenu = new PopupMenu(AppInfoActivity.this, optionsButton);		
		MenuInflater menuInflater = popupMenu.getMenuInflater();
		menuInflater.inflate(R.menu.menu_logoutoption, popupMenu.getMenu());
		
		// force the popup to show item icons
		try {
		    // Reads the popup's private mPopup field by name and calls setForceShowIcon(true) on
		    // it. This depends on the support library's internal field and method names.
		    Field mFieldPopup = popupMenu.getClass().getDeclaredField("mPopup");
		    mFieldPopup.setAccessible(true);
		    Object mPopup = mFieldPopup.get(popupMenu);
		    mPopup.getClass()
		            .getDeclaredMethod("setForceShowIcon", new Class[] { boolean.class })
		            .invoke(mPopup, true);
		} catch (Exception e) {
		    // When reflection fails the menu is shown without icons, with the titles and click
		    // handling set below.
		    e.printStackTrace();
		}
		
		// The title chosen here is the state the click handler reads, since it compares the title
		// text against "Check In" and "Check Out". These strings must stay identical in both
		// places.
		UserDetails u = store.getUser();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = dateFormat.format(new Date());
		
		// With a non-empty insert date for which isPastDate is true, "1" gives Check Out and any
		// other status gives Check In. Otherwise "" or "0" gives Check In and anything else, null
		// included, gives Check Out. Example: a null IO status gives Check In with a past insert
		// date but Check Out with no insert date.
		if (u != null && u.getInsertDate() != null && !u.getInsertDate().equalsIgnoreCase("") ) {
			if (NetworkUtils.isPastDate(u.getInsertDate())){
				 // An IO status of "" or "0" means checked in is not recorded, and "1" means checked in.
				 if (u != null && u.getIoStatus() != null && (u.getIoStatus().equalsIgnoreCase("") || u.getIoStatus().equalsIgnoreCase("0")) ) {
						// checkin
						popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
					} else if (u != null && u.getIoStatus() != null && u.getIoStatus().equalsIgnoreCase("1")) {							
						popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");		
					} else {
						popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");	
					}
			} else {
				// With a check-in dated today any IO status other than "" or "0", including null, gives "Check
				// Out".
				if (u != null && u.getIoStatus() != null && (u.getIoStatus().equalsIgnoreCase("") || u.getIoStatus().equalsIgnoreCase("0")) ) {
					// checkin
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
				} else {
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");							
				}
			}						
		} else if (u != null && u.getIoStatus() != null && (u.getIoStatus().equalsIgnoreCase("") || u.getIoStatus().equalsIgnoreCase("0")) ) {
			// checkin
			popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
		} else {
			popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
		}

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {

				case R.id.action_checkin:
					// The user is read again at click time, so the choice uses the stored values
					// at that moment rather than those the title was built from.
					UserDetails u = store.getUser();
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					String currentDate = dateFormat.format(new Date());
					// Under a Check In title, a past insert date always submits. Otherwise only ""
					// or "0" submits, and any other status, null included, shows the
					// already-checked-in toast.
					if (popupMenu.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check In")){
						if (u != null && u.getInsertDate() != null && !u.getInsertDate().equalsIgnoreCase("") ) {
							// After a check-in dated before today a check in is sent whatever the IO status is.
							if (NetworkUtils.isPastDate(u.getInsertDate())){
								// submit checkin
								submitClocking(getResources().getString(R.string.iostatus_checkin));								
							} else {
								if (u != null && u.getIoStatus() != null && (u.getIoStatus().equalsIgnoreCase("") || u.getIoStatus().equalsIgnoreCase("0")) ) {
									// submit checkin
									submitClocking(getResources().getString(R.string.iostatus_checkin));
								} else {
									toast.setText("You already CheckedIn..");
									toast.show();
								}
							}			
						} else if (u != null && u.getIoStatus() != null && (u.getIoStatus().equalsIgnoreCase("") || u.getIoStatus().equalsIgnoreCase("0")) ) {
							// submit checkin
							submitClocking(getResources().getString(R.string.iostatus_checkin));
						} else {
							toast.setText("You already CheckedIn..");
							toast.show();
						}
					} else if (popupMenu.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check Out")) {
						// submit checkout
						UserDetails u1 = store.getUser();
						// An IO status of "1" or "" allows check out, and "0" or null is refused.
						if (u1 != null && u1.getIoStatus() != null && u1.getIoStatus().equalsIgnoreCase("1")) {
							submitClocking(getResources().getString(R.string.iostatus_checkout));
						} else if (u1 != null && u1.getIoStatus() != null && u1.getIoStatus().equalsIgnoreCase("")) {
							submitClocking(getResources().getString(R.string.iostatus_checkout));
						} else {
							toast.setText("Please CheckIn first..");
							toast.show();
						}						
					}
					break;

				case R.id.action_changepassword:
					startActivity(new Intent(AppInfoActivity.this, ChangePasswordActivity.class));
					break;
					
				case R.id.action_help :
					startActivity(new Intent(AppInfoActivity.this, HelpActivity.class));
					break;
					
				case R.id.action_settings :
					startActivity(new Intent(AppInfoActivity.this, SettingsActivity.class));
					break;
					
				case R.id.action_about :
					startActivity(new Intent(AppInfoActivity.this, AboutActivity.class));
					break;
					
				case R.id.action_logout:
					Intent loginIntent = new Intent(AppInfoActivity.this, LoginActivity.class);
					// CLEAR_TOP finishes the activities above an existing LoginActivity in the
					// task, and the logout extra is left for LoginActivity to read.
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					loginIntent.putExtra("logout", true);
					startActivity(loginIntent);					
					break;
					
				default:
					break;
				}
				// Every item, unknown ids included, is reported as handled.
				return true;
			}
		});

		popupMenu.show();
	}
	
	@Override
	public void onListResult(Context c, String from, boolean result, ArrayList<String> data) {
		// Entries 0 to 3 are read as version name, begin date, end date and days left, so a
		// successful result needs at least four entries.
		if (result && data != null && !data.isEmpty()){
			versionNameTextView.setText(data.get(0));
			String bDate = data.get(1);
			// Keeps only the part before the first T, so "aTb" is shown as "a", and a value with
			// no T is shown unchanged.
			if (bDate != null && bDate.contains("T")) {
				String[] d = bDate.split("T");
				bDate = d[0];
			}
			beginDateTextView.setText(bDate);
			
			String eDate = data.get(2);
			if (eDate != null && eDate.contains("T")) {
				String[] d = eDate.split("T");
				eDate = d[0];
			}
			endDateTextView.setText(eDate);
			daysLeftTextView.setText(data.get(3));
		} else {
			versionNameTextView.setText("No Data");
			beginDateTextView.setText("No Data");
			endDateTextView.setText("No Data");
			daysLeftTextView.setText("No Data");
			
			toast.setText("Data not Available");
			toast.show();
		}
	}
	
	/*submit swac as checkIn or checkOut
	 * */
	private void submitClocking(String status){

		// The checks run in the order network, GPS, location, then network again. The first one
		// that fails decides the toast or dialog, and nothing is sent.
		if (NetworkUtils.isNetworkAvailable(AppInfoActivity.this)) {
			if (app.isGpsEnabled(AppInfoActivity.this)) {
				// A location is required with both coordinates non-zero, so a latitude or
				// longitude of exactly 0.0 is treated as no location yet.
				if (app.getLastLocation() != null && app.getLastLocation().getLatitude() != 0.0 && app.getLastLocation().getLongitude() != 0.0) {
					if (NetworkUtils.isNetworkAvailable(AppInfoActivity.this))  {
						Calendar calendar = Calendar.getInstance();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						String date = dateFormat.format(calendar.getTime());
						
						// Each field is left-padded to two digits, so hour 7, minute 5 and second
						// 30 give "07:05:30". HOUR_OF_DAY keeps the 24-hour clock.
						String hours = "" + calendar.get(Calendar.HOUR_OF_DAY);
						if (hours.length() == 1)
							hours = "0" + hours;

						String minutes = "" + calendar.get(Calendar.MINUTE);
						if (minutes.length() == 1)
							minutes = "0" + minutes;

						String seconds = "" + calendar.get(Calendar.SECOND);
						if (seconds.length() == 1)
							seconds = "0" + seconds;

						String time = hours + ":" + minutes + ":" + seconds;	
						
						UserDetails u = store.getUser();
						// The company id and the member id fill Company_Id and Member_Id, as in
						// the info request.
						String requestString = String.format(clockingTemplate, u.getCompanyId(), u.getMemberId(), date, time, 
								app.getLastLocation().getLatitude()+"", app.getLastLocation().getLongitude()+"", status);
						// The task gets the request, the service URL, this activity as the
						// StatusCallback, the store and the status string.
						CheckInTask task = new CheckInTask(AppInfoActivity.this, requestString, getResources().getString(R.string.webservice_url), AppInfoActivity.this, store,status);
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
				app.showGpsDisabledDialog(AppInfoActivity.this);
			}
		} else {
			toast.setText("Network not available");
			toast.show();
		}
	}

	@Override
	public void onStatus(Context c, String result, boolean status, UserDatabase s, String statusType) {
		// On success updateIosStatusAndDate gets statusType and today's date as yyyy-MM-dd. The
		// result text is shown whether or not the call succeeded.
		if (status) {
			// updateDB
			if (s != null) {
				UserDetails u = s.getUser();
				// Nothing is written when the database passed in is null or the user has no member
				// id, but the toast still shows.
				if (u != null && u.getMemberId() != null && !u.getMemberId().equalsIgnoreCase("")) {
					// update IOS status and date

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					String currentDate = dateFormat.format(new Date());
					// The member id is passed as the key for the stored user row.
					s.updateIosStatusAndDate(u.getMemberId(), statusType, currentDate);
				}
			}
			toast.setText(result);
			toast.show();
		} else {
			toast.setText(result);
			toast.show();
		}
		
	}
}
