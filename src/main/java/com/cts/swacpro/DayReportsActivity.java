/*
 * Shows the signed-in member's work reports for today and offers a popup menu for navigation,
 * logout and clocking in or out. onCreate reads the stored user and sends a SOAP day-report
 * request through ListLoadTask, passing this activity as the ListSaveCallback. onListSave then
 * sorts the returned list and shows it. The menu titles its clock item from the stored IO status
 * and insert date, and choosing that item runs clockInOut. clockInOut sends a SOAP clocking
 * request through CheckInTask, after which onStatus writes the new status and today's date to the
 * user database.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cts.adapters.ReportsAdapter;
import com.cts.callback.ListSaveCallback;
import com.cts.callback.StatusCallback;
import com.cts.model.AddressInfo;
import com.cts.model.UserDetails;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.CheckInTask;
import com.cts.webservice.ListLoadTask;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class DayReportsActivity extends ActionBarActivity implements StatusCallback,ListSaveCallback{
	
	private ListView reportsList;
	private ReportsAdapter reportsAdapter;
	private TextView noDataText,titleText;
	private Button backButton,optionsButton;
	/**
	 * Application object that supplies the user database, the GPS check and its dialog, and the
	 * last known location read by clockInOut.
	 */
	private Swac app;
	public UserDatabase sessionDb;
	/**
	 * A single toast whose text is replaced before each show, so repeated messages reuse one toast
	 * instead of creating new ones.
	 */
	private Toast toast;
	private RelativeLayout optionsButtonLayout;
	
	/**
	 * Placeholders are filled in order Member_Id, Company_Id, Date.
	 */
	private String dayReportSoap="<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Pro_Day_Report xmlns=\"http://tempuri.org/\"><Member_Id>%s</Member_Id><Company_Id>%s</Company_Id><Date>%s</Date></Pro_Day_Report></soap:Body></soap:Envelope>";
	/**
	 * Placeholders are filled in order Company_Id, Member_Id, Check_In_Date, Check_In_Time,
	 * Latitude, Longitude, IO_Status; clockInOut supplies company id first and member id second.
	 */
	private String clockingSoap="<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Pro_Clocking xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id><Check_In_Date>%s</Check_In_Date><Check_In_Time>%s</Check_In_Time><Latitude>%s</Latitude><Longitude>%s</Longitude><IO_Status>%s</IO_Status></Pro_Clocking></soap:Body></soap:Envelope>";
	/**
	 * Placeholders are filled in order Member_Id, Company_Id.
	 */
	private String pieChartSoap="<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Pro_PIE_Chart_Day_Report_Service xmlns=\"http://tempuri.org/\"><Member_Id>%s</Member_Id><Company_Id>%s</Company_Id></Pro_PIE_Chart_Day_Report_Service></soap:Body></soap:Envelope>";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application class to be Swac; any other application type throws
		// ClassCastException here.
		app=(Swac) getApplicationContext();
		sessionDb=app.getUserDatabase();
		ActionBar actionBar = getSupportActionBar(); 
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#22B4EF")));
		actionBar.setDisplayShowCustomEnabled(true);
		
		actionBar.setCustomView(R.layout.actionbar_layout);
		
		// These buttons belong to the custom action bar view set just above, which is why they can
		// be found before setContentView runs.
		backButton=(Button)findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleText=(TextView)findViewById(R.id.titletextView);
		titleText.setText("DAY REPORT");
		
		optionsButton=(Button)findViewById(R.id.optionsbutton);
		optionsButtonLayout=(RelativeLayout)findViewById(R.id.optionsbuttonlayout);
		// The options button and its surrounding layout open the same menu, so a tap on either one
		// works.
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
		
		// The report layout is set only after the action bar views are wired; the list and
		// empty-state views below come from this layout.
		setContentView(R.layout.reports_activity);
		reportsList=(ListView)findViewById(R.id.reportslistView);
		noDataText=(TextView)findViewById(R.id.nodatatextView);
		noDataText.setText("No Tasks Completed Today");
		
		UserDetails userDetails=sessionDb.getUser();
		// Reports load only when both member id and company id are non-empty; otherwise the list
		// stays in its layout default state and no request is sent.
		if(userDetails!=null && userDetails.getMemberId()!=null && !userDetails.getMemberId().equalsIgnoreCase("") && userDetails.getCompanyId()!=null && !userDetails.getCompanyId().equalsIgnoreCase("")){
			loadDayReports(userDetails.getMemberId(), userDetails.getCompanyId(), sessionDb);
		}
		// Created last in onCreate; the menu actions that use it can only run after onCreate has
		// returned.
		toast=Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
	}
	
	/**
	 * Builds a new popup on every tap, so the clock item's title reflects the user row as it is
	 * stored at that moment.
	 */
	private void showOptionsMenu(){
		final PopupMenu popup=new PopupMenu(DayReportsActivity.this, optionsButton);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_logoutoption, popup.getMenu());
		
		// Force the popup to show the menu item icons
		try {
		    Field popupField = PopupMenu.class.getDeclaredField("mPopup");
		    popupField.setAccessible(true);
		    Object menuPopupHelper = popupField.get(popup);
		    menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class).invoke(menuPopupHelper, true);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		UserDetails userDetails=sessionDb.getUser();
		String currentDate=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The date branch applies only when an insert date is stored; without one, a status of ""
		// or "0" gives Check In, and anything else, including a null status or no user row, gives
		// Check Out.
		if(userDetails!=null && userDetails.getInsertDate()!=null && !userDetails.getInsertDate().equalsIgnoreCase("")){
			if(NetworkUtils.isPastDate(userDetails.getInsertDate())){
				// IO status "" or "0" means not checked in and "1" means checked in; after a check-in dated
				// before today any other value also reads as not checked in, while otherwise any
				// other value reads as checked in.
				if(userDetails!=null && userDetails.getIoStatus()!=null && (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails.getIoStatus().equalsIgnoreCase("0"))){
	    			popup.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
	    		}else if(userDetails!=null && userDetails.getIoStatus()!=null && (userDetails.getIoStatus().equalsIgnoreCase("1"))){
	    			popup.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
	    		}else{
	    			popup.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
	    		}
			}else{
				// When isPastDate returns false, only "" and "0" give Check In; "1", null or any
				// other value gives Check Out.
				if(userDetails!=null && userDetails.getIoStatus()!=null && (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails.getIoStatus().equalsIgnoreCase("0"))){
	    			popup.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
	    		}else{
	    			popup.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
	    		}
			}	
    	}else{
    		if(userDetails!=null && userDetails.getIoStatus()!=null && (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails.getIoStatus().equalsIgnoreCase("0"))){
    			popup.getMenu().findItem(R.id.action_checkin).setTitle("Check In");
    		}else{
    			popup.getMenu().findItem(R.id.action_checkin).setTitle("Check Out");
    		}
    	}
			// The listener branches on the item's title text, so the title strings set above and
			// the ones tested below must match exactly.
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch(item.getItemId()){
				
				case R.id.action_settings:
					Intent i=new Intent(DayReportsActivity.this, SettingsActivity.class);
					startActivity(i);
					break;
				
				case R.id.action_checkin:
					UserDetails userDetails=sessionDb.getUser();
					String currentDate=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
					// The title set when the menu was built picks the branch, but the user row is
					// reread here, so the status checks see any change made in between.
					if(popup.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check In")){
	    				if(userDetails!=null && userDetails.getInsertDate()!=null && !userDetails.getInsertDate().equalsIgnoreCase("")){
	    	    			// After a check-in dated before today a check in is sent without the IO status
	    	    			// check; otherwise an IO status that shows the user checked in gets a warning.
	    	    			if(NetworkUtils.isPastDate(userDetails.getInsertDate())){
	    	    				clockInOut(getResources().getString(R.string.iostatus_checkin));
	    	    			}else{
		    	    			if(userDetails!=null && userDetails.getIoStatus()!=null && (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails.getIoStatus().equalsIgnoreCase("0"))){
		    	    				clockInOut(getResources().getString(R.string.iostatus_checkin));
		    	    			}else{
		    	    				toast.setText("You already CheckedIn..");
		    	    				toast.show();
		    	    			}
	    	    			}
	    	    		}else{
	    	    			if(userDetails!=null && userDetails.getIoStatus()!=null && (userDetails.getIoStatus().equalsIgnoreCase("") || userDetails.getIoStatus().equalsIgnoreCase("0"))){
	    	    				clockInOut(getResources().getString(R.string.iostatus_checkin));
	    	    			}else{
	    	    				toast.setText("You already CheckedIn..");
	    	    				toast.show();
	    	    			}
	    	    		}
	    			}else if(popup.getMenu().findItem(R.id.action_checkin).getTitle().equals("Check Out")){
	    				UserDetails userDetails1=sessionDb.getUser();
	    				if(userDetails1!=null && userDetails1.getIoStatus()!=null && (userDetails1.getIoStatus().equalsIgnoreCase("1"))){
	    	    			clockInOut(getResources().getString(R.string.iostatus_checkout));
	    	    		}else if(userDetails1!=null && userDetails1.getIoStatus()!=null && userDetails1.getIoStatus().equalsIgnoreCase("")){
	    	    			clockInOut(getResources().getString(R.string.iostatus_checkout));
	    	    		}else{
	    	    			toast.setText("Please CheckIn first..");
	    	    			toast.show();
	    	    		}
	    			}
					break;
					
				case R.id.action_appinfo:
					Intent ai=new Intent(DayReportsActivity.this,AppInfoActivity.class);
					startActivity(ai);
					break;
					
				case R.id.action_changepassword:
					Intent ci=new Intent(DayReportsActivity.this, ChangePasswordActivity.class);
					startActivity(ci);
					break;
					
				case R.id.action_about:
					Intent abi=new Intent(DayReportsActivity.this, AboutActivity.class);
					startActivity(abi);
					break;
					
				case R.id.action_help:
					Intent hi=new Intent(DayReportsActivity.this, HelpActivity.class);
					startActivity(hi);
					break;
					
				case R.id.action_logout:
					Intent lt=new Intent(DayReportsActivity.this,LoginActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP brings back a LoginActivity already in the back
					// stack and finishes the activities above it, including this one.
					lt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					lt.putExtra("logout", true);
					startActivity(lt);
					break;
				}
				// Every item is reported as handled, including ids not listed in the switch.
				return true;
			}
		});
		popup.show();
	}
	
	/**
	 * The date is always today's local date, for example
	 * 2024-03-05.
	 */
	private void loadDayReports(String memberId,String companyId,UserDatabase udb){
		Calendar calendar=Calendar.getInstance();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String date=sdf.format(calendar.getTime());
		// With no network only a long toast appears, and the list and empty-state text keep their
		// layout defaults.
		if (NetworkUtils.isNetworkAvailable(DayReportsActivity.this)) {
			String request=String.format(dayReportSoap, memberId,companyId,date);
			// This activity is passed as the callback along with the ids and database, which match
			// the extra parameters of onListSave.
			new ListLoadTask(DayReportsActivity.this, request,getResources().getString(R.string.webservice_url), this,memberId,companyId,udb).execute();
		}else{
			Toast.makeText(DayReportsActivity.this, "Network not available", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onListSave(Context context, ArrayList<AddressInfo> list,String memberId,String companyId,UserDatabase udb){
		// A non-empty list is sorted in place before the adapter receives it, so the caller's list
		// is reordered as well; a null or empty list shows the empty-state text instead.
		if(list!=null && !list.isEmpty()){
			// Sort in descending order
			Collections.sort(list,new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareItems((AddressInfo) lhs,(AddressInfo)rhs);
				}
				
				public int compareItems(AddressInfo obj1,AddressInfo obj2){
					
					// Descending by time text, so "B" comes before "A"; a null time in obj2
					// throws during the sort.
					return obj2.getTime().compareTo(obj1.getTime());
					
				}
			});
			
			noDataText.setVisibility(View.INVISIBLE);
			reportsList.setVisibility(View.VISIBLE);
			// A new adapter is built on every call and replaces any earlier one.
			reportsAdapter=new ReportsAdapter(context,list);
			reportsList.setAdapter(reportsAdapter);
		}else{
			noDataText.setVisibility(View.VISIBLE);
			reportsList.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Checks the network, then GPS, then a last known location, in that order. It stops at the
	 * first failure with a toast or the GPS dialog, and otherwise stamps the current local date
	 * and time and sends the clocking request.
	 */
	private void clockInOut(String ioStatus){
		if(NetworkUtils.isNetworkAvailable(DayReportsActivity.this)){
			if(app.isGpsEnabled(DayReportsActivity.this)){
    			// A latitude or longitude of exactly 0 counts as no fix, so a reading exactly on
    			// the equator or the prime meridian is also rejected.
    			if(app.getLastLocation()!=null && app.getLastLocation().getLatitude()!=0 && app.getLastLocation().getLongitude()!=0){
    				if(NetworkUtils.isNetworkAvailable(DayReportsActivity.this)){
    					Calendar calendar=Calendar.getInstance();
    					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    					String checkInDate=sdf.format(calendar.getTime());
    					// Each field is zero-padded when its decimal text has one digit, so 9 h 5
    					// min 7 s becomes 09:05:07.
    					String hourOfDay=(calendar.get(Calendar.HOUR_OF_DAY)+"").length()==1?"0"+calendar.get(Calendar.HOUR_OF_DAY):calendar.get(Calendar.HOUR_OF_DAY)+"";
    					String minute=(calendar.get(Calendar.MINUTE)+"").length()==1?"0"+calendar.get(Calendar.MINUTE):calendar.get(Calendar.MINUTE)+"";
    					String second=(calendar.get(Calendar.SECOND)+"").length()==1?"0"+calendar.get(Calendar.SECOND):calendar.get(Calendar.SECOND)+"";
    					String checkInTime=hourOfDay+":"+minute+":"+second;
    					UserDetails userDetails=sessionDb.getUser();
    					// Coordinates use Java's default double text, for example 12.5 becomes
    					// "12.5"; the same ioStatus goes into the request and to CheckInTask.
    					String clockingRequest=String.format(clockingSoap, userDetails.getCompanyId(),userDetails.getMemberId(),checkInDate,checkInTime,app.getLastLocation().getLatitude()+"",app.getLastLocation().getLongitude()+"",ioStatus);
    					new CheckInTask(DayReportsActivity.this, clockingRequest, getResources().getString(R.string.webservice_url), DayReportsActivity.this,sessionDb,ioStatus).execute();
    				}else{
    					toast.setText("Network not available");
    					toast.show();
    				}
    			}else{
    				toast.setText("Unable to fetch location, Please wait..");
    				toast.show();
    			}
    		}else{
    			app.showGpsDisabledDialog(DayReportsActivity.this);
    		}
		}else{
			toast.setText("Network not available");
			toast.show();
		}
	}

	@Override
	public void onStatus(Context context, String response,boolean isSuccess,
			UserDatabase userDb,String status) {
		
		// Both branches show the server response, but only success writes the status and today's
		// yyyy-MM-dd date against the stored member.
		if(isSuccess){
			// A null database, or a user without a member id, skips the write but still shows the
			// toast.
			if(userDb!=null){
    			UserDetails userDetails=userDb.getUser();
    			if(userDetails!=null && userDetails.getMemberId()!=null && !userDetails.getMemberId().equalsIgnoreCase("")){
    				String currentDate=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    				userDb.updateIosStatusAndDate(userDetails.getMemberId(), status,currentDate);
    			}
    		}
			toast.setText(response);
			toast.show();
		}else{
			toast.setText(response);
			toast.show();
		}
	}
}
