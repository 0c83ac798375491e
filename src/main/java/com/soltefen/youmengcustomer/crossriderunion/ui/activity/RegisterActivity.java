/*
 * Runs a two-step phone registration. A tap on the code button sends the trimmed phone number to
 * getRegCode by GET. When the reply's "code" is "0", the SMS-code view is swapped for the
 * registration form, and codelogin records that the form is showing. Submitting the form POSTs
 * phone, password and SMS code to register; success closes this screen and opens LoginActivity.
 * Both background tasks treat an empty or unparseable reply as failure and toast either the
 * server's "msg" or a default message.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.HoldingDialog;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.ToastUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseUiActivity implements android.view.View.OnClickListener {

	private HoldingDialog holdingDialog;
	private EditText editText_phone, editText_code, editText_pwd;
	private LinearLayout code_layout, reg_layout;
	private String phone_num, password, smscode;
	private TextView top_title;
	/**
	 * True only while the registration form is showing. It is set when a code request succeeds and
	 * cleared by changeView or by a failed request, and it steers both back paths.
	 */
	private boolean codelogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		holdingDialog = new HoldingDialog(this, "正在进行中,请稍后...");
		initRegisterActivity();
	}

	@Override
	public void onBackPressed() {
		// The back key works like the on-screen back button, so leaving the form first returns to
		// the code step.
		if (codelogin) {
			changeView();
		} else {
			super.onBackPressed();
		}
	}

	/** Returns from the registration form to the code request step, or closes the screen. */
	public void changeView() {
		if (codelogin) {
			code_layout.setVisibility(View.VISIBLE);
			reg_layout.setVisibility(View.GONE);
			codelogin = false;
		} else {
			finish();
		}
	}

	private void initRegisterActivity() {
		findViewById(R.id.login_reback_btn).setOnClickListener(this);
		top_title = (TextView) findViewById(R.id.top_title);
		editText_phone = (EditText) findViewById(R.id.editText_phone);
		editText_code = (EditText) findViewById(R.id.editText_code);
		editText_pwd = (EditText) findViewById(R.id.editText_pwd);
		code_layout = (LinearLayout) findViewById(R.id.code_layout);
		// Starts on the code-request step with the form hidden, matching codelogin's initial
		// false.
		code_layout.setVisibility(View.VISIBLE);
		reg_layout = (LinearLayout) findViewById(R.id.reg_layout);
		reg_layout.setVisibility(View.GONE);
		findViewById(R.id.button_code).setOnClickListener(this);
		findViewById(R.id.textView_reget).setOnClickListener(this);
		findViewById(R.id.button_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_reback_btn:
			changeView();
			break;
		case R.id.button_code:
			// Kept in a field so the "get again" link can resend to the same number without
			// rereading the input.
			phone_num = editText_phone.getText().toString().trim();
			// A number that is empty after trimming only produces a toast, and no request is sent.
			if (phone_num == null || "".equals(phone_num)) {
				ToastUtil.textToastCenter(RegisterActivity.this, "手机号码不能为空",
						ToastUtil.LENGTH_SHORT);
			} else {
				new RegCodeAsyncTask().execute(phone_num);
			}
			break;
		case R.id.textView_reget:
			// Resends only if a number was captured by an earlier press of the code or register
			// button; otherwise the tap does nothing.
			if (phone_num != null && !"".equals(phone_num)) {
				new RegCodeAsyncTask().execute(phone_num);
			}
			break;
		case R.id.button_register:
			// All three fields are reread here, so a phone number edited after the code request is
			// what gets registered. They are passed in the order the task reads params: phone,
			// password, code.
			phone_num = editText_phone.getText().toString().trim();
			password = editText_pwd.getText().toString().trim();
			smscode = editText_code.getText().toString().trim();
			new RegisterAsyncTask().execute(phone_num, password, smscode);
			break;
		}
	}

	/**
	 * Requests an SMS code by GET with the single parameter phoneNo. doInBackground returns the
	 * raw body, or null if the call throws.
	 */
	public class RegCodeAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			holdingDialog.showProgress();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("phoneNo", params[0]);
			String data = null;
			try {
				data = WebServiceUtil
						.HttpClientDoGet(map,
								"http://api.example:8980/rtb/user/getRegCode");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			holdingDialog.cancelProgress();
			// flag stays false and the default message is kept when the body is null, empty or not
			// JSON; only a nonzero "code" swaps in the server's "msg".
			boolean flag = false;
			String msg = "获得验证码失败";
			if (result != null && !"".equals(result)) {
				System.out.println(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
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
				codelogin = false;
				ToastUtil.textToastCenter(RegisterActivity.this, msg,
						ToastUtil.LENGTH_SHORT);
			} else {
				// On success the form replaces the code view, and codelogin lets back return to
				// the code step.
				code_layout.setVisibility(View.GONE);
				reg_layout.setVisibility(View.VISIBLE);
				codelogin = true;
				top_title.setText("注册信息填写");
			}
		}
	}

	/**
	 * Submits registration as a POST with phoneNo, password and smsCode, and returns the raw body
	 * or null on failure.
	 */
	public class RegisterAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			holdingDialog.showProgress();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("phoneNo", params[0]);
			map.put("password", params[1]);
			map.put("smsCode", params[2]);
			String data = null;
			try {
				data = WebServiceUtil
						.submitDataByDoPost(map,
								"http://api.example:8980/rtb/user/register");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			holdingDialog.cancelProgress();
			boolean flag = false;
			String msg = "注册失败";
			if (result != null && !"".equals(result)) {
				System.out.println(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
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
				ToastUtil.textToastCenter(RegisterActivity.this, msg,
						ToastUtil.LENGTH_SHORT);
			} else {
				ToastUtil.textToastCenter(RegisterActivity.this, "注册成功",
						ToastUtil.LENGTH_SHORT);
				// This screen is finished before LoginActivity starts, so back from login does not
				// return here.
				finish();
				startActivity(new Intent(RegisterActivity.this,
						LoginActivity.class));
			}
		}
	}
}
