/*
 * Logs in from a screen built as the launch check would start it. The right password opens the
 * dashboard and sets "isLogin", and empty, wrong or differently cased passwords start nothing. A
 * stored "isdeactive" flag shows a deactivation dialog instead.
 */
package com.cts.swacpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;

/** Logging in behind the launch check. */
public class LoginActivityTest extends AppTestBase {

	/**
	 * Stores the user afresh before every attempt, so repeated calls in one test each begin with
	 * the same row.
	 */
	private LoginActivity login(String password) {
		storeUser("", TODAY);
		LoginActivity login = loginScreen();
		((TextView) login.findViewById(R.id.passwordeditText)).setText(password);
		login.findViewById(R.id.loginbutton).performClick();
		return login;
	}

	@Test
	public void rightPasswordOpensTheDashboard() {
		login("ravi123");
		assertEquals(".DashboardActivity", startedActivity());
		assertTrue(app.getSharedPreferences("LoginValues", Context.MODE_PRIVATE).getBoolean("isLogin", false));
	}

	@Test
	public void wrongOrEmptyPasswordIsRefused() {
		login("");
		awaitToast("Enter Password");
		login("secret");
		awaitToast("Wrong Password");
		// The comparison is case-sensitive: "RAVI123" starts no dashboard.
		login("RAVI123");
		assertEquals(null, startedActivity());
	}

	@Test
	public void deactivatedAccountIsRefused() {
		app.getSharedPreferences("LoginValues", Context.MODE_PRIVATE).edit().putBoolean("isdeactive", true).commit();
		login("ravi123");
		assertTrue(dialogText().contains("Your account has been deactivated"));
		assertEquals(null, startedActivity());
	}
}
