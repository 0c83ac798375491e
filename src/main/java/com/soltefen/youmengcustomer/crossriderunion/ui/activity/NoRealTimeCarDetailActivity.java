/*
 * Shows the details of one bus line, picked by the "lineid" intent extra. An AsyncTask fetches the
 * line and its stops from a web service, fills the header text views and a numbered stop list, and
 * passes the line and its first stop to DataHelper. A watchdog thread started in onCreate closes
 * the screen if loading has not finished within about ten seconds. The two threads coordinate only
 * through the volatile isfinish flag. The menu button opens a popup that leads to the map or
 * evaluation screen for the same line.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.db.DataHelper;
import com.soltefen.youmengcustomer.crossriderunion.javabean.CommonLineInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicCarLineStationInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicSiteInfo;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.HoldingDialog;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.ToastUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoRealTimeCarDetailActivity extends BaseUiActivity implements
		View.OnClickListener {
	/**
	 * Stays -1 when the intent carries no extra, and is then sent to the server as the id "-1".
	 */
	private int lineid = -1;
	private ListView listViewbuss;
	private MyPlaceListAdapter placeadapter;
	private PopupWindow mPopupWindow = null;
	private DisplayMetrics metrics;
	/**
	 * Starts empty so the adapter shows no rows until a successful load replaces this list with
	 * the parsed stops.
	 */
	private List<PublicSiteInfo> placeList = new ArrayList<PublicSiteInfo>();
	private LinedetailsAsyncTask linesAsyncTask;
	private HoldingDialog holdingDialog;
	private TextView textViewlinenumber, textViewlinetime, textViewlineprice,
			textViewlinedate, textViewbustype,textViewgys;
	private PublicCarLineStationInfo lineStationBus = new PublicCarLineStationInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_real_time_car_detail);
		holdingDialog = new HoldingDialog(NoRealTimeCarDetailActivity.this,
				"正在查询,请稍后...");
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Must be read before the task is started, because getLineSiteCar builds its query from
		// this field.
		lineid = getIntent().getIntExtra("lineid", -1);
		linesAsyncTask = new LinedetailsAsyncTask();
		// The task starts before the views below are looked up. This works because onPostExecute
		// runs on the main thread only after onCreate has returned, so the text views are assigned
		// by then.
		linesAsyncTask.execute(this);
		holdingDialog.showProgress();
		listViewbuss = (ListView) findViewById(R.id.listView1);
		placeadapter = new MyPlaceListAdapter();
		listViewbuss.setAdapter(placeadapter);
		textViewlinenumber = (TextView) findViewById(R.id.textViewlinenumber);
		textViewlinetime = (TextView) findViewById(R.id.textViewlinetime);
		textViewlineprice = (TextView) findViewById(R.id.textViewlineprice);
		textViewlinedate = (TextView) findViewById(R.id.textViewlinedate);
		textViewbustype = (TextView) findViewById(R.id.textViewbustype);
		textViewgys=(TextView)findViewById(R.id.textViewgys);
		findViewById(R.id.login_reback_btn).setOnClickListener(this);
		findViewById(R.id.caidan_btn).setOnClickListener(this);
		// The constructor starts the thread itself, so no reference is kept.
		new JiShiThread();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_reback_btn:
			finish();
			break;
		case R.id.caidan_btn: {
			PopupMenu(v);
		}
			break;
		case R.id.map: {
			// mPopupWindow is set by PopupMenu, and the map and pj views exist only in that
			// popup's layout, so it is non-null here.
			mPopupWindow.dismiss();
			Intent intent=new Intent(NoRealTimeCarDetailActivity.this,PublicCarMapActivity.class);
			intent.putExtra("lineid", lineid);
			// Passes the first station's number once the station list is loaded; the map asks
			// without it before.
			if (placeList.size() > 0)
				intent.putExtra("fromcurnum", placeList.get(0).getNumber());
			startActivity(intent);
		}
			break;
		case R.id.pj: {
			mPopupWindow.dismiss();
			Intent intent=new Intent(NoRealTimeCarDetailActivity.this,EvaluateActivity.class);
			intent.putExtra("lineid", lineid);
			startActivity(intent);
		}
			break;
		}
	}

	/**
	 * Each call inflates a fresh layout and creates a new focusable window. Its size scales from a
	 * 480-pixel reference width: on a screen 1080 pixels wide it is 1080/480*130 = 292 by
	 * 1080/480*100 = 225 pixels.
	 */
	public void PopupMenu(View v) {
		View mPopupLayout = getLayoutInflater().inflate(
				R.layout.popup_menu_layout, null);
		mPopupLayout.findViewById(R.id.map).setOnClickListener(this);
		mPopupLayout.findViewById(R.id.pj).setOnClickListener(this);
		mPopupWindow = new PopupWindow(mPopupLayout, (int) ((metrics.widthPixels)
				/ 480.0 * 130), (int) ((metrics.widthPixels) / 480.0 * 100), true);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.caidan_bg));
		mPopupWindow.showAsDropDown(v);
	}

	/**
	 * 按返回键退出
	 */
	@Override
	public void onBackPressed() {
		System.out.println("按返回键退出");
		finish();
		super.onBackPressed();
	}

	// 结束线程标识
	private volatile boolean isfinish = false;

	class JiShiThread extends Thread {
		JiShiThread() {
			start();
		}

		@Override
		public void run() {
			// 100 sleeps of 100 ms give a timeout of about ten seconds. The flag is checked after
			// each sleep, so a finished load stops the loop within about 100 ms.
			for (int i = 0; i < 100; i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isfinish) {
					break;
				}
			}
			// Timeout path: the dialog is dismissed, the request task is cancelled and the screen
			// closes.
			if (!isfinish) {
				if (holdingDialog != null) {
					holdingDialog.cancelProgress();
				}
				if (linesAsyncTask != null) {
					linesAsyncTask.cancel(true);
				}
				isfinish = false;
				finish();
			}
		}
	}

	class LinedetailsAsyncTask extends
			AsyncTask<Context, Integer, PublicCarLineStationInfo> {
		@Override
		protected PublicCarLineStationInfo doInBackground(Context... params) {
			return getLineSiteCar();
		}

		@Override
		protected void onPostExecute(PublicCarLineStationInfo result) {
			System.out.println("异步加载完毕");
			// Set first so the watchdog loop sees the load as done and does not close the screen.
			isfinish = true;
			if (holdingDialog != null) {
				holdingDialog.cancelProgress();
			}
			if (linesAsyncTask != null) {
				linesAsyncTask = null;
			}
			// The code is null when the request or parsing failed. Any code
			// other than "0" counts as an error.
			if (result.getCode() == null || !result.getCode().equals("0")) {
				ToastUtil.textToastCenter(MainApplication.getInstance(),
						"亲,数据有误,请重新尝试", ToastUtil.LENGTH_SHORT);
				finish();
			} else {
				lineStationBus = result;
				// The saved record needs the first stop's name and number, so it is written only
				// when there is at least one stop.
				if(lineStationBus.getPlaceList().size()>0){
					DataHelper db = new DataHelper(NoRealTimeCarDetailActivity.this);
					db.updateCommonLineByNumTime(new CommonLineInfo(lineStationBus
							.getId(), lineStationBus.getNumber(), lineStationBus
							.getDepTime(), lineStationBus.getPlaceList().get(0)
							.getName(), lineStationBus.getPlaceList().get(0)
							.getNumber(), lineStationBus.getIsGpsEnabled()));
					db.close();
				}
				// On the error branch placeList keeps its previous contents, so the refresh below
				// leaves the list as it was.
				placeList = result.getPlaceList();
				
				textViewlinenumber.setText(lineStationBus.getNumber());
				textViewlinetime
						.setText("发车时间: " + lineStationBus.getDepTime());
				textViewlineprice.setText("票价: " + lineStationBus.getPrice()
						+ "元");
				textViewlinedate.setText("服务类型: " + lineStationBus.getSerDate());
				textViewgys.setText("供应商: " + lineStationBus.getOperator());
				textViewbustype.setText("班车类型: "
						+ lineStationBus.getSerBusType());
			}
			// Runs on both branches so the list always reflects the current placeList.
			placeadapter.notifyDataSetChanged();
		}
	}

	class MyPlaceListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return placeList.size();
		}

		@Override
		public Object getItem(int position) {
			return placeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered; a reused row just has its
			// text replaced.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.no_real_time_item_layout, null);
			}
			TextView tv1 = (TextView) convertView.findViewById(R.id.textView1);
			// Numbers rows from one, e.g. position 0 with stop "A" shows "1:A".
			tv1.setText((position + 1) + ":" + placeList.get(position).getName());
			return convertView;
		}
	}

	/**
	 * 根据班线ID查询班车以及途经站点
	 */
	public PublicCarLineStationInfo getLineSiteCar() {
		// Runs on the background thread. It sends x=lineDetail and y as a small JSON object
		// holding the line id as a string, e.g. {"id":"42"}. When the code is not "0" or the data
		// array is empty, the object comes back with only its code set.
		PublicCarLineStationInfo lsb = new PublicCarLineStationInfo();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("x", "lineDetail");
			map.put("y", "{\"id\":\"" + lineid + "\"}");
			String data = WebServiceUtil.HttpClientDoGet(map,
					"http://service.example:8980/rtb/r");
			System.out.println("获得数据：" + data);
			JSONObject jsondata = new JSONObject(data);
			lsb.setCode(jsondata.getString("code"));
			if (jsondata.getString("code").equals("0")) {
				JSONArray jsonarray = jsondata.getJSONArray("data");
				int len = jsonarray.length();
				if (len > 0) {
					// Only the first element of the data array is read; any further entries are
					// ignored.
					JSONObject item = jsonarray.getJSONObject(0);
					lsb.setId(item.getInt("id"));
					lsb.setNumber(item.getString("number"));
					lsb.setDepTime(item.getString("depTime"));
					lsb.setSerDate(item.getString("serDate"));
					lsb.setSerBusType(item.getString("serBusType"));
					lsb.setPrice(item.getString("price"));
					lsb.setConNumbe(item.getString("conNumbe"));
					lsb.setDuration(item.getString("duration"));
					lsb.setOperator(item.getString("operator"));
					lsb.setIsGpsEnabled(item.getString("isGpsEnabled"));
					JSONArray placearray = item.getJSONArray("placeList");
					List<PublicSiteInfo> stationlist = new ArrayList<PublicSiteInfo>();
					int placelen = placearray.length();
					for (int i = 0; i < placelen; i++) {
						PublicSiteInfo station = new PublicSiteInfo();
						JSONObject stationobject = placearray.getJSONObject(i);
						station.setId(stationobject.getInt("id"));
						station.setNumber(stationobject.getString("number"));
						station.setName(stationobject.getString("name"));
						// Coordinates use optDouble, so a missing value becomes NaN rather than an
						// error. The getString and getInt calls throw on a missing key, which
						// leads to the catch below.
						station.setLatitude(stationobject.optDouble("latitude"));
						station.setLongitude(stationobject.optDouble("longitude"));
						station.setType(stationobject.getString("type"));
						stationlist.add(station);
					}
					lsb.setPlaceList(stationlist);
					return lsb;
				}
			}
		} catch (Exception e) {
			// On any failure the partly filled object is returned, with whatever fields had been
			// set so far, but without a code: a partly read reply is no success.
			lsb.setCode(null);
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return lsb;
	}
}
