/*
 * Shows the bus transfer plans between the start and end stops held in RunningCace. onCreate opens
 * a progress dialog, labels the two station buttons, binds TransferAdapter to the list and starts
 * TransferAsyncTask. The task's background step calls getAllTransferLines, which posts the query
 * and parses the reply into one TransferInfo array per plan. onPostExecute then closes the dialog
 * and swaps that result into the shared items field, which the adapter reads on every call. The
 * adapter draws direct plans and two-line plans with different row layouts.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.cahe.RunningCace;
import com.soltefen.youmengcustomer.crossriderunion.javabean.TransferInfo;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.ToastUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferProgramActivity extends BaseUiActivity implements View.OnClickListener{

	private TransferAdapter adapter;
	private Button mBtnBack;
	private Button transfer_station1;
	private Button transfer_station2;
	
	private ListView lv;
	/**
	 * Starts empty, so the list shows no rows until the task finishes; it is replaced, not
	 * appended to, when results arrive.
	 */
	private List<TransferInfo[]> items = new ArrayList<TransferInfo[]>();
	private static final String Tag = "TransferProgramActivity";
	private ProgressDialog pdialog; 
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_program);	
		
		pdialog = ProgressDialog.show(TransferProgramActivity.this, "温馨提示", "正在查询,请稍后...");
		mBtnBack = (Button)findViewById(R.id.login_reback_btn);
		transfer_station1 = (Button)findViewById(R.id.transfer_station1_btn);
		transfer_station2 = (Button)findViewById(R.id.transfer_station2_btn);
		// A stop whose name differs from its id text is shown as both, e.g. start "A" with name
		// "B" gives "A(B)"; when they are equal only the first is shown.
		if(RunningCace.getmStart().equals(RunningCace.getmStartName()))
			transfer_station1.setText(RunningCace.getmStart());
		else
			transfer_station1.setText(RunningCace.getmStart() + "(" + RunningCace.getmStartName() + ")");
		
		if(RunningCace.getmEnd().equals(RunningCace.getmEndName()))
			transfer_station2.setText(RunningCace.getmEnd() );
		else
			transfer_station2.setText(RunningCace.getmEnd() + "(" + RunningCace.getmEndName() + ")");
		
		mBtnBack.setOnClickListener(TransferProgramActivity.this);
		
		lv = (ListView)findViewById(R.id.listViewtrasfer);
		adapter = new TransferAdapter();
		lv.setAdapter(adapter);
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		//获得所有的换乘线路
		new TransferAsyncTask().execute();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.login_reback_btn:
				this.finish();
				break;
			default:
				break;
		}
	}
	

	private class TransferAsyncTask extends AsyncTask<String, Integer, List<TransferInfo[]>> {

		@Override
		protected List<TransferInfo[]> doInBackground(String... params) {
			// The progress value goes to onProgressUpdate, which does nothing with it.
			publishProgress(100);

			return getAllTransferLines();
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(List<TransferInfo[]> result) {
			// The dialog was created in onCreate before the task started, so it is normally set by
			// the time this runs.
			if(pdialog != null)
				pdialog.dismiss();
			
			// getAllTransferLines returns null on failure: the list stays as it was and the
			// failure is told.
			if(result == null)
			{
				ToastUtil.textToastCenter(MainApplication.getInstance(), "亲,数据有误,请重新尝试", ToastUtil.LENGTH_SHORT);
				return;
			}
			items = result;
			// Tells the list to re-query getCount and getView against the new items list.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Here the whole JSON text is URL-encoded, quotes and braces included. Returns one array per
	 * plan in the order of "data", each holding that plan's "lines" in order. A code other than
	 * "0" returns an empty list; a failed request or a malformed plan returns null.
	 */
	public static List<TransferInfo[]> getAllTransferLines()
	{
		List<TransferInfo[]> list = new ArrayList<TransferInfo[]>();
		Map<String,String> map = new HashMap<String,String>();
		
		// The start and end values are placed between quotes as they are, with no JSON escaping,
		// unlike the contact field on the suggestion screen.
		String txt = "{\"devId\":\"" + MainApplication.getInstance().deviceuuid.getDeviceUuid().toString() +"\",\"type\":\"2\",\"from\":\"" + RunningCace.getmStart() + "\",\"to\":\""+RunningCace.getmEnd()+"\"}";
		try {
			// For example, "{" becomes "%7B" and each quote becomes "%22". If encoding throws, the
			// plain text is sent instead.
			txt = URLEncoder.encode(txt, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.out.println(txt);
		map.put("y", txt);
		map.put("x", "lineSummary");
		String data ;
		try {
			// Any exception from the request or from parsing the reply (including a missing reply)
			// lands in the catch below and makes the method return null.
			data = WebServiceUtil.submitDataByDoPost(map, "http://api.bus.example:8980/rtb/c");
			System.out.println("获得数据："+data);
			JSONObject jsondata = new JSONObject(data);
			if(jsondata.getString("code").equals("0"))
			{
				JSONArray jsonarray = jsondata.getJSONArray("data");
				for (int i = 0; i < jsonarray.length(); i++) {
					// A missing key in any line throws, and the whole answer is dropped.
					JSONArray jsonarray2 = jsonarray.getJSONObject(i).getJSONArray("lines");
					int len = jsonarray2.length();
					// Each array has exactly as many slots as the plan has lines and keeps the
					// server's line order, which getView relies on when it reads indexes 0 and 1.
					TransferInfo[] lines = new TransferInfo[len];
					for (int j = 0; j < len; j++) {
							JSONObject item = jsonarray2.getJSONObject(j);
							TransferInfo line = new TransferInfo();
							line.setId(item.getInt("id"));
							line.setNumber(item.getString("number"));
							line.setName(item.getString("name"));
							line.setSerTime(item.getString("serTime"));
							line.setpNumbers(item.getString("pNumbers"));
							line.setpNames(item.getString("pNames"));
							line.setBusCount(item.getInt("busCount"));
							line.setStations(item.getInt("stations"));
							line.setDistance(item.getDouble("distance"));
							line.setTransfer(item.getString("transfer"));
							lines[j] =  line;
					}
					list.add(lines);
				}
				return list;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("错误信息：" + ex.getMessage() );
			return null;
		}
		
		// Reached only when "code" is something other than "0": the caller gets an empty list, so
		// the list is cleared without the error toast.
		return list;
		
	}
	
	/**
	 * Works directly on the activity's items field, so a new list assigned there shows up after
	 * notifyDataSetChanged.
	 */
	class TransferAdapter extends BaseAdapter{
		

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(TransferProgramActivity.this);
			TransferInfo[] transferinfo =  items.get(position);
			View view = null;
			System.out.println("个数：" + transferinfo.length);
			// Zero or one line uses liststransferitem1 tagged 1, more uses liststransferitem2
			// tagged 2. A recycled view is reused only when its tag matches the plan, and the
			// branch below follows the tag.
			if(convertView == null || !convertView.getTag().equals(transferinfo.length <= 1 ? 1 : 2))
			{
				if(transferinfo.length <= 1)
				{
					// Rows are inflated without a parent, so the list lays them out when they are
					// attached.
					view = inflater.inflate(R.layout.liststransferitem1, null);
					view.setTag(1);
				}
				else
				{
					view = inflater.inflate(R.layout.liststransferitem2, null);
					view.setTag(2);
				}
			}
			else
				view = convertView;
			
			//序号
			TextView transfer_index = (TextView)view.findViewById(R.id.transfer_index);
			//线路号
			TextView textViewnumber = (TextView)view.findViewById(R.id.textViewnumber);
			
			// The tag is an Integer, so it is compared through its string form; this check picks
			// which set of child views to look up.
			if(view.getTag().toString().equals("1"))
			{
				TextView textViewname = (TextView)view.findViewById(R.id.textViewname);
				TextView textViewtime = (TextView)view.findViewById(R.id.textViewtime);
				TextView textViewcontext = (TextView)view.findViewById(R.id.textViewcontext);
				final TextView textViewline = (TextView)view.findViewById(R.id.textViewline);
				
				// A plan with no lines gets layout 1 but only its index filled in.
				if(transferinfo.length == 1)
				{
					textViewnumber.setText(transferinfo[0].getNumber());
					textViewname.setText(transferinfo[0].getName());
					String time = transferinfo[0].getSerTime();
					// Keeps only the text after the first "#": "a#06:00-22:00" becomes
					// "06:00-22:00". A value without "#" is shown whole.
					if(time != null && !time.equals("") && time.indexOf("#") >= 0 )
						time = time.substring(time.indexOf("#") + 1);
					
					textViewtime.setText("运营时间：" + time);
					textViewcontext.setText("该线路直接到达，不需要换乘，共经过" + transferinfo[0].getStations() + "站，约" + transferinfo[0].getDistance() + "米");
					// The stop list is comma-separated and shown with dashes, e.g. "1,2,3" becomes
					// "1-2-3".
					textViewline.setText(transferinfo[0].getpNumbers().replace(",", "-"));
					
					// The listener does nothing; it only makes the view clickable.
					textViewline.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
				}
			}
			else
			{
				TextView textViewstart = (TextView)view.findViewById(R.id.textViewstart);
				TextView textViewstartline = (TextView)view.findViewById(R.id.textViewstartline);
				TextView textViewtransfer = (TextView)view.findViewById(R.id.textViewtransfer);
				TextView textViewtransferline = (TextView)view.findViewById(R.id.textViewtransferline);
				TextView textViewend = (TextView)view.findViewById(R.id.textViewend);
				TextView textViewstationcount = (TextView)view.findViewById(R.id.textViewstationcount);
				TextView textViewdistance = (TextView)view.findViewById(R.id.textViewdistance);
				final TextView textViewline1 = (TextView)view.findViewById(R.id.textViewline1);
				final TextView textViewline2 = (TextView)view.findViewById(R.id.textViewline2);
				
				// Plans with more than two lines use layout 2, but only their index is filled in.
				if(transferinfo.length == 2)
				{
					// Both route numbers are joined, e.g. "12" and "34" give "12-34".
					textViewnumber.setText(transferinfo[0].getNumber() + "-" + transferinfo[1].getNumber());
					textViewstart.setText(RunningCace.getmStart());
					textViewstartline.setText(transferinfo[0].getNumber());
					textViewtransfer.setText(transferinfo[0].getTransfer());
					textViewtransferline.setText(transferinfo[1].getNumber());
					textViewend.setText(RunningCace.getmEnd());
					// Java adds the two ints before appending "", so 5 and 7 stations show "12",
					// not "57".
					textViewstationcount.setText(transferinfo[0].getStations() + transferinfo[1].getStations() + "");
					// The two doubles are added in the same way, e.g. 1200.0 and 800.5 show
					// "2000.5".
					textViewdistance.setText(transferinfo[0].getDistance() + transferinfo[1].getDistance() + "");
					textViewline1.setText(transferinfo[0].getpNumbers().replace(",", "-"));
					textViewline2.setText(transferinfo[1].getpNumbers().replace(",", "-"));
					
					textViewline1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
					
					textViewline2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
				}
			}
			
			// Numbers rows from 1 in list order.
			transfer_index.setText((position + 1) + "");
			
			return view;
		}
		
	}

}
