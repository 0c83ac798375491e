package com.soltefen.youmengcustomer.crossriderunion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.soltefen.youmengcustomer.crossriderunion.ui.util.PreferHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import busserver.BusServer;

/** Starts the bus server's replacement once per JVM and ties the app's static helpers to this test's application. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startServer() {
		BusServer.ensureStarted();
	}

	@Before
	public void bindApplication() throws Exception {
		// PreferHelper keeps the Application it saw first; Robolectric makes a new one per test.
		Field app = PreferHelper.class.getDeclaredField("mApp");
		app.setAccessible(true);
		app.set(null, RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper and lets worker threads (AsyncTasks, HTTP) go on until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one, and returns that intent. */
	public static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity that the intent names, as the system would; it is destroyed after the test, which stops its timers. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		opened.add(c);
		return c.setup().get();
	}

	@After
	public void closeOpened() {
		for (ActivityController<?> c : opened) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
	}

	/** The registered rider, logged in as LoginActivity leaves it. */
	public static void loggedIn() throws Exception {
		PreferHelper.writeJson("login_user_status", "user_status", new JSONObject().put("status", 1).put("phoneNo", "13800000000"));
	}

	public static void networkOff() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** A GPS fix, which the location stand-in hands on to the app. */
	public static void gpsFix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Clicks a list row as the rider does, with the row view its adapter makes. */
	protected static void clickRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}
}
