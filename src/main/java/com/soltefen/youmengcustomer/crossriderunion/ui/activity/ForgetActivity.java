/*
 * Two-step password reset screen: first request an SMS code for a phone number, then submit a new
 * password with that code. A successful code request stores the userId from the response, sets
 * codeflag and swaps the code layout for the password layout. The submit step sends that userId.
 * The back button and the on-screen back control return from the password step to the code step,
 * or close the screen from the code step. Both requests show the holding dialog while they run.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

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

/**
 * 
 * 忘记密码
 *
 */
public class ForgetActivity extends BaseUiActivity implements View.OnClickListener {

	private HoldingDialog holdingDialog;
	private EditText editText_phones;
	private EditText editText_code;
	private EditText editText_new_pwd;

	/**
	 * True while the password step is shown; decides what back does.
	 */
	private boolean codeflag = false;
	private LinearLayout code_layout;
	private LinearLayout pwd_layout;
	/**
	 * Set only by a successful code request and sent by the submit step.
	 */
	private String userId;
	private TextView title;
	/**
	 * Phone last used to request a code; the resend link reuses it.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);

		holdingDialog = new HoldingDialog(this, "正在进行中,请稍后...");
		initForgetActivity();
	}

	public void initForgetActivity() {

		editText_phones = (EditText) findViewById(R.id.editText_phones);
		// This local variable shadows the field, so the field stays null until the code button is
		// pressed.
		String phone = getIntent().getStringExtra("phone");
		editText_phones.setText(phone);

		editText_code = (EditText) findViewById(R.id.editText_code);
		editText_new_pwd = (EditText) findViewById(R.id.editText_new_pwd);

		title = (TextView) findViewById(R.id.title);
		// Type 1 sets one title; any other value, including a missing extra (default 0), sets the
		// other.
		int type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			title.setText("忘记密码");
		} else {
			title.setText("修改密码");
		}

		code_layout = (LinearLayout) findViewById(R.id.code_layout);
		pwd_layout = (LinearLayout) findViewById(R.id.pwd_layout);
		// The screen always opens at the code step.
		code_layout.setVisibility(View.VISIBLE);
		pwd_layout.setVisibility(View.GONE);

		findViewById(R.id.login_reback_btn).setOnClickListener(this);
		findViewById(R.id.button_code).setOnClickListener(this);
		findViewById(R.id.button_pwd_submit).setOnClickListener(this);
		findViewById(R.id.textView_reget).setOnClickListener(this);
	}

	// 单击时间的处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_reback_btn:
			changeView();
			break;
		case R.id.button_code:// 申请code
			// Not trimmed, so spaces are sent as typed.
			phone = editText_phones.getText().toString();
			if (phone != null && !"".equals(phone)) {
				new FindPdCodeAsyncTask().execute(phone);
			} else {
				ToastUtil.textToastCenter(this, "手机号码不能为空", ToastUtil.LENGTH_SHORT);
			}
			break;
		case R.id.textView_reget:
			// Does nothing until a first code request has stored a phone.
			if (phone != null && !"".equals(phone)) {
				new FindPdCodeAsyncTask().execute(phone);
			}
			break;
		case R.id.button_pwd_submit:
			String myphone = editText_phones.getText().toString();
			String sms_code = editText_code.getText().toString();
			String new_pwd = editText_new_pwd.getText().toString();

			// The phone is checked for emptiness but not sent; the request carries userId, new
			// password and code.
			if (myphone != null && sms_code != null && new_pwd != null && !"".equals(myphone) && !"".equals(sms_code)
					&& !"".equals(new_pwd)) {
				new ChangePWDAsyncTask().execute(userId, new_pwd, sms_code);
			} else {
				ToastUtil.textToastCenter(this, "验证码、密码不能为空", ToastUtil.LENGTH_SHORT);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (codeflag) {
			changeView();
		} else {
			super.onBackPressed();
		}
	}

	public void changeView() {
		// Goes back from the password step to the code step; from the code step it closes the
		// screen.
		if (codeflag) {
			code_layout.setVisibility(View.VISIBLE);
			pwd_layout.setVisibility(View.GONE);
			codeflag = false;
		} else {
			finish();
		}
	}

	public class ChangePWDAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			holdingDialog.showProgress();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// The parameter order must match the execute call: userId, password, SMS code.
			map.put("userId", params[0]);
			map.put("password", params[1]);
			map.put("smsCode", params[2]);

			// Stays null when the request throws; onPostExecute treats that as a failure with the
			// default message.
			String data = null;
			try {
				data = WebServiceUtil.submitDataByDoPost(map, "http://api.fleet.example:8980/rtb/user/changePassword");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			holdingDialog.cancelProgress();

			boolean flag = false;
			String msg = "修改失败";
			if (result != null && !"".equals(result)) {
				System.out.println(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Code "0" means success. Otherwise the server's "msg" is shown. A parse error
					// or a missing key keeps the default message.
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
				ToastUtil.textToastCenter(ForgetActivity.this, msg, ToastUtil.LENGTH_SHORT);
			} else {
				ToastUtil.textToastCenter(ForgetActivity.this, "修改成功", ToastUtil.LENGTH_SHORT);
				// Closes the screen only after a successful change.
				ForgetActivity.this.finish();
			}
		}

	}

	public class FindPdCodeAsyncTask extends AsyncTask<String, Integer, String> {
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
				data = WebServiceUtil.HttpClientDoGet(map, "http://api.fleet.example:8980/rtb/user/getFindPdCode");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			holdingDialog.cancelProgress();

			boolean flag = false;
			String msg = "获得验证码失败";
			if (result != null && !"".equals(result)) {
				System.out.println(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("code").equals("0")) {
						// Stored for the submit step, which needs it instead of the phone.
						userId = jsonObject.getString("userId");
						flag = true;
					} else {
						msg = jsonObject.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if (!flag) {
				ToastUtil.textToastCenter(ForgetActivity.this, msg, ToastUtil.LENGTH_SHORT);
			} else {
				ToastUtil.textToastCenter(ForgetActivity.this, "获得验证码成功", ToastUtil.LENGTH_SHORT);

				// Switches to the password step so back returns to the code step.
				codeflag = true;
				code_layout.setVisibility(View.GONE);
				pwd_layout.setVisibility(View.VISIBLE);
				title.setText("重置密码");
			}
		}
	}
}
