/*
 * Runnable that hands a clicked tab view to a SliderTabLayout. Its startMearsure slides the
 * highlight toward that view and does not return until it arrives, so it is run away from the UI
 * thread.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.Layout;

import android.view.View;

public class SlidThread implements Runnable {

	private View curView = null;

	private SliderTabLayout tabLayout = null;

	public SlidThread() {

	}

	public SlidThread(View clickView, SliderTabLayout tabLayout) {
		this.curView = clickView;
		this.tabLayout = tabLayout;
	}

	@Override
	public void run() {
		tabLayout.startMearsure(curView);
	}

}
