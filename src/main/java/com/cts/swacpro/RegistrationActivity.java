/*
 * Collects a company ID and user name, checks them on the device, and sends them with the device
 * IMEI as a SOAP authentication request whose result comes back through onFlag. onCreate sets up
 * the action bar and the buttons. A register click validates the input and calls
 * startRegistration, which fills registerSoapTemplate and runs a SubmitFormTask with this activity
 * as its callback. The register button stays disabled from the send until onFlag runs. On success
 * onFlag opens SplashActivity and closes this screen; on failure it shows a dialog with the
 * server's message.
 */
package com.cts.swacpro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cts.callback.FlagCallback;
import com.cts.db.Swac;
import com.cts.db.UserDatabase;
import com.cts.utils.NetworkUtils;
import com.cts.webservice.SubmitFormTask;

public class RegistrationActivity extends ActionBarActivity implements
		FlagCallback {

	private Swac app;
	private EditText companyIdInput, userNameInput;
	private Button registerButton, cancelButton;

	/**
	 * Taken from the application object in onCreate.
	 */
	public UserDatabase sessionStore;

	/**
	 * A single toast, created in onCreate, is reused for every message in this screen by changing
	 * its text before each show.
	 */
	private Toast toast;
	/**
	 * Read once in onCreate from TelephonyManager.getDeviceId and passed unchanged as the third
	 * template value.
	 */
	private String imei;

	private TextView titleView;
	private Button backButton, optionsButton;

	/**
	 * String.format fills the placeholders in this order: company ID, user name, IMEI.
	 */
	private String registerSoapTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Pro_Check_IMEI_Authentication xmlns=\"http://tempuri.org/\"><COMPANY_ID>%s</COMPANY_ID><USER_NAME>%s</USER_NAME><IMEI>%s</IMEI></Pro_Check_IMEI_Authentication ></soap:Body></soap:Envelope>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (Swac) getApplicationContext();
		sessionStore = app.getUserDatabase();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#22B4EF")));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_layout);

		backButton = (Button) findViewById(R.id.backbutton);
		backButton.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.titletextView);
		titleView.setText("REGISTRATION");

		optionsButton = (Button) findViewById(R.id.optionsbutton);
		optionsButton.setVisibility(View.INVISIBLE);

		setContentView(R.layout.activity_registration);

		companyIdInput = (EditText) findViewById(R.id.companyideditText);
		userNameInput = (EditText) findViewById(R.id.usernameeditText);

		registerButton = (Button) findViewById(R.id.registerbutton);
		cancelButton = (Button) findViewById(R.id.cancelbutton);

		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The IMEI is read before any click, so every registration attempt from this screen sends
		// the same value.
		imei = telephonyManager.getDeviceId();

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checks run in order: empty company ID, then empty user name, then a user
				// name with an inner space. The first failure focuses its field and shows a toast.
				// For example, "  john smith " trims to "john smith", which contains a space and
				// is rejected, while "  john " trims to "john" and is accepted.
				if (companyIdInput.getText().toString().trim().length() == 0) {
					companyIdInput.requestFocus();
					toast.setText("Enter Company ID");
					toast.show();
				} else if (userNameInput.getText().toString().trim().length() == 0) {
					userNameInput.requestFocus();
					toast.setText("Enter User Name");
					toast.show();
				} else if (userNameInput.getText().toString().trim()
						.contains(" ")) {
					userNameInput.requestFocus();
					toast.setText("Enter Valid User Name");
					toast.show();
				} else {
					// The inputs are trimmed again here, so leading and trailing spaces never
					// reach the request.
					startRegistration(companyIdInput.getText().toString()
							.trim(), userNameInput.getText().toString().trim(),
							imei);
				}
			}
		});
	}

	private void startRegistration(String companyId, String userName, String imei) {
		// Without a network, only a toast is shown and the register button is left enabled.
		if (NetworkUtils.isNetworkAvailable(this)) {
			// user input is escaped so it cannot alter the SOAP envelope
			String request = String.format(registerSoapTemplate,
					TextUtils.htmlEncode(companyId),
					TextUtils.htmlEncode(userName), imei);
			// The button is disabled before execute, so a second tap cannot start another request
			// while one is pending; onFlag is the only place that enables it again.
			registerButton.setEnabled(false); // disable register button, enable
												// once response returning back.
			SubmitFormTask task = new SubmitFormTask(
					this,
					request,
					getResources().getString(R.string.webservice_url),
					this);
			task.execute();
		} else {
			toast.setText("Network not available");
			toast.show();
		}
	}

	@Override
	public void onFlag(Context context, String response, boolean actionStatus) {
		// The button is re-enabled before either outcome is handled, so a failed attempt can be
		// retried.
		registerButton.setEnabled(true); // Enable register button
		if (actionStatus) {
			toast.setText(response);
			toast.show();
			// On success the server's text is toasted, SplashActivity is started, and this screen
			// is finished so Back does not return to it.
			startActivity(new Intent(context, SplashActivity.class));
			finish();
		} else {
			// On failure the screen stays open and the response text is shown as the dialog body.
			showFailureDialog(context, "Registration Failed", response);
		}
	}

	/**
	 * Builds an untitled dialog from registrationfailedresponse_layout and gives its window a
	 * transparent background so only the layout's own shape shows. Touches outside the dialog do
	 * not dismiss it, so only the OK button closes it.
	 */
	private void showFailureDialog(final Context context, String tittle,
			String errormessage) {
		final Dialog gpsProviderDialog = new Dialog(context);
		gpsProviderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.registrationfailedresponse_layout, null, false);
		gpsProviderDialog.setCanceledOnTouchOutside(false);
		gpsProviderDialog.setContentView(view);
		gpsProviderDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		Button okButton = (Button) gpsProviderDialog
				.findViewById(R.id.okButton);
		TextView dialoganddialogButtonMessageText = (TextView) gpsProviderDialog
				.findViewById(R.id.txt_dialog_message);
		TextView dialogMessage = (TextView) gpsProviderDialog
				.findViewById(R.id.invalidateuserContentTextview);
		dialoganddialogButtonMessageText.setText(tittle);
		dialogMessage.setText(errormessage);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gpsProviderDialog.dismiss();
			}
		});
		gpsProviderDialog.show();
	}
}
