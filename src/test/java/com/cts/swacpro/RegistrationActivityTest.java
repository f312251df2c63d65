/*
 * Drives the registration screen by typing a company ID and a user name and clicking register,
 * then checks the result against the test SOAP server's device list. A matching user binds the
 * phone's IMEI and the app relaunches the splash screen. An unknown user gets the failure dialog.
 * Bad input is refused before any request is made.
 */
package com.cts.swacpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Registering the phone to a company user. */
public class RegistrationActivityTest extends AppTestBase {

	/**
	 * Builds a new screen on each call, so field values from an earlier call never carry over to
	 * the next.
	 */
	private RegistrationActivity fill(String companyId, String userName) {
		RegistrationActivity screen = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		((TextView) screen.findViewById(R.id.companyideditText)).setText(companyId);
		((TextView) screen.findViewById(R.id.usernameeditText)).setText(userName);
		screen.findViewById(R.id.registerbutton).performClick();
		return screen;
	}

	@Test
	public void knownUserBindsThePhoneAndLaunchesAgain() {
		fill("C100", "ravi");
		awaitToast("Device registered successfully");
		assertEquals(".SplashActivity", startedActivity());
		// The server binds a device only when a member matches both the company ID and the user
		// name, ignoring case, so the binding must point at the test's own member object.
		assertEquals(member, server.devices.get(0).member);
		assertEquals(IMEI, server.devices.get(0).imei);
	}

	@Test
	public void unknownUserGetsTheFailureDialog() {
		fill("C100", "nobody");
		String dialog = dialogText();
		// The second part of the expected dialog text is the Message the server returns when no
		// member matches.
		assertTrue(dialog, dialog.contains("Registration Failed|Invalid Company ID or User Name|"));
		assertTrue(server.devices.isEmpty());
	}

	@Test
	public void inputIsCheckedBeforeSending() {
		fill("", "ravi");
		awaitToast("Enter Company ID");
		// A space inside the user name is refused on the phone, even though both fields are
		// filled.
		fill("C100", "ra vi");
		awaitToast("Enter Valid User Name");
		assertTrue(server.devices.isEmpty());
	}
}
