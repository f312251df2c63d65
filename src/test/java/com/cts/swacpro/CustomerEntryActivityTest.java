/*
 * Covers the customer-entry form opened from the dashboard's customer-details tile. A valid
 * submission reaches the service's updates list with the chosen status text, and form checks
 * refuse a missing status or description. A check-in from an earlier day makes the tile ask for a
 * fresh check-in first. When the service cannot be reached, the entry is kept as a row in the
 * local transactionDetails table.
 */
package com.cts.swacpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Create Self Task: a customer entry made at a visit. */
public class CustomerEntryActivityTest extends AppTestBase {

	/**
	 * Only works when the stored check-in is dated today; otherwise the tile shows a dialog and
	 * next() finds no started activity.
	 */
	private CustomerEntryActivity openEntry(DashboardActivity dashboard) {
		dashboard.findViewById(R.id.customerdetailsbutton).performClick();
		return (CustomerEntryActivity) next();
	}

	/**
	 * The status is set by spinner position. Position 0 is refused with "Select Status", and
	 * position 4 reaches the service as "Existing customer".
	 */
	private void fill(CustomerEntryActivity entry, int status, String description) {
		((TextView) entry.findViewById(R.id.customernameeditText)).setText("Anil Kumar");
		((TextView) entry.findViewById(R.id.companynameeditText)).setText("Blue & Co");
		((TextView) entry.findViewById(R.id.mobilenumbereditText)).setText("9876543210");
		((TextView) entry.findViewById(R.id.emaileditText)).setText("anil@blue.example");
		((Spinner) entry.findViewById(R.id.statusspinner)).setSelection(status);
		((TextView) entry.findViewById(R.id.descriptioneditText)).setText(description);
		entry.findViewById(R.id.submitbutton).performClick();
	}

	@Test
	public void entryReachesTheService() {
		storeUser("1", TODAY);
		CustomerEntryActivity entry = openEntry(dashboard());
		fill(entry, 4, "डेमो दिया");
		// The submission runs off the main thread, so the test waits for the screen to close
		// before reading the toast.
		await(entry::isFinishing);
		assertEquals("Customer Entry Added", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("Blue & Co", server.updates.get(0).company);
		assertEquals("डेमो दिया", server.updates.get(0).description);
		assertEquals("Existing customer", server.updates.get(0).status);
	}

	@Test
	public void staleCheckInAsksForACheckInFirst() {
		// Now minus 86400000 ms (24 hours), formatted like TODAY, gives yesterday's date, so the
		// stored io status "1" no longer counts as a check-in.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		storeUser("1", yesterday);
		DashboardActivity dashboard = dashboard();
		dashboard.findViewById(R.id.customerdetailsbutton).performClick();
		assertTrue(dialogText().contains("Please checkIn to add record in Customer Entry"));
		assertEquals(null, startedActivity());
		// The dialog's OK button checks the user in, after which the same tile starts the entry
		// screen.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
		awaitToast("Successfully CheckedIn");
		dashboard.findViewById(R.id.customerdetailsbutton).performClick();
		assertEquals(".CustomerEntryActivity", startedActivity());
	}

	@Test
	public void missingStatusOrDescriptionIsRefused() {
		storeUser("1", TODAY);
		CustomerEntryActivity entry = openEntry(dashboard());
		fill(entry, 0, "Demo given");
		awaitToast("Select Status");
		fill(entry, 4, "");
		awaitToast("Enter Description");
		assertTrue(server.updates.isEmpty());
	}

	@Test
	public void entryIsKeptOnThePhoneWhenTheServiceIsDown() {
		storeUser("1", TODAY);
		CustomerEntryActivity entry = openEntry(dashboard());
		// The service goes down after the screen has opened, so only the submission fails. The
		// entry then stays on the phone as one row.
		serviceDown();
		fill(entry, 4, "Demo given");
		awaitToast("Error, Please try again..");
		assertEquals(1, localRows("transactionDetails"));
	}
}
