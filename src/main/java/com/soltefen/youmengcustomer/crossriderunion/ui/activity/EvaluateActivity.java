/*
 * Shows the comments for the line given by the lineid intent extra, page by page, and lets the
 * user post a new comment with two star ratings. onCreate starts the first page load, and the
 * scroll listener starts each next page only after the previous load has finished; currage,
 * isscore and evalutelist are the state these steps share. Submitting builds a JSON string,
 * URL-encodes it and posts it in the background under a progress dialog. The result or a watcher
 * thread closes that dialog after about ten seconds, and the volatile isfinish flag connects the
 * two.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.javabean.Evaluate;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.ToastUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends Activity implements View.OnClickListener {
	private RatingBar ratingBar1;
	private RatingBar ratingBar2;
    private EditText textViewcontext;
    private EditText textViewName;
    private ListView listViewpl;
    private requestSyncTask requesSyncTask;
    private ProgressDialog pdialog;
    private ListAdaptet listAdaptet;
    /**
     * Stays -1 when the intent carries no lineid extra, and is then sent to the server as "-1".
     */
    private int lineid = -1;
   /**
    * Written on the UI thread by the submit result and read by the watcher thread; volatile makes
    * each write visible to the other thread.
    */
   private volatile boolean isfinish=false;
   /**
    * One-based page number; raised before a scroll load and lowered back when that load brings no
    * rows.
    */
   private int currage=1;
   /**
    * Only appended to, on the UI thread, by the page loader; the adapter reads it directly.
    */
   private List<Evaluate> evalutelist=new ArrayList<Evaluate>();
   /**
    * True only for loads started by scrolling, so an empty first page shows no "last page" toast.
    */
   private boolean isscore=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		lineid = getIntent().getIntExtra("lineid", -1);
		requesSyncTask = new requestSyncTask();
		// Its onPostExecute runs on the UI thread only after onCreate returns, so listAdaptet is
		// already set when the page arrives.
		requesSyncTask.execute(this);
        textViewcontext=(EditText) findViewById(R.id.editTextContext);
        textViewName=(EditText) findViewById(R.id.editTextName);
		findViewById(R.id.login_reback_btn).setOnClickListener(this);
		findViewById(R.id.buttonsubmit).setOnClickListener(this);
		
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
		listViewpl=(ListView) findViewById(R.id.listView1);
		listAdaptet=new ListAdaptet();
		listViewpl.setAdapter(listAdaptet);
		listViewpl.setOnScrollListener(new ListScrollbuttom());

	}

	@Override
	protected void onDestroy() {
		// A dialog still showing loses its window with the screen (e.g. on rotation); dismissed
		// here, the submit's own dismiss later finds nothing to do instead of throwing.
		if(pdialog!=null)
			pdialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_reback_btn:
			finish();
			break;
		case R.id.buttonsubmit:
			//tip to server
			submit();
			break;

		default:
			break;
		}

	}
	
	
	public void submit()
	{
		if(textViewcontext.getText()==null||"".equals(textViewcontext.getText().toString())){
			ToastUtil.textToastCenter(MainApplication.getInstance(), "请输入您的评论",ToastUtil.LENGTH_SHORT);
			return;
		}
		
		if(textViewName.getText()==null||"".equals(textViewName.getText().toString())){
			ToastUtil.textToastCenter(MainApplication.getInstance(), "请输入您的名称",ToastUtil.LENGTH_SHORT);
			return;
		}
		String context=textViewcontext.getText().toString();
		String name=textViewName.getText().toString();
		// getRating returns a float, so four stars becomes "4.0".
		String car=String.valueOf(ratingBar1.getRating());
		String siji=String.valueOf(ratingBar2.getRating());
		
		// user text is quoted and escaped so it cannot break the JSON structure
		String datastr="{\"lineId\":\""+lineid+"\",\"busStar\":\""+car+"\",\"driverStar\":\""+siji+"\",\"nickname\":"+JSONObject.quote(name)+",\"comContent\":"+JSONObject.quote(context)+"}";
		try {
			datastr=URLEncoder.encode(datastr,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Cleared for this submit, so that its watcher waits for it.
		isfinish=false;
		// The dialog is assigned right after execute, and onPostExecute can only run later on the
		// UI thread, so it always finds pdialog set.
		new SubmitAsycTask().execute(datastr);
		pdialog=ProgressDialog.show(this, "温馨提示", "您的评论提交中,请稍后...");
		// dismiss the dialog after about 10 seconds if the submit has not finished
		new Thread()
		{
			public void run()
			{
				// 100 rounds of 100 ms is about ten seconds; the loop leaves early once isfinish
				// turns true.
				for(int i=0;i<100;i++){
					if(!isfinish){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
					else{
						break;
					}
				}
				// The background task keeps running after this, and its onPostExecute still shows
				// the outcome toast.
				if(!isfinish)
					pdialog.dismiss();
			}
		}.start();
	}
	
    /**
     * Posts the encoded comment; a null or empty result, a reply without a code, or any code other
     * than "0" counts as failure.
     */
    class  SubmitAsycTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
	
			String strCompanyResult = null;
			Map<String, String> mMap = new HashMap<String, String>();
			// "x" names the service operation and "y" carries the URL-encoded JSON body.
			mMap.put("x", "addLineComment");
			mMap.put("y", params[0]);
			try {
				strCompanyResult = WebServiceUtil.submitDataByDoPost(mMap,"http://service.example:8980/rtb/r"); // 获得返回值
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strCompanyResult;
		}
		@Override
		protected void onPostExecute(String result)
		{
		    // Set before dismissing, so that the watcher thread stops waiting.
		    isfinish=true;
		    pdialog.dismiss();
			boolean flag=false;
		    //code=0 表示成功提交
		    if(result!=null&&!"".equals(result))
		    {
		    	System.out.println("返回数据："+result);
		    	JSONObject jsondata=null;
				try {
						jsondata=new JSONObject(result);
						// getString throws when there is no code field; the catch below leaves
						// flag false.
						String code=jsondata.getString("code");
					if(code.equals("0"))
				flag=true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    }
		    
		    if(flag){
					Toast.makeText(EvaluateActivity.this,"亲，提交成功，谢谢你宝贵评价", Toast.LENGTH_LONG).show();
					// The inputs are cleared only on success, so after a failure the same text can
					// be sent again.
					textViewcontext.setText("");
					textViewName.setText("");
			
				}
				else{
					Toast.makeText(EvaluateActivity.this,"提交建议失败,请检查网络是否畅通", Toast.LENGTH_LONG).show();
				}
		}
    }
	
	/**
	 * Renders evalutelist, reusing convertView rows; each row shows only the driver rating of its
	 * comment.
	 */
	class ListAdaptet extends BaseAdapter
	{
        @Override
		public int getCount() {
			return evalutelist.size();
		}

		@Override
		public Object getItem(int position) {
			return evalutelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null)
			{
				convertView=getLayoutInflater().inflate(R.layout.evaluate_item_layout, null);
			}
			Evaluate evaluate=evalutelist.get(position);
			TextView t1=(TextView) convertView.findViewById(R.id.textViewcontext);
			TextView t2=(TextView) convertView.findViewById(R.id.textViewname);
			TextView t3=(TextView) convertView.findViewById(R.id.textViewdate);
			RatingBar r1=(RatingBar) convertView.findViewById(R.id.ratingBar1);
			// Disabled so the stars only display the stored value and cannot be changed.
			r1.setEnabled(false);
			t1.setText(evaluate.getComContent());
			t2.setText(evaluate.getNickname());
			t3.setText(evaluate.getCreateDate());
			r1.setRating(evaluate.getDriverStar());
			return convertView;
		}
	}

	/**
	 * Fetches one page of five comments for currage and returns the parsed list, an empty list, or
	 * null on error.
	 */
	class requestSyncTask extends AsyncTask<Context, Integer, List<Evaluate>> {
       @Override
    protected List<Evaluate> doInBackground(Context... params) {
	List<Evaluate> evalutes=new ArrayList<Evaluate>();
	Map<String, String> map = new HashMap<String, String>();
	map.put("x","lineCommentList");
	// For lineid 7 on page 2 this sends {"lineId":"7","pageNo":"2","pageSize":"5"}.
	map.put("y", "{\"lineId\":\""+lineid+"\",\"pageNo\":\""+currage+"\",\"pageSize\":\"5\"}");
	String data = "";
	try {
		data = WebServiceUtil.HttpClientDoGet(map,"http://service.example:8980/rtb/r");
		System.out.println("获得数据："+data);
		JSONObject jsondata=new JSONObject(data);
		String code=jsondata.optString("code");
		
		// A code other than "0" leaves the list empty rather than null, so it is treated as having
		// no more data, not as an error.
		if(!"".equals(code)&&code.equals("0"))
		{
		JSONArray jsonarray =jsondata.getJSONArray("data");
       int len=jsonarray.length();
       for(int i=0;i<len;i++)
       {
    	    JSONObject item=jsonarray.getJSONObject(i);
    	    Evaluate evalute=new Evaluate();
    	    evalute.setId(item.getInt("id"));
    	    evalute.setLineId(item.getInt("lineId"));
    	    evalute.setLineUuid(item.getString("lineUuid"));
    	    // The stars arrive as strings; a value that is not numeric throws
    	    // NumberFormatException, and the catch below handles it.
    	    evalute.setBusStar(Float.valueOf(item.getString("busStar")));
    	    evalute.setDriverStar(Float.valueOf(item.getString("driverStar")));
    	    evalute.setNickname(item.getString("nickname"));
    	    evalute.setComContent(item.getString("comContent"));
    	    evalute.setCreateDate(item.getString("createDate"));
    	    evalutes.add(evalute);
       }
		}
	} catch (Exception e) {
		// A failed request or a bad item loses the whole page: null tells it from an empty page.
		evalutes=null;
		e.printStackTrace();
		System.out.println(e.getMessage());
	}
	return evalutes;
    }
       
       @Override
     protected void onPostExecute(List<Evaluate> result) {
    	// Only a non-empty page is appended, so rows already shown stay in the list.
    	if(result!=null&&result.size()>0)
    	{
    		evalutelist.addAll(result);
    		listAdaptet.notifyDataSetChanged();
    	}
    	else
    	{
    		// A page that brought nothing is asked for again on the next scroll, not skipped.
    		currage--;
    		// Null means a failure and is always reported; an empty page is reported only for a
    		// scroll load.
    		if(result==null)
    		ToastUtil.textToastCenter(EvaluateActivity.this, "亲,数据有误,请重新尝试", ToastUtil.LENGTH_SHORT);
    		else if(isscore)
    		ToastUtil.textToastCenter(EvaluateActivity.this, "亲，已经是最后一页", ToastUtil.LENGTH_SHORT);
    	}
    	// Reset after every load, so only the next scroll sets it again.
    	isscore=false;
    	
     }
	}
	/**
	 * Starts the next page load when scrolling stops with the last row visible.
	 */
	class  ListScrollbuttom implements AbsListView.OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			
			 case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

				 // reached the bottom of the list: load the next page, once the last load has ended
				 if(view.getLastVisiblePosition()==(view.getCount()-1)&&requesSyncTask.getStatus()==AsyncTask.Status.FINISHED){
			        	isscore=true;
			        	// Going from page 1, currage becomes 2; if page 2 comes back empty,
			        	// onPostExecute sets it back to 1.
			        	currage++;
						requesSyncTask=new requestSyncTask();
						requesSyncTask.execute(EvaluateActivity.this);
						
			        }  
			        break;  

			default:
				break;
			}
			
			
		
		}
		
	}
}
