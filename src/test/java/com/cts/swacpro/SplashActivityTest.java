/*
 * Launches the splash screen, lets queued main-thread work run, and checks where the device check
 * leads in three cases: an unknown device, a registered device, and a service that is down.
 */
package com.cts.swacpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The launch: the device and licence check against the service. */
public class SplashActivityTest extends AppTestBase {

	private void launch() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Advances the main looper by three seconds, so any work the launch posts with a delay of
		// up to that long runs before the assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void unknownDeviceGoesToRegistration() {
		launch();
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(".RegistrationActivity", startedActivity());
	}

	@Test
	public void registeredDeviceMeetsTheLicenceCheck() {
		// For a bound IMEI the server answers Pro_Check_IMEI with Status 3 and every other field
		// empty. It holds no licence, so the app stops at the expired-licence dialog and starts no
		// screen.
		server.registerDevice(IMEI, "C100", "ravi");
		launch();
		String dialog = dialogText();
		assertTrue(dialog, dialog.contains("Authentication Failed|Your Company license has been expired|"));
		assertEquals(null, startedActivity());
	}

	@Test
	public void serviceDownShowsUnableToConnect() {
		serviceDown();
		launch();
		assertTrue(dialogText().contains("Unable to connect with Server"));
	}
}
