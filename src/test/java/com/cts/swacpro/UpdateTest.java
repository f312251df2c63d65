/*
 * Follows a task or reminder from its list through the details screen to the update screen,
 * submits it, and then checks the transaction and day-report state on the server. The details
 * screen starts the update screen for a result. Because the test drives the activities by hand,
 * returnResult passes that result back before the details screen's reaction is checked. Every test
 * seeds one task, T1, and one reminder, R1, both due today.
 */
package com.cts.swacpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Updating a task or a reminder from its details screen. */
public class UpdateTest extends AppTestBase {

	/**
	 * Kept from openUpdate so that returnResult and the later assertions can still reach the
	 * details and list screens after the update screen finishes.
	 */
	private TodaysAlert_AssignedTasks_DetailsActivity details;
	private Activity list;

	/**
	 * Seeds T1 and R1, opens the given list, follows More on row 0 to the details screen, then
	 * clicks Update and returns the screen it starts.
	 */
	private Activity openUpdate(Class<? extends Activity> listScreen) {
		server.addTransaction("T1", member, false, 0, "Blue Mart", "Anil Kumar", "9876543210", "anil@blue.example",
				"Product demo", "12 MG Road", "12.9756", "77.6050");
		server.addTransaction("R1", member, true, 0, "City Stores", "Kiran Das", "98123", "k@city.example",
				"Follow up", "7 Anna Salai", "", "");
		storeUser("1", TODAY);
		dashboard();
		list = Robolectric.buildActivity(listScreen).setup().get();
		row(list, R.id.reminderslistView, 0).findViewById(R.id.morebutton).performClick();
		details = (TodaysAlert_AssignedTasks_DetailsActivity) next();
		details.findViewById(R.id.updatebutton).performClick();
		return next();
	}

	private void submit(Activity update, int status, String description) {
		((Spinner) update.findViewById(R.id.statusspinner)).setSelection(status);
		// Lets the spinner's selection handling run before the description is set. Choosing the
		// Reminder status opens a date picker at this point.
		idle();
		((TextView) update.findViewById(R.id.descriptioneditText)).setText(description);
		update.findViewById(R.id.submitbutton).performClick();
	}

	/** Hands the update screen's result back to the details screen, as the system does. */
	private void returnResult(Activity update) {
		// Waits for the update screen to finish, so its result code and result intent are final.
		await(update::isFinishing);
		// Takes the request the details screen made, so the delivered result matches that request.
		ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
		shadowOf(details).receiveResult(request.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
	}

	@Test
	public void taskUpdateClosesTheTaskAndTheListsReload() {
		Activity update = openUpdate(TodaysAlert_AssignedTasksActivity.class);
		assertEquals("Anil Kumar", text(update, R.id.customernameeditText));
		assertEquals("Blue Mart", text(update, R.id.companynameeditText));
		assertFalse(update.findViewById(R.id.customernameeditText).isEnabled());
		// A home screen built now shows one assigned task. It must drop to 0 Alerts without being
		// rebuilt, which shows the update makes already open screens reload.
		Activity home = Robolectric.buildActivity(TodaysAlert_HomeActivity.class).setup().get();
		await(() -> text(home, R.id.assignedtaskscounttextView).equals("1 Alerts"));

		// Spinner position 4 is not Reminder, and the server closes a transaction for any status
		// other than Reminder, so T1 is closed.
		submit(update, 4, "Order placed");
		returnResult(update);
		assertEquals("Task updated successfully", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(server.transaction("T1").open);
		assertEquals("Order placed", server.updates.get(0).description);
		// The server takes the day-report date from the first ten characters of the update's
		// date-time value.
		assertEquals(TODAY, server.updates.get(0).date);
		assertTrue(details.isFinishing());
		await(() -> list.findViewById(R.id.nodatatextView).getVisibility() == View.VISIBLE);
		await(() -> text(home, R.id.assignedtaskscounttextView).equals("0 Alerts"));
	}

	@Test
	public void reminderStatusMakesTheTaskAReminderAtThePickedTime() {
		Activity update = openUpdate(TodaysAlert_AssignedTasksActivity.class);
		((Spinner) update.findViewById(R.id.statusspinner)).setSelection(1);
		idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		// Picker months count from zero, so January is 0, hence the minus one.
		date.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(10, 30);
		time.onClick(time, DialogInterface.BUTTON_POSITIVE);
		((TextView) update.findViewById(R.id.descriptioneditText)).setText("Call back");
		update.findViewById(R.id.submitbutton).performClick();
		await(update::isFinishing);
		assertTrue(server.transaction("T1").reminder);
		assertEquals(tomorrow, server.transaction("T1").due);
		// The server appends seconds to the hh:mm part after the reminder date, so a picked 10:30
		// is stored as 10:30:00.
		assertEquals("10:30:00", server.transaction("T1").dueTime);
	}

	@Test
	public void updateNeedsAStatusAndADescription() {
		Activity update = openUpdate(TodaysAlert_AssignedTasksActivity.class);
		// Position 0 selects no status. Neither refused submit reaches the server, so no update is
		// recorded.
		submit(update, 0, "Order placed");
		awaitToast("Select Status");
		// A description made only of a space counts as empty.
		submit(update, 4, " ");
		awaitToast("Enter Description");
		assertTrue(server.updates.isEmpty());
	}

	@Test
	public void failedTaskUpdateIsKeptOnThePhone() {
		Activity update = openUpdate(TodaysAlert_AssignedTasksActivity.class);
		// The service goes down only after the update screen is open, so seeding and navigation
		// still reached the server.
		serviceDown();
		submit(update, 4, "Order placed");
		await(update::isFinishing);
		// The update that failed to send is kept as exactly one row in the phone's
		// transactionDetails table.
		assertEquals(1, localRows("transactionDetails"));
	}

	@Test
	public void reminderUpdateGoesThroughTheReminderScreen() {
		Activity update = openUpdate(TodaysAlert_RemindersActivity.class);
		// A reminder's details open the reminder update screen, not the task update screen.
		assertTrue(update instanceof TodayAlert_UpdateReminderActivity);
		assertEquals("Kiran Das", text(update, R.id.customernameeditText));
		// Position 2 reaches the server as Not Interested. The Hindi description checks that
		// non-ASCII text survives the UTF-8 round trip unchanged.
		submit(update, 2, "अभी नहीं");
		returnResult(update);
		assertEquals("Reminder updated successfully", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(server.transaction("R1").open);
		assertEquals("Not Interested", server.updates.get(0).status);
		assertEquals("अभी नहीं", server.updates.get(0).description);
		await(() -> list.findViewById(R.id.nodatatextView).getVisibility() == View.VISIBLE);
	}
}
