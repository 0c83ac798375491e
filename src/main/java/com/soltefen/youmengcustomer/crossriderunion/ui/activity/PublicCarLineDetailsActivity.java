/*
 * Shows one bus line's stations and live bus positions relative to a chosen waiting station, and
 * refreshes them on a countdown. Each onStart posts MSG_UPDATE_DATA to MyUpdateHandler, whose
 * updateInfo runs LinedetailsAsyncTask to fetch and parse the line in getLineSiteCar, while
 * JiShiThread watches for a timeout. When the task finishes, onPostExecute fills placeList,
 * busList and waitStationindex, builds the summary texts with getNearbyBus and getallbusinfo, and
 * starts UpdateThread, which counts down and then requests the next load. MyLineCarAdapter draws
 * one grid column per station from that shared state, and tapping a station changes the waiting
 * station and reloads.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.db.DataHelper;
import com.soltefen.youmengcustomer.crossriderunion.javabean.CommonLineInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicCarInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicCarLineStationInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicSiteInfo;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.HoldingDialog;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.ToastUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicCarLineDetailsActivity extends BaseUiActivity implements
		OnClickListener {
	private MyLineCarAdapter dataadapter;
	private GridView linecargrid;
	private ListView listViewbuss;
	private TextView textViewlinenumber, textViewlinetime, textViewlineprice,
			textViewlinedate, textViewbustype, textViewwaitsation,
			textViewjishi, textViewzuijin, textViewgys;
	/**
	 * These defaults are replaced in onCreate by the intent extras, so lineid becomes -1 and the
	 * strings become null when an extra is absent.
	 */
	private int lineid = 3;
	private String linenum = "102-1";
	private String currentsitenum = "1180";
	private String currentsitename = "科技园";
	private ArrayAdapter<String> adapterbus;
	/**
	 * Index into the filtered placeList, not into the full station list. The adapter uses it for
	 * colouring, and the summary methods use it as the point that distances are measured from.
	 */
	private int waitStationindex = 0;
	private UpdateThread threadobj;
	/**
	 * Activity-wide stop flag that UpdateThread reads on every tick. It is set on stop, on destroy
	 * and on the back button, and cleared again in onStart.
	 */
	private boolean threadflag = false;
	/**
	 * isfinish is written by onPostExecute and polled by JiShiThread to tell a finished load from
	 * a timed-out one. isfirst stays true until the first result is handled, and a failed or
	 * timed-out first load finishes the activity.
	 */
	private boolean isfinish = false, isfirst = true;
	private MyUpdateHandler handler;
	private LinedetailsAsyncTask asynctask;
	private PublicCarLineStationInfo lineStationBus = new PublicCarLineStationInfo();
	private HoldingDialog holdingDialog;
	private DisplayMetrics metrics;

	/**
	 * Holds only stations of type "1" (filtered in onPostExecute); the grid has one column per
	 * entry.
	 */
	private List<PublicSiteInfo> placeList = new ArrayList<PublicSiteInfo>();
	private List<PublicCarInfo> busList = new ArrayList<PublicCarInfo>();
	private List<String> busstationlist = new ArrayList<String>();
	/**
	 * Ids of buses already named in the nearest-bus text, so getallbusinfo can leave them out of
	 * the drop-down list.
	 */
	private List<Integer> nearbycatid = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_car_line_details);
		holdingDialog = new HoldingDialog(this, "正在查询,请稍后...");
		lineid = getIntent().getIntExtra("lineid", -1);
		linenum = getIntent().getStringExtra("linenum");
		currentsitenum = getIntent().getStringExtra("fromcurnum");
		currentsitename = getIntent().getStringExtra("fromcurname");
		System.out.println(lineid + "," + linenum + "," + currentsitenum + ","
				+ currentsitename);
		// The screen width is used below as a scale against a 480 px base, for both the popup size
		// and the grid width.
		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		initview();
		// Created on the UI thread, so every message it handles runs there. onStart, which comes
		// after onCreate, is the first to post to it.
		handler = new MyUpdateHandler();
	}

	public void initview() {
		linecargrid = (GridView) findViewById(R.id.grid);
		listViewbuss = (ListView) findViewById(R.id.listViewbuss);
		textViewlinenumber = (TextView) findViewById(R.id.textViewlinenumber);
		textViewlinetime = (TextView) findViewById(R.id.textViewlinetime);
		textViewlineprice = (TextView) findViewById(R.id.textViewlineprice);
		textViewlinedate = (TextView) findViewById(R.id.textViewlinedate);
		textViewbustype = (TextView) findViewById(R.id.textViewbustype);
		textViewwaitsation = (TextView) findViewById(R.id.textViewwaitsation);
		textViewjishi = (TextView) findViewById(R.id.textViewjishi);
		textViewzuijin = (TextView) findViewById(R.id.textViewzuijin);
		textViewgys = (TextView) findViewById(R.id.textViewgys);
		findViewById(R.id.login_reback_btn).setOnClickListener(this);
		findViewById(R.id.imageViewkz).setOnClickListener(this);
		findViewById(R.id.caidan_btn).setOnClickListener(this);
		adapterbus = new ArrayAdapter<String>(this, R.layout.linedropdown,
				busstationlist);
		listViewbuss.setAdapter(adapterbus);
		dataadapter = new MyLineCarAdapter();
		linecargrid.setAdapter(dataadapter);
		// placeList is still empty here, so this sets zero columns; onPostExecute sets the real
		// count after the first load.
		linecargrid.setNumColumns(placeList.size());
		linecargrid.setSelection(10);
		linecargrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

	}

	@Override
	protected void onStart() {
		// Clearing the flag lets countdowns started after this point run; onStop had set it to
		// halt them.
		threadflag = false;
		System.out.println("线路详情启动，启动更新任务");
		// Every start triggers a fresh load.
		Message msg = handler.obtainMessage();
		msg.what = UpdateThread.MSG_UPDATE_DATA;
		handler.sendMessage(msg);
		super.onStart();
	}

	@Override
	protected void onStop() {
		System.out.println("停止线程详情线程");
		// The running UpdateThread sees this at its next tick, breaks, and skips its reload
		// request, so no polling happens while the screen is hidden.
		threadflag = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		System.out.println("线路详情退出，更新任务销毁");
		threadflag = true;
		super.onDestroy();
	}

	public void updateInfo() {
		System.out.println("获得焦点");
		textViewzuijin.setFocusable(true);
		textViewzuijin.requestFocus();
		// The old countdown is stopped so that it cannot post another reload while this load is in
		// flight.
		if (threadobj != null) {
			threadobj.stopThread();
			threadobj = null;
		}
		System.out.println("数据加载中,数据更新操作");
		textViewjishi.setText("");
		textViewjishi.setBackgroundResource(R.drawable.default_ptr_rotate);
		holdingDialog.showProgress();
		asynctask = new LinedetailsAsyncTask();
		asynctask.execute();
		// Resetting after execute() is still in time, because onPostExecute runs on this same UI
		// thread and cannot run until this method returns.
		isfinish = false;
		// The watchdog gives the load about 8.9 seconds (89 polls of 100 ms) before treating it as
		// timed out.
		new JiShiThread().start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_reback_btn:
			threadflag = true;
			finish();
			break;
		case R.id.imageViewkz:
			ImageView imageviewkz = (ImageView) v;
			// The tag holds the expand state as a string, "0" for collapsed and "1" for expanded.
			// Each tap flips it along with the arrow image and the visibility of the list.
			if (imageviewkz.getTag().toString().equals("0")) {
				System.out.println("展开 " + imageviewkz.getTag().toString());
				imageviewkz.setImageResource(R.drawable.arrow2);
				imageviewkz.setTag("1");
				findViewById(R.id.linearLayoutlist).setVisibility(View.VISIBLE);
			} else {
				System.out.println("收缩 " + imageviewkz.getTag().toString());
				imageviewkz.setImageResource(R.drawable.arrow3);
				imageviewkz.setTag("0");
				findViewById(R.id.linearLayoutlist).setVisibility(View.GONE);
			}
			break;
		case R.id.caidan_btn:
			PopupMenu(v);
			break;
		// The map and pj clicks come from the popup layout, because PopupMenu registers this
		// activity as their listener, so mPopupWindow is already set when they arrive.
		case R.id.map:
			mPopupWindow.dismiss();
			// 地图
			Intent intent = new Intent(this, PublicCarMapActivity.class);
			intent.putExtra("lineid", lineid);
			intent.putExtra("fromcurnum", currentsitenum);
			startActivity(intent);
			break;
		case R.id.pj:
			mPopupWindow.dismiss();
			// 评论
			Intent intent2 = new Intent(this, EvaluateActivity.class);
			intent2.putExtra("lineid", lineid);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	private PopupWindow mPopupWindow = null;

	public void PopupMenu(View v) {
		final View mPopupLayout = getLayoutInflater().inflate(
				R.layout.popup_menu_layout, null);
		// 地图
		mPopupLayout.findViewById(R.id.map).setOnClickListener(this);
		// 评论
		mPopupLayout.findViewById(R.id.pj).setOnClickListener(this);
		// The popup is 130 by 100 on a 480 px base, scaled to the real width; a 720 px screen
		// gives 720/480 = 1.5, so 195 by 150 px.
		mPopupWindow = new PopupWindow(mPopupLayout, (int) (metrics.widthPixels / 480.0 * 130),
				(int) (metrics.widthPixels / 480.0 * 100), true);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.caidan_bg));
		mPopupWindow.showAsDropDown(v);
	}

	@Override
	public void onBackPressed() {
		System.out.println("按返回键退出");
		finish();
		super.onBackPressed();
	}

	/**
	 * Arguments come in longitude, latitude order, while GeoPoint takes latitude first as integer
	 * microdegrees (22.5 becomes 22500000). Both points are converted from WGS84 before measuring,
	 * and the distance is truncated to whole metres.
	 */
	public int getDistince(double slng, double slat, double elng, double elat) {
		GeoPoint point1 = new GeoPoint((int) (slat * 1E6), (int) (slng * 1E6));
		point1 = CoordinateConvert.fromWgs84ToBaidu(point1);
		GeoPoint point2 = new GeoPoint((int) (elat * 1E6), (int) (elng * 1E6));
		point2 = CoordinateConvert.fromWgs84ToBaidu(point2);
		return (int) DistanceUtil.getDistance(point1, point2);
	}

	/**
	 * Builds the nearest-bus sentence and records the ids it names in nearbycatid. If any bus has
	 * status "3", all such plates are named together. Otherwise only the first bus with status "1"
	 * or "2" and a known stop count is named, taken in the order the sort in onPostExecute leaves
	 * busList.
	 */
	public String getNearbyBus() {
		int buslen = busList.size();
		nearbycatid.clear();
		String str, busnum = "";
		if (buslen > 0) {
			for (int i = 0; i < buslen; i++) {
				if (busList.get(i).getStatus().equals("3")) {
					nearbycatid.add(busList.get(i).getId());
					busnum += busList.get(i).getPlate() + "、";
				}
			}
			if (!"".equals(busnum)) {
				// The plates are joined with a trailing "、" that is cut off here; for plates A and
				// B, "A、B、" becomes "A、B".
				str = "亲," + busnum.substring(0, busnum.length() - 1) + "已经到候车点";
				return str;
			} else {
				PublicCarInfo bus = null;
				for (int i = 0; i < buslen; i++) {
					if (busList.get(i).getStatus().equals("1")
							|| busList.get(i).getStatus().equals("2")) {
						// stations is -1 when the server omitted it (the optInt default in
						// getLineSiteCar), so such buses are never chosen.
						if (busList.get(i).getStations() >= 0) {
							bus = busList.get(i);
							nearbycatid.add(busList.get(i).getId());
							break;
						}
					}
				}
				if (bus != null) {
					str = bus.getPlate() + "还有" + bus.getStations() + "站";
					// The distance is measured from the waiting station to the bus's reported
					// position.
					PublicSiteInfo siteInfo = placeList.get(waitStationindex);
					str += ",约"
							+ getDistince(siteInfo.getLongitude(),
									siteInfo.getLatitude(), bus.getLongitude(),
									bus.getLatitude()) + "米";
					return str;
				} else {
					return "亲,暂时没有车辆";
				}
			}
		} else {
			return "亲,暂时没有车辆";
		}
	}

	/**
	 * Fills busstationlist, the list backing adapterbus, with one line per remaining bus. Buses
	 * with status "-1" or already in nearbycatid are skipped, so this must run after getNearbyBus.
	 * Status "4" buses get a passed-station line, and all others get a stop count and a distance
	 * from the waiting station.
	 */
	public void getallbusinfo() {
		busstationlist.clear();
		String str;
		int len = busList.size();
		for (int i = 0; i < len; i++) {
			PublicCarInfo bus = busList.get(i);
			if (!bus.getStatus().equals("-1")) {
				if (nearbycatid.contains(bus.getId())) {
					continue;
				} else {
					if (bus.getStatus().equals("4")) {
						str = bus.getPlate() + "已经过站";
					} else {
						System.out.println("其他车：" + bus.getNumber());
						str = bus.getPlate() + "还有" + bus.getStations() + "站";
						PublicSiteInfo siteInfo = placeList
								.get(waitStationindex);
						str += ",约"
								+ getDistince(siteInfo.getLongitude(),
										siteInfo.getLatitude(),
										bus.getLongitude(), bus.getLatitude())
								+ "米";
					}
					busstationlist.add(str);
				}
			}
		}
		System.out.println("其他车：" + busstationlist.size());
	}

	/**
	 * Runs on the AsyncTask's worker thread. The response code is always copied, but the fields
	 * and lists are filled only when the code is "0" and data has at least one item, and only that
	 * first item is read. On any exception, including a missing key read with getString or getInt,
	 * the object is returned filled as far as parsing got.
	 */
	public PublicCarLineStationInfo getLineSiteCar() {
		PublicCarLineStationInfo lsb = new PublicCarLineStationInfo();
		Map<String, String> map = new HashMap<String, String>();
		map.put("x", "lineDetail");
		// The y parameter is JSON built by concatenation; lineid 3 and station "1180" give
		// {"id":"3","from":"1180"}.
		map.put("y", "{\"id\":\"" + lineid + "\",\"from\":\"" + currentsitenum
				+ "\"}");
		try {
			String data = WebServiceUtil.HttpClientDoGet(map,
					"http://service.example:8980/rtb/r");
			System.out.println("获得数据：" + data);
			JSONObject jsondata = new JSONObject(data);
			lsb.setCode(jsondata.getString("code"));
			if (jsondata.getString("code").equals("0")) {
				JSONArray jsonarray = jsondata.getJSONArray("data");
				if (jsonarray.length() > 0) {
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
					JSONObject stationobject;
					PublicSiteInfo station;
					for (int i = 0, len = placearray.length(); i < len; i++) {
						station = new PublicSiteInfo();
						stationobject = placearray.getJSONObject(i);
						station.setId(stationobject.getInt("id"));
						station.setNumber(stationobject.getString("number"));
						station.setName(stationobject.getString("name"));
						// optDouble yields NaN for a missing coordinate instead of throwing,
						// whereas the getString and getInt keys are required.
						station.setLatitude(stationobject
								.optDouble("latitude"));
						station.setLongitude(stationobject
								.optDouble("longitude"));
						station.setType(stationobject.getString("type"));
						stationlist.add(station);
					}
					lsb.setPlaceList(stationlist);
					JSONArray busarray = item.getJSONArray("busList");
					List<PublicCarInfo> buslist = new ArrayList<PublicCarInfo>();
					JSONObject busobject;
					PublicCarInfo bus;
					for (int i = 0, len = busarray.length(); i < len; i++) {
						bus = new PublicCarInfo();
						busobject = busarray.getJSONObject(i);
						bus.setId(busobject.getInt("id"));
						bus.setNumber(busobject.getString("number"));
						bus.setPlate(busobject.getString("plate"));
						bus.setSpeed(busobject.getDouble("speed"));
						bus.setLatitude(busobject.optDouble("latitude"));
						bus.setLongitude(busobject.optDouble("longitude"));
						bus.setCurPlaceId(busobject.getInt("curPlaceId"));
						bus.setStatus(busobject.getString("status"));
						// A missing stop count becomes -1, which getNearbyBus treats as unknown.
						bus.setStations(busobject.optInt("stations", -1));
						buslist.add(bus);
					}
					lsb.setBusList(buslist);
					return lsb;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return lsb;
	}

	/**
	 * Handles three kinds of message on the UI thread: one countdown tick, a request for a new
	 * load, and a restart of the grid and countdown after a timeout.
	 */
	class MyUpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("异步更新：" + msg.arg1);
			switch (msg.what) {
			case UpdateThread.MSG_UPDATE_VIEW:
				// When the countdown reaches 0 the number is cleared and the spinner background
				// shown, the same look updateInfo gives during a load.
				if (msg.arg1 == 0) {
					textViewjishi.setText("");
					textViewjishi
							.setBackgroundResource(R.drawable.default_ptr_rotate);
				} else {
					textViewjishi.setText(msg.arg1 + "");
					textViewjishi.setBackgroundResource(0);
				}
				break;
			case UpdateThread.MSG_UPDATE_DATA:
				updateInfo();
				break;

			// JiShiThread posts this after a timeout; refreshing the grid and starting a new
			// countdown makes the screen retry later with its previous data.
			case UpdateThread.MSG_UPDATE_ADAPTER:
				dataadapter.notifyDataSetChanged();
				if (threadobj != null) {
					threadobj.stopThread();
					threadobj = new UpdateThread();
					threadobj.start();
				} else {
					threadobj = new UpdateThread();
					threadobj.start();
				}
				break;
			}
		}
	}

	/**
	 * One countdown, stopped either by its own tflag or by the activity-wide threadflag;
	 * stopThread only sets the flag, so the thread ends at its next check.
	 */
	class UpdateThread extends Thread {
		public static final int MSG_UPDATE_VIEW = 0x01;
		public static final int MSG_UPDATE_DATA = 0x02;
		public static final int MSG_UPDATE_ADAPTER = 0x03;
		private boolean tflag = false;

		public void stopThread() {
			this.tflag = true;
		}

		@Override
		public void run() {
			Message msg;
			// Eleven ticks from 10 down to 0, each posted and followed by a one-second sleep, so
			// about 11 seconds pass before the reload request. Both flags are checked before each
			// tick.
			for (int i = 10; i >= 0; i--) {
				msg = handler.obtainMessage();
				System.out.println(threadflag + "," + tflag);
				if (threadflag || tflag) {
					System.out.println("定时更新定时更新销毁时钟");
					break;
				} else {
					msg.arg1 = i;
					msg.what = MSG_UPDATE_VIEW;
					handler.sendMessage(msg);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A stopped thread ends without requesting a reload; otherwise it hands control back
			// to updateInfo.
			if (!threadflag && !tflag) {
				msg = handler.obtainMessage();
				msg.what = MSG_UPDATE_DATA;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Watchdog for one load. It polls isfinish every 100 ms for up to 89 polls and acts only if
	 * the load never finished.
	 */
	class JiShiThread extends Thread {
		public void run() {
			for (int i = 0; i < 89; i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isfinish) {
					break;
				}
			}
			// On timeout the dialog is dismissed and the task cancelled, so AsyncTask will not
			// call its onPostExecute. MSG_UPDATE_ADAPTER then restarts the countdown, and a
			// timeout on the first load closes the screen.
			if (!isfinish) {
				if (holdingDialog != null) {
					holdingDialog.cancelProgress();
				}
				if (asynctask != null) {
					asynctask.cancel(true);
				}
				Message msg = handler.obtainMessage();
				msg.what = UpdateThread.MSG_UPDATE_ADAPTER;
				handler.sendMessage(msg);
				isfinish = false;
				if (isfirst) {
					finish();
				}
			}
		}
	}

	/**
	 * Fetches on a worker thread and applies the result on the UI thread; its onPostExecute is
	 * where all the shared lists and texts are updated.
	 */
	class LinedetailsAsyncTask extends
			AsyncTask<String, Integer, PublicCarLineStationInfo> {
		@Override
		protected PublicCarLineStationInfo doInBackground(String... params) {
			return getLineSiteCar();
		}

		@Override
		protected void onPostExecute(PublicCarLineStationInfo result) {
			System.out.println("异步加载完毕");
			// Set first, so the watchdog stands down for a failed result as well as a successful
			// one.
			isfinish = true;
			if (result.getCode() != null && result.getCode().equals("0")) {
				placeList.clear();
				for (int i = 0; i < result.getPlaceList().size(); i++) {
					// Only stations of type "1" become grid columns, so grid positions can differ
					// from positions in the full station list.
					if (result.getPlaceList().get(i).getType().equals("1")) {
						placeList.add(result.getPlaceList().get(i));
					}
				}
				// If several stations share the number, the last one wins. If none matches,
				// waitStationindex keeps its previous value, which starts at 0.
				for (int i = 0; i < placeList.size(); i++) {
					if (placeList.get(i).getNumber()
							.equals(currentsitenum)) {
						waitStationindex = i;
					}
				}
				// busList and lineStationBus.getBusList() are the same list object, so the sort
				// below also reorders busList.
				busList = result.getBusList();
				lineStationBus = result;
				// After the first successful load, the line is saved through DataHelper with the
				// first station of the unfiltered list as its start.
				if (isfirst && lineStationBus.getPlaceList().size() > 0) {
					DataHelper db = new DataHelper(PublicCarLineDetailsActivity.this);
					db.updateCommonLineByNumTime(new CommonLineInfo(result.getId(), result.getNumber(), result.getDepTime(), 
							lineStationBus.getPlaceList().get(0).getName(),
							lineStationBus.getPlaceList().get(0).getNumber(), result.getIsGpsEnabled()));
					db.close();
				}
				// Sorted with PublicCarInfo's natural order; getNearbyBus picks the first match,
				// so this order decides which bus it names.
				Collections.sort(lineStationBus.getBusList());
				// getNearbyBus must come before getallbusinfo, which reads the nearbycatid it
				// fills.
				textViewzuijin.setText(getNearbyBus());
				getallbusinfo();
				textViewlinenumber.setText(lineStationBus.getNumber());
				textViewlinetime.setText("发车时间: "
						+ lineStationBus.getDepTime());
				textViewlineprice.setText("票价: "
						+ lineStationBus.getPrice() + "元");
				textViewlinedate.setText("服务类型: "
						+ lineStationBus.getSerDate());
				textViewwaitsation.setText(currentsitename);
				textViewgys.setText("供应商: " + lineStationBus.getOperator());
				textViewbustype.setText("班车类型: "
						+ lineStationBus.getSerBusType());
				// The column count uses the filtered placeList, while the width below is computed
				// from the full station list size.
				linecargrid.setNumColumns(placeList.size());
				// Each station column is 100/480 of the screen width. For example, at 720 px that
				// is 150 px, so 5 stations need 750 px. That exceeds 720, so the grid is widened
				// to 750 and scrolls. Otherwise it fills the screen.
				int width = lineStationBus.getPlaceList().size()
						* (int) (metrics.widthPixels * (100.0 / 480));
				if (width > metrics.widthPixels) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							width, LinearLayout.LayoutParams.MATCH_PARENT);
					linecargrid.setLayoutParams(params);
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							metrics.widthPixels, LinearLayout.LayoutParams.MATCH_PARENT);
					linecargrid.setLayoutParams(params);
				}
			} else {
				ToastUtil.textToastCenter(MainApplication.getInstance(),
						"亲,数据有误,请重新尝试", ToastUtil.LENGTH_SHORT);
				// A failed first load closes the screen, while a later failure keeps the last
				// shown data and just shows the toast.
				if (isfirst) {
					isfirst = false;
					finish();
				}
			}
			isfirst = false;
			adapterbus.notifyDataSetChanged();
			dataadapter.notifyDataSetChanged();
			if (holdingDialog != null) {
				holdingDialog.cancelProgress();
				asynctask = null;
			}
			// After every completed load any old countdown is stopped and a new one started, so
			// only one countdown should be posting at a time.
			if (threadobj != null) {
				threadobj.stopThread();
				threadobj = new UpdateThread();
				threadobj.start();
			} else {
				threadobj = new UpdateThread();
				threadobj.start();
			}
		}
	}

	class MyLineCarAdapter extends BaseAdapter {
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

		// The last station has a layout of its own, so its views are recycled apart from the
		// others'.
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The last column gets view type 1, so a recycled convertView always comes from the
			// layout that matches its position.
			return position == placeList.size() - 1 ? 1 : 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(PublicCarLineDetailsActivity.this);
			View view = convertView;
			// A recycled view is reused as it is, so each widget's text, visibility and image is
			// reset below before this position's state is applied.
			if (convertView == null) {
				if (position == placeList.size() - 1) {
					view = inflater.inflate(R.layout.publiccarsatationlastitem,
							null);
				} else {
					view = inflater.inflate(R.layout.publiccarsatationitem,
							null);
				}
			}
			PublicSiteInfo sites = placeList.get(position);
			TextView sitename = (TextView) view
					.findViewById(R.id.textViewstation);
			sitename.setTextColor(Color.BLACK);
			sitename.setText((position + 1) + "\n" + sites.getName());
			TextView num1 = (TextView) view.findViewById(R.id.textView1);
			num1.setVisibility(View.INVISIBLE);
			TextView num2 = (TextView) view.findViewById(R.id.textView2);
			// textView2 and imageViewbusline1 may be absent from the inflated layout, so they are
			// null-checked, while the other views are used directly.
			if (num2 != null)
				num2.setVisibility(View.INVISIBLE);
			ImageView bustation = (ImageView) view
					.findViewById(R.id.imageViewbusstation);
			ImageView busline1 = (ImageView) view
					.findViewById(R.id.imageViewbusline1);
			bustation.setVisibility(View.INVISIBLE);
			bustation.setImageResource(R.drawable.bus_ico_gray);
			if (busline1 != null) {
				busline1.setImageResource(R.drawable.bus_ico_gray);
				busline1.setVisibility(View.INVISIBLE);
			}
			ImageView station = (ImageView) view
					.findViewById(R.id.imageViewstation);
			station.setImageResource(R.drawable.station_bg);
			// Position, number and name are stored on the station icon for the click listener,
			// which rebuilds the waiting station from them.
			station.setTag(R.id.imageView1, position);
			station.setTag(R.id.imageView2, sites.getNumber());
			station.setTag(R.id.imageView3, sites.getName());
			// The waiting station is red, stations after it blue and stations before it plain. The
			// same comparison decides whether bus icons are coloured.
			if (position == waitStationindex) {
				station.setImageResource(R.drawable.station_bg_red);
				sitename.setTextColor(Color.RED);
			} else if (position > waitStationindex) {
				station.setImageResource(R.drawable.station_bg_blue);
			} else {
				station.setImageResource(R.drawable.station_bg);
			}
			int curPlaceId = sites.getId();
			// count1 counts buses drawn on the station icon, and count2 counts those drawn on the
			// segment after it; a badge number appears only when a count is above 1.
			int count1 = 0, count2 = 0;
			for (int i = 0; i < busList.size(); i++) {
				// On the first station every status "1" bus is drawn there, whatever its position. A
				// status "3" bus is drawn at the waiting station, as on the other stations.
				if (position == 0 && !busList.get(i).getStatus().equals("3")) {
					if (busList.get(i).getStatus().equals("1")) {
						count1++;
						bustation.setVisibility(View.VISIBLE);
						if (waitStationindex >= position) {
							bustation.setImageResource(R.drawable.bus_ico);
						}
					} else if (!busList.get(i).getStatus().equals("-1")) {
						// Buses other than out-of-service "-1" ones at this station's id and within
						// 100 m are drawn on the station icon. Farther ones are drawn on the line
						// segment after it.
						// Icons are coloured only up to the waiting station; segments only
						// strictly before it.
						if (busList.get(i).getCurPlaceId() == curPlaceId) {
							if (getDistince(busList.get(i).getLongitude(),
									busList.get(i).getLatitude(), sites
											.getLongitude(), sites.getLatitude()) < 100) {
								count1++;
								bustation.setVisibility(View.VISIBLE);
								if (waitStationindex >= position) {
									bustation.setImageResource(R.drawable.bus_ico);
								}
							} else {
								count2++;
								if (busline1 != null) {
									busline1.setVisibility(View.VISIBLE);
								}
								if (waitStationindex > position) {
									if (busline1 != null) {
										busline1.setImageResource(R.drawable.bus_ico);
									}
								}
							}
						}
					}
				} else {
					// On stations after the first, a status "3" bus appears only at the waiting
					// station. Status "2" and "4" buses appear wherever their curPlaceId matches,
					// and status "1" buses are not drawn at all.
					if (busList.get(i).getStatus().equals("3")) {
						if (position == waitStationindex) {
							count1++;
							bustation.setVisibility(View.VISIBLE);
							bustation.setImageResource(R.drawable.bus_ico);
						}
					} else if (busList.get(i).getStatus().equals("2")
							|| busList.get(i).getStatus().equals("4")) {
						// For example, a status "2" bus whose curPlaceId matches this station and
						// which is 250 m away adds 1 to count2 and shows the segment icon,
						// coloured only if waitStationindex is greater than this position.
						if (busList.get(i).getCurPlaceId() == curPlaceId) {
							if (getDistince(busList.get(i).getLongitude(),
									busList.get(i).getLatitude(), sites
											.getLongitude(), sites.getLatitude()) < 100) {
								count1++;
								bustation.setVisibility(View.VISIBLE);
								if (waitStationindex >= position) {
									bustation.setImageResource(R.drawable.bus_ico);
								}
							} else {
								count2++;
								if (busline1 != null) {
									busline1.setVisibility(View.VISIBLE);
								}
								if (waitStationindex > position) {
									if (busline1 != null) {
										busline1.setImageResource(R.drawable.bus_ico);
									}
								}
							}
						}
					}
				}
			}
			if (count1 > 1) {
				num1.setText(count1 + "");
				num1.setVisibility(View.VISIBLE);
			}
			if (count2 > 1) {
				if (num2 != null) {
					num2.setText(count2 + "");
					num2.setVisibility(View.VISIBLE);
				}
			}
			// Tapping a station makes it the waiting station and posts MSG_UPDATE_DATA, so the
			// next request uses the new station number as its from value.
			view.findViewById(R.id.layoutstationinfo).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							View st = v
									.findViewById(R.id.imageViewstation);
							currentsitename = st.getTag(R.id.imageView3)
									.toString();
							// The position tag was stored as an Integer, so it is read back
							// through toString and parsed.
							waitStationindex = Integer.parseInt(st.getTag(
									R.id.imageView1).toString());
							currentsitenum = st.getTag (R.id.imageView2)
									.toString();
							Message msg = handler.obtainMessage();
							msg.what = UpdateThread.MSG_UPDATE_DATA;
							handler.sendMessage(msg);
							textViewwaitsation.setText(currentsitename);
						}
					});
			return view;
		}
	}
}
