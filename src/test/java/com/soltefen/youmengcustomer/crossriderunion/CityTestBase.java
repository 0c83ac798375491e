/*
 * Gives the city-tab tests a fresh start and short helpers. Before each test the current station
 * and RunningCace's start and end are cleared, so no nearest stop or plan carries over from
 * another test in the same JVM. The static helpers read list rows and view text by id.
 */
package com.soltefen.youmengcustomer.crossriderunion;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.cahe.RunningCace;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.CrossCarActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The city-bus tab's screens, with the rider's stop and the plan cache reset before each test. */
public abstract class CityTestBase extends AppTestBase {
	@Before
	public void resetCityState() {
		// These are static fields, so they outlive a single test unless they are nulled here.
		MainApplication.currentStation = null;
		RunningCace.setmStart(null);
		RunningCace.setmStartName(null);
		RunningCace.setmEnd(null);
		RunningCace.setmEndName(null);
	}

	/** The city tab once its lines, stops and buses have come from the server. */
	CrossCarActivity cityTab() throws ClassNotFoundException {
		CrossCarActivity tab = open(new Intent(RuntimeEnvironment.getApplication(), CrossCarActivity.class));
		// The tab counts as ready only once three lines, ten buses and twenty stop suggestions
		// have all loaded.
		waitFor(() -> rows(tab, R.id.listViewalllines) == 3 && rows(tab, R.id.listViewallcars) == 10
				&& ((AutoCompleteTextView) tab.findViewById(R.id.autoCompleteTextViewStation)).getAdapter().getCount() == 20);
		return tab;
	}

	static int rows(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getAdapter().getCount();
	}

	static void clickRow(Activity a, int list, int position) {
		clickRow((ListView) a.findViewById(list), position);
	}

	static String rowText(Activity a, int list, int position, int view) {
		ListView lv = (ListView) a.findViewById(list);
		// The row is built from the adapter with no view to recycle, so it shows what the adapter
		// binds for that position even if the row is off screen.
		return text(lv.getAdapter().getView(position, null, lv).findViewById(view));
	}

	/** Types into the search field and presses its button. */
	static void query(Activity a, int field, String typed, int button) {
		((AutoCompleteTextView) a.findViewById(field)).setText(typed, false);
		// The text is set with filtering off, so no suggestion dropdown opens before the button is
		// pressed.
		a.findViewById(button).performClick();
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	static String text(android.view.View v) {
		return ((TextView) v).getText().toString();
	}
}
