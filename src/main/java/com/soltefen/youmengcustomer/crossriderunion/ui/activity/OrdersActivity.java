/*
 * Shows the cross_car layout and adds nothing beyond what BaseUiActivity supplies.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.os.Bundle;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;

public class OrdersActivity extends BaseUiActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cross_car);
	}
	
	
	
}
