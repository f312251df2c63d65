/*
 * Start runner: starts the stand-in SOAP service with the seed file, gives the phone a device id
 * (first argument, or the system property "imei"), launches the app's launcher activity under
 * Robolectric, runs the splash delay and the server round trip, then prints the visible screen
 * (views and texts, and a shown dialog's texts) and writes target/start-screen.png.
 */
package com.cts.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("imei", args[0]);
		}
		System.exit(new JUnitCore().run(StartApp.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SoapServer server = new SoapServer();
		server.load(Paths.get("stubs/server/seed.txt"));
		server.start(Uri.parse(app.getString(com.cts.swacpro.R.string.webservice_url)).getPort());
		try {
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
					.setDeviceId(System.getProperty("imei", "911111111111111"));
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity activity = run(launch);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			for (int i = 0; i < 150; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					activity = run(next);
				} else if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
					break;
				} else if (!(activity instanceof com.cts.swacpro.SplashActivity) && i > 10) {
					break;
				}
			}
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView(), "  ");
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog:");
				print(dialog.getWindow().getDecorView(), "  ");
			}
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			}
			View decor = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: target/start-screen.png");
		} finally {
			server.stop();
		}
	}

	private static Activity run(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView || !id.isEmpty()) {
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
