/*
 * Shows the scheduled runs found either for a departure station or for a line number, chosen by
 * the "type" extra ("site" or "line"). onCreate reads the extras, shows the holding dialog and
 * starts LinesAsyncTask. That task builds the request, parses the reply into PublicLineDetailInfo
 * objects and, back on the UI thread, either fills linelist for LinesAdapter or toasts and closes
 * the page when nothing came back. JiShiThread runs alongside and shares the volatile isfinish
 * flag with the task; if the task has not set it in time, the thread cancels the dialog and the
 * task and finishes the activity. Tapping a row opens a real-time or a plain detail page, with the
 * boarding stop worked out from the row's stop lists.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicLineDetailInfo;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.HoldingDialog;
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

/**
 * 班线查询
 * 
 */
public class PublicCarfindLinesActivity extends BaseUiActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private TextView textViewstation,textViewcount;
	private ListView listViewlines;
	private LinesAdapter linesAdapter;
	/**
	 * type selects the query mode; formstitename is read only in "site" mode and linenum only in
	 * "line" mode, so each stays null in the other mode.
	 */
	private String type,formstitename,formstitenum,linenum;
	/**
	 * Replaced as a whole by onPostExecute; LinesAdapter and onItemClick always read through this
	 * field, so they see the new list after notifyDataSetChanged.
	 */
	private List<PublicLineDetailInfo> linelist = new ArrayList<PublicLineDetailInfo>();
	private LinesAsyncTask linesAsyncTask;
	private HoldingDialog holdingDialog;
	/**
	 * Written by onPostExecute on the UI thread and polled by JiShiThread on its own thread;
	 * volatile makes the write visible to the poller.
	 */
	private volatile boolean isfinish = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_car_find_lines);
		holdingDialog = new HoldingDialog(this, "正在查询,请稍后...");
		type = getIntent().getStringExtra("type");
		findViewById(R.id.login_reback_btn).setOnClickListener(this);
		textViewstation = (TextView) findViewById(R.id.textViewstation);
		textViewcount = (TextView) findViewById(R.id.textViewcount);
		listViewlines = (ListView) findViewById(R.id.listViewlines);
		// A type other than "site" or "line" leaves the header empty and sends a request whose map
		// has no x or y entry.
		if (type.equals("site")) {
			formstitename = getIntent().getStringExtra("formstitename");
			textViewstation.setText(formstitename);
		}else if (type.equals("line")) {
			linenum = getIntent().getStringExtra("linenum");
			textViewstation.setText(linenum);
		}
		listViewlines.setOnItemClickListener(this);
		linesAdapter = new LinesAdapter();
		listViewlines.setAdapter(linesAdapter);
		// The dialog is shown before the task starts so it covers the whole wait; onPostExecute or
		// the timer thread closes it.
		holdingDialog.showProgress();
		linesAsyncTask = new LinesAsyncTask();
		linesAsyncTask.execute(this);
		// The thread starts itself in its constructor, so creating it is enough; no reference to
		// it is kept.
		new JiShiThread();
	}

	// 查询超时计时：约10秒内未返回结果则取消查询并关闭页面
	class JiShiThread extends Thread {
		JiShiThread() {
			this.start();
		}

		public void run() {
			// isfinish is checked after each 100 ms sleep, so the wait ends within one step of the
			// query finishing; an interrupt is only printed and the count carries on.
			for (int i = 0; i < 100; i++) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isfinish)
					break;
			}
			if (!isfinish) {
				if (PublicCarfindLinesActivity.this.holdingDialog != null) {
					PublicCarfindLinesActivity.this.holdingDialog.cancelProgress();
				}
				// onPostExecute nulls linesAsyncTask, so a task that has already delivered its
				// result is not cancelled here.
				if (PublicCarfindLinesActivity.this.linesAsyncTask != null) {
					PublicCarfindLinesActivity.this.linesAsyncTask.cancel(true);
				}
				isfinish = false;
				PublicCarfindLinesActivity.this.finish();
			}
		}
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_reback_btn:
			finish();
			break;

		default:
			break;
		}
	}

	class LinesAsyncTask extends AsyncTask<Context, Integer, List<PublicLineDetailInfo>> {

		@Override
		protected List<PublicLineDetailInfo> doInBackground(Context... params) {
			// The request is a map of x = operation name and y = URL-encoded JSON; for example
			// linenum K1 gives {"number":"K1"} before encoding, with JSONObject.quote adding the
			// quotes and escaping any quotes inside the value.
			List<PublicLineDetailInfo> list = new ArrayList<PublicLineDetailInfo>();
			Map<String, String> map = new HashMap<String, String>();
			String txt = "";
			if (type.equals("line")) {
				map.put("x", "lineSummaryByNumber");
				try {
					txt = "{\"number\":" + JSONObject.quote(linenum)
							+ "}";
					txt = URLEncoder.encode(txt, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				map.put("y", txt);
			}else if (type.equals("site")) {
				map.put("x", "lineSummaryByFrom");
				try {
					txt = "{\"from\":" + JSONObject.quote(formstitename)
							+ "}";
					txt = URLEncoder.encode(txt, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				map.put("y", txt);
			}
			// Any exception, from the network call or a missing key, is caught here; lines added
			// to list before it stay and are returned, so one bad item can yield a partial result.
			try {
				String data = WebServiceUtil.submitDataByDoPost(map,
						"http://api.example:8980/rtb/r");
				System.out.println("获得数据：" + data);

				JSONObject jsondata = new JSONObject(data);
				String code = jsondata.getString("code");
				// Only code "0" is read. Any other code, or an exception before the loop, yields an empty list.
				if (code.equals("0")) {
					JSONArray jsonarray = jsondata.getJSONArray("data");
					int len = jsonarray.length();

					for (int i = 0; i < len; i++) {
						JSONObject allitem = jsonarray.getJSONObject(i);
						JSONArray linearray = allitem.getJSONArray("lines");
						// Only the first entry of each element's "lines" array is used; an empty
						// array throws and ends the loop.
						JSONObject item = linearray.getJSONObject(0);

						PublicLineDetailInfo line = new PublicLineDetailInfo();

						line.setId(item.getInt("id"));
						line.setNumber(item.getString("number"));
						line.setDepTime(item.getString("depTime"));
						line.setSerDate(item.getString("serDate"));
						line.setSerBusType(item.getString("serBusType"));
						line.setPrice(item.getString("price"));
						line.setConNumbe(item.getString("conNumbe"));
						line.setDuration(item.getString("duration"));
						line.setOperator(item.getString("operator"));
						line.setIsGpsEnabled(item.getString("isGpsEnabled"));
						line.setpNumbers(item.getString("pNumbers"));
						line.setpNames(item.getString("pNames"));
						list.add(line);
					}
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<PublicLineDetailInfo> result) {
			// Runs on the UI thread after doInBackground; setting isfinish stops the timer thread
			// from closing the page.
			int count = result.size();
			isfinish = true;
			if (PublicCarfindLinesActivity.this.holdingDialog != null) {
				PublicCarfindLinesActivity.this.holdingDialog.cancelProgress();
			}
			if (PublicCarfindLinesActivity.this.linesAsyncTask != null) {
				PublicCarfindLinesActivity.this.linesAsyncTask = null;
			}
			// With no runs the page closes itself; the toast wording depends on whether a line or
			// a station was searched.
			if (count <= 0) {
				textViewcount.setText("共0个班次");
				if (type.equals("line")) {
					ToastUtil.textToastCenter(MainApplication.getInstance(), "亲，没有查询结果，请重新输入线路", ToastUtil.LENGTH_LONG);
					
				}else {
					ToastUtil.textToastCenter(MainApplication.getInstance(), "亲，没有查询结果，请重新输入站点", ToastUtil.LENGTH_LONG);
				}
				
				
				finish();
			}else {
				// For example 3 runs gives "共3个班次".
				textViewcount.setText("共"+count+"个班次");
				linelist = result;
				linesAdapter.notifyDataSetChanged();
			}
		}

	}

	class LinesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return linelist.size();
		}

		@Override
		public Object getItem(int position) {
			return linelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row position; onItemClick reads the line from linelist by
			// position, not by this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.publiccarlinesitem,
						null);
			}
			PublicLineDetailInfo data = linelist.get(position);
			TextView linenum = (TextView) convertView
					.findViewById(R.id.textViewnumber);
			
			// "1" marks a live-tracked line: its number gets the "(实时)" suffix and a fixed
			// highlight colour, others stay black. Both branches set the colour because
			// convertView may be a recycled row.
			if (data.getIsGpsEnabled().equals("1")) {
				linenum.setText(data.getNumber()+"(实时)");	
				linenum.setTextColor(0xffff7206);
			}else {
				linenum.setText(data.getNumber());
				linenum.setTextColor(Color.BLACK);
			}
			
			TextView seat = (TextView) convertView
					.findViewById(R.id.textView_car_type);
			seat.setText("班车类型:" + data.getSerBusType());
			TextView time = (TextView) convertView
					.findViewById(R.id.textViewtime);
			time.setText("发车时间:" + data.getDepTime());
			TextView date = (TextView) convertView
					.findViewById(R.id.textViewdate);
			date.setText("服务类型:" + data.getSerDate());
			TextView operator = (TextView) convertView.findViewById(R.id.textViewopen);
			operator.setText("供应商:"+data.getOperator());
			TextView price = (TextView) convertView
					.findViewById(R.id.textViewprice);
			price.setText("票价:" + data.getPrice() + "元");
			TextView textViewline = (TextView) convertView
					.findViewById(R.id.textViewline);
			// Stop names arrive comma-separated and are joined with dashes; in site mode the first
			// occurrence of the searched station is wrapped in a red font tag, so "A,B,C" with
			// station "B" becomes "A-<font color='red'>B</font>-C" and is rendered through
			// Html.fromHtml.
			String lines = data.getpNames();
			lines = lines.replaceAll(",", "-");
			if (type.equals("site")) {
				int is = lines.indexOf(formstitename);
				lines = lines.substring(0, is) + "<font color='red'>"
						+ formstitename + "</font>"
						+ lines.substring(is + formstitename.length());
				textViewline.setText(Html.fromHtml(lines));
			}else {
				textViewline.setText("运行线路："+lines);
			}
			
			return convertView;
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PublicLineDetailInfo data = linelist.get(position);
		System.out.println(data.getId()+","+data.getpNames()+","+data.getpNumbers());
		Intent intent;
		// Live-tracked lines open PublicCarLineDetailsActivity, others
		// NoRealTimeCarDetailActivity; both receive the same extras.
		if (data.getIsGpsEnabled().equals("1")) {
			intent = new Intent(PublicCarfindLinesActivity.this,PublicCarLineDetailsActivity.class);
		}else {
			intent = new Intent(PublicCarfindLinesActivity.this,NoRealTimeCarDetailActivity.class);
		}
		if (type.equals("site")) {
			intent.putExtra("fromcurname", formstitename);
			// pNames and pNumbers are parallel lists, so the index of the searched station among
			// the names picks its number: names "A,B,C", numbers "11,12,13" and station "B" stop
			// at i = 1 and send "12".
			String []str = data.getpNames().split(",");
			String []num = data.getpNumbers().split(",");
			int i;
			for (i = 0; i < str.length; i++) {
				if (str[i].equals(formstitename)) {
					break;
				}
			}
			intent.putExtra("fromcurnum", num[i]);
		}else if (type.equals("line")) {//点击的是班线，本站点始终是第一站
			intent.putExtra("fromcurname", data.getpNames().split(",")[0]);
			intent.putExtra("fromcurnum", data.getpNumbers().split(",")[0]);
		}
		intent.putExtra("linenum", data.getNumber());
		intent.putExtra("lineid", data.getId());
		startActivity(intent);
	}
}
