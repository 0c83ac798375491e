/*
 * Tests the city tab's lines: the line list, which is stored in SQLite and read back from there
 * when offline; a line's live page with its bus list, its stop grid and its refresh countdown; and
 * the ride reminder. The reminder is set on the preferences screen, saved as JSON, and fires as a
 * notification when a line page finds buses within the chosen number of stops.
 */
package com.soltefen.youmengcustomer.crossriderunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.db.DataHelper;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.CrossCarActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.LineDetailsActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.WaitBusWarmActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.PreferHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-3 of the city tab: the lines page, a line in real time, the ride reminder. */
public class CityLinesTest extends CityTestBase {
	/**
	 * The same toast answers both a typed line query and a row tap while offline.
	 */
	private static final String NO_NETWORK = "亲,网络没有连接,此功能无法使用，请打开网络";

	/** Line 101 entered at its first stop, 会展中心 (id 1), coming from 市民中心 (id 4), as the lines page sends it. */
	private static Intent line101() {
		// These extras match what the lines page sends for row 0, as the first test shows.
		return new Intent(RuntimeEnvironment.getApplication(), LineDetailsActivity.class).putExtra("lineid", "1")
				.putExtra("fromId", "4-1").putExtra("fromcurname", "会展中心").putExtra("fromcurnum", "1001");
	}

	/**
	 * The adapter builds a fresh cell for the position, so the cell reflects the current data and
	 * not an old view that is still on screen.
	 */
	private static View stop(LineDetailsActivity d, int position) {
		GridView grid = (GridView) d.findViewById(R.id.grid);
		return grid.getAdapter().getView(position, null, grid);
	}

	/**
	 * Reads notification id 0. It is null until a reminder has been posted.
	 */
	private static Notification reminder() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(0);
	}

	/**
	 * Checks the line rows, that three lines are saved to SQLite, and the extras that a row tap
	 * and a typed query each pass to the line page.
	 */
	@Test
	public void linesPageListsStoresAndOpensALine() throws Exception {
		CrossCarActivity tab = cityTab();
		assertEquals("101", rowText(tab, R.id.listViewalllines, 0, R.id.textViewlinenumber));
		assertEquals("莲花山环线", rowText(tab, R.id.listViewalllines, 1, R.id.textViewlinename));
		DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());
		assertEquals(3, db.getAllLines().size());
		// The helper opened for this check is closed here, so its SQLite connection stays open no
		// longer than the check needs.
		db.close();

		clickRow(tab, R.id.listViewalllines, 0);
		Intent row = nextStarted(tab);
		assertEquals(LineDetailsActivity.class.getName(), row.getComponent().getClassName());
		assertEquals("1", row.getStringExtra("lineid"));
		assertEquals("4-1", row.getStringExtra("fromId"));
		assertEquals("1001", row.getStringExtra("fromcurnum"));

		query(tab, R.id.autoCompleteTextViewline, "102", R.id.lines_query_bt);
		Intent typed = nextStarted(tab);
		assertEquals("2", typed.getStringExtra("lineid"));
		// 102 starts at 市民中心 (id 4) and comes back to it from 莲花山 (id 7)
		assertEquals("7-4", typed.getStringExtra("fromId"));
		assertEquals("市民中心", typed.getStringExtra("fromcurname"));
	}

	@Test
	public void lineDetailsShowsBusesRefreshesAndChangesStop() throws Exception {
		MainApplication app = MainApplication.getInstance();
		// The ad fields are set before the page opens, so the banner is drawn with this drawable
		// and link.
		app.isImageAdwShow = true;
		app.ImageAdw = new ColorDrawable(0);
		app.imageADw_link = "http://www.rental-app.example/home/pages/static/c_about.html";
		CrossCarActivity tab = cityTab();
		clickRow(tab, R.id.listViewalllines, 0);
		LineDetailsActivity d = open(nextStarted(tab));
		// The nearest-bus text is empty until the first fetch finishes, so the checks below wait
		// for it.
		waitFor(() -> text(d, R.id.textViewzuijin).length() > 0);

		assertEquals("101", text(d, R.id.textViewlinenumber));
		assertEquals("06:30-22:30", text(d, R.id.textViewlinetime));
		assertEquals("1001(会展中心)", text(d, R.id.textViewwaitsation));
		assertEquals("亲,粤B10110已经到候车点", text(d, R.id.textViewzuijin));
		assertEquals(3, rows(d, R.id.listViewbuss));
		ListView others = (ListView) d.findViewById(R.id.listViewbuss);
		// Rows are sorted by stops left: 粤B10140 at 2 stops comes first and 粤B10120 at 5 stops
		// last.
		assertTrue(others.getAdapter().getItem(0).toString().matches("粤B10140还有2站,约\\d+米"));
		assertTrue(others.getAdapter().getItem(2).toString().matches("粤B10120还有5站,约\\d+米"));
		// the loop's wait stop is its last column; buses at 1.5 (between), 3 (at a stop), 4.7 (past 0.6)
		assertEquals(7, ((GridView) d.findViewById(R.id.grid)).getAdapter().getCount());
		// The loop has seven stops, and the wait stop 会展中心 is shown as the last column.
		assertEquals(View.VISIBLE, stop(d, 6).findViewById(R.id.imageViewbusstation).getVisibility());
		assertEquals(View.VISIBLE, stop(d, 1).findViewById(R.id.imageViewbusline1).getVisibility());
		assertEquals(View.VISIBLE, stop(d, 3).findViewById(R.id.imageViewbusstation).getVisibility());
		assertEquals(View.VISIBLE, stop(d, 4).findViewById(R.id.imageViewbusline2).getVisibility());
		assertEquals(View.INVISIBLE, stop(d, 2).findViewById(R.id.imageViewbusstation).getVisibility());

		// the countdown runs down, then the line is fetched again and a new countdown starts
		waitFor(() -> "1".equals(text(d, R.id.textViewjishi)));
		// Seeing 1 and then 5 shows the countdown ran down and restarted after a fresh fetch.
		waitFor(() -> "5".equals(text(d, R.id.textViewjishi)));

		stop(d, 2).findViewById(R.id.layoutstationinfo).performClick();
		// Tapping the third stop makes 1003(岗厦) the wait stop, and the next refresh measures from
		// there: 粤B10120 becomes 1 stop away.
		assertEquals("1003(岗厦)", text(d, R.id.textViewwaitsation));
		waitFor(() -> text(d, R.id.textViewzuijin).matches("粤B10120还有1站,约\\d+米"));

		d.findViewById(R.id.imageViewkz).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.linearLayoutlist).getVisibility());
		d.findViewById(R.id.imageViewkz).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.linearLayoutlist).getVisibility());

		// The banner opens its link with ACTION_VIEW.
		d.findViewById(R.id.imagenetadw).performClick();
		Intent ad = nextStarted(d);
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertEquals(app.imageADw_link, ad.getDataString());
	}

	@Test
	public void reminderSetInPreferencesNotifiesForNearBuses() throws Exception {
		WaitBusWarmActivity w = open(new Intent(RuntimeEnvironment.getApplication(), WaitBusWarmActivity.class));
		w.findViewById(R.id.on_off_distance).performClick();
		w.findViewById(R.id.btn_3_station).performClick();
		// List item 1 is the two-stops choice. It is saved as station 2, and code 1 means the
		// reminder is on.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("提前2站", text(w, R.id.btn_3_station));
		JSONObject set = PreferHelper.readJson("waitbuswarm", "stations");
		assertEquals(1, set.getInt("code"));
		assertEquals(2, set.getInt("station"));
		// opened again, the dialog marks the new choice
		w.findViewById(R.id.btn_3_station).performClick();
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());

		open(line101());
		waitFor(() -> reminder() != null);
		assertEquals("乘车提醒", shadowOf(reminder()).getContentTitle().toString());
		// Only buses within 2 stops are listed: 1011 at 0 stops and 1014 at 2. 1012, at 5 stops,
		// is left out.
		assertEquals("亲,1011(粤B10110),有0站,1014(粤B10140),有2站", shadowOf(reminder()).getContentText().toString());
	}

	/**
	 * Covers an empty or unknown line number, a line the server does not know, the reminder
	 * switched back off, and offline use of the lines page.
	 */
	@Test
	public void lineErrorsAndBranches() throws Exception {
		CrossCarActivity tab = cityTab();
		query(tab, R.id.autoCompleteTextViewline, "", R.id.lines_query_bt);
		assertEquals("请输入线路编号", ShadowToast.getTextOfLatestToast());
		query(tab, R.id.autoCompleteTextViewline, "999", R.id.lines_query_bt);
		assertEquals("输入线路编号不存在，请重新输入", ShadowToast.getTextOfLatestToast());

		// a line the server doesn't know: the details page says so and closes
		LineDetailsActivity unknown = open(line101().putExtra("lineid", "99"));
		// The page closes itself after the server's error, and the toast is then checked.
		waitFor(unknown::isFinishing);
		assertEquals("亲,数据有误,请重新尝试", ShadowToast.getTextOfLatestToast());

		// the reminder switched on and off again: no notification; without an ad the banner is hidden
		WaitBusWarmActivity w = open(new Intent(RuntimeEnvironment.getApplication(), WaitBusWarmActivity.class));
		w.findViewById(R.id.on_off_distance).performClick();
		w.findViewById(R.id.on_off_distance).performClick();
		// Two taps toggle the switch back off, which saves code 0.
		assertEquals(0, PreferHelper.readJson("waitbuswarm", "stations").getInt("code"));
		LineDetailsActivity d = open(line101());
		waitFor(() -> text(d, R.id.textViewzuijin).length() > 0);
		// With the reminder off, the line page loads but posts nothing.
		assertNull(reminder());
		assertEquals(View.GONE, d.findViewById(R.id.imagenetadw).getVisibility());

		networkOff();
		// Both the typed query and the row tap are refused offline before anything starts.
		query(tab, R.id.autoCompleteTextViewline, "101", R.id.lines_query_bt);
		assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
		clickRow(tab, R.id.listViewalllines, 0);
		assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tab).getNextStartedActivity());
		// offline, the page shows the lines stored in SQLite
		CrossCarActivity offline = open(new Intent(RuntimeEnvironment.getApplication(), CrossCarActivity.class));
		// A new lines page built while offline still lists the three lines that earlier loads
		// stored.
		assertEquals(3, rows(offline, R.id.listViewalllines));
		assertFalse(offline.isFinishing());
	}
}
