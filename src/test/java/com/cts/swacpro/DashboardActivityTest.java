/*
 * Exercises the dashboard after a real login. Tile counts come from the transactions and
 * announcements added to the service, and the tiles start their screens or toast when empty. The
 * back button reloads the counts, and the options menu opens each screen and logs out. Check in
 * and check out update both the phone's user row and the service's member, and post the simulated
 * location. Stored users here have an empty io status, so each run starts out not checked in.
 */
package com.cts.swacpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.PopupMenu;

import com.cts.model.EmployeeDetails;
import com.cts.model.UserDetails;
import com.cts.utils.CustomerHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The dashboard: counts, tiles, options menu, and check in / check out. */
public class DashboardActivityTest extends AppTestBase {

	@Test
	public void countsComeFromTheServiceAndTilesOpenTheirScreens() {
		// One transaction for the member and one announcement for company C100 give "1 Alerts" on
		// both tiles.
		server.addTransaction("T1", member, false, 0, "Blue Mart", "Anil", "98", "a@b.example", "Demo", "MG Road", "", "");
		server.addAnnouncement("C100", "Meeting", "At 5 pm", 0);
		storeUser("", TODAY);
		DashboardActivity dashboard = dashboard();
		assertEquals("1 Alerts", text(dashboard, R.id.todayscounttextView));
		assertEquals("1 Alerts", text(dashboard, R.id.notificationscounttextView));
		dashboard.findViewById(R.id.todaysalertssbutton).performClick();
		// Each click is checked right away, since startedActivity() takes the started intent off
		// the record before the next click adds another.
		assertEquals(".TodaysAlert_HomeActivity", startedActivity());
		dashboard.findViewById(R.id.notificationsbutton).performClick();
		assertEquals(".NotificationsActivity", startedActivity());
		dashboard.findViewById(R.id.dayreportsbutton).performClick();
		assertEquals(".DayReportsActivity", startedActivity());
	}

	@Test
	public void emptyTilesSayNothingAndRefreshReloads() {
		storeUser("", TODAY);
		DashboardActivity dashboard = dashboard();
		assertEquals("0 Alerts", text(dashboard, R.id.todayscounttextView));
		dashboard.findViewById(R.id.todaysalertssbutton).performClick();
		awaitToast("No Tasks");
		dashboard.findViewById(R.id.notificationsbutton).performClick();
		awaitToast("No Announcements");
		assertEquals(null, startedActivity());

		// This transaction is added after the counts loaded, so the count can only become "1
		// Alerts" through the reload the back button triggers.
		server.addTransaction("T1", member, true, -1, "Blue Mart", "Anil", "98", "a@b.example", "Demo", "MG Road", "", "");
		dashboard.findViewById(R.id.backbutton).performClick();
		await(() -> text(dashboard, R.id.todayscounttextView).equals("1 Alerts"));
	}

	@Test
	public void menuItemsOpenTheirScreensAndLogoutReturnsToLogin() {
		storeUser("", TODAY);
		DashboardActivity dashboard = dashboard();
		// The two arrays pair up by index: each menu item with the short class name of the screen
		// it should start.
		int[] items = { R.id.action_changepassword, R.id.action_appinfo, R.id.action_about, R.id.action_help,
				R.id.action_settings };
		String[] screens = { ".ChangePasswordActivity", ".AppInfoActivity", ".AboutActivity", ".HelpActivity",
				".SettingsActivity" };
		for (int i = 0; i < items.length; i++) {
			choose(menu(dashboard), items[i]);
			assertEquals(screens[i], startedActivity());
		}
		choose(menu(dashboard), R.id.action_logout);
		Intent logout = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), logout.getComponent().getClassName());
		// The logout intent, once built, closes the login screen at once and leaves "isLogin"
		// false.
		LoginActivity login = (LoginActivity) start(logout);
		assertTrue(login.isFinishing());
		assertFalse(app.getSharedPreferences("LoginValues", Context.MODE_PRIVATE).getBoolean("isLogin", true));
	}

	@Test
	public void aDashboardStartedAgainOpensLoginOnceOnALogoutBroadcast() {
		storeUser("", TODAY);
		// Runs the dashboard through stop and restart. Clearing the started activities then drops
		// whatever setup launched, so only the broadcast's effect is counted.
		Robolectric.buildActivity(DashboardActivity.class).setup().pause().stop().restart().start().resume();
		idle();
		shadowOf(app).clearNextStartedActivities();
		LocalBroadcastManager.getInstance(app)
				.sendBroadcast(new Intent("com.swac.customerEntry.REQUEST_PROCESSED").putExtra("logout", true));
		assertEquals(".LoginActivity", startedActivity());
		// A second call finds nothing, so the logout broadcast opened the login screen exactly
		// once even though the dashboard was started twice.
		assertEquals(null, startedActivity());
	}

	@Test
	public void checkOutWithNoStoredUserAsksForACheckIn() {
		// An empty EmployeeDetails and no stored user make each screen's menu offer "Check Out".
		// Choosing it asks for a check-in instead.
		CustomerHolder.getInstance().setEmployeeDetails(new EmployeeDetails());
		for (Class<? extends Activity> screen : Arrays.asList(DayReportsActivity.class,
				TodayAlert_UpdateTaskActivity.class, TodayAlert_UpdateReminderActivity.class)) {
			PopupMenu menu = menu(Robolectric.buildActivity(screen).setup().get());
			assertEquals("Check Out", menu.getMenu().findItem(R.id.action_checkin).getTitle());
			// Resetting the toasts keeps the previous screen's identical toast from satisfying
			// this screen's wait.
			ShadowToast.reset();
			choose(menu, R.id.action_checkin);
			awaitToast("Please CheckIn first..");
		}
	}

	@Test
	public void checkInThenCheckOut() {
		storeUser("", TODAY);
		DashboardActivity dashboard = dashboard();
		PopupMenu menu = menu(dashboard);
		assertEquals("Check In", menu.getMenu().findItem(R.id.action_checkin).getTitle());
		choose(menu, R.id.action_checkin);
		awaitToast("Successfully CheckedIn");
		UserDetails user = swac().getUserDatabase().getUser();
		assertEquals("1", user.getIoStatus());
		assertEquals(TODAY, user.getInsertDate());
		assertEquals("1", member.ioStatus);
		// The clocking carries the latitude setup simulated and the member id M200.
		assertEquals("12.9716", server.clockings.get(0).get("Latitude"));
		assertEquals("M200", server.clockings.get(0).get("Member_Id"));

		menu = menu(dashboard);
		assertEquals("Check Out", menu.getMenu().findItem(R.id.action_checkin).getTitle());
		choose(menu, R.id.action_checkin);
		awaitToast("Successfully CheckOut");
		assertEquals("0", swac().getUserDatabase().getUser().getIoStatus());
		assertEquals("0", member.ioStatus);
	}

	@Test
	public void checkInTheServiceAlreadyHasCountsAsCheckedIn() {
		// When the service already shows the member checked in, the phone is told so and its row
		// is set to "1" as well.
		member.ioStatus = "1";
		storeUser("", TODAY);
		DashboardActivity dashboard = dashboard();
		choose(menu(dashboard), R.id.action_checkin);
		awaitToast("Already checked in");
		assertEquals("1", swac().getUserDatabase().getUser().getIoStatus());
	}

	@Test
	public void checkInNeedsALocationAndGps() {
		storeUser("", TODAY);
		DashboardActivity dashboard = dashboard();
		// With no last location the check-in toasts and waits; with GPS off an alert dialog shows
		// and nothing is posted.
		swac().setLastLocation(null);
		choose(menu(dashboard), R.id.action_checkin);
		awaitToast("Unable to fetch location, Please wait..");

		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		choose(menu(dashboard), R.id.action_checkin);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(server.clockings.isEmpty());

		// South and west of zero is a location too.
		setLocation(-33.4489, -70.6693);
		// Idling delivers the newly simulated location before the menu is used again.
		idle();
		choose(menu(dashboard), R.id.action_checkin);
		awaitToast("Successfully CheckedIn");
		assertEquals("-33.4489", server.clockings.get(0).get("Latitude"));
	}
}
