/*
 * Robolectric tests for a shuttle line's four screens: the real-time details, the plain details,
 * the line map and the comments list. Every screen is opened with an Intent from line() or
 * comments() carrying the extras it reads. The tests poll with waitFor on visible text, adapter
 * counts or AsyncTask status, because loads finish in the background. Some tests pass a capturing
 * or empty executor to ShadowPausedAsyncTask.overrideExecutor so they can act before a load
 * completes or after the screen is gone. The map tests count overlays on the MapView and use
 * leave() so that no old polling thread can touch a marker after it is cleared.
 */
package com.soltefen.youmengcustomer.crossriderunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.soltefen.youmengcustomer.crossriderunion.db.DataHelper;
import com.soltefen.youmengcustomer.crossriderunion.javabean.CommonLineInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.Evaluate;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.EvaluateActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.NoRealTimeCarDetailActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.PublicCarLineDetailsActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.PublicCarMapActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A shuttle line's screens: real-time details, plain details, the map and the comments. */
public class ShuttleLineTest extends AppTestBase {

	/**
	 * Builds the extras every line screen reads, with the line number derived from the id, so id 1
	 * gives "K1". The boarding stop defaults to BC01, and callers can override it by putting the
	 * same keys again, because putExtra replaces an existing key.
	 */
	private static Intent line(Class<?> screen, int id) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("lineid", id).putExtra("linenum", "K" + id)
				.putExtra("fromcurnum", "BC01").putExtra("fromcurname", "梅林一村");
	}

	private static String text(Activity a, int id) {
		// The toString() lets assertions compare plain strings even when the TextView holds styled
		// text.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> rows(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are compared through String.valueOf, so each row reads as its item's
			// toString(), or as "null" for a null item.
			l.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return l;
	}

	/** Opens the popup menu under the menu button and taps one of its items. */
	private static Intent menu(Activity a, int item) {
		a.findViewById(R.id.caidan_btn).performClick();
		// The popup is found through the shadow application's latest popup window, so the click on
		// the menu button must come first.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return nextStarted(a);
	}

	@Test
	public void realTimeDetailsShowStopsBusesAndFollowTheWaitingStop() throws Exception {
		// as the stop search opens K1 for 景田北
		PublicCarLineDetailsActivity d = open(line(PublicCarLineDetailsActivity.class, 1).putExtra("fromcurnum", "BC03").putExtra("fromcurname", "景田北"));
		// Waiting for the line number shows the load has filled the screen; the grid and lists are
		// read only after it.
		waitFor(() -> "K1".equals(text(d, R.id.textViewlinenumber)));
		GridView grid = d.findViewById(R.id.grid);
		assertEquals(4, grid.getAdapter().getCount()); // the stops riders board at
		TextView third = grid.getAdapter().getView(2, null, grid).findViewById(R.id.textViewstation);
		assertEquals("3\n景田北", third.getText().toString());
		// The waiting stop, BC03 here from the intent, is the one drawn in red.
		assertEquals(Color.RED, third.getCurrentTextColor());
		assertEquals("景田北", text(d, R.id.textViewwaitsation));
		// The nearest bus is reported in its own view, and the other buses in the list below,
		// ordered with the next coming bus first and the passed ones after.
		assertTrue(text(d, R.id.textViewzuijin).startsWith("粤B6A202还有1站,约"));
		ListView others = d.findViewById(R.id.listViewbuss);
		assertTrue(rows(others).get(0).startsWith("粤B6A201还有2站,约"));
		assertEquals(Arrays.asList("粤B6A203已经过站", "粤B6A204已经过站"), rows(others).subList(1, 3));
		// The timer view changes only after the load, so this polls until it reads 9 instead of
		// asserting once.
		waitFor(() -> "9".equals(text(d, R.id.textViewjishi)));

		// one running bus waits at the first stop; the out-of-service K1-05 there is neither drawn nor counted
		View firstStop = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.INVISIBLE, firstStop.findViewById(R.id.textView1).getVisibility());

		// a tap on the first stop makes it the waiting stop and reloads
		firstStop.findViewById(R.id.layoutstationinfo).performClick();
		// After the tap the nearest bus is at the new waiting stop, so the text switches to the
		// arrival message.
		waitFor(() -> "亲,粤B6A201已经到候车点".equals(text(d, R.id.textViewzuijin)));
		assertEquals("梅林一村", text(d, R.id.textViewwaitsation));
		// Seen from the first stop, all three other buses have already passed.
		assertEquals(Arrays.asList("粤B6A202已经过站", "粤B6A203已经过站", "粤B6A204已经过站"), rows(others));
		TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.textViewstation);
		assertEquals(Color.RED, first.getCurrentTextColor());

		View list = d.findViewById(R.id.linearLayoutlist);
		d.findViewById(R.id.imageViewkz).performClick();
		// Each tap on the toggle flips the list between VISIBLE and GONE, so two taps bring it
		// back.
		assertEquals(View.VISIBLE, list.getVisibility());
		d.findViewById(R.id.imageViewkz).performClick();
		assertEquals(View.GONE, list.getVisibility());

		Intent map = menu(d, R.id.map);
		assertEquals(PublicCarMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(1, map.getIntExtra("lineid", -1));
		// BC01 rather than the BC03 the screen opened with shows the menu passes the current
		// waiting stop, set by the tap on the first stop.
		assertEquals("BC01", map.getStringExtra("fromcurnum"));
		Intent comments = menu(d, R.id.pj);
		assertEquals(EvaluateActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(1, comments.getIntExtra("lineid", -1));

		// the countdown's end reloads on its own
		((TextView) d.findViewById(R.id.textViewzuijin)).setText("");
		waitFor(() -> text(d, R.id.textViewzuijin).startsWith("亲,粤B6A201"));
	}

	@Test
	public void plainDetailsListStopsAndKeepTheLine() throws Exception {
		NoRealTimeCarDetailActivity d = open(line(NoRealTimeCarDetailActivity.class, 3));
		waitFor(() -> "K3".equals(text(d, R.id.textViewlinenumber)));
		assertEquals("票价: 7元", text(d, R.id.textViewlineprice));
		ListView stops = d.findViewById(R.id.listView1);
		assertEquals(4, stops.getAdapter().getCount());
		TextView row = stops.getAdapter().getView(3, null, stops).findViewById(R.id.textView1);
		// Stop rows are numbered from 1, so position 3 reads "4:深大".
		assertEquals("4:深大", row.getText().toString());
		DataHelper db = new DataHelper(d);
		// Opening the plain details saved the line through DataHelper, and its GPS flag is stored
		// as the string "0".
		CommonLineInfo kept = db.getAllCommonLines().get(0);
		db.close();
		assertEquals(3, kept.getId());
		assertEquals("0", kept.getIsGpsEnabled());

		Intent map = menu(d, R.id.map);
		assertEquals(PublicCarMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(3, map.getIntExtra("lineid", -1));
		// This screen passes on the boarding stop from its own intent.
		assertEquals("BC01", map.getStringExtra("fromcurnum"));
		Intent comments = menu(d, R.id.pj);
		assertEquals(EvaluateActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(3, comments.getIntExtra("lineid", -1));

		// before its stops have come, the map opens for the line all the same
		ShadowPausedAsyncTask.overrideExecutor(r -> {});
		// The menu still builds the map intent from the line id in the screen's intent.
		assertEquals(3, menu(open(line(NoRealTimeCarDetailActivity.class, 3)), R.id.map).getIntExtra("lineid", -1));
	}

	@Test
	public void detailsOfAnUnknownLineToastAndClose() throws Exception {
		for (Class<?> screen : new Class<?>[] {PublicCarLineDetailsActivity.class, NoRealTimeCarDetailActivity.class}) {
			// The reset makes the later assertion see only this screen's toast.
			ShadowToast.reset();
			Activity d = open(line(screen, 99));
			// For an unknown line, each screen shows the toast and finishes itself.
			waitFor(d::isFinishing);
			assertEquals("亲,数据有误,请重新尝试", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void mapDrawsTheRouteAndOneMarkerPerBusOnEachRefresh() throws Exception {
		PublicCarMapActivity m = open(line(PublicCarMapActivity.class, 1));
		MapView map = m.findViewById(R.id.bmapView);
		// The route overlay is added only after the route load, so this polls for it.
		waitFor(() -> count(map, RouteOverlay.class) == 1);
		// This takes the overlay at index 1 as the route, after the overlay at index 0.
		RouteOverlay route = (RouteOverlay) map.getOverlays().get(1);
		assertTrue(route.getLatSpanE6() > 0);
		// K1's parts join at its boarding stops, the last one running on to the last stop
		List<Integer> parts = new ArrayList<Integer>();
		// The route's points are read through the private field "route", one point list per part.
		for (List<GeoPoint> part : ((MKRoute) ReflectionHelpers.getField(route, "route")).getArrayPoints()) {
			parts.add(part.size());
		}
		assertEquals(Arrays.asList(2, 2, 4), parts);
		// The rider's location and each bus are MyLocationOverlay instances, so 1 + 5 counts both
		// kinds.
		assertEquals(1 + 5, count(map, MyLocationOverlay.class)); // the rider and K1's five buses
		MyLocationOverlay bus = (MyLocationOverlay) map.getOverlays().get(2);
		// Clearing the bus marker's data makes the next refresh visible: the wait below passes
		// only once a refresh sets a location again.
		bus.setData(null);
		// the refresh moves the markers it has instead of adding more
		waitFor(() -> bus.getMyLocation() != null);
		// The counts stay the same after the refresh, because it updates the existing markers.
		assertEquals(1 + 5, count(map, MyLocationOverlay.class));
		assertEquals(1, count(map, RouteOverlay.class));
	}

	@Test
	public void mapPollsAgainAfterAReturnButNotOnceClosed() throws Exception {
		// setup() takes the map through create, start and resume, so polling begins at once.
		ActivityController<PublicCarMapActivity> c = Robolectric.buildActivity(PublicCarMapActivity.class, line(PublicCarMapActivity.class, 1)).setup();
		MapView map = c.get().findViewById(R.id.bmapView);
		waitFor(() -> count(map, MyLocationOverlay.class) == 1 + 5);
		MyLocationOverlay bus = (MyLocationOverlay) map.getOverlays().get(2);
		// leave() makes sure no refresh from the first run can set the marker after it is cleared.
		leave(c);
		bus.setData(null);
		// The return restarts polling, so the cleared marker gets a location again.
		c.restart().resume();
		waitFor(() -> bus.getMyLocation() != null);

		leave(c);
		bus.setData(null);
		List<Runnable> held = new ArrayList<Runnable>();
		// Fetches started from here on are held instead of run, so the test controls when they
		// complete.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// closed while the fetch of a return is under way: its result reaches no map
		c.restart().resume().pause().stop().destroy();
		// Running the held fetches after destroy(), and then idling the main looper to deliver
		// what they post, must leave the cleared marker empty.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(bus.getMyLocation());
	}

	/** Stops the map and waits until its polling thread has ended and its last message has been handled. */
	private static void leave(ActivityController<?> c) {
		// The pause and stop are what end the map's polling.
		c.pause().stop();
		// The check goes by the name of the map screen's inner thread class, because the thread
		// itself is not reachable from the test.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("PublicCarMapActivity$UpdateThread")));
		// Idling the main looper handles any message the thread posted before it ended, so none is
		// left to arrive later.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int count(MapView map, Class<? extends Overlay> type) {
		int n = 0;
		for (Overlay o : map.getOverlays()) {
			// isInstance also counts subclasses of the type.
			n += type.isInstance(o) ? 1 : 0;
		}
		return n;
	}

	private static void scrollToEnd(ListView list) {
		// A fixed 480 by 5000 pixel size lays the list out with enough height for its rows, so the
		// scroll listener sees the last rows as visible.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 5000);
		// The screen's listener is read from the list's private field mOnScrollListener and called
		// directly, just as a real scroll coming to rest would call it.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static Intent comments(int lineId) {
		return new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class).putExtra("lineid", lineId);
	}

	@Test
	public void commentsComeAPageAtATime() throws Exception {
		EvaluateActivity e = open(comments(1));
		ListView list = e.findViewById(R.id.listView1);
		// The first page holds 5 comments.
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("路人甲", ((Evaluate) list.getAdapter().getItem(0)).getNickname());
		scrollToEnd(list);
		scrollToEnd(list); // while that page loads, a second scroll asks for no other page
		AsyncTask<?, ?, ?> page = ReflectionHelpers.getField(e, "requesSyncTask");
		// The field requesSyncTask holds the page task, and waiting for it to finish covers the
		// page the first scroll asked for.
		waitFor(() -> page.getStatus() == AsyncTask.Status.FINISHED);
		// 5 + 2 = 7: one more page of two arrived, and the second scroll added nothing.
		assertEquals(7, list.getAdapter().getCount());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("小王", ((Evaluate) list.getAdapter().getItem(6)).getNickname());
		scrollToEnd(list);
		// A scroll past the last page only brings the toast, and the count stays at 7.
		waitFor(() -> "亲，已经是最后一页".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, list.getAdapter().getCount());
	}

	@Test
	public void newCommentIsSentWithBothRatingsAndFieldsCleared() throws Exception {
		EvaluateActivity e = open(comments(4));
		((RatingBar) e.findViewById(R.id.ratingBar1)).setRating(4);
		((RatingBar) e.findViewById(R.id.ratingBar2)).setRating(2.5f);
		EditText content = e.findViewById(R.id.editTextContext), name = e.findViewById(R.id.editTextName);
		content.setText("座位很舒服");
		name.setText("测试员");
		e.findViewById(R.id.buttonsubmit).performClick();
		// After the success toast, both input fields are emptied.
		waitFor(() -> "亲，提交成功，谢谢你宝贵评价".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", content.getText().toString());
		assertEquals("", name.getText().toString());

		// A fresh screen reloads the list from the first page, where the new comment comes first.
		ListView list = open(comments(4)).findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter().getCount() > 0);
		Evaluate newest = (Evaluate) list.getAdapter().getItem(0);
		assertEquals("座位很舒服", newest.getComContent());
		// The bus rating is read from the private field busStar, and the driver rating through its
		// getter.
		assertEquals(4.0f, (float) ReflectionHelpers.getField(newest, "busStar"), 0);
		assertEquals(2.5f, newest.getDriverStar(), 0);
	}

	@Test
	public void commentChecksEmptyFieldsFailuresAndSilentEmptyFirstPage() throws Exception {
		EvaluateActivity e = open(comments(99));
		AsyncTask<?, ?, ?> firstPage = ReflectionHelpers.getField(e, "requesSyncTask");
		waitFor(() -> firstPage.getStatus() == AsyncTask.Status.FINISHED);
		// An empty first page shows no toast, unlike a scroll past the last page.
		assertNull(ShadowToast.getTextOfLatestToast()); // an empty first page says nothing
		e.findViewById(R.id.buttonsubmit).performClick();
		// The comment text is checked before the name, so only one toast shows per tap.
		assertEquals("请输入您的评论", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.editTextContext)).setText("好");
		e.findViewById(R.id.buttonsubmit).performClick();
		assertEquals("请输入您的名称", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.editTextName)).setText("某人");
		e.findViewById(R.id.buttonsubmit).performClick();
		// the server refuses a line it does not know
		waitFor(() -> "提交建议失败,请检查网络是否畅通".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("好", ((EditText) e.findViewById(R.id.editTextContext)).getText().toString());
	}
}
