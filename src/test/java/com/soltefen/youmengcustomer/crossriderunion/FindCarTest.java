/*
 * Tests the find-car tab. Opening the tab fills an expandable list of three bus groups from the
 * server. Typing in the search field narrows the groups by plate. The query button, or a click on
 * a shuttle row, starts CarLocationActivity with the bus id and, for shuttles only, the type
 * "public". The helpers read the list's adapter directly, and query returns the next started
 * intent, which is null when the tab only shows a toast.
 */
package com.soltefen.youmengcustomer.crossriderunion;

import static com.soltefen.youmengcustomer.crossriderunion.AccountTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.javabean.CarInfo;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.CarLocationActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.FindCarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The find-car tab: city buses, all buses and shuttle buses, the plate filter and the query. */
public class FindCarTest extends AppTestBase {

	/** Opens the tab and waits for both bus lists from the server. */
	private static FindCarActivity openTab() {
		FindCarActivity find = Robolectric.buildActivity(FindCarActivity.class).setup().get();
		// Group 2 holds the shuttle buses, and the test treats a non-empty group 2 as the sign
		// that the fetch is done.
		waitFor(() -> groups(find).getChildrenCount(2) > 0);
		return find;
	}

	private static ExpandableListAdapter groups(FindCarActivity find) {
		return ((ExpandableListView) find.findViewById(R.id.all_car_list)).getExpandableListAdapter();
	}

	private static String child(FindCarActivity find, int group, int child) {
		ExpandableListView list = (ExpandableListView) find.findViewById(R.id.all_car_list);
		// Each child row is itself a TextView, built fresh with no view to recycle.
		return ((TextView) groups(find).getChildView(group, child, false, null, list)).getText().toString();
	}

	private static Intent query(FindCarActivity find, String typed) {
		((TextView) find.findViewById(R.id.autoCompleteTextViewCars)).setText(typed);
		click(find, R.id.cars_query_bt);
		return shadowOf(find).getNextStartedActivity();
	}

	@Test
	public void groupsFilterAndATypedBusOpensItsLocation() {
		FindCarActivity find = openTab();
		ExpandableListAdapter g = groups(find);
		String[] names = find.getResources().getStringArray(R.array.carslistnav);
		int[] counts = {5, 10, 8};// type "1" city buses, all city buses, shuttle buses
		assertEquals(names.length, g.getGroupCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], g.getGroup(i));
			assertEquals(counts[i], g.getChildrenCount(i));
		}
		// City rows show the bus number followed by the plate in brackets, while shuttle rows show
		// the plate only.
		assertEquals("1011  [粤B10110]", child(find, 0, 0));
		assertEquals("粤B6A201", child(find, 2, 0));

		((TextView) find.findViewById(R.id.autoCompleteTextViewCars)).setText("b102");
		assertEquals(3, g.getChildrenCount(1));
		assertEquals("粤B10210", child(find, 1, 0));
		assertEquals("粤B10210", ((CarInfo) g.getChild(1, 0)).getPlate());
		assertEquals("粤B6A201", ((CarInfo) g.getChild(2, 0)).getPlate());

		// Querying bus number 1013 opens its location with carid "3" and no type extra, which is
		// the city-bus case.
		Intent open = query(find, "1013");
		assertEquals(CarLocationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("carid"));
		assertNull(open.getStringExtra("type"));
	}

	@Test
	public void shuttlesOpenAsShuttlesAndReopeningDoesNotRepeatBuses() {
		FindCarActivity find = openTab();
		Intent open = query(find, "粤B6B207");
		assertEquals("207", open.getStringExtra("carid"));
		assertEquals("public", open.getStringExtra("type"));
		// A plate typed without its province character still finds the bus.
		open = query(find, "B10320");// a plate without its province
		assertEquals("10", open.getStringExtra("carid"));

		ExpandableListView list = (ExpandableListView) find.findViewById(R.id.all_car_list);
		View row = groups(find).getChildView(2, 1, false, null, list);
		// performItemClick takes a flat list position, so the packed position of child 1 in group
		// 2 is converted first.
		list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1)), 1);
		open = shadowOf(find).getNextStartedActivity();
		assertEquals("202", open.getStringExtra("carid"));
		assertEquals("public", open.getStringExtra("type"));

		// the buses kept from the first opening are replaced, not added to
		FindCarActivity again = openTab();
		assertEquals(5, groups(again).getChildrenCount(0));
		assertEquals(10, groups(again).getChildrenCount(1));
	}

	@Test
	public void queryNeedsAKnownBusAndTheNetwork() {
		FindCarActivity find = openTab();
		// A single space counts as empty input. An unknown number and a query while offline each
		// show their own toast, and none of the three starts an activity.
		assertNull(query(find, " "));
		assertEquals("亲，请输入车辆编号或者车牌号码", ShadowToast.getTextOfLatestToast());
		assertNull(query(find, "9999"));
		assertEquals("亲，请输入正确的车辆编号或者车牌号码", ShadowToast.getTextOfLatestToast());
		networkOff();
		assertNull(query(find, "1013"));
		assertEquals("亲，网络连接有问题,请确认网络是否连接", ShadowToast.getTextOfLatestToast());
	}
}
