/*
 * Creates the location service directly for a stored user. Advancing the main looper ten seconds
 * lets its timer post one location carrying setup's latitude and company id. The service's started
 * flag is set on create and cleared on destroy.
 */
package com.cts.swacpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cts.service.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** The location service posts the phone's location for the stored user at its interval. */
public class LocationServiceTest extends AppTestBase {

	@Test
	public void postsTheLocationAtItsInterval() {
		storeUser("", TODAY);
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		assertTrue(LocationService.started);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		await(() -> server.locations.size() == 1);
		assertEquals("12.9716", server.locations.get(0).get("Latitude"));
		assertEquals("C100", server.locations.get(0).get("Company_Id"));
		service.destroy();
		assertTrue(!LocationService.started);
	}
}
