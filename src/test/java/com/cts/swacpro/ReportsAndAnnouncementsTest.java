/*
 * Checks the two dashboard screens fed by the server's day-report and announcement lists. Updates
 * are put straight into the server's list for today, and announcements are added with how many
 * days ago they were sent. Each test opens its screen from the dashboard and reads the list rows
 * as bar-joined texts, expecting the newest first.
 */
package com.cts.swacpro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.cts.server.SoapServer;

import org.junit.Test;

import java.time.LocalDate;

/** The day report and the announcements, as the dashboard opens them. */
public class ReportsAndAnnouncementsTest extends AppTestBase {

	/**
	 * Adds a day-report line directly, without any update request. The server's Pro_Day_Report
	 * returns only lines whose member is this same object and whose date equals the requested
	 * date.
	 */
	private void update(String time, String company, String status, String description) {
		SoapServer.Update u = new SoapServer.Update();
		u.member = member;
		u.date = TODAY;
		u.time = time;
		u.company = company;
		u.status = status;
		u.description = description;
		server.updates.add(u);
	}

	@Test
	public void dayReportListsTodaysUpdatesNewestFirst() {
		update("09:15:00", "Blue Mart", "Existing customer", "Demo given");
		update("11:40:00", "Green Foods", "Reminder", "Call back");
		storeUser("1", TODAY);
		dashboard().findViewById(R.id.dayreportsbutton).performClick();
		Activity report = next();
		// The server returns updates in the order they were added, so the 11:40 line at row 0
		// shows that the screen itself puts the later time on top, numbering the rows from 2 down.
		assertEquals("2|Time: |11:40:00|Green Foods|Reminder|Call back|", texts(row(report, R.id.reportslistView, 0)));
		assertEquals("1|Time: |09:15:00|Blue Mart|Existing customer|Demo given|", texts(row(report, R.id.reportslistView, 1)));
	}

	@Test
	public void dayReportWithoutUpdatesSaysSo() {
		storeUser("1", TODAY);
		dashboard().findViewById(R.id.dayreportsbutton).performClick();
		Activity report = next();
		await(() -> report.findViewById(R.id.nodatatextView).getVisibility() == View.VISIBLE);
		assertEquals("No Tasks Completed Today", text(report, R.id.nodatatextView));
	}

	@Test
	public void announcementsNewestFirst() {
		server.addAnnouncement("C100", "Holiday", "Office closed on Friday", 1);
		// The server sorts announcements oldest sent first, so today's Meeting at row 0 shows that
		// the screen reverses them.
		server.addAnnouncement("C100", "Meeting", "Sales meeting at 5 pm", 0);
		storeUser("1", TODAY);
		dashboard().findViewById(R.id.notificationsbutton).performClick();
		Activity announcements = next();
		assertEquals(TODAY + "|Meeting|Sales meeting at 5 pm|", texts(row(announcements, R.id.internalnotificationslistView, 0)));
		assertEquals(LocalDate.now().minusDays(1) + "|Holiday|Office closed on Friday|",
				texts(row(announcements, R.id.internalnotificationslistView, 1)));
	}
}
