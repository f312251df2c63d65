/*
 * Feeds push messages through the GCM receiver and the app's intent service, as a device would.
 * Announcements and assigned tasks either reload an open screen or post a notification that opens
 * the right screen. An interval message changes how often the location service posts. Inactive and
 * active messages sign the member out, block login, and allow it again.
 */
package com.cts.swacpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.cts.service.LocationService;
import com.google.android.gcm.GCMBroadcastReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** Push messages, delivered to the app as GCM delivers them. */
public class PushMessagesTest extends AppTestBase {

	/** Hands the push to the GCM receiver, which forwards it to GCMIntentService. */
	private void push(String type, String message, String memberId) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("type", type);
		push.putExtra("message", message);
		push.putExtra("Member_Id", memberId);
		// Clearing started services first means getNextStartedService() returns the forward from
		// this push, not a registration service started earlier by dashboard().
		shadowOf(app).clearStartedServices();
		new GCMBroadcastReceiver().onReceive(app, push);
		Intent forwarded = shadowOf(app).getNextStartedService();
		// Running startCommand on a service built from the forwarded intent makes the push
		// handling happen as it would on a device.
		Robolectric.buildService(GCMIntentService.class, forwarded).create().startCommand(0, 1);
	}

	private Notification awaitNotification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for exactly one notification, so a push that posted two would time out here.
		await(() -> shadowOf(manager).size() == 1);
		return shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void announcementReloadsTheOpenScreen() {
		server.addAnnouncement("C100", "Meeting", "Sales meeting at 5 pm", 0);
		storeUser("1", TODAY);
		dashboard().findViewById(R.id.notificationsbutton).performClick();
		Activity announcements = next();
		row(announcements, R.id.internalnotificationslistView, 0);
		server.addAnnouncement("C100", "Holiday", "Office closed on Friday", 0);
		push("notification", "Office closed on Friday", null);
		// The open list already had one row; waiting for a second shows the push reloaded it from
		// the service.
		row(announcements, R.id.internalnotificationslistView, 1);
	}

	@Test
	public void announcementWithTheScreenClosedPostsANotificationThatOpensIt() {
		storeUser("1", TODAY);
		dashboard();
		push("notification", "Sales meeting at 5 pm", null);
		Intent target = shadowOf(awaitNotification().contentIntent).getSavedIntent();
		assertEquals(NotificationsActivity.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void assignedTaskReloadsTheOpenListOrNotifiesTheLaunchWhenLoggedOut() {
		storeUser("1", TODAY);
		dashboard();
		Activity list = Robolectric.buildActivity(TodaysAlert_AssignedTasksActivity.class).setup().get();
		server.addTransaction("T1", member, false, 0, "Blue Mart", "Anil", "98", "a@b.example", "Demo", "MG Road", "", "");
		push("assignedtask", "New task", null);
		row(list, R.id.reminderslistView, 0);

		Robolectric.buildActivity(TodaysAlert_AssignedTasksActivity.class).setup().destroy();
		// With a list screen destroyed and "isLogin" false, the next task push posts a
		// notification that opens SplashActivity instead of reloading a list.
		app.getSharedPreferences("LoginValues", Context.MODE_PRIVATE).edit().putBoolean("isLogin", false).commit();
		push("assignedtask", "New task", null);
		Intent target = shadowOf(awaitNotification().contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void intervalChangesTheLocationServicePeriod() {
		storeUser("", TODAY);
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		// Registered after the service's receiver, so it hears the interval once the service has.
		final boolean[] heard = new boolean[1];
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard[0] = true;
			}
		}, new IntentFilter("com.swac.LocationService.REQUEST_PROCESSED"));
		// The third value, 3000, is stored both in "MyPrefs" and in the user row. The three-second
		// idle afterwards then yields a location post.
		push("timeinerval", "08:00:00,19:00:00,3000", null);
		await(() -> heard[0]);
		assertEquals(3000, app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("intervalTime", 0));
		assertEquals("3000", swac().getUserDatabase().getUser().getIntervalTime());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		await(() -> server.locations.size() == 1);
		service.destroy();
	}

	@Test
	public void inactiveLogsOutAndLoginRefusesUntilActive() {
		storeUser("1", TODAY);
		LoginActivity login = loginScreen();
		// The inactive push for M200 closes the open login screen and resets the io status to "0".
		// A later login shows the deactivation dialog until the active push clears "isdeactive".
		push("inactive", null, "M200");
		await(login::isFinishing);
		assertEquals("0", swac().getUserDatabase().getUser().getIoStatus());

		LoginActivity again = loginScreen();
		((TextView) again.findViewById(R.id.passwordeditText)).setText("ravi123");
		again.findViewById(R.id.loginbutton).performClick();
		assertTrue(dialogText().contains("Your account has been deactivated"));

		push("active", null, "M200");
		await(() -> !app.getSharedPreferences("LoginValues", Context.MODE_PRIVATE).getBoolean("isdeactive", true));
		again.findViewById(R.id.loginbutton).performClick();
		assertEquals(".DashboardActivity", startedActivity());
	}
}
