/*
 * Drives the options-menu screens the way a user reaches them. Each test stores a user, logs in
 * through the dashboard, picks a popup-menu item and builds whichever activity the app started.
 * The checks read toasts and view texts, the service's member record and the phone's user row.
 * Those three together show where each change landed. Because next() consumes the started-activity
 * record, each screen must be opened before the next one is asked for.
 */
package com.cts.swacpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;

/** The options-menu screens: change password, app info, settings and the error log, about, help. */
public class AccountScreensTest extends AppTestBase {

	/**
	 * Stores the user with io status "1" and today's date, using member.password, so that
	 * dashboard() can log in with the same password the service holds.
	 */
	private Activity open(int menuItem) {
		storeUser("1", TODAY);
		choose(menu(dashboard()), menuItem);
		return next();
	}

	/**
	 * Sets all three fields on every call, so text from an earlier case in a loop never carries
	 * over into the next attempt.
	 */
	private void changePassword(Activity screen, String current, String next, String confirm) {
		((TextView) screen.findViewById(R.id.currentpasswordeditText)).setText(current);
		((TextView) screen.findViewById(R.id.newpasswordeditText)).setText(next);
		((TextView) screen.findViewById(R.id.confirmpasswordeditText)).setText(confirm);
		screen.findViewById(R.id.changepasswordbutton).performClick();
	}

	@Test
	public void passwordChangeReachesServiceAndPhoneAndTheNextLogin() {
		// A successful change must update three places: the service's password and credential id,
		// the phone's stored user and the open screen, which closes.
		Activity screen = open(R.id.action_changepassword);
		changePassword(screen, "ravi123", "पासवर्ड1", "पासवर्ड1");
		awaitToast("Updated Password Successfully");
		assertEquals("पासवर्ड1", member.password);
		assertEquals("2", member.credentialId);
		assertEquals("पासवर्ड1", swac().getUserDatabase().getUser().getPassword());
		assertTrue(screen.isFinishing());

		// A fresh login screen after the change shows that the new password, not "ravi123", now
		// opens the dashboard.
		LoginActivity login = loginScreen();
		((TextView) login.findViewById(R.id.passwordeditText)).setText("पासवर्ड1");
		login.findViewById(R.id.loginbutton).performClick();
		assertEquals(".DashboardActivity", startedActivity());
	}

	@Test
	public void passwordChecksRunInOrder() {
		Activity screen = open(R.id.action_changepassword);
		// Each row holds the current, new and confirm values and the expected toast. Empty current
		// is caught even with the others filled, a space in the current password is refused, and
		// "RAVI123" shows the current password is compared case-sensitively.
		String[][] cases = { { "", "a", "a", "Enter Current password" },
				{ "ravi 123", "a", "a", "Spaces are not allowed in Password" },
				{ "ravi123", "", "", "Enter New password" }, { "ravi123", "a", "", "Enter Confirm password" },
				{ "RAVI123", "a", "a", "Invalid CurrentPassword" },
				{ "ravi123", "a", "b", "ConfirmPassword should be same as NewPassword" },
				{ "wrong", "a", "a", "Invalid CurrentPassword" } };
		for (String[] c : cases) {
			changePassword(screen, c[0], c[1], c[2]);
			// Rows five and seven expect the same toast, but row six shows a different one in
			// between, so each await waits for a toast that is actually new.
			awaitToast(c[3]);
		}
		// None of the refused attempts reached the service's copy of the password.
		assertEquals("ravi123", member.password);
	}

	@Test
	public void appInfoShowsTheRegistrationDayAndNoDaysLeft() {
		// With the device registered today, both the begin and end dates are TODAY, which leaves
		// "0" days.
		server.registerDevice(IMEI, "C100", "ravi");
		Activity info = open(R.id.action_appinfo);
		// The details arrive asynchronously. Waiting for the version "1.0" that setup gave company
		// C100 means the other fields are filled before they are read.
		await(() -> text(info, R.id.versionnametextview).equals("1.0"));
		assertEquals(TODAY, text(info, R.id.begindatetextview));
		assertEquals(TODAY, text(info, R.id.enddatetextview));
		assertEquals("0", text(info, R.id.dayslefttextview));
	}

	@Test
	public void appInfoWithoutDataSaysSo() {
		// With no registration on the service, the screen toasts and shows "No Data" in place of a
		// version.
		Activity info = open(R.id.action_appinfo);
		awaitToast("Data not Available");
		assertEquals("No Data", text(info, R.id.versionnametextview));
	}

	@Test
	public void errorLogIsWrittenWhileTheSwitchIsOnAndMailed() {
		File log = new File("/sdcard/SwacProServices/Log.txt");
		storeUser("1", TODAY);
		DashboardActivity dashboard = dashboard();
		// The log is deleted only after the dashboard has loaded, because loading writes it. The
		// first send with the switch on therefore finds no file.
		log.delete();
		choose(menu(dashboard), R.id.action_settings);
		next().findViewById(R.id.senderrorlogfileButton).performClick();
		Activity errorLog = next();
		CompoundButton logSwitch = (CompoundButton) errorLog.findViewById(R.id.logfileswitch);
		errorLog.findViewById(R.id.sendlogfileButton).performClick();
		// Sending while the switch is off is refused before the file is even looked at.
		awaitToast("Enable Write Log File Option");
		logSwitch.performClick();
		// Turning the switch on is stored as "rememberMe" in "MyPrefs".
		assertTrue(app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("rememberMe", false));
		errorLog.findViewById(R.id.sendlogfileButton).performClick();
		awaitToast("No Logs");
		// The dashboard's back button reloads it, and with the switch now on that reload writes
		// the log file.
		dashboard.findViewById(R.id.backbutton).performClick();
		await(log::exists);
		errorLog.findViewById(R.id.sendlogfileButton).performClick();
		// The send starts a chooser whose wrapped mail intent attaches the log file. Afterwards
		// the switch and its preference are both off again.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertFalse(logSwitch.isChecked());
		assertFalse(app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("rememberMe", true));
	}

	@Test
	public void aboutShowsSixLinesAndBackCloses() {
		Activity about = open(R.id.action_about);
		ListView lines = (ListView) about.findViewById(R.id.aboutlistView);
		assertEquals(6, lines.getAdapter().getCount());
		about.findViewById(R.id.aboutbackbutton).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void helpPagesChangeTitleAndColour() {
		FragmentActivity help = (FragmentActivity) open(R.id.action_help);
		ViewPager pager = (ViewPager) help.findViewById(R.id.helppager);
		assertEquals(9, pager.getAdapter().getCount());
		// Jumping without smooth scrolling, followed by idle(), lets the page-change handler set
		// the title and background before they are read.
		pager.setCurrentItem(3, false);
		idle();
		assertEquals("Announcements", text(help, R.id.helptitletextView));
		assertEquals(help.getResources().getColor(R.color.orange_todaysalerts),
				((ColorDrawable) help.findViewById(R.id.helplayout).getBackground()).getColor());
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
		// finds the fragment shown at position 3.
		Fragment page = help.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.helppager + ":3");
		assertTrue(texts(page.getView()).startsWith("Notifications|This feature allows companies"));

		pager.setCurrentItem(8, false);
		idle();
		assertEquals("Others", text(help, R.id.helptitletextView));
		Fragment others = help.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.helppager + ":8");
		assertEquals(3, ((ListView) others.getView().findViewById(R.id.helpotherslistView)).getAdapter().getCount());
	}
}
