/*
 * Runs the login screen: on create it restores the last phone number from preferences, then shows
 * the login form or the signed-in panel depending on UserUtil.isLogin(). Login posts the phone
 * number and password from a background AsyncTask; a "0" code saves the user with status 1 and
 * closes the screen. Logout saves status 0 and switches back to the form. The forgotten-password
 * and change-password buttons open the same screen with type 1 or 2 and a phone number.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.HoldingDialog;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.PreferHelper;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.ToastUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.UserUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录；已登录时显示手机号、修改密码和注销
 */
public class LoginActivity extends BaseUiActivity implements View.OnClickListener {

	/**
	 * Progress dialog shown while the login request runs.
	 */
	private HoldingDialog holdingDialog;
	private EditText editText_name, editText_pwd, editText_login_name;
	private LinearLayout login_layout, logout_layout;
	/**
	 * Shared by showView, saveUser and the click handlers; set from preferences on create and from
	 * the field when login is tapped, so logout stores the last number used.
	 */
	private String phone_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		holdingDialog = new HoldingDialog(this, "正在登录,请稍后...");

		editText_name = (EditText) findViewById(R.id.editText_name);
		editText_pwd = (EditText) findViewById(R.id.editText_pwd);
		editText_login_name = (EditText) findViewById(R.id.editText_login_name);
		login_layout = (LinearLayout) findViewById(R.id.login_layout);
		logout_layout = (LinearLayout) findViewById(R.id.logout_layout);
		findViewById(R.id.login_reback_btn).setOnClickListener(this);
		findViewById(R.id.button_login).setOnClickListener(this);
		findViewById(R.id.button_register).setOnClickListener(this);
		findViewById(R.id.button_forgeit).setOnClickListener(this);
		findViewById(R.id.button_edit_pwd).setOnClickListener(this);
		findViewById(R.id.button_logout).setOnClickListener(this);

		// Read even when logged out so the phone field is prefilled; phone_num stays null when no
		// record is stored.
		JSONObject user = PreferHelper.readJson("login_user_status", "user_status");
		if (user != null) {
			phone_num = user.optString("phoneNo");
			editText_name.setText(phone_num);
		}
		// Runs after phone_num is loaded so the signed-in panel can show the number.
		showView();
	}

	/** 按登录状态显示登录或注销界面 */
	private void showView() {
		if (UserUtil.isLogin()) {
			editText_login_name.setText(phone_num);
			login_layout.setVisibility(View.GONE);
			logout_layout.setVisibility(View.VISIBLE);
		} else {
			login_layout.setVisibility(View.VISIBLE);
			logout_layout.setVisibility(View.GONE);
		}
	}

	/** 保存登录状态：1 已登录，0 已注销 */
	private void saveUser(int status) {
		try {
			// A fresh object each time, so the stored record holds exactly status and phoneNo
			// under the name and key MoreActivity also reads.
			JSONObject user = new JSONObject();
			user.put("status", status);
			user.put("phoneNo", phone_num);
			PreferHelper.writeJson("login_user_status", "user_status", user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.login_reback_btn:
			finish();
			break;
		case R.id.button_login:
			// Stored in the field before the request so saveUser(1) on success records this
			// number.
			phone_num = editText_name.getText().toString().trim();
			String password = editText_pwd.getText().toString().trim();
			// Both values are trimmed first, so whitespace-only input counts as empty and no
			// request is sent.
			if ("".equals(phone_num) || "".equals(password)) {
				ToastUtil.textToastCenter(LoginActivity.this, "手机号码和密码不能为空",
						ToastUtil.LENGTH_SHORT);
			} else {
				new LoginAsyncTask().execute(phone_num, password);
			}
			break;
		case R.id.button_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.button_forgeit:
			intent = new Intent(this, ForgetActivity.class);
			// Type 1 passes whatever is typed in the phone field, while type 2 below passes the
			// logged-in number.
			intent.putExtra("type", 1);
			intent.putExtra("phone", editText_name.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.button_edit_pwd:
			intent = new Intent(this, ForgetActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("phone", phone_num);
			startActivity(intent);
			break;
		case R.id.button_logout:
			// Logout only rewrites the stored status; phone_num is kept, so the form is refilled
			// with it.
			saveUser(0);
			editText_name.setText(phone_num);
			editText_pwd.setText("");
			showView();
			break;
		}
	}

	public class LoginAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			holdingDialog.showProgress();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("phoneNo", params[0]);
			map.put("password", params[1]);
			String data = null;
			// Any exception is logged and leaves data null, which onPostExecute reports with the
			// network failure message.
			try {
				data = WebServiceUtil
						.submitDataByDoPost(map,
								"http://api.example:8980/rtb/user/login");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			holdingDialog.cancelProgress();
			boolean flag = false;
			// The default message covers a null or empty response, unparsable JSON and a missing
			// "code".
			String msg = "登录失败,请检查网络是否畅通";
			if (result != null && !"".equals(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only code "0" is success; any other code shows the server's "msg", and if
					// "msg" is missing the exception leaves the default message.
					if (jsonObject.getString("code").equals("0")) {
						flag = true;
					} else {
						msg = jsonObject.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (!flag) {
				ToastUtil.textToastCenter(LoginActivity.this, msg,
						ToastUtil.LENGTH_SHORT);
			} else {
				// The record is saved before finish so screens resumed afterwards find it.
				saveUser(1);
				ToastUtil.textToastCenter(LoginActivity.this, "登录成功",
						ToastUtil.LENGTH_SHORT);
				finish();
			}
		}
	}
}
