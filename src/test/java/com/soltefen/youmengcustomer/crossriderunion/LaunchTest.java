/*
 * Checks the app's start-up. The launcher activity, found through the package manager, fetches
 * version info, bulletins and an ad, then starts the tab host. The tab host must show four tabs,
 * the unread badge and a notification that can't be cleared. A second test checks that a recreated
 * tab host replaces the old one in the application's activity list and static references. A third
 * checks that an ad download cut off midway leaves no file behind.
 */
package com.soltefen.youmengcustomer.crossriderunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.db.DataHelper;
import com.soltefen.youmengcustomer.crossriderunion.javabean.ImageAdw;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.CrossRiderUnionActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.WelcomeScreenActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestBase {

	@Test
	public void launcherFetchesFromServerAndLandsOnTabHost() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The static fields are cleared first, so the asserts below prove that the splash itself
		// filled them.
		MainApplication.serverVersionInfo = null;
		MainApplication.newCardsInfo = 0;
		assertTrue(app instanceof MainApplication);
		// a cold JVM's first HTTP call loads the sandbox's HTTP classes, which on a busy machine can
		// outlast the splash's 3 s; make it here so that the splash's own fetches finish in time
		WebServiceUtil.HttpClientDoGet(new HashMap<String, String>(), "http://service.example:8980/rtb/app/version.jsp");
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher is resolved through the package manager rather than named, so the test
		// follows whatever activity the manifest marks as launcher.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<?> splashType = Class.forName(launcher.activityInfo.name);
		android.app.Activity splash = Robolectric.buildActivity(splashType.asSubclass(android.app.Activity.class)).setup().get();

		Intent next = nextStarted(splash);
		assertEquals(CrossRiderUnionActivity.class.getName(), next.getComponent().getClassName());
		// the splash fetched the version, the bulletins (kept in SQLite) and the ad from the server
		assertNotNull(MainApplication.serverVersionInfo);
		DataHelper db = new DataHelper(app);
		// The database helper is opened only to count the stored bulletins, and it is closed
		// before asserting. Every stored bulletin must be counted as new.
		int stored = db.getAllCards().size();
		db.close();
		assertTrue(stored >= 2);
		assertEquals(stored, MainApplication.newCardsInfo);
		// the ad may still be loading when the splash moves on
		waitFor(() -> MainApplication.getInstance().isImageAdwShow);

		CrossRiderUnionActivity tabs = open(next);
		int[] titles = {R.string.tab_txt_cross_car, R.string.tab_txt_public_car, R.string.tab_txt_find_car, R.string.tab_txt_more};
		for (int title : titles) {
			assertNotNull(shadowOf(tabs.getTabHost()).getSpecByTag(app.getString(title)));
		}
		assertEquals(View.VISIBLE, tabs.badge.getVisibility());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification posted under id 2 must carry FLAG_NO_CLEAR, so the user can't swipe it
		// away.
		Notification running = shadowOf(nm).getNotification(2);
		assertNotNull(running);
		assertTrue((running.flags & Notification.FLAG_NO_CLEAR) != 0);
	}

	@Test
	public void recreatedTabHostLetsTheOldOneGo() throws Exception {
		ActivityController<CrossRiderUnionActivity> c = Robolectric.buildActivity(CrossRiderUnionActivity.class).setup();
		CrossRiderUnionActivity old = c.get();
		// recreate destroys the old activity and builds a new one. The application's activity
		// list, the static tabHost and the badge reference must then point to the new one only.
		c.recreate();
		MainApplication app = MainApplication.getInstance();
		assertFalse(app.getActivityList().contains(old));
		assertTrue(app.getActivityList().contains(c.get()));
		assertSame(c.get().getTabHost(), CrossRiderUnionActivity.tabHost);
		assertSame(c.get().badge, app.mBageView);
		// The new activity is taken through to destroyed, so it doesn't stay around for later
		// tests.
		c.pause().stop().destroy();
	}

	@Test
	public void adCutOffMidTransferLeavesNoFile() throws Exception {
		// Port 0 picks a free port, and the server listens on loopback only with a backlog of one
		// connection.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
				// The request headers are read up to the blank line that ends them before any
				// reply is written.
				while (!request.readLine().isEmpty()) {
				}
				// a chunk of 1024 bytes announced, 100 sent, then the connection drops
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes());
				s.getOutputStream().write(new byte[100]);
			} catch (Exception e) {
			}
		}).start();
		ImageAdw ad = new ImageAdw();
		ad.setAd_img_url("http://127.0.0.1:" + server.getLocalPort() + "/ad.png");
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad.png");
		// The download is called directly on an activity that was built but never started. It must
		// delete its partial file when the stream ends short.
		Robolectric.buildActivity(WelcomeScreenActivity.class).get().downImageAdw(ad, file);
		server.close();
		assertFalse(file.exists());
	}
}
