/*
 * Collects a suggestion and a contact (phone, QQ or e-mail) and posts them to the server. The send
 * button runs sendSuggesut, which checks that both fields are non-empty, opens a progress dialog
 * and builds a request map with "x" set to "suggest" and "y" set to a JSON text. SuggesutAsyncTask
 * then posts the map off the UI thread. Its onPostExecute closes that same dialog (the shared
 * pdialog field) and counts the send as a success only when the reply's "code" is "0"; on success
 * it clears both fields.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.javabean.ExecuteResult;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggeustActivity extends BaseUiActivity implements View.OnClickListener{

	private String Tag = "SuggeustActivity";
	private Button mBtnBack;
	private Button btn_send;
	private EditText suggesut;
	private EditText nums;
	private ProgressDialog pdialog; 
	private ExecuteResult mExecuteResult;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggeust);
		
		mBtnBack = (Button)findViewById(R.id.login_reback_btn);
		suggesut = (EditText)findViewById(R.id.et_sendmessage);
		nums = (EditText)findViewById(R.id.et_sendnum);
		btn_send = (Button)findViewById(R.id.btn_send);
		
		mBtnBack.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {

		switch(v.getId()){

		case R.id.login_reback_btn:
			this.finish();
			break;
		
		case R.id.btn_send:
			System.out.println("发送信息");
			sendSuggesut();
			break;
		}
	}

	
	private void sendSuggesut(){
		mExecuteResult = ExecuteResult.fails();
		// Both inputs are trimmed, so text made only of spaces counts as empty and is rejected
		// below.
		String sug = suggesut.getText().toString().trim();
		String numsinfo = nums.getText().toString().trim();
		if(sug.equals("") || sug == null)
		{
			Toast.makeText(SuggeustActivity.this, "亲，你的问题或者意见不能空啊", Toast.LENGTH_LONG).show();
			return;
		}
		if(numsinfo.equals("") || numsinfo == null)
		{
			Toast.makeText(SuggeustActivity.this, "亲，您的号码、QQ或者邮箱不能空啊", Toast.LENGTH_LONG).show();
			return;
		}
		
		pdialog = ProgressDialog.show(SuggeustActivity.this, "温馨提示", "亲，你的问题或者建议提交中,请稍后...");
		// Touching outside closes the dialog, but the request keeps running. onPostExecute still
		// dismisses the dialog and shows its toast.
		pdialog.setCanceledOnTouchOutside(true);
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("x", "suggest");
		String txt = null;
		try {
			// Only the content is URL-encoded (UTF-8) before it goes into the JSON text, e.g. "a
			// b" becomes "a+b"; the contact is quoted as a JSON string. If encoding throws, txt
			// stays null and "y" is sent as null.
			txt = "{\"devId\":\"" + MainApplication.getInstance().deviceuuid.getDeviceUuid().toString()  +"\""
					+",\"contact\":" + JSONObject.quote(numsinfo)
					+",\"content\":\"" + URLEncoder.encode(sug, "UTF-8") + "\"}";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		System.out.println(txt);
		map.put("y", txt);
		// The activity is passed as the Context argument, but doInBackground does not read it; the
		// task uses only the map given to its constructor.
		new SuggesutAsyncTask(map).execute(this);
	}

	/**
	 * Inner (non-static) task, so onPostExecute can reach the activity's dialog and text fields
	 * directly.
	 */
	public class SuggesutAsyncTask extends AsyncTask<Context, Integer, String >{
		Map<String,String> mMap = new  HashMap<String,String>();
		
		public SuggesutAsyncTask(Map<String, String> map) {
			this.mMap = map;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Context... params) {
			// Any exception from the POST leaves data null. onPostExecute then shows the
			// network-failure toast.
			String data = null;
			try {
				data =  WebServiceUtil.submitDataByDoPost(mMap, "http://api.bus.example:8980/rtb/c");
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String Result) {
			pdialog.dismiss();
			boolean flag = false;
			try {
				// no response means the request failed
				if(Result != null)
				{
					JSONObject jsondata = new JSONObject(Result);
					// If the reply is not JSON or has no "code" key, a JSONException is thrown and
					// caught below, so flag stays false and the failure toast is shown.
					if(jsondata.getString("code").equals("0"))
						flag = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(flag == true)
			{
				
				Toast.makeText(SuggeustActivity.this, "亲，提交成功，谢谢你宝贵意见", Toast.LENGTH_LONG).show();
				// The fields are cleared only on success, so after a failure the user can send
				// again without retyping.
				suggesut.setText("");
				nums.setText("");
			}
			else
			{
				Toast.makeText(SuggeustActivity.this, "提交建议失败,请检查网络是否畅通", Toast.LENGTH_LONG).show();
			}
		}
	}

}
