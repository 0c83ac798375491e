/*
 * Contact screen whose back button closes it and whose two phone text views open the dialer with
 * their numbers.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;

public class ContactUsActivity extends BaseUiActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
		
		mBtnBack=(Button) findViewById(R.id.login_reback_btn);
		mBtnBack.setOnClickListener(this);
	}

	private Button mBtnBack;
	
	
	/**
	 * Maps the tapped view's id to one of two phone-number string resources and opens the dialer
	 * with that number; only those two ids are listed.
	 */
	public void callphone(View view){
		Intent intent = null;
		switch (view.getId()) {
		case R.id.textViewtsdh:
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(getResources().getString(R.string.ts_phone)));
			break;
		case R.id.textViewdddh:
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(getResources().getString(R.string.dd_phone)));
			break;
		default:
			break;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_reback_btn://返回按钮，结束当前activity
			finish();
			break;
		default:
			break;
		}	
	}
}
