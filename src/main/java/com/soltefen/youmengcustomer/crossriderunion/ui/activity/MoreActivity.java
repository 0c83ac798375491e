/*
 * Serves as the menu screen linking to login, notices, wait reminders, service items, feedback,
 * about, contact and the update check. Each resume refreshes the login label and the unread-notice
 * badge from MainApplication and preferences, so changes made on other screens show when the user
 * returns. The update entry compares the server's version code with the installed one and either
 * reports the app is current or calls the base class's checkIsNewVersion.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.PreferHelper;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.ToastUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.UserUtil;

/**
 * 更多：登录、公告、乘车提醒、服务项目、意见反馈、关于、联系、版本更新
 */
public class MoreActivity extends BaseUiActivity implements View.OnClickListener {

	private TextView text_login;
	private TextView newnum_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		text_login = (TextView) findViewById(R.id.text_login);
		newnum_id = (TextView) findViewById(R.id.newnum_id);
		((TextView) findViewById(R.id.text_version)).setText(MainApplication.currVersionInfo.getVersionName());

		findViewById(R.id.layou_more_login).setOnClickListener(this);
		findViewById(R.id.layou_public_card).setOnClickListener(this);
		findViewById(R.id.layou_wait_bus_warm).setOnClickListener(this);
		findViewById(R.id.layou_bus_repair).setOnClickListener(this);
		findViewById(R.id.layou_suggeust).setOnClickListener(this);
		findViewById(R.id.layou_more_about_us).setOnClickListener(this);
		findViewById(R.id.layou_public_home).setOnClickListener(this);
		findViewById(R.id.layou_software_update).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 登录后显示手机号
		if (UserUtil.isLogin()) {
			// The number comes from the record LoginActivity writes under the same preference name
			// and key.
			text_login.setText(PreferHelper.readJson("login_user_status", "user_status").optString("phoneNo"));
		} else {
			text_login.setText("登录");
		}
		// 未读公告数
		newnum_id.setText(String.valueOf(MainApplication.newCardsInfo));
		// A count of 0 hides the badge; 3 shows "3". PublicCardActivity sets the count to 0, which
		// shows here on the next resume.
		newnum_id.setVisibility(MainApplication.newCardsInfo > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layou_more_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.layou_public_card:
			startActivity(new Intent(this, PublicCardActivity.class));
			break;
		case R.id.layou_wait_bus_warm:
			startActivity(new Intent(this, WaitBusWarmActivity.class));
			break;
		case R.id.layou_bus_repair:
			startActivity(new Intent(this, BusMainTainActivity.class));
			break;
		case R.id.layou_suggeust:
			startActivity(new Intent(this, SuggeustActivity.class));
			break;
		case R.id.layou_more_about_us:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.layou_public_home:
			startActivity(new Intent(this, ContactUsActivity.class));
			break;
		case R.id.layou_software_update:
			// An update only proceeds when the server's code is strictly greater: 12 against an
			// installed 12 reports up to date, while 13 goes on; no server info also reports up to
			// date.
			if (MainApplication.serverVersionInfo == null
					|| MainApplication.serverVersionInfo.getVersionCode() <= MainApplication.currVersionInfo.getVersionCode()) {
				ToastUtil.textToastCenter(this, "已经是最新版本", ToastUtil.LENGTH_SHORT);
			} else {
				checkIsNewVersion();
			}
			break;
		}
	}
}
