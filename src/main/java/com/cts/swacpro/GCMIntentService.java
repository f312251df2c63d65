/*
 * Receives GCM registration and push-message callbacks for the app. onRegistered stores the
 * registration id in the Swac application object and, for a user with both ids, sends that id to
 * the web service as a SOAP update. onMessage dispatches on the type extra in one of three ways:
 * it forwards local broadcasts to an open screen or posts a notification, applies work-interval
 * settings, or updates the stored IO status and deactivation flag. The lbm and preference fields
 * are assigned inside each path before the broadcast and save helpers that read them are called.
 */
package com.cts.swacpro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cts.model.UserDetails;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.SaveRecordTask;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Static, so the last count read from preferences is shared by all instances; the lasting
	 * count is the preference value, not this field.
	 */
	static public int notificationCount=0;
	private LocalBroadcastManager lbm;
	/**
	 * Names of the preference files; the notification count, the login flags and the interval are
	 * each kept in their own file.
	 */
	public static String notificationsPrefName="notifications",loginPrefsName="LoginValues",myPrefsName="MyPrefs";
	private Swac app;
	public UserDatabase database;
	static SharedPreferences notificationPrefs,loginPrefs;
	private SharedPreferences intervalPrefs;
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	private String gcmIdUpdateSoap="<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Pro_GCM_ID_Update xmlns=\"http://tempuri.org/\"><Company_Id>%s</Company_Id><Member_Id>%s</Member_Id><GCM_Id>%s</GCM_Id></Pro_GCM_ID_Update></soap:Body></soap:Envelope>";
	
	@Override
	protected void onRegistered(Context myContext, String regId) {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId=tm.getDeviceId();
		app=(Swac)getApplicationContext();
		database=app.getUserDatabase();
		app.setGcmId(regId);
		Log.v("swac  gcm intent service", regId+"");
		UserDetails userDetails=database.getUser();
		// The update is sent only when both ids are non-empty and the network is up; otherwise the
		// id is kept only in the application object.
		if(userDetails!=null && userDetails.getMemberId()!=null && !userDetails.getMemberId().equalsIgnoreCase("") && userDetails.getCompanyId()!=null && !userDetails.getCompanyId().equalsIgnoreCase("")){
			if(NetworkUtils.isNetworkAvailable(myContext)){
				// Placeholders are filled in order Company_Id, Member_Id, GCM_Id.
				String gcmIdUpdateRequest=String.format(gcmIdUpdateSoap, userDetails.getCompanyId(),userDetails.getMemberId(),regId);
				new SaveRecordTask(myContext, gcmIdUpdateRequest, getResources().getString(R.string.webservice_url), deviceId, regId,userDetails.getUserName()).execute();
			}
		}
	}

	@Override
	protected void onUnregistered(Context myContext, String regId) {
		Log.i("GCMBaseIntentService", "Device unregistered");
	}

	@Override
	protected void onError(Context myContext, String errorId) {
		Log.v("GCMBaseIntentService","Received error: "+errorId);
		// An empty type makes the posted notification open SplashActivity when tapped.
		showNotification(myContext, errorId, "");
	}

	@Override
	protected void onMessage(Context myContext, Intent intent) {
		Log.i("GCMBaseIntentService", "Received message");
		// app and database are assigned here as well as in onRegistered, so this path does not
		// depend on that earlier call.
		app=(Swac)myContext.getApplicationContext();
		database=app.getUserDatabase();
		String type = intent.getStringExtra("type");
		if(type!=null && !type.equalsIgnoreCase("")){
			if(type.equalsIgnoreCase("notification")){
				String message=intent.getStringExtra("message");
				if(message!=null && !message.equalsIgnoreCase("")){
					notificationPrefs=myContext.getSharedPreferences(notificationsPrefName, MODE_PRIVATE);
					lbm=LocalBroadcastManager.getInstance(myContext);
					// When the notifications screen is active, the update is broadcast to it
					// instead of posting a notification.
					if(Swac.isNotificationsActive()){
						broadcastNotificationsUpdated(true);
						broadcastProcessed(true,"Updation");
					}else{
						showNotification(myContext, message, type);
					}
				}
			}else if(type!=null && type.equalsIgnoreCase("assignedtask")){
				String message=intent.getStringExtra("message");
				if(message!=null && !message.equalsIgnoreCase("")){
					notificationPrefs=myContext.getSharedPreferences(notificationsPrefName, MODE_PRIVATE);
					lbm=LocalBroadcastManager.getInstance(myContext);
					if(Swac.isAssignedTasksActive()){
						broadcastAssignedTasksUpdated(true);
						broadcastHomeUpdated(true);
						broadcastProcessed(true,"Updation");
					}else{
						showNotification(myContext, message, type);
					}
				}
			}else if(type!=null && type.equalsIgnoreCase("timeinerval")){
				String message=intent.getStringExtra("message");
				if(message!=null && !message.equalsIgnoreCase("") && database!=null){
					TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
					// The message is expected as startTime,endTime,interval; any extra fields
					// after the third are ignored.
					if(message.contains(",")){
						intervalPrefs=this.getSharedPreferences(myPrefsName, MODE_PRIVATE);
						lbm=LocalBroadcastManager.getInstance(myContext);
						// Message format: startTime,endTime,interval
						String[] fields=message.split(",");
						// For message "a,b,15" the fields are "a", "b" and "15", and 15 is the
						// interval; a message with fewer than three fields does nothing.
						if(fields!=null && fields.length>=3){
							String startTime=fields[0];
							String endTime=fields[1];
							String interval=fields[2];
							if(startTime!=null && endTime!=null && interval!=null){
								int intervalTime;
								try{
									intervalTime=Integer.parseInt(interval.trim());
								}catch(NumberFormatException e){
									Log.v("GCMBaseIntentService","Invalid interval: "+interval);
									// A non-numeric interval returns before the database, the
									// preferences or the broadcast are touched.
									return;
								}
								// The database receives the interval text as sent, while the
								// preferences and the broadcast get the parsed value; for " 15"
								// the row stores " 15" and both of the others get 15.
								database.updateUserInterval(telephonyManager.getDeviceId(), interval, startTime, endTime);
								saveInterval(intervalTime);
								broadcastInterval(intervalTime);
							}
						}
					}
				}
			}else if(type!=null && type.equalsIgnoreCase("inactive")){
		    	String memberId=intent.getStringExtra("Member_Id");
		    	if(memberId!=null && !memberId.equalsIgnoreCase("")){
		    		// The status and the isdeactive flag are written with commit, which finishes
		    		// the write before the broadcast below is sent.
		    		database.updateIosStatus(memberId, "0");
		    	}
		    	lbm=LocalBroadcastManager.getInstance(myContext);
		    	loginPrefs=myContext.getSharedPreferences(loginPrefsName, MODE_PRIVATE);
		    	SharedPreferences.Editor editor = loginPrefs.edit();
			    editor.putBoolean("isdeactive", true);
			    editor.commit();
		    	// An active login screen gets the logout broadcast; otherwise the general
		    	// processed broadcast carries the logout key.
		    	if(Swac.isLoginActive()){
		    		broadcastLogout(true);
		    	}else{
		    		broadcastProcessed(true,"logout");
		    	}
		    }else if(type!=null && type.equalsIgnoreCase("active")){
		    	// Reactivation writes status "1" and clears isdeactive but sends no broadcast.
		    	String memberId=intent.getStringExtra("Member_Id");
		    	if(memberId!=null && !memberId.equalsIgnoreCase("")){
		    		database.updateIosStatus(memberId, "1");
		    	}
		    	loginPrefs=myContext.getSharedPreferences(loginPrefsName, MODE_PRIVATE);
		    	SharedPreferences.Editor editor = loginPrefs.edit();
			    editor.putBoolean("isdeactive", false);
			    editor.commit();
		    }
		}
	}

	/**
	 * Increments the stored count, posts one notification, and builds its tap target from the type
	 * and the stored login flag.
	 */
	private void showNotification(Context myContext,String message,String type){
		NotificationManager notificationManager =(NotificationManager)myContext.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(myContext);
		
		notificationPrefs=myContext.getSharedPreferences(notificationsPrefName, MODE_PRIVATE);
		lbm=LocalBroadcastManager.getInstance(myContext);
		// The count persists across messages: a stored 4 becomes 5, is saved, and is shown as the
		// notification number.
		notificationCount=notificationPrefs.getInt("notifcount", 0);
		int newCount=notificationCount+1;
		SharedPreferences.Editor editor = notificationPrefs.edit();
	    editor.putInt("notifcount", newCount);
	    editor.commit();
		
	    builder.setContentText(message);
	    builder.setNumber(newCount);
		builder.setSmallIcon(R.drawable.ic_launcher);
		Intent targetIntent=null;
		loginPrefs=myContext.getSharedPreferences(loginPrefsName, MODE_PRIVATE);
		boolean isLogin=loginPrefs.getBoolean("isLogin", false);
		// The type type selects the target screen only for a logged-in user; any other case
		// opens SplashActivity.
		if(type.equalsIgnoreCase("notification") && isLogin){
			broadcastProcessed(true,"Updation");
			targetIntent = new Intent(myContext, NotificationsActivity.class);
		}else if(type.equalsIgnoreCase("assignedtask") && isLogin){
			broadcastHomeUpdated(true);
			broadcastProcessed(true,"Updation");
			targetIntent = new Intent(myContext, TodaysAlert_AssignedTasksActivity.class);
		}else{
			targetIntent = new Intent(myContext, SplashActivity.class);
		}
		targetIntent.putExtra("notification_type", type);
		TaskStackBuilder stackBuilder = TaskStackBuilder.from(myContext);
		stackBuilder.addParentStack(DashboardActivity.class);
		stackBuilder.addNextIntent(targetIntent);
		// The request code is the current time cast to int, so calls made in different
		// milliseconds get different codes; FLAG_ONE_SHOT lets each pending intent be used once.
		PendingIntent contentIntent = PendingIntent.getActivity(myContext, (int) System.currentTimeMillis(),targetIntent, PendingIntent.FLAG_ONE_SHOT);
		
		builder.setContentTitle("Swac Announcements");
	    builder.setContentIntent(contentIntent);
	    builder.setAutoCancel(true);
	    builder.setDefaults(Notification.DEFAULT_ALL);
	    builder.setTicker(message);
	    
		// Every post uses notification id 0, so a new notification replaces the one already shown.
		notificationManager.notify(0, builder.getNotification());
		broadcastProcessed(true,"Updation");
	}
	
	/**
	 * Sends on lbm, so lbm must be assigned first, and every path in this class sets it before
	 * calling; extraKey names the boolean extra, such as "Updation" or "logout".
	 */
	public void broadcastProcessed(boolean b,String extraKey){
		Intent i = new Intent("com.swac.customerEntry.REQUEST_PROCESSED");
		i.putExtra(extraKey, b);
		lbm.sendBroadcast(i);
	  }

	private void broadcastNotificationsUpdated(boolean b) {
		Intent i = new Intent("com.cts.swacpro.NotificationsActivity.REQUEST_PROCESSED");
		i.putExtra("NotificationsUpdation", b);
		lbm.sendBroadcast(i);
	}
	
	private void broadcastAssignedTasksUpdated(boolean b){
		Intent i = new Intent("com.cts.swacpro.TodaysAlert_AssignedTasksActivity.REQUEST_PROCESSED");
		i.putExtra("Updation", b);
		lbm.sendBroadcast(i);
	}

	private void broadcastHomeUpdated(boolean b){
		Intent i = new Intent("com.cts.swacpro.TodaysAlert_HomeActivity.REQUEST_PROCESSED");
		i.putExtra("Updation", b);
		lbm.sendBroadcast(i);
	}
	
	public void broadcastLogout(boolean b){
		Intent i = new Intent("com.swac.LoginActivity.REQUEST_PROCESSED");
		i.putExtra("logout", b);
		lbm.sendBroadcast(i);
	}

	/**
	 * LocalBroadcastManager delivers this intent only to receivers in the app's own process.
	 */
	public void broadcastInterval(int time) {
		Intent i=new Intent("com.swac.LocationService.REQUEST_PROCESSED");
		i.putExtra("intervalTime", time);
		lbm.sendBroadcast(i);
	}

	/**
	 * Reads intervalPrefs, which is set only in the interval path just before this call.
	 */
	private void saveInterval(int time) {
		SharedPreferences.Editor editor = intervalPrefs.edit();
	    editor.putInt("intervalTime", time);
	    editor.commit();
	}
}
