/*
 * Gates entry to the dashboard with a locally stored password. It shows the company and user names
 * passed in the launching Intent, compares the typed password with the single user record from the
 * app's UserDatabase, and on a match records the login in the LoginValues preferences and starts
 * DashboardActivity. A launch extra or a local broadcast carrying logout=true instead clears the
 * isLogin flag and closes the screen. When the isdeactive preference is set, no comparison happens
 * and a dialog ends the activity.
 */
package com.cts.swacpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cts.callback.DetailsCallback;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.model.UserDetails;
import com.cts.utils.NetworkUtils;

public class LoginActivity extends Activity implements DetailsCallback{
	
	/**
	 * Name of the private preferences file that holds the isLogin and isdeactive flags read and
	 * written here.
	 */
	public static String PREFS_NAME="LoginValues";
	
	private TextView companyNameView,userNameView;
	private EditText passwordField;
	private Button loginButton;
	private Toast toast;
	private Swac app;
	
	private String imei,username,companyId,companyName;
	/**
	 * Starts as an empty string so the dashboard Intent still carries a non-null value when the
	 * launch had no notification_type extra.
	 */
	private String notificationType="";
	
	/**
	 * Opened at the top of onCreate because both the logout receiver and the logout extra handling
	 * write through it.
	 */
	SharedPreferences preferences;
	public UserDatabase database;
	/**
	 * Created by registerLogoutReceiver, registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver logoutReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The receiver must exist before the registration on the next line, which passes the field
		// directly.
		registerLogoutReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver,new IntentFilter("com.swac.LoginActivity.REQUEST_PROCESSED"));
		
		// Logout launch: the flag is cleared and the activity finishes, but finish() does not
		// leave onCreate, so the view setup below still runs.
		if(getIntent().hasExtra("logout")) {
			boolean logout=getIntent().getExtras().getBoolean("logout");
			if(logout){
				SharedPreferences.Editor editor=preferences.edit();
				editor.putBoolean("isLogin", false);
				editor.commit();
				finish();
			}
		}
		if(getIntent().hasExtra("notification_type")) {
			notificationType = getIntent().getExtras().getString("notification_type");
		}
		setContentView(R.layout.login_activity);
		companyNameView=(TextView)findViewById(R.id.companynametextview);
		userNameView=(TextView)findViewById(R.id.usernametextview);
		passwordField=(EditText)findViewById(R.id.passwordeditText);
		loginButton=(Button)findViewById(R.id.loginbutton);
		// These four values come straight from getExtras(), so the launching Intent must carry an
		// extras bundle.
		imei=getIntent().getExtras().getString("imei");
		username=getIntent().getExtras().getString("username");
		companyId=getIntent().getExtras().getString("companyid");
		companyName=getIntent().getExtras().getString("companyname");
		app=(Swac)getApplicationContext();
		database=app.getUserDatabase();
		// One Toast is reused and only its text replaced, so repeated messages replace each other;
		// it is cancelled in onDestroy.
		toast=Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		companyNameView.setText("Welcome "+companyName);
		userNameView.setText(username);
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/* Check password and Move the control to Dashboard Screen */
				if(passwordField.getText().toString().trim().length()==0) {
					passwordField.requestFocus();
					toast.setText("Enter Password");
					toast.show();
				} else {
					authenticate(username, passwordField.getText().toString().trim(), database);
				}
			}
		});
		// The keyboard Done action runs the same check as the login button; returning true only
		// for IME_ACTION_DONE leaves other actions to default handling.
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled=false;
				if(actionId==EditorInfo.IME_ACTION_DONE) {
					if(passwordField.getText().toString().trim().length()==0) {
						passwordField.requestFocus();
						toast.setText("Enter Password");
						toast.show();
					} else {
						authenticate(username, passwordField.getText().toString().trim(), database);
					}
					handled=true;
				}
				return handled;
			}
		});
	}
	
	/**
	 * Only builds the receiver; onCreate registers it with the local broadcast manager.
	 */
	private void registerLogoutReceiver() {
		logoutReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without the logout extra defaults to false and is ignored.
				boolean logout = intent.getBooleanExtra("logout", false);
				if(logout) {
					SharedPreferences.Editor editor=preferences.edit();
					editor.putBoolean("isLogin", false);
					editor.commit();
					finish();
				}
			}
		};
		
	}
	
	/**
	 * Authenticate password
	 */
	private void authenticate(String userName, String password, UserDatabase database) {
		
		/* Check for account deactivation */
		if(!preferences.getBoolean("isdeactive", false)){
		
		// The database holds one user record; it is compared against the name shown on screen
		// rather than re-entered.
		UserDetails user = database.getUser();
		
		// The name match ignores case while the password match uses equals and is case-sensitive:
		// a stored name ADMIN accepts admin, but a stored password Abc rejects abc. A null record
		// or null name reports User not exist.
		if(user != null && user.getUserName() != null && user.getUserName().equalsIgnoreCase(userName)) {
			if(user != null && user.getPassword().equals(password)) {
				//Check network
				NetworkUtils.isNetworkAvailable(this);
				//Shared preferences
					SharedPreferences.Editor editor=preferences.edit();
					// Success also resets isdeactive; the dashboard is started without finishing
					// this activity.
					editor.putBoolean("isLogin", true);
					editor.putBoolean("isdeactive", false);
					editor.commit();
					Intent intent=new Intent(this,DashboardActivity.class);
					// Forwards the notification type received at launch, or an empty string when
					// there was none.
					intent.putExtra("notification_type", notificationType);
					startActivity(intent);
			} else {
				// A wrong password clears the field and puts focus back on it for another attempt.
				passwordField.requestFocus();
				passwordField.setText("");
				toast.setText("Wrong Password");
				toast.show();
			}
		} else {
			toast.setText("User not exist");
			toast.show();
		}
		
		}else{
			// Deactivated accounts never reach the password comparison; the dialog's OK button
			// closes this screen.
			showDeactivatedDialog(this, "Authentication Failed", "Your account has been deactivated, Please contact your system SWAC administrator");
		}
	}

	@Override
	public void onDetails(Context context, String message,
			UserDetails userDetails, UserDatabase userDatabase) {
		// The dashboard opens only for a record with a non-empty member id; otherwise the supplied
		// message is toasted.
		if(userDetails != null && userDetails.getMemberId() != null && !userDetails.getMemberId().equalsIgnoreCase("")) {
			Intent intent=new Intent(context,DashboardActivity.class);
			startActivity(intent);
		} else {
			toast.setText(message);
			toast.show();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Set here and cleared only in onDestroy, so the flag stays true while the activity is
		// stopped but not destroyed.
		Swac.loginActive=true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Swac.loginActive=false;
		// Matches the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
		if(toast != null) {
			toast.cancel();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The resume and pause hooks call app-wide markers so visibility is tracked separately
		// from the start and destroy flag.
		Swac.markLoginActive();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Swac.clearLoginActive();
	}
	
private void showDeactivatedDialog(Context context,String title,String content) {
		
		// Builds a title-less dialog from a custom layout, filling its title and body with the
		// given text.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater layoutInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = layoutInflator.inflate(R.layout.deactivatedeuser_alertdialog_layout, null, false);
		// Touches outside the dialog do not close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogView);
		Window window=dialog.getWindow();
		// A transparent window background lets the inflated layout's own background show.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		RelativeLayout closeLayout=(RelativeLayout)dialog.findViewById(R.id.closelayout);
		// The close control is hidden, leaving the OK button.
		closeLayout.setVisibility(View.GONE);
		TextView titleTextview=(TextView)dialog.findViewById(R.id.dialogtitleTextview);
		titleTextview.setText(title);
		TextView contentTextview=(TextView)dialog.findViewById(R.id.invalidateuserContentTextview);
		contentTextview.setText(content);
		Button okButton=(Button)dialog.findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Dismissing before finishing takes the dialog down with its window before the
				// activity goes away.
				finish();
			}
		});

		dialog.show();
	}		
	
	
}
