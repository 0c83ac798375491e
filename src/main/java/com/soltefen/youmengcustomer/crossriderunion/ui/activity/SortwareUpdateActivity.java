/*
 * Displays the activity_more layout as a plain screen; onCreate only sets the view, with no
 * listeners, data loading or state.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.os.Bundle;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;

public class SortwareUpdateActivity extends BaseUiActivity {
	
	private String Tag="SortwareUpdateActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
	}
}
