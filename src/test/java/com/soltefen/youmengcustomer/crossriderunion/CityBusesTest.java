/*
 * Tests the city tab's bus pages end to end. The rider picks a bus from the list or searches for
 * it by number or plate, and the map screen then polls the bus's position and draws it as a
 * bubble. The rider's GPS fix feeds the distance shown in the bubble's details toast. The tests
 * also check the route radio buttons, the dial intent, polling again after 5 s and after the
 * screen comes back, and the guards for login, unknown input and a lost network.
 */
package com.soltefen.youmengcustomer.crossriderunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.CarLocationActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.CrossCarActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Job 6 of the city tab: the buses page and a bus on the map. */
public class CityBusesTest extends CityTestBase {

	/** The bus's bubble on the map, once a poll has brought it. */
	private static View popup(CarLocationActivity c) {
		// The bubble is the map view's first child and is added only after a poll returns, so the
		// wait is needed before it can be read.
		MapView map = (MapView) c.findViewById(R.id.bmapView);
		waitFor(() -> map.getChildCount() > 0);
		return map.getChildAt(0);
	}

	/** The bus's details, shown as a toast on a tap on its bubble. */
	private static String details(View popup) {
		// The tap shows a titled toast whose body sits in tvTextToast of custom_toast, the layout
		// used by ToastUtil.titleBgToast.
		popup.findViewById(R.id.imageView_daohang).performClick();
		return text(ShadowToast.getLatestToast().getView().findViewById(R.id.tvTextToast));
	}

	/**
	 * Starts from the buses list, opens row 1 on the map, and checks the bubble, its details, the
	 * two route overlays, dialling, and polling on a timer and after the screen returns.
	 */
	@Test
	public void busesPageOpensTheBusOnTheMap() throws Exception {
		loggedIn();
		CrossCarActivity tab = cityTab();
		assertEquals("粤B10120", rowText(tab, R.id.listViewallcars, 1, R.id.buddy_listview_child_nick));
		clickRow(tab, R.id.listViewallcars, 1);
		Intent car = nextStarted(tab);
		// Row 1, plate 粤B10120, is passed on as carid "2".
		assertEquals("2", car.getStringExtra("carid"));
		CarLocationActivity c = open(car);
		gpsFix(22.53602, 114.04815);

		View first = popup(c);
		assertEquals("1012[粤B10120]", text(first.findViewById(R.id.textcache)));
		String info = details(first);
		// The distance is matched only as three digits, because it depends on the GPS fix given
		// above and not on a fixed value.
		assertTrue(info, info.matches("编号:1012\n车牌:粤B10120\n距离:约\\d{3}米\n时速:约28.5千米/时\n更新时间:.+"));

		MapView map = (MapView) c.findViewById(R.id.bmapView);
		RadioGroup routes = (RadioGroup) c.findViewById(R.id.radioGroup_daohang);
		// Each radio button replaces the first overlay, so waiting on its type shows the route for
		// that choice has been drawn.
		routes.check(R.id.radio0);
		waitFor(() -> map.getOverlays().get(0) instanceof RouteOverlay);
		routes.check(R.id.radio1);
		waitFor(() -> map.getOverlays().get(0) instanceof TransitOverlay);
		// Three overlays remain after both switches: the route in slot 0 plus two others.
		assertEquals(3, map.getOverlays().size());

		c.findViewById(R.id.imageViewPhone).performClick();
		Intent dial = nextStarted(c);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-86000003", dial.getDataString());

		// polled again after 5 s: a new bubble
		waitFor(() -> map.getChildAt(0) != first);
		// The same bubble object would mean no new poll had happened, so an identical view fails
		// the test.
		assertNotSame(first, map.getChildAt(0));

		// left and come back to: polled again
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		// The bubble is captured after the stop, so only a poll made after the screen resumes can
		// replace it.
		in.callActivityOnPause(c);
		in.callActivityOnStop(c);
		View beforeStop = map.getChildAt(0);
		in.callActivityOnRestart(c);
		in.callActivityOnStart(c);
		in.callActivityOnResume(c);
		waitFor(() -> map.getChildAt(0) != beforeStop);
	}

	/**
	 * Without login, both a row tap and a search raise the login dialog and start nothing. After
	 * login, a search is refused for empty input and for an unknown bus, accepts a plate without
	 * its first character and a bus that is out of service, and is refused again while offline.
	 */
	@Test
	public void busSearchNeedsLoginAndAKnownBus() throws Exception {
		CrossCarActivity tab = cityTab();
		clickRow(tab, R.id.listViewallcars, 0);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，此功能需要登录后才能使用，请先登录", shadowOf(login).getMessage().toString());
		login.dismiss();
		query(tab, R.id.autoCompleteTextViewCars, "1011", R.id.cars_query_bt);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(tab).getNextStartedActivity());

		loggedIn();
		// The empty and unknown searches are checked straight after query with no wait.
		query(tab, R.id.autoCompleteTextViewCars, "", R.id.cars_query_bt);
		assertEquals("亲，请输入车辆编号或者车牌号码", ShadowToast.getTextOfLatestToast());
		query(tab, R.id.autoCompleteTextViewCars, "9999", R.id.cars_query_bt);
		assertEquals("亲，请输入正确的车辆编号或者车牌号码", ShadowToast.getTextOfLatestToast());
		// a plate without its first character, and an out-of-service bus's number
		query(tab, R.id.autoCompleteTextViewCars, "B10110", R.id.cars_query_bt);
		// B10110 is plate 粤B10110 without its first character, and it resolves to carid "1".
		assertEquals("1", nextStarted(tab).getStringExtra("carid"));
		query(tab, R.id.autoCompleteTextViewCars, "1015", R.id.cars_query_bt);
		CarLocationActivity c = open(nextStarted(tab));
		// A bus that is out of service still opens on the map, and its details say 停运.
		assertTrue(details(popup(c)).contains("状态:停运"));

		networkOff();
		query(tab, R.id.autoCompleteTextViewCars, "1011", R.id.cars_query_bt);
		// The search fails with a toast before any request is sent, so nothing is started.
		assertEquals("亲，网络连接有问题,请确认网络是否连接", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tab).getNextStartedActivity());
	}
}
