package com.soltefen.youmengcustomer.crossriderunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.soltefen.youmengcustomer.crossriderunion.ui.base.CrossRiderUnionActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestBase {

	@Test
	public void launcherFetchesFromServerAndLandsOnTabHost() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		MainApplication.serverVersionInfo = null;
		MainApplication.newCardsInfo = 0;
		assertTrue(app instanceof MainApplication);
		// a cold JVM's first HTTP call loads the sandbox's HTTP classes, which on a busy machine can
		// outlast the splash's 3 s; make it here so that the splash's own fetches finish in time
		WebServiceUtil.HttpClientDoGet(new HashMap<String, String>(), "http://service.example:8980/rtb/app/version.jsp");
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<?> splashType = Class.forName(launcher.activityInfo.name);
		android.app.Activity splash = Robolectric.buildActivity(splashType.asSubclass(android.app.Activity.class)).setup().get();

		Intent next = nextStarted(splash);
		assertEquals(CrossRiderUnionActivity.class.getName(), next.getComponent().getClassName());
		// the splash fetched the version, the bulletins (kept in SQLite) and the ad from the server
		assertNotNull(MainApplication.serverVersionInfo);
		DataHelper db = new DataHelper(app);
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
		Notification running = shadowOf(nm).getNotification(2);
		assertNotNull(running);
		assertTrue((running.flags & Notification.FLAG_NO_CLEAR) != 0);
	}
}
