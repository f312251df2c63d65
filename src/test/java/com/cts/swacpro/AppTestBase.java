package com.cts.swacpro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cts.db.Swac;
import com.cts.server.SoapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in SOAP service with the test's own company and member, gives the phone a
 * device id and a location, and drives the screens as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * The shadow TelephonyManager reports this id, and the stored user and the login intent use
	 * the same one.
	 */
	static final String IMEI = "356938035643809";
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	protected Application app;
	protected SoapServer server;
	protected SoapServer.Member member;

	@Before
	public void startService() throws Exception {
		// Static fields outlive a single test, so each test resets them.
		app = RuntimeEnvironment.getApplication();
		// A fresh process: no screen in front and no location service running.
		Swac.loginActive = false;
		Swac.notificationsActive = false;
		Swac.assignedTasksActive = false;
		com.cts.service.LocationService.started = false;
		server = new SoapServer();
		server.addCompany("C100", "1.0");
		member = server.addMember("C100", "M200", "ravi", "ravi123");
		// The server listens on the port of the app's configured web service URL, so the app
		// reaches it without changes.
		server.start(Uri.parse(app.getString(R.string.webservice_url)).getPort());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// This is the default location; tests that need another one call setLocation again.
		setLocation(12.9716, 77.5946);
	}

	/**
	 * Set by serviceDown so that stopService does not stop the server a second time.
	 */
	private boolean serviceDown;

	@After
	public void stopService() {
		if (!serviceDown) {
			server.stop();
		}
		// The app writes its log here on every Dashboard connect; a later run must not find it.
		new File("/sdcard/SwacProServices/Log.txt").delete();
	}

	/** The service can no longer be reached. */
	protected void serviceDown() {
		server.stop();
		serviceDown = true;
	}

	protected void setLocation(double latitude, double longitude) {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Check-in asks for GPS when the provider is off, so it is enabled with every location.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
	}

	protected Swac swac() {
		return (Swac) app;
	}

	/** The local user row as SplashActivity stores it after a passed launch check. */
	protected void storeUser(String ioStatus, String date) {
		// The password is read from the member, so a user stored after a password change still
		// matches the service. An ioStatus of "1" means checked in on the given date, and "" means
		// not checked in.
		swac().getUserDatabase().insertUser(IMEI, "C100", "M200", "ravi", member.password, "Acme Traders",
				"PRO", "", "60000", "09:00:00", "18:00:00", ioStatus, date);
	}

	/** LoginActivity as SplashActivity starts it. */
	protected LoginActivity loginScreen() {
		Intent intent = new Intent(app, LoginActivity.class);
		intent.putExtra("imei", IMEI);
		intent.putExtra("username", "ravi");
		intent.putExtra("companyid", "C100");
		intent.putExtra("companyname", "Acme Traders");
		intent.putExtra("notification_type", "");
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** Logs in with the stored user and returns the Dashboard once its counts have loaded. */
	protected DashboardActivity dashboard() {
		LoginActivity login = loginScreen();
		((TextView) login.findViewById(R.id.passwordeditText)).setText(member.password);
		login.findViewById(R.id.loginbutton).performClick();
		// Robolectric does not launch started activities by itself, so the dashboard is built
		// here.
		final DashboardActivity dashboard = (DashboardActivity) next();
		await(() -> ((TextView) dashboard.findViewById(R.id.todayscounttextView)).getText().toString().contains("Alerts"));
		return dashboard;
	}

	/** Builds the activity the app started last, as the system would. */
	protected Activity next() {
		// Idle first so the work posted by the click has started the activity.
		idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each started activity is built
		// only once.
		assertTrue("an activity was started", intent != null);
		return start(intent);
	}

	protected Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup takes the activity through create, start, resume and visible.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected String startedActivity() {
		idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// This also removes the intent. It returns null when nothing was started.
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, while the screens' AsyncTasks run. */
	protected void await(BooleanSupplier condition) {
		// The wait is bounded at 15 s. The AsyncTasks call the local server off the main thread,
		// so the loop idles the main looper and sleeps 20 ms between checks.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected void awaitToast(String text) {
		// Only the latest toast counts. If the latest toast already has this text, the wait ends
		// at once.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The texts of the dialog shown last, once one other than a progress dialog shows. */
	protected String dialogText() {
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Progress dialogs from the AsyncTasks are passed over, because the wanted dialog
			// follows them.
			return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
		});
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Opens the screen's options menu, as its options button does. */
	protected android.widget.PopupMenu menu(Activity activity) {
		activity.findViewById(R.id.optionsbutton).performClick();
		return org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
	}

	protected void choose(android.widget.PopupMenu menu, int itemId) {
		// The listener is called directly, as a tap on the item would call it.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
	}

	/** Rows of a table of the app's local database. */
	protected int localRows(String table) {
		// Opens Swac.db read-only, apart from the app's own helper.
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
				app.getDatabasePath("Swac.db").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
		try {
			return (int) android.database.DatabaseUtils.queryNumEntries(db, table);
		} finally {
			db.close();
		}
	}

	/** The list's row view at that position, once the screen's reply has filled the list. */
	protected View row(Activity activity, int listId, int position) {
		android.widget.ListView list = (android.widget.ListView) activity.findViewById(listId);
		// Waits until the adapter holds position + 1 rows. With no convert view, getView builds a
		// fresh row.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every shown text under the view, separated by "|". */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Views that are invisible or gone are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Every text is followed by "|", the last one too. For example, texts "A" then "B"
			// give "A|B|".
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
