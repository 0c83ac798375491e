/*
 * Robolectric tests for the shuttle tab screen PublicCarActivity and the screens it starts: my
 * lines, line and stop search, nearby stops, all lines and the bus list. Most tests act on the
 * tab's views, read the Intent the tap started with nextStarted, check its target and extras, and
 * often open that Intent to follow the flow into the next screen. "My lines" is fed by opening
 * detail screens, which store lines through DataHelper. The bus query and bus rows need a login,
 * and every query first checks its input and the network, ending at a toast or a dialog with no
 * screen started.
 */
package com.soltefen.youmengcustomer.crossriderunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soltefen.youmengcustomer.crossriderunion.db.DataHelper;
import com.soltefen.youmengcustomer.crossriderunion.javabean.CommonLineInfo;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.CarLocationActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.LoginActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.NoRealTimeCarDetailActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.PublicCarActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.PublicCarLineDetailsActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.PublicCarfindLinesActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.PuclicCarAllLineActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The shuttle tab (班车): my lines, line and stop search, nearby stops, all lines, buses. */
public class ShuttleTabTest extends AppTestBase {

	/**
	 * Each call opens a new tab, so the tab reads what earlier steps have stored.
	 */
	private PublicCarActivity tab() throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), PublicCarActivity.class));
	}

	/**
	 * The boarding stop is always BC01, which the "my lines" rows later pass on.
	 */
	private static Intent lineIntent(Class<?> screen, int id, String number) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("lineid", id).putExtra("linenum", number)
				.putExtra("fromcurnum", "BC01").putExtra("fromcurname", "梅林一村");
	}

	@Test
	public void myLinesKeepOpenedLinesMostUsedFirst() throws Exception {
		// K3 (no GPS) opened twice, K1 (GPS) once: each kept in SQLite, counted
		for (int i = 0; i < 2; i++) {
			TextView k3 = open(lineIntent(NoRealTimeCarDetailActivity.class, 3, "K3")).findViewById(R.id.textViewlinenumber);
			// Waiting for each load keeps each opening counted before the next one starts.
			waitFor(() -> "K3".contentEquals(k3.getText()));
		}
		TextView k1 = open(lineIntent(PublicCarLineDetailsActivity.class, 1, "K1")).findViewById(R.id.textViewlinenumber);
		waitFor(() -> "K1".contentEquals(k1.getText()));

		PublicCarActivity tab = tab();
		ListView mine = tab.findViewById(R.id.listViewcommonlines);
		assertEquals(2, mine.getAdapter().getCount());
		// The line opened more often comes first.
		assertEquals("K3", ((CommonLineInfo) mine.getAdapter().getItem(0)).getNumber());
		assertEquals("K1", ((CommonLineInfo) mine.getAdapter().getItem(1)).getNumber());

		// The row's GPS flag picks the screen: K3, without GPS, opens the plain details, and K1
		// opens the real-time details with the stored boarding stop.
		clickRow(mine, 0);
		Intent plain = nextStarted(tab);
		assertEquals(NoRealTimeCarDetailActivity.class.getName(), plain.getComponent().getClassName());
		assertEquals(3, plain.getIntExtra("lineid", -1));
		clickRow(mine, 1);
		Intent live = nextStarted(tab);
		assertEquals(PublicCarLineDetailsActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(1, live.getIntExtra("lineid", -1));
		assertEquals("BC01", live.getStringExtra("fromcurnum"));
		assertEquals("梅林一村", live.getStringExtra("fromcurname"));

		// the delete icon removes the row from SQLite and from the list
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.nav_list_image).performClick();
		assertEquals(1, mine.getAdapter().getCount());
		DataHelper db = new DataHelper(tab);
		assertEquals("K1", db.getAllCommonLines().get(0).getNumber());
		assertEquals(1, db.getAllCommonLines().size());
		db.close();
	}

	@Test
	public void lineSearchSuggestsAndListsMatchingLines() throws Exception {
		PublicCarActivity tab = tab();
		AutoCompleteTextView line = tab.findViewById(R.id.autoCompleteTextViewline);
		line.setText("k1");
		// Suggestions arrive after a load, so this polls for the adapter to be set.
		waitFor(() -> line.getAdapter() != null);
		assertEquals(2, line.getAdapter().getCount());
		// Lower-case "k1" brings back upper-case line numbers, so the match ignores case.
		assertEquals("K1", line.getAdapter().getItem(0));
		assertEquals("K1B", line.getAdapter().getItem(1));

		line.setText("K1");
		tab.findViewById(R.id.lines_query_bt).performClick();
		Intent query = nextStarted(tab);
		// The search screen reads "type" to choose between a line search ("line") and a stop
		// search ("site").
		assertEquals("line", query.getStringExtra("type"));
		PublicCarfindLinesActivity found = open(query);
		TextView count = found.findViewById(R.id.textViewcount);
		waitFor(() -> "共2个班次".contentEquals(count.getText()));
		ListView list = found.findViewById(R.id.listViewlines);
		TextView number = list.getAdapter().getView(1, null, list).findViewById(R.id.textViewnumber);
		// Real-time lines carry the "(实时)" mark after their number.
		assertEquals("K1B(实时)", number.getText().toString());

		clickRow(list, 1);
		Intent details = nextStarted(found);
		assertEquals(PublicCarLineDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(4, details.getIntExtra("lineid", -1));
		// The boarding stop comes from the search result, BC07 for K1B, and not from any default.
		assertEquals("BC07", details.getStringExtra("fromcurnum"));
		assertEquals("科技园", details.getStringExtra("fromcurname"));
	}

	@Test
	public void stopSearchAndNearbyStopsListLinesFromTheStop() throws Exception {
		PublicCarActivity tab = tab();
		tab.findViewById(R.id.Text_station).performClick(); // the layout's onTabClicked turns to the stops page
		// Child 1 of the ViewFlipper is the stops page.
		assertEquals(1, ((ViewFlipper) tab.findViewById(R.id.view_flipper)).getDisplayedChild());
		AutoCompleteTextView site = tab.findViewById(R.id.autoCompleteTextViewStation);
		site.setText("村");
		waitFor(() -> site.getAdapter() != null);
		assertEquals(2, site.getAdapter().getCount());
		assertEquals("梅林一村", site.getAdapter().getItem(0));

		site.setText("景田北");
		tab.findViewById(R.id.station_query_bt).performClick();
		PublicCarfindLinesActivity found = open(nextStarted(tab));
		TextView count = found.findViewById(R.id.textViewcount);
		waitFor(() -> "共2个班次".contentEquals(count.getText()));
		ListView list = found.findViewById(R.id.listViewlines);
		clickRow(list, 1);
		Intent k3 = nextStarted(found);
		assertEquals(NoRealTimeCarDetailActivity.class.getName(), k3.getComponent().getClassName());
		assertEquals(3, k3.getIntExtra("lineid", -1));
		// The searched stop, BC03, becomes the boarding stop passed to the details.
		assertEquals("BC03", k3.getStringExtra("fromcurnum"));

		// a fix beside 莲花北村: the stops page lists the nearest stops first
		gpsFix(22.5603, 114.0543);
		ListView near = tab.findViewById(R.id.listViewroundstation);
		// The nearby list is filled only after the fix, so this polls for its 9 stops.
		waitFor(() -> near.getAdapter().getCount() == 9);
		TextView first = near.getAdapter().getView(0, null, near).findViewById(R.id.textView1);
		assertEquals("莲花北村", first.getText().toString());
		clickRow(near, 0);
		Intent fromStop = nextStarted(tab);
		assertEquals("site", fromStop.getStringExtra("type"));
		// The stop's name is sent under the key "formstitename", spelled as the search screen
		// reads it.
		assertEquals("莲花北村", fromStop.getStringExtra("formstitename"));
		TextView count2 = open(fromStop).findViewById(R.id.textViewcount);
		waitFor(() -> "共1个班次".contentEquals(count2.getText()));
	}

	@Test
	public void allLinesButtonListsGpsLinesFilteredAsTyped() throws Exception {
		PublicCarActivity tab = tab();
		tab.findViewById(R.id.listViewalllines).performClick();
		List<Runnable> held = new ArrayList<Runnable>();
		// Holding the tasks before opening the screen keeps its line load from running until the
		// filter text is typed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		PuclicCarAllLineActivity all = open(nextStarted(tab));
		ListView list = all.findViewById(R.id.listViewAllLines);
		EditText search = all.findViewById(R.id.editTextSearch);
		search.setText("K1"); // typed before the lines come
		// Running the held load afterwards shows the typed filter is applied to lines that arrive
		// later.
		held.forEach(Runnable::run);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(2, list.getAdapter().getCount());
		search.setText("K2");
		// Changing the text filters at once, with no new load.
		assertEquals(1, list.getAdapter().getCount());
		TextView ends = list.getAdapter().getView(0, null, list).findViewById(R.id.textViewse);
		// A row shows its start and end stops joined by "->".
		assertEquals("会展中心北->科技园", ends.getText().toString());

		clickRow(list, 0);
		Intent details = nextStarted(all);
		assertEquals(PublicCarLineDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(2, details.getIntExtra("lineid", -1));
		assertEquals("BC09", details.getStringExtra("fromcurnum"));
		search.setText("");
		// An empty filter brings back all three lines.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void busesPageOpensShuttleBusOnMapWhenLoggedIn() throws Exception {
		loggedIn();
		PublicCarActivity tab = tab();
		ListView buses = tab.findViewById(R.id.listViewallcars);
		// All 8 buses are listed once the load ends.
		waitFor(() -> buses.getAdapter().getCount() == 8);
		AutoCompleteTextView car = tab.findViewById(R.id.autoCompleteTextViewCars);
		car.setText("K1-02");
		tab.findViewById(R.id.cars_query_bt).performClick();
		Intent typed = nextStarted(tab);
		// A bus number is turned into its carid, so K1-02 gives "202".
		assertEquals("202", typed.getStringExtra("carid"));
		car.setText("B6C208");
		tab.findViewById(R.id.cars_query_bt).performClick();
		// A plate without its province character works too, giving "208".
		assertEquals("208", nextStarted(tab).getStringExtra("carid"));

		clickRow(buses, 0);
		Intent tapped = nextStarted(tab);
		assertEquals(CarLocationActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals("201", tapped.getStringExtra("carid"));
		// The "public" type marks the bus as a shuttle for the location screen.
		assertEquals("public", tapped.getStringExtra("type"));
		CarLocationActivity map = open(tapped);
		waitFor(() -> map.findViewById(R.id.textcache) != null);
		// The label combines the bus number and the plate in brackets.
		assertEquals("K1-01[粤B6A201]", ((TextView) map.findViewById(R.id.textcache)).getText().toString());
		// a shuttle bus's info has no speed and no status
		map.findViewById(R.id.imageView_daohang).performClick();
		String info = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTextToast)).getText().toString();
		// The regular expression allows exactly four lines: number, plate, a whole-meter distance
		// and an update time.
		assertTrue(info, info.matches("编号:K1-01\n车牌:粤B6A201\n距离:约\\d+米\n更新时间:.+"));
	}

	@Test
	public void tabQueriesCheckInputNetworkAndLogin() throws Exception {
		PublicCarActivity tab = tab();
		// not logged in: the bus query and a bus row bring DialogUtil's login dialog
		tab.findViewById(R.id.cars_query_bt).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// The dialog's positive button leads to the login screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(tab).getComponent().getClassName());
		ListView buses = tab.findViewById(R.id.listViewallcars);
		waitFor(() -> buses.getAdapter().getCount() == 8);
		// The reset makes the next check see only the dialog brought up by the row tap.
		ShadowAlertDialog.reset();
		clickRow(buses, 0);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// Without a login, a bus row starts nothing.
		assertNull(shadowOf(tab).getNextStartedActivity());

		loggedIn();
		tab.findViewById(R.id.cars_query_bt).performClick();
		assertEquals("亲，请输入车辆编号或者车牌号码", ShadowToast.getTextOfLatestToast());
		((TextView) tab.findViewById(R.id.autoCompleteTextViewCars)).setText("K9-99");
		tab.findViewById(R.id.cars_query_bt).performClick();
		// An unknown bus number brings a different toast from empty input.
		assertEquals("亲，请输入正确的车辆编号或者车牌号码", ShadowToast.getTextOfLatestToast());
		tab.findViewById(R.id.lines_query_bt).performClick();
		assertEquals("请输入线路号", ShadowToast.getTextOfLatestToast());
		tab.findViewById(R.id.station_query_bt).performClick();
		assertEquals("请输入站点名称", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tab).getNextStartedActivity());

		// no network: every query stops at the toast
		networkOff();
		((TextView) tab.findViewById(R.id.autoCompleteTextViewline)).setText("K1");
		tab.findViewById(R.id.lines_query_bt).performClick();
		// Even with the line filled in, a missing network stops the query at the toast.
		assertEquals("亲,网络没有连接,此功能无法使用，请打开网络", ShadowToast.getTextOfLatestToast());
		tab.findViewById(R.id.listViewalllines).performClick();
		// The all-lines button checks the network too, and starts nothing.
		assertNull(shadowOf(tab).getNextStartedActivity());
	}

	@Test
	public void searchesWithoutResultsToastAndClose() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PublicCarfindLinesActivity none = open(new Intent(app, PublicCarfindLinesActivity.class).putExtra("type", "line").putExtra("linenum", "Z9"));
		// A line search with no match shows the toast and closes the screen.
		waitFor(none::isFinishing);
		assertEquals("亲，没有查询结果，请重新输入线路", ShadowToast.getTextOfLatestToast());
		// 深大 is only a stop to get off at: no line starts there
		PublicCarfindLinesActivity offOnly = open(new Intent(app, PublicCarfindLinesActivity.class).putExtra("type", "site").putExtra("formstitename", "深大"));
		waitFor(offOnly::isFinishing);
		assertEquals("亲，没有查询结果，请重新输入站点", ShadowToast.getTextOfLatestToast());
		// The count is written as zero before the screen closes.
		assertEquals("共0个班次", ((TextView) offOnly.findViewById(R.id.textViewcount)).getText().toString());
	}
}
