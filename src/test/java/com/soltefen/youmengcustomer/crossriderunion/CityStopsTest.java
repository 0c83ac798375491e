/*
 * Drives the city-bus screens through Robolectric. A GPS fix fills the nearby-stops list on the
 * city tab. A stop row opens that stop's page, and a line row there opens the line's live view.
 * Clicking the stop title starts a transfer-plan page that runs from the rider's nearest stop to
 * that stop. The tests pass state along through MainApplication.currentStation, which the GPS fix
 * sets and the plan page reads, and through RunningCace's start and end fields, which CityTestBase
 * clears before each test. Each step waits for its server-filled list before reading rows, so
 * every asserted row comes from the data the server returns.
 */
package com.soltefen.youmengcustomer.crossriderunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.cahe.RunningCace;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.CrossCarActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.LineDetailsActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.StationDetailsActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.TransferProgramActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5 of the city tab: nearby stops, a stop's lines, transfer plans. */
public class CityStopsTest extends CityTestBase {

	/** The stop's page as the stops page opens it. */
	private StationDetailsActivity stationPage(String number, String name) throws Exception {
		// Opens the stop page with the same two extras the stops page sends, stationNum and
		// stationName. It returns only after at least one line row has loaded, so callers can
		// click the title without racing the fetch.
		StationDetailsActivity s = open(new Intent(RuntimeEnvironment.getApplication(), StationDetailsActivity.class)
				.putExtra("stationNum", number).putExtra("stationName", name));
		waitFor(() -> rows(s, R.id.listViewlines) > 0);
		return s;
	}

	@Test
	public void nearbyStopsOpenTheStopAndItsLine() throws Exception {
		CrossCarActivity tab = cityTab();
		gpsFix(22.53968, 114.05207); // 少年宫
		// The fix lies at stop 1005, so the list fills with the ten nearest stops. The test waits
		// for exactly ten rows before reading any of them.
		waitFor(() -> rows(tab, R.id.listViewroundstation) == 10);
		// the fix reaches this app's receivers only
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertEquals(tab.getPackageName(), sent.getPackage());
		}
		assertEquals("1005(少年宫)", rowText(tab, R.id.listViewroundstation, 0, R.id.textView1));
		assertEquals("0米", rowText(tab, R.id.listViewroundstation, 0, R.id.textView2));
		// Each distance shows as "<n>米". Stripping the unit and comparing each value with the one
		// before checks that the list is sorted nearest first. last starts at -1, so the first
		// row, 0米, passes.
		int last = -1;
		for (int i = 0; i < 10; i++) {
			int metres = Integer.parseInt(rowText(tab, R.id.listViewroundstation, i, R.id.textView2).replace("米", ""));
			assertTrue(metres >= last);
			last = metres;
		}
		// The same fix also sets the application-wide current station to the nearest stop, and the
		// transfer-plan page later uses that as its start.
		assertEquals("1005", MainApplication.currentStation.getNumber());

		clickRow(tab, R.id.listViewroundstation, 0);
		StationDetailsActivity s = open(nextStarted(tab));
		// Stop 1005 lies on three lines, so the page is read only once all three rows are there.
		waitFor(() -> rows(s, R.id.listViewlines) == 3);
		assertEquals("1005(少年宫)", text(s, R.id.textViewstation));
		assertEquals("共3条线路", text(s, R.id.textViewcount));
		assertEquals("101", rowText(s, R.id.listViewlines, 0, R.id.textViewlinetitle));
		assertEquals("运行线路：1001(会展中心)-1002(购物公园)-1003(岗厦)-1006(福华路口)-1005(少年宫)-1004(市民中心)-1001(会展中心)",
				rowText(s, R.id.listViewlines, 0, R.id.textViewline));

		clickRow(s, R.id.listViewlines, 0);
		Intent line = nextStarted(s);
		// The line row hands its fromId extra to the line page, and the value is checked exactly
		// as sent.
		assertEquals("6-5", line.getStringExtra("fromId"));
		LineDetailsActivity d = open(line);
		// The nearest-bus text arrives after a fetch, so the test waits for it to be non-empty.
		// Since the metre count varies, the pattern matches only its digits.
		waitFor(() -> text(d, R.id.textViewzuijin).length() > 0);
		assertEquals("1005(少年宫)", text(d, R.id.textViewwaitsation));
		assertTrue(text(d, R.id.textViewzuijin).matches("粤B10130还有1站,约\\d+米"));

		// the tab paused and resumed (another tab shown and back): the stops follow the rider again
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		// Pausing and resuming the tab mimics switching tabs and coming back. A later fix at 1001
		// must then move currentStation there, which holds only if the tab listens for location
		// again after resuming.
		in.callActivityOnPause(tab);
		in.callActivityOnResume(tab);
		gpsFix(22.53602, 114.04815); // 会展中心
		waitFor(() -> "1001".equals(MainApplication.currentStation.getNumber()));
	}

	@Test
	public void transferPlansFromNearestStopWithOneChange() throws Exception {
		CrossCarActivity tab = cityTab();
		gpsFix(22.53602, 114.04815); // 会展中心
		// The plan page needs a known nearest stop, so the test waits for the fix to set one
		// before searching.
		waitFor(() -> MainApplication.currentStation != null);
		// Searching by name opens that stop's page, here 1007.
		query(tab, R.id.autoCompleteTextViewStation, "莲花山", R.id.station_query_bt);
		StationDetailsActivity s = open(nextStarted(tab));
		waitFor(() -> rows(s, R.id.listViewlines) > 0);

		// Clicking the stop title starts the plans from currentStation, 1001, to this stop, 1007.
		s.findViewById(R.id.textViewstation).performClick();
		TransferProgramActivity t = open(nextStarted(s));
		assertEquals("1001(会展中心)", text(t, R.id.transfer_station1_btn));
		assertEquals("1007(莲花山)", text(t, R.id.transfer_station2_btn));
		waitFor(() -> rows(t, R.id.listViewtrasfer) == 1);
		assertEquals("101-102", rowText(t, R.id.listViewtrasfer, 0, R.id.textViewnumber));
		assertEquals("1001", rowText(t, R.id.listViewtrasfer, 0, R.id.textViewstart));
		assertEquals("1005", rowText(t, R.id.listViewtrasfer, 0, R.id.textViewtransfer));
		assertEquals("1007", rowText(t, R.id.listViewtrasfer, 0, R.id.textViewend));
		// Worked count: on 101 the trip from 1001 to 1005 passes 1002, 1003, 1006 and 1005, which
		// is 4 stops. On 102 the trip from 1005 passes 1008 and 1007, which is 2 more. That makes
		// 6 in total.
		assertEquals("6", rowText(t, R.id.listViewtrasfer, 0, R.id.textViewstationcount));
		assertEquals("1005-1008-1007", rowText(t, R.id.listViewtrasfer, 0, R.id.textViewline2));
	}

	@Test
	public void directAndOneChangePlansInOneList() throws Exception {
		// The plan page reads its start and end from RunningCace, so setting them here opens the
		// plans without the tab or a GPS fix.
		RunningCace.setmStart("1006");
		RunningCace.setmStartName("福华路口");
		RunningCace.setmEnd("1008");
		RunningCace.setmEndName("莲花村");
		TransferProgramActivity t = open(new Intent(RuntimeEnvironment.getApplication(), TransferProgramActivity.class));
		// Two plans run from 1006 to 1008: one direct on 103, and one on 101 then 102 with a
		// change at 1005.
		waitFor(() -> rows(t, R.id.listViewtrasfer) == 2);
		// rows recycled from one kind of plan for the other, as the list does when scrolled
		ListView lv = (ListView) t.findViewById(R.id.listViewtrasfer);
		// The first call passes null, so the row is built fresh. Then a direct row is offered as
		// the recycled view for a change row, and that change row is offered back for a direct
		// row. The adapter must rebind the number and transfer fields rather than show stale ones.
		View direct = lv.getAdapter().getView(0, null, lv);
		assertEquals("103", text(direct.findViewById(R.id.textViewnumber)));
		View change = lv.getAdapter().getView(1, direct, lv);
		assertEquals("101-102", text(change.findViewById(R.id.textViewnumber)));
		assertEquals("1005", text(change.findViewById(R.id.textViewtransfer)));
		assertEquals("103", text(lv.getAdapter().getView(0, change, lv).findViewById(R.id.textViewnumber)));
	}

	@Test
	public void stopSearchErrorsAndDirectPlan() throws Exception {
		CrossCarActivity tab = cityTab();
		// An empty query only shows a toast, and an unknown name shows a different one.
		query(tab, R.id.autoCompleteTextViewStation, "", R.id.station_query_bt);
		assertEquals("请输入站点名", ShadowToast.getTextOfLatestToast());
		query(tab, R.id.autoCompleteTextViewStation, "深大", R.id.station_query_bt);
		assertEquals("输入站点名不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		// Typing a stop number instead of a name is also accepted, and the started intent carries
		// the stop's name.
		query(tab, R.id.autoCompleteTextViewStation, "1003", R.id.station_query_bt);
		Intent byNumber = nextStarted(tab);
		assertEquals("岗厦", byNumber.getStringExtra("stationName"));

		// no nearest stop known yet: the plans can't start
		StationDetailsActivity s = stationPage("1003", "岗厦");
		s.findViewById(R.id.textViewstation).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("还没有定位到附近站点"));
		assertNull(shadowOf(s).getNextStartedActivity());

		// 1001 to 1003 is direct on 101
		gpsFix(22.53602, 114.04815);
		waitFor(() -> MainApplication.currentStation != null);
		s.findViewById(R.id.textViewstation).performClick();
		TransferProgramActivity t = open(nextStarted(s));
		waitFor(() -> rows(t, R.id.listViewtrasfer) == 1);
		assertEquals("101", rowText(t, R.id.listViewtrasfer, 0, R.id.textViewnumber));
		assertTrue(rowText(t, R.id.listViewtrasfer, 0, R.id.textViewcontext).startsWith("该线路直接到达，不需要换乘，共经过2站，约"));
		assertEquals("1001-1002-1003", rowText(t, R.id.listViewtrasfer, 0, R.id.textViewline));

		// the server out of reach: an error, not "no data"
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			// Both pages must report the failure with the data-error toast, and the stop page must
			// also finish itself.
			open(new Intent(RuntimeEnvironment.getApplication(), TransferProgramActivity.class));
			waitFor(() -> "亲,数据有误,请重新尝试".equals(ShadowToast.getTextOfLatestToast()));
			StationDetailsActivity down = open(new Intent(RuntimeEnvironment.getApplication(), StationDetailsActivity.class)
					.putExtra("stationNum", "1003").putExtra("stationName", "岗厦"));
			waitFor(down::isFinishing);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The toast is checked again after the port is restored, so no later toast has replaced
		// it.
		assertEquals("亲,数据有误,请重新尝试", ShadowToast.getTextOfLatestToast());

		// With the network off, both the name search and a click on a nearby-stop row must show
		// the no-network toast and start nothing.
		networkOff();
		query(tab, R.id.autoCompleteTextViewStation, "岗厦", R.id.station_query_bt);
		assertEquals("亲,网络没有连接,此功能无法使用，请打开网络", ShadowToast.getTextOfLatestToast());
		clickRow(tab, R.id.listViewroundstation, 0);
		assertEquals("亲,网络没有连接,此功能无法使用，请打开网络", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tab).getNextStartedActivity());
	}
}
