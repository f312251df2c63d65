/*
 * dashboard() starts the app's intent service to register the phone for push. The test runs that
 * service from the started intent and waits until the phone marks the notification status SUCCESS
 * for the IMEI and user. It then checks that the intent's registration id reached both the
 * service's member record and the app.
 */
package com.cts.swacpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The dashboard registers the phone for push and the service keeps the id. */
public class PushRegistrationTest extends AppTestBase {

	@Test
	public void registrationIdReachesTheService() {
		storeUser("", TODAY);
		dashboard();
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		await(() -> "SUCCESS".equals(swac().getUserDatabase().getNotificationStatus(IMEI, "ravi")));
		assertEquals(registration.getStringExtra("registration_id"), member.gcmId);
		assertEquals(member.gcmId, swac().getGcmId());
	}
}
