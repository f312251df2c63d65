/*
 * Covers the today's-alerts area: the home screen's four counts and tiles, the four task lists, a
 * task's details screen and its route button. Tasks are seeded on the server with a due day
 * relative to today. The server sorts each task into assigned, pending, reminders or pending
 * reminders by two things: whether it is a reminder, and whether it is due today or earlier.
 * Screens are either built directly with Robolectric or reached by clicking. One test swaps in a
 * shadow geocoder that knows only the addresses the test gives it.
 */
package com.cts.swacpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;

import com.cts.utils.CustomerHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Today's tasks: the four counts, the four lists, a task's details and its route. */
public class TodaysTasksTest extends AppTestBase {

	/**
	 * Seeds one transaction for each list. T1 is a task due today (assigned), T2 a task two days
	 * overdue (pending), R1 a reminder due today, and R2 a reminder one day overdue (pending
	 * reminders). Only T1 has coordinates and only R2 has no address, which the route tests rely
	 * on.
	 */
	private void fourTasks() {
		server.addTransaction("T1", member, false, 0, "Blue Mart", "Anil Kumar", "9876543210", "anil@blue.example",
				"Product demo", "12 MG Road", "12.9756", "77.6050");
		server.addTransaction("T2", member, false, -2, "Green Foods", "Meena Rao", "98765", "m@green.example",
				"Collect payment", "4 Park Street", "", "");
		server.addTransaction("R1", member, true, 0, "City Stores", "Kiran Das", "98123", "k@city.example",
				"Follow up", "7 Anna Salai", "", "");
		server.addTransaction("R2", member, true, -1, "Sun Traders", "Vikram Shah", "98989", "v@sun.example",
				"Send brochure", "", "", "");
	}

	@Test
	public void homeShowsTheFourCountsAndOpensEachList() {
		fourTasks();
		storeUser("1", TODAY);
		dashboard().findViewById(R.id.todaysalertssbutton).performClick();
		Activity home = next();
		// The counts fill in after the screen's server call returns, so this waits on one count.
		// Once it reads 1 Alerts, the other three are checked directly.
		await(() -> text(home, R.id.pendingremindercounttextView).equals("1 Alerts"));
		assertEquals("1 Alerts", text(home, R.id.assignedtaskscounttextView));
		assertEquals("1 Alerts", text(home, R.id.pendingtaskscounttextView));
		assertEquals("1 Alerts", text(home, R.id.reminderscounttextView));
		// The summary tile opens the pending-reminders list, so the tile order here must stay
		// aligned with the list names below.
		int[] tiles = { R.id.assignedtasksbutton, R.id.pendingtasksbutton, R.id.remindersbutton, R.id.summaryreportbutton };
		String[] lists = { ".TodaysAlert_AssignedTasksActivity", ".TodaysAlert_PendingTasksActivity",
				".TodaysAlert_RemindersActivity", ".TodaysAlert_PendingRemindersActivity" };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			assertEquals(lists[i], startedActivity());
		}
	}

	@Test
	public void homeWithoutAReplyShowsNoAlerts() {
		storeUser("1", TODAY);
		serviceDown();
		Activity home = Robolectric.buildActivity(TodaysAlert_HomeActivity.class).setup().get();
		// With no reply from the service, the counts read No Alerts rather than 0 Alerts.
		await(() -> text(home, R.id.assignedtaskscounttextView).equals("No Alerts"));
	}

	@Test
	public void eachListShowsItsOwnTasks() {
		fourTasks();
		storeUser("1", TODAY);
		Class<?>[] screens = { TodaysAlert_AssignedTasksActivity.class, TodaysAlert_PendingTasksActivity.class,
				TodaysAlert_RemindersActivity.class, TodaysAlert_PendingRemindersActivity.class };
		// All four screens use the same list view id. R2's empty address leaves an empty segment
		// between the bars.
		String[] rows = { "Anil Kumar|Blue Mart|12 MG Road|Product demo|", "Meena Rao|Green Foods|4 Park Street|Collect payment|",
				"Kiran Das|City Stores|7 Anna Salai|Follow up|", "Vikram Shah|Sun Traders||Send brochure|" };
		for (int i = 0; i < screens.length; i++) {
			Activity list = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
			// Each expected row is wrapped in a leading 1 and a trailing More, the label of the
			// button that opens the details; the simple class name tells which screen failed.
			assertEquals(screens[i].getSimpleName(), "1|" + rows[i] + "More|", texts(row(list, R.id.reminderslistView, 0)));
		}
	}

	@Test
	public void pendingTasksAreListedNewestFirst() {
		// T3 is three days overdue and T4 one day overdue, and they are added oldest first. The
		// server returns them in that order, so New Mill at row 0 shows that the list itself puts
		// the later date first.
		server.addTransaction("T3", member, false, -3, "Old Mill", "Asha Nair", "98", "a@old.example", "Visit",
				"1 Hill Road", "18.5590", "73.8567");
		server.addTransaction("T4", member, false, -1, "New Mill", "Ravi Iyer", "99", "r@new.example", "Visit",
				"2 Hill Road", "18.5314", "73.8446");
		storeUser("1", TODAY);
		Activity list = Robolectric.buildActivity(TodaysAlert_PendingTasksActivity.class).setup().get();
		assertTrue(texts(row(list, R.id.reminderslistView, 1)).contains("Old Mill"));
		assertTrue(texts(row(list, R.id.reminderslistView, 0)).contains("New Mill"));
	}

	@Test
	public void emptyListShowsItsNoDataText() {
		storeUser("1", TODAY);
		Activity list = Robolectric.buildActivity(TodaysAlert_PendingTasksActivity.class).setup().get();
		await(() -> list.findViewById(R.id.nodatatextView).getVisibility() == View.VISIBLE);
		assertEquals("No Tasks", text(list, R.id.nodatatextView));
	}

	/**
	 * Opens the given list, clicks More on its first row, and returns the details screen started
	 * by that click.
	 */
	private TodaysAlert_AssignedTasks_DetailsActivity details(Class<? extends Activity> listScreen) {
		Activity list = Robolectric.buildActivity(listScreen).setup().get();
		row(list, R.id.reminderslistView, 0).findViewById(R.id.morebutton).performClick();
		return (TodaysAlert_AssignedTasks_DetailsActivity) next();
	}

	@Test
	public void screensRestoredWithoutTheirTaskClose() {
		storeUser("1", TODAY);
		// With the holder's employee details set to null, each of the three screens, created from
		// an intent holding only a title, must already be finishing after create.
		CustomerHolder.getInstance().setEmployeeDetails(null);
		for (Class<? extends Activity> screen : Arrays.asList(TodaysAlert_AssignedTasks_DetailsActivity.class,
				TodayAlert_UpdateTaskActivity.class, TodayAlert_UpdateReminderActivity.class)) {
			// A restored screen keeps the intent its list opened it with.
			Intent intent = new Intent(app, screen).putExtra("title", app.getString(R.string.assigned_tasks));
			assertTrue(Robolectric.buildActivity(screen, intent).create().get().isFinishing());
		}
	}

	@Test
	public void detailsShowTheTaskAndRouteFromTheDevice() {
		fourTasks();
		storeUser("1", TODAY);
		dashboard();
		TodaysAlert_AssignedTasks_DetailsActivity details = details(TodaysAlert_AssignedTasksActivity.class);
		assertEquals("Assigned Tasks", text(details, R.id.titletextView));
		assertEquals("Blue Mart", text(details, R.id.tcompanynametextView));
		assertEquals("Anil Kumar", text(details, R.id.contactpersontextView));
		assertEquals("12 MG Road", text(details, R.id.tcompanyaddresstextView));
		// The status layout is hidden for an assigned task, while the route test expects it to be
		// visible for a reminder with no address.
		assertEquals(View.GONE, details.findViewById(R.id.tcompanystatustextViewlayout).getVisibility());
		details.findViewById(R.id.showRouteMapbutton).performClick();
		Intent route = shadowOf(details).getNextStartedActivity();
		// T1 carries coordinates, so the destination is its own latitude and longitude without
		// geocoding. The saddr pair is the device's position in these tests.
		assertEquals("http://maps.google.com/maps?saddr=12.9716,77.5946&daddr=12.9756,77.6050", route.getDataString());
	}

	/** The device's geocoder, knowing the addresses a test gives it. */
	@Implements(Geocoder.class)
	public static class KnownAddresses {
		/**
		 * Static, so the shadow method, which runs on an instance Robolectric creates, reads what
		 * the test put here. Nothing in this class removes entries.
		 */
		static final Map<String, Address> addresses = new HashMap<>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
			if (!addresses.containsKey(name)) {
				throw new IOException("Unknown address");
			}
			return Collections.singletonList(addresses.get(name));
		}
	}

	@Test
	@Config(shadows = KnownAddresses.class)
	public void routeGeocodesTheAddressOrSaysThereIsNone() {
		fourTasks();
		storeUser("1", TODAY);
		dashboard();
		Address address = new Address(Locale.US);
		address.setLatitude(13.0827);
		address.setLongitude(80.2707);
		// R1 has an address but no coordinates, so its route destination must come from geocoding
		// 7 Anna Salai to this address.
		KnownAddresses.addresses.put("7 Anna Salai", address);
		TodaysAlert_AssignedTasks_DetailsActivity reminder = details(TodaysAlert_RemindersActivity.class);
		reminder.findViewById(R.id.showRouteMapbutton).performClick();
		assertTrue(shadowOf(reminder).getNextStartedActivity().getDataString().endsWith("&daddr=13.0827,80.2707"));

		// R2 has an empty address, so its details show the status layout and the route button only
		// raises a toast.
		TodaysAlert_AssignedTasks_DetailsActivity noAddress = details(TodaysAlert_PendingRemindersActivity.class);
		assertEquals(View.VISIBLE, noAddress.findViewById(R.id.tcompanystatustextViewlayout).getVisibility());
		noAddress.findViewById(R.id.showRouteMapbutton).performClick();
		awaitToast("No Address to display map..");
	}
}
