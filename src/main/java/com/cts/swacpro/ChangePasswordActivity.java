/*
 * Lets the signed-in member change their password and, from a popup menu, clock in or out or open
 * other screens. The change button checks the three password fields against the user stored in the
 * local UserDatabase. changePassword then fills a SOAP envelope and runs StatusLoadTask, and
 * onSave updates the local password when the reply succeeds. The menu's check-in title is chosen
 * from the stored IO status and insert date. recordClocking sends a Pro_Clocking envelope through
 * CheckInTask, and onStatus stores the returned status with today's date. One Toast field carries
 * every message and is created in onCreate before any listener can run.
 */
package com.cts.swacpro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cts.callback.SaveCallback;
import com.cts.callback.StatusCallback;
import com.cts.model.UserDetails;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.CheckInTask;
import com.cts.webservice.StatusLoadTask;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChangePasswordActivity extends ActionBarActivity implements
		SaveCallback, StatusCallback {

	/**
	 * Four %s slots, filled in order: company id, member id, HTML-encoded new password, and the
	 * credential id read from resources.
	 */
	private String changePasswordTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Body><Pro_ChangePassword xmlns=\"http://tempuri.org/\">"
			+ "<Company_Id>%s</Company_Id><Member_Id>%s</Member_Id><Password>%s</Password>"
			+ "<LK_Credential_Id>%s</LK_Credential_Id></Pro_ChangePassword>"
			+ "</soap:Body></soap:Envelope>";

	/**
	 * Seven %s slots, filled in order: company id, member id, date as yyyy-MM-dd, time as
	 * HH:mm:ss, latitude, longitude, and the IO status string from resources.
	 */
	private String clockingTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soap:Body><Pro_Clocking xmlns=\"http://tempuri.org/\">"
			+ "<Company_Id>%s</Company_Id><Member_Id>%s</Member_Id><Check_In_Date>%s</Check_In_Date><Check_In_Time>%s</Check_In_Time>"
			+ "<Latitude>%s</Latitude><Longitude>%s</Longitude><IO_Status>%s</IO_Status></Pro_Clocking>"
			+ "</soap:Body></soap:Envelope>";

	private Button backButton;
	private TextView titleView;
	private Button optionsButton;
	private RelativeLayout optionsButtonLayout;

	/**
	 * Application-wide user store: read for the current user on each click and written by the
	 * onSave and onStatus callbacks.
	 */
	public UserDatabase memberStore;
	private Button changePasswordButton;
	private Button resetButton;
	private EditText currentPasswordField;
	private EditText newPasswordField;
	private EditText confirmPasswordField;

	/**
	 * A single Toast reused through setText for every message on this screen; onDestroy cancels
	 * it.
	 */
	private Toast toast;

	private Swac app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (Swac) getApplicationContext();
		memberStore = app.getUserDatabase();

		// The custom action bar view is installed before setContentView, so the back, title and
		// options lookups below resolve to views inside actionbar_layout.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#22B4EF")));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_layout);

		backButton = (Button) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.titletextView);
		titleView.setText("CHANGE PASSWORD");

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

		// The password fields and both buttons come from this layout, so their lookups must follow
		// this call.
		setContentView(R.layout.change_password_activity);

		currentPasswordField = (EditText) findViewById(R.id.currentpasswordeditText);
		newPasswordField = (EditText) findViewById(R.id.newpasswordeditText);
		confirmPasswordField = (EditText) findViewById(R.id.confirmpasswordeditText);

		changePasswordButton = (Button) findViewById(R.id.changepasswordbutton);
		resetButton = (Button) findViewById(R.id.resetbutton);

		changePasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in a fixed order and stop at the first failure, focusing that field.
				// For example, current "abc" and new "a b" stop at the new-password space check,
				// before confirm is examined.
				String newpassword = newPasswordField.getText().toString();
				String confirmPwd = confirmPasswordField.getText().toString();
				String currentPassword = currentPasswordField.getText().toString();
				UserDetails details = memberStore.getUser();
				// validPwd stays "" when there is no stored user or the stored password is null or
				// empty; the final else branch then shows the generic error instead of comparing.
				String validPwd = "";
				if (details != null && details.getPassword() != null
						&& !details.getPassword().equalsIgnoreCase("")) {
					validPwd = details.getPassword();
				}

				if (currentPassword.length() == 0) {
					currentPasswordField.requestFocus();
					toast.setText("Enter Current password");
					toast.show();
				} else if (currentPassword.contains(" ")) {
					currentPasswordField.requestFocus();
					toast.setText("Spaces are not allowed in Password");
					toast.show();

				} else if (newpassword.length() == 0) {
					newPasswordField.requestFocus();
					toast.setText("Enter New password");
					toast.show();

				} else if (newpassword.contains(" ")) {
					newPasswordField.requestFocus();
					toast.setText("Spaces are not allowed in Password ");
					toast.show();
				} else if (confirmPwd.length() == 0) {
					confirmPasswordField.requestFocus();
					toast.setText("Enter Confirm password");
					toast.show();

				} else if (!confirmPwd.equals(newpassword)) {
					confirmPasswordField.requestFocus();
					toast.setText("ConfirmPassword should be same as NewPassword");
					toast.show();
				} else if (validPwd != null
						&& !validPwd.equalsIgnoreCase("")) {

					// The stored password is compared case-sensitively. The new password is sent
					// exactly as typed, already proven free of spaces and equal to the confirm
					// field.
					if (currentPasswordField.getText().toString()
							.trim().equals(validPwd)) {
						changePassword(details, newpassword);
					} else {
						currentPasswordField.requestFocus();
						toast.setText("Invalid CurrentPassword");
						toast.show();
					}

				} else {
					toast.setText("Error, Try again..");
					toast.show();
				}

			}
		});

		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetFields();
			}
		});

		// Created after the listeners are registered, but those listeners only fire after onCreate
		// returns, so toast is set by then.
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		newPasswordField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Any typed or pasted space strips every space from the field and moves the cursor
				// to the end. setText fires this watcher again, but the new text has no spaces, so
				// the second pass does nothing.
				if (s.toString().equals(" ") || s.toString().contains(" ")) {
					toast.setText("Spaces are not allowed in Password..");
					toast.show();
					String pwd = newPasswordField.getText().toString();
					if (pwd.contains(" ")) {
						String withoutSpaces = pwd.replace(" ", "");
						newPasswordField.setText(withoutSpaces);
						newPasswordField.setSelection(withoutSpaces.length());
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
	}

	/**
	 * A fresh popup is built on every open, anchored to optionsButton. Its check-in item title is
	 * chosen from the current stored user each time.
	 */
	private void showOptionsMenu() {

		final PopupMenu popupMenu = new PopupMenu(ChangePasswordActivity.this,
				optionsButton);
		// Inflating the Popup using xml file
		popupMenu.getMenuInflater().inflate(R.menu.menu_logoutoption,
				popupMenu.getMenu());

		// Force the popup to show menu item icons
		try {
			// Reaches PopupMenu's private mPopup field by reflection to call setForceShowIcon. If
			// the field or method is not found, the exception is printed and the menu shows
			// without icons.
			Field mFieldPopup = PopupMenu.class.getDeclaredField("mPopup");
			mFieldPopup.setAccessible(true);
			Object mPopup = mFieldPopup.get(popupMenu);
			mPopup.getClass()
					.getDeclaredMethod("setForceShowIcon", boolean.class)
					.invoke(mPopup, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		UserDetails details = memberStore.getUser();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String currentDateandTime = format.format(new Date());

		// Title rules: IO status "" or "0" gives "Check In". When isPastDate reports the insert
		// date as past, only "1" gives "Check Out"; anything else, a null status or no user, gives
		// "Check In". In the other branches, any status other than "" or "0", including null,
		// gives "Check Out". Example: a past date with status "1" gives "Check Out", and a past
		// date with status "2" gives "Check In".
		if (details != null && details.getInsertDate() != null
				&& !details.getInsertDate().equalsIgnoreCase("")) {
			if (NetworkUtils.isPastDate(details.getInsertDate())) {

				if (details != null && details.getIoStatus() != null
						&& (details.getIoStatus().equalsIgnoreCase("") 
								|| details.getIoStatus().equalsIgnoreCase("0"))) {
					popupMenu.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check In");
				} else if (details != null && details.getIoStatus() != null
						&& details.getIoStatus().equalsIgnoreCase("1")) {
					popupMenu.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check Out");
				} else {
					popupMenu.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check In");
				}

			} else {
				if (details != null && details.getIoStatus() != null
						&& (details.getIoStatus().equalsIgnoreCase("")
								|| details.getIoStatus().equalsIgnoreCase("0"))) {
					popupMenu.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check In");
				} else {
					popupMenu.getMenu().findItem(R.id.action_checkin)
							.setTitle("Check Out");
				}
			}

		} else {
			if (details != null && details.getIoStatus() != null
					&& (details.getIoStatus().equalsIgnoreCase("") 
						|| details.getIoStatus().equalsIgnoreCase("0"))) {
				popupMenu.getMenu().findItem(R.id.action_checkin)
						.setTitle("Check In");
			} else {
				popupMenu.getMenu().findItem(R.id.action_checkin)
						.setTitle("Check Out");
			}
		}

		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

						switch (item.getItemId()) {
						case R.id.action_checkin:
							UserDetails details = memberStore.getUser();
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd");
							String currentDateandTime = format
									.format(new Date());
							// The title set when the menu opened decides the action. "Check In"
							// always clocks in when isPastDate reports the stored insert date as
							// past. Otherwise it clocks in only for status "" or "0" and else
							// reports already checked in.
							if (popupMenu.getMenu()
									.findItem(R.id.action_checkin).getTitle()
									.equals("Check In")) {
								if (details != null && details.getInsertDate() != null
										&& !details.getInsertDate().equalsIgnoreCase("")) {
									if (NetworkUtils.isPastDate(details
											.getInsertDate())) {
										recordClocking(getResources()
												.getString(
														R.string.iostatus_checkin));
									} else {
										if (details != null
												&& details.getIoStatus() != null
												&& (details.getIoStatus()
														.equalsIgnoreCase("") || details
														.getIoStatus().equalsIgnoreCase(
																"0"))) 
										{
											recordClocking(getResources()
													.getString(
															R.string.iostatus_checkin));

										} else {
											toast.setText("You already CheckedIn..");
											toast.show();
										}
									}

								} else {
									if (details != null && details.getIoStatus() != null
											&& (details
													.getIoStatus().equalsIgnoreCase("") || details
													.getIoStatus().equalsIgnoreCase("0"))) 
									{
										recordClocking(getResources()
												.getString(
														R.string.iostatus_checkin));
									} else {
										toast.setText("You already CheckedIn..");
										toast.show();
									}
								}

							} else if (popupMenu.getMenu()
									.findItem(R.id.action_checkin).getTitle()
									.equals("Check Out")) {
								// Reloads the user. Check-out proceeds for status "1" or "". Any
								// other value, or a null status, asks the user to check in first.
								details = memberStore.getUser();
								if (details != null && details.getIoStatus() != null
										&& details.getIoStatus().equalsIgnoreCase("1")) 
								{
									recordClocking(getResources().getString(
											R.string.iostatus_checkout));

								} else if (details != null && details.getIoStatus() != null
										&& details.getIoStatus().equalsIgnoreCase("")) 
								{
									recordClocking(getResources().getString(
											R.string.iostatus_checkout));
								} else {
									toast.setText("Please CheckIn first..");
									toast.show();
								}

							}

							return true;
						case R.id.action_appinfo:
							Intent appInfo = new Intent(
									ChangePasswordActivity.this,
									AppInfoActivity.class);
							startActivity(appInfo);
							return true;
						case R.id.action_about:
							Intent about = new Intent(
									ChangePasswordActivity.this,
									AboutActivity.class);
							startActivity(about);
							return true;
						case R.id.action_help:
							Intent help = new Intent(
									ChangePasswordActivity.this,
									HelpActivity.class);
							startActivity(help);
							return true;

						case R.id.action_settings:
							Intent settings = new Intent(
									ChangePasswordActivity.this,
									SettingsActivity.class);
							startActivity(settings);
							return true;
						case R.id.action_logout:

							// FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing
							// LoginActivity in the task. The boolean "logout" extra goes with it.
							Intent logoutIntent = new Intent(
									ChangePasswordActivity.this,
									LoginActivity.class);
							logoutIntent
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							logoutIntent.putExtra("logout", true);
							startActivity(logoutIntent);
							return true;
						// Unknown items are still reported as handled.
						default:
							return true;
						}
					}
				});

		popupMenu.show();// showing popup menu

	}

	/**
	 * Sends a clocking request only when the network is available, GPS is enabled and the last
	 * location has both latitude and longitude non-zero. Example: a fix with latitude 0 shows
	 * "Unable to fetch location" and sends nothing. Missing GPS shows the application's dialog
	 * instead of a toast.
	 */
	private void recordClocking(String ioStatus) {
		if (NetworkUtils.isNetworkAvailable(ChangePasswordActivity.this)) {

			if (!app.isGpsEnabled(this))
				app.showGpsDisabledDialog(this);
			else {
				Location location = app.getLastLocation();
				if (location != null && location.getLatitude() != 0
						&& location.getLongitude() != 0) {
					if (NetworkUtils
							.isNetworkAvailable(ChangePasswordActivity.this)) {
						Calendar calendar1 = Calendar.getInstance();
						Date currentDate1 = calendar1.getTime();
						SimpleDateFormat dateFormat1 = new SimpleDateFormat(
								"yyyy-MM-dd");
						String date = dateFormat1.format(currentDate1);

						// Each field is zero-padded to two digits, so 9:05:07 becomes "09:05:07",
						// matching the HH:mm:ss shape in the envelope.
						String hour = "" + calendar1.get(Calendar.HOUR_OF_DAY);
						if (hour.length() == 1) {
							hour = "0" + hour;
						}
						String min = "" + calendar1.get(Calendar.MINUTE);
						if (min.length() == 1) {
							min = "0" + min;
						}
						String sec = "" + calendar1.get(Calendar.SECOND);
						if (sec.length() == 1) {
							sec = "0" + sec;
						}
						String time = hour + ":" + min + ":" + sec;

						UserDetails details = memberStore.getUser();
						String userId = details.getMemberId();

						// Coordinates are converted with string concatenation, so they use Java's
						// default double formatting.
						String requestString = String.format(
								clockingTemplate,
								details.getCompanyId(),
								userId,
								date,
								time,
								location.getLatitude() + "",
								location.getLongitude() + "",
								ioStatus);

						// This activity is passed as both context and callback, along with the
						// store and ioStatus. The outcome arrives in onStatus, whose stat
						// parameter is then written to the store.
						CheckInTask loadTask = new CheckInTask(
								ChangePasswordActivity.this, requestString,
								getResources()
										.getString(R.string.webservice_url),
								ChangePasswordActivity.this, memberStore,
								ioStatus);
						loadTask.execute();
					} else {
						toast.setText("Network not available");
						toast.show();
					}
				} else {
					toast.setText("Unable to fetch location, Please wait..");
					toast.show();
				}
			}
		} else {
			toast.setText("Network not available");
			toast.show();
		}

	}

	private void resetFields() {
		currentPasswordField.setText("");
		newPasswordField.setText("");
		confirmPasswordField.setText("");
		currentPasswordField.requestFocus();
	}

	/**
	 * Refuses to send when the member id or password is null or empty, or the company id is null,
	 * and shows the generic error toast.
	 */
	private void changePassword(UserDetails details,
			String password) {
		String memberId = details.getMemberId();
		String credentialId = getResources().getString(
				R.string.lk_credentialid_pro_agent);
		if (memberId == null || memberId.equalsIgnoreCase("") 
				|| password == null 
				|| password.equalsIgnoreCase("") 
				|| details.getCompanyId() == null) {
			toast.setText("Error, Try again..");
			toast.show();
			return;
		}

		if (NetworkUtils.isNetworkAvailable(this)) {
			// The password is HTML-encoded only for the XML body, so characters like & or < cannot
			// break the envelope. For example, "a&b" is sent as "a&amp;b", while the raw "a&b" is
			// handed to the task.
			String requestString = String.format(changePasswordTemplate,
					details.getCompanyId(), memberId,
					TextUtils.htmlEncode(password), credentialId);

			// The store, member id and raw password passed here match the store, userId and newPwd
			// parameters that onSave uses to update the local password.
			StatusLoadTask loadTask = new StatusLoadTask(this, requestString,
					getResources().getString(R.string.webservice_url), this,
					this.memberStore, memberId, password);
			loadTask.execute();
		} else {
			toast.setText("Network not available");
			toast.show();
		}
	}

	/**
	 * The local password is replaced only when the call succeeded and the store, user id and new
	 * password are all present. The screen closes only if that local update also succeeds;
	 * otherwise it stays open with an error. On failure the message supplied by the caller is
	 * shown as is.
	 */
	@Override
	public void onSave(Context context, String message, boolean isSuccess,
			UserDatabase memberStore, String userId, String newPwd) {
		if (isSuccess && memberStore != null && userId != null
				&& !userId.equalsIgnoreCase("") && newPwd != null
				&& !newPwd.equalsIgnoreCase("")) {
			if (memberStore.updatePassword(userId, newPwd)) {
				toast.setText("Updated Password Successfully");
				toast.show();
				finish();
			} else {
				toast.setText("Error, Try again..");
				toast.show();
			}
		} else {
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * Cancelling the shared toast keeps a pending message from lingering after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * On success, the returned stat is stored for the current member together with today's date as
	 * yyyy-MM-dd. The next showOptionsMenu call reads these stored values to choose between Check
	 * In and Check Out. The message is shown whether or not the call succeeded.
	 */
	@Override
	public void onStatus(Context context, String message, boolean isSuccess,
			UserDatabase memberStore, String stat) {
		if (isSuccess) {
			if (memberStore != null) {
				UserDetails updateddetails = memberStore.getUser();
				if (updateddetails != null && updateddetails.getMemberId() != null
						&& !updateddetails.getMemberId().equalsIgnoreCase("")) {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					String currentDateandTime = format.format(new Date());
					memberStore.updateIosStatusAndDate(updateddetails.getMemberId(), stat,
							currentDateandTime);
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
