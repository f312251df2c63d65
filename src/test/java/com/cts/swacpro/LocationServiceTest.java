package com.cts.swacpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cts.service.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** The location service posts the phone's location for the stored user at its interval. */
public class LocationServiceTest extends AppTestBase {

	@Test
	public void postsTheLocationAtTheIntervalThatTheBroadcastSets() {
		storeUser("", TODAY);
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		assertTrue(LocationService.started);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		await(() -> server.locations.size() == 1);
		assertEquals("12.9716", server.locations.get(0).get("Latitude"));
		assertEquals("C100", server.locations.get(0).get("Company_Id"));

		Intent interval = new Intent("com.swac.LocationService.REQUEST_PROCESSED");
		interval.putExtra("intervalTime", 2000);
		LocalBroadcastManager.getInstance(app).sendBroadcast(interval);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(() -> server.locations.size() == 2);
		service.destroy();
		assertTrue(!LocationService.started);
	}

	@Test
	public void nothingIsSentWithoutALocation() throws Exception {
		storeUser("", TODAY);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Thread.sleep(500);
		idle();
		assertTrue(server.locations.isEmpty());
		service.destroy();
	}
}
