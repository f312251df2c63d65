/*
 * Shows the stored user's pending tasks and offers a popup menu for checking in or out and for
 * opening other screens. onCreate reads the user from the application's UserDatabase and passes
 * its ids to loadPendingTasks, which sends a SOAP request through TodayAlertsLoadTask; the result
 * comes back through onItemList, which sorts it and binds it to an AssignedTasksAdapter. Each time
 * the menu opens, the check-in item's title is set from the stored IO status and insert date, and
 * a tap on it leads to submitClocking. The CheckInTask started there reports through onStatus,
 * which writes the new status and today's date back to the database for the next menu to read. The
 * list reloads after a local broadcast or a successful result for request code 1; the receiver is
 * registered in onCreate and unregistered in onDestroy.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cts.adapters.AssignedTasksAdapter;
import com.cts.callback.ItemListCallback;
import com.cts.callback.StatusCallback;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.model.EmployeeDetails;
import com.cts.model.UserDetails;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.CheckInTask;
import com.cts.webservice.TodayAlertsLoadTask;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * The activity is the StatusCallback for clocking requests and the ItemListCallback for the task
 * list, so each async task started here is handed this instance to report back to.
 */
public class TodaysAlert_PendingTasksActivity extends ActionBarActivity implements StatusCallback, ItemListCallback {

	private Button backButton,optionsButton;
	private RelativeLayout optionsLayout;

	private TextView titleView,noDataView;
	private ListView reminderList;
	/**
	 * Replaced by a new adapter each time onItemList receives a non-empty list.
	 */
	private AssignedTasksAdapter adapter;
	private BroadcastReceiver statusReceiver;
	private Swac swacApp;
	/**
	 * Set in onCreate from the Swac application, and every user lookup in this class reads from
	 * it, so it must be assigned before any listener or callback runs.
	 */
	public UserDatabase database;
	/**
	 * One Toast instance reused for status messages, so each setText and show pair updates this
	 * same toast instead of creating another.
	 */
	private Toast statusToast;

	/**
	 * The three placeholders are filled in order: Company_Id, Member_Id, Task_Type.
	 */
	private String alertTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Body>" + "<Pro_Todays_Detailed_alerts xmlns=\"http://tempuri.org/\">"
			+ "<Company_Id>%s</Company_Id>" + "<Member_Id>%s</Member_Id>" + "<Task_Type>%s</Task_Type>"
			+ "</Pro_Todays_Detailed_alerts>" + "</soap:Body>" + "</soap:Envelope>";

	/**
	 * The seven placeholders are filled in order: company id, member id, date as yyyy-MM-dd, time
	 * as HH:mm:ss, latitude, longitude, IO status.
	 */
	private String clockingTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Body>" + "<Pro_Clocking xmlns=\"http://tempuri.org/\">" + "<Company_Id>%s</Company_Id>"
			+ "<Member_Id>%s</Member_Id>" + "<Check_In_Date>%s</Check_In_Date>"
			+ "<Check_In_Time>%s</Check_In_Time>" + "<Latitude>%s</Latitude>" + "<Longitude>%s</Longitude>"
			+ "<IO_Status>%s</IO_Status>" + "</Pro_Clocking>" + "</soap:Body>" + "</soap:Envelope>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast throws ClassCastException unless the application object is a Swac.
		swacApp = (Swac) getApplicationContext();
		database = swacApp.getUserDatabase();

		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#22B4EF")));
		mActionBar.setDisplayShowCustomEnabled(true);
		// The back button, title and options views looked up below belong to this custom action
		// bar view.
		mActionBar.setCustomView(R.layout.actionbar_layout);

		backButton = (Button) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.titletextView);
		titleView.setText("PENDING TASKS");

		optionsButton = (Button) findViewById(R.id.optionsbutton);
		optionsLayout = (RelativeLayout) findViewById(R.id.optionsbuttonlayout);

		// The surrounding layout and the button itself both open the same menu, so a tap on either
		// area works.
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

		setContentView(R.layout.todaysalert_reminders_activity);

		reminderList = (ListView)findViewById(R.id.reminderslistView);
		noDataView = (TextView)findViewById(R.id.nodatatextView);

		// initReceiver must run first so that statusReceiver is not null when it is registered.
		initReceiver();
		// Only broadcasts sent with exactly this action string reach the receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver,
				new IntentFilter("com.cts.swacpro.TodaysAlert_PendingTasksActivity.REQUEST_PROCESSED"));
		statusToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		
		UserDetails details = database.getUser();
		// Loading needs both a non-empty member id and a non-empty company id; otherwise the list
		// stays in its layout default.
		if(details != null && details.getMemberId() != null && !details.getMemberId().equalsIgnoreCase("")
				&& details.getCompanyId() != null && !details.getCompanyId().equalsIgnoreCase(""))
		{
			loadPendingTasks(details.getMemberId(), details.getCompanyId(), database);
		}
	}

	private void showOptionsMenu() {
		// Anchored to the options button, so the popup opens next to it.
		final PopupMenu popupMenu = new PopupMenu(this, optionsButton);
		MenuInflater menuInflater = popupMenu.getMenuInflater();
		menuInflater.inflate(R.menu.menu_logoutoption, popupMenu.getMenu());

		// Force the popup to show the menu icons
		try {
			Field fMenuHelper = PopupMenu.class.getDeclaredField("mPopup");
			fMenuHelper.setAccessible(true);
			Object menuHelper = fMenuHelper.get(popupMenu);
			Class[] argTypes = new Class[] { boolean.class };
			menuHelper.getClass().getDeclaredMethod("setForceShowIcon", argTypes).invoke(menuHelper, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final UserDetails user = database.getUser();
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		final String date = sdf.format(new Date());
		// The action_checkin title is chosen from the stored IO status. "" or "0" always gives "Check
		// In". After a check-in dated before today only "1" gives "Check Out"; otherwise
		// any other IO status, null included, does.
		if (user != null && user.getInsertDate() != null && !user.getInsertDate().equalsIgnoreCase("")) {
			// Worked cases: with a past insert date, IO status "1" gives "Check Out" and "2" gives
			// "Check In"; with a current insert date, "2" gives "Check Out". A null user falls to
			// the outer else branch and gets "Check Out".
			if (NetworkUtils.isPastDate(user.getInsertDate())) {
				if(user != null && user.getIoStatus()!=null && (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0")))
				{
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
				}
				else if(user != null && user.getIoStatus()!=null && user.getIoStatus().equalsIgnoreCase("1"))
				{
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
				}
				else
				{
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
				}

			} else {
				if(user != null && user.getIoStatus()!=null && (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0")))
				{
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
				}
				else
				{
					popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
				}
			}
		} else {
			if(user != null && user.getIoStatus()!=null && (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0")))
			{
				popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
			}
			else
			{
				popupMenu.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
			}
		}

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Every item, matched or not, is reported as handled by returning true.
				switch (item.getItemId()) {
				case R.id.action_checkin:
					// The user is read again at click time, so a status stored after the menu
					// opened is the one used.
					final UserDetails user = database.getUser();
					final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					final String date = sdf.format(new Date());

					// The branch is chosen by comparing the title text, so these strings must
					// match the setTitle calls exactly.
					if (popupMenu.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check In")) {

						if (user != null && user.getInsertDate() != null && !user.getInsertDate().equalsIgnoreCase("")) {
							// After a check-in dated before today a check-in is sent whatever the
							// IO status; otherwise only when the IO status is "" or "0".
							if (NetworkUtils.isPastDate(user.getInsertDate()))
							{
								String status = getResources().getString(R.string.iostatus_checkin);
								submitClocking(status);
							}
							else{
								if(user != null && user.getIoStatus()!=null && (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0")))
								{
									String status = getResources().getString(R.string.iostatus_checkin);
									submitClocking(status);
								}
								else
								{
									// Reached when the insert date is not past and the IO status
									// is neither "" nor "0", including null.
									statusToast.setText("You already CheckedIn..");
									statusToast.show(); 
								}
							}
						} 
						else
						{
							if(user != null && user.getIoStatus()!=null && (user.getIoStatus().equalsIgnoreCase("") || user.getIoStatus().equalsIgnoreCase("0")))
							{
								String status = getResources().getString(R.string.iostatus_checkin);
								submitClocking(status);
							}
							else
							{
								statusToast.setText("You already CheckedIn..");
								statusToast.show(); 
							}
						}


					} else if (popupMenu.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check Out")) {

						// Read fresh here, because the check-out branch decides on the IO status
						// alone and ignores the insert date.
						final UserDetails details = database.getUser();
						// Check-out is sent for IO status "1" or ""; any other value, including "0" and
						// null, asks the user to check in first.
						if(details!=null && details.getIoStatus()!=null && details.getIoStatus().equalsIgnoreCase("1"))
						{
							String status = getResources().getString(R.string.iostatus_checkout);
							submitClocking(status);  
						}
						else if(details!=null && details.getIoStatus()!=null && details.getIoStatus().equalsIgnoreCase(""))
						{
							String status = getResources().getString(R.string.iostatus_checkout);
							submitClocking(status);
						}
						else 
						{
							statusToast.setText("Please CheckIn first..");
							statusToast.show();

						}

					}

					break;

				case R.id.action_changepassword:
					startActivity(new Intent(TodaysAlert_PendingTasksActivity.this, ChangePasswordActivity.class));
					break;

				case R.id.action_logout:

					Intent intent = new Intent(TodaysAlert_PendingTasksActivity.this, LoginActivity.class);
					// With CLEAR_TOP, an existing LoginActivity in the task has the activities
					// above it cleared, and the "logout" extra tells it why it was started.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("logout", true);
					startActivity(intent);

					break;

				case R.id.action_settings:
					startActivity(new Intent(TodaysAlert_PendingTasksActivity.this, SettingsActivity.class));
					break;

				case R.id.action_help:
					startActivity(new Intent(TodaysAlert_PendingTasksActivity.this, HelpActivity.class));
					break;

				case R.id.action_about:
					startActivity(new Intent(TodaysAlert_PendingTasksActivity.this, AboutActivity.class));
					break;
				
				case R.id.action_appinfo:
					startActivity(new Intent(TodaysAlert_PendingTasksActivity.this, AppInfoActivity.class));
					break;

				default:
					break;

				}
				return true;
			}
		});

		popupMenu.show();
	}
	
	private void loadPendingTasks(String memberId,String companyId, UserDatabase db)
	{
		// The task type comes from a string resource and fills the Task_Type element.
		String taskType = getResources().getString(R.string.tasktype_pending);
		if(NetworkUtils.isNetworkAvailable(this))
		{
			// The first argument fills Company_Id and the second fills Member_Id, so the company id
			// lands in Company_Id and the member id in Member_Id. The clocking request uses the
			// same order, and both must stay in step with what the service expects.
			String serviceRequest = String.format(alertTemplate, companyId, memberId, taskType);
			// The result comes back through onItemList because this activity is passed as the
			// callback.
			new TodayAlertsLoadTask(this, serviceRequest, getResources().getString(R.string.webservice_url), this).execute();
		}
		
		else
		{
			// A separate long toast is used here instead of the shared statusToast.
			Toast.makeText(this, "Network not available", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onItemList(Context context, ArrayList<EmployeeDetails> assignedtasksList) {
		
		if(assignedtasksList != null && !assignedtasksList.isEmpty())
		{
			// Sorts newest first by comparing dates in reverse. Every item must have a non-null date or
			// compare throws.
			Collections.sort(assignedtasksList, new Comparator() {
			   
				public int compare(Object o1, Object o2) {
			        return compareDetails((EmployeeDetails) o1, (EmployeeDetails) o2);
			    }
			    public int compareDetails(EmployeeDetails detail1, EmployeeDetails detail2) {
			
				     // Passing detail2 before detail1 reverses the natural order, so later
				     // transaction dates come first.
				     return detail2.getTransDate().compareTo(detail1.getTransDate());
				}
			});
			// INVISIBLE hides the view but keeps its place in the layout, so the list and the
			// empty message can swap without reflowing.
			noDataView.setVisibility(View.INVISIBLE);
			reminderList.setVisibility(View.VISIBLE);
			// The pending_tasks string tells the adapter which list it is showing.
			adapter = new AssignedTasksAdapter(context, assignedtasksList, context.getResources().getString(R.string.pending_tasks));
			reminderList.setAdapter(adapter);
		}
		
		else
		{
			noDataView.setVisibility(View.VISIBLE);
			reminderList.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A reload needs request code 1, RESULT_OK and the extra "succcessflag" set to true; the
		// key must match the sender's spelling exactly.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				boolean isReminderDeleted = data.getExtras().getBoolean("succcessflag");
				if(isReminderDeleted)
			    {
					UserDetails details = database.getUser();
					if(details != null && details.getMemberId() != null && !details.getMemberId().equalsIgnoreCase("")
							&& details.getCompanyId() != null && !details.getCompanyId().equalsIgnoreCase(""))
					{
						loadPendingTasks(details.getMemberId(), details.getCompanyId(), database);
					}
					
			     }
			}
		}
	}
	
	private void submitClocking(String status) {

		// The checks run in order: network, GPS, a location fix, then network again. A latitude or
		// longitude of exactly 0.0 is treated as no fix and only shows the wait message.
		if (NetworkUtils.isNetworkAvailable(this)) {
			if (swacApp.isGpsEnabled(this)) {
				if (swacApp.getLastLocation() != null
						&& swacApp.getLastLocation().getLatitude() != 0.0
						&& swacApp.getLastLocation().getLongitude() != 0.0) {
					if (NetworkUtils.isNetworkAvailable(this)) {
						Calendar c = Calendar.getInstance();

						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						String date = df.format(c.getTime());

						// Single digits get a leading zero, so 7 h 5 m 3 s becomes "07:05:03".
						String hour = c.get(Calendar.HOUR_OF_DAY) + "";
						if (hour.length() == 1) {
							hour = "0" + hour;
						}

						String min = c.get(Calendar.MINUTE) + "";
						if (min.length() == 1) {
							min = "0" + min;
						}

						String sec = c.get(Calendar.SECOND) + "";
						if (sec.length() == 1) {
							sec = "0" + sec;
						}

						String time = hour + ":" + min + ":" + sec;

						// Company and member ids come from the stored user, not from the values
						// used to load the list.
						UserDetails details = database.getUser();
						String requestTemplate = String
								.format(clockingTemplate,
										details.getCompanyId(),
										details.getMemberId(), date, time,
										swacApp.getLastLocation().getLatitude()
												+ "", swacApp
												.getLastLocation()
												.getLongitude() + "", status);
						// The status is handed to CheckInTask so that onStatus can store the same
						// value once the request succeeds.
						new CheckInTask(this, requestTemplate, getResources()
								.getString(R.string.webservice_url), this,
								database, status).execute();
					} else {
						statusToast.setText("Network not available");
						statusToast.show();
					}

				} else {
					statusToast
							.setText("Unable to fetch location, Please wait..");
					statusToast.show();
				}

			} else {
				// With GPS off, the Swac application shows its own dialog and nothing is sent.
				swacApp.showGpsDisabledDialog(this);
			}

		} else {
			statusToast.setText("Network not available");
			statusToast.show();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Undoes the registration made in onCreate, so broadcasts stop reaching this activity once
		// it is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
	}

	@Override
	public void onStatus(Context context, String message, boolean result, UserDatabase db, String status) {
		// Only a successful request writes to the database; a failure just shows the message.
		if (result) {
			if (db != null) {
				final UserDetails user = db.getUser();
				if (user != null && user.getMemberId() != null && !user.getMemberId().equalsIgnoreCase("")) {
					final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					final String date = sdf.format(new Date());
					// Stores the submitted status with today's date as yyyy-MM-dd; showOptionsMenu
					// later reads both back to choose the menu title.
					db.updateIosStatusAndDate(user.getMemberId(), status, date);

				}
			}

			statusToast.setText(message);
			statusToast.show();
		} else {
			statusToast.setText(message);
			statusToast.show();
		}
	}
	
	private void initReceiver() {
		// Built as an anonymous receiver so it can reach the database field and loadPendingTasks
		// of this activity.
		statusReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads the list only when the broadcast carries "Updation" set to true, and
				// only when the stored user still has a non-empty member id and company id.
				if(intent.getBooleanExtra("Updation", false))
				{
					UserDetails details = database.getUser();
					if(details != null && details.getMemberId() != null && !details.getMemberId().equalsIgnoreCase("")
							&& details.getCompanyId() != null && !details.getCompanyId().equalsIgnoreCase(""))
					{
						loadPendingTasks(details.getMemberId(), details.getCompanyId(), database);
					}
				}
				
			}
		};
	}
}
