/*
 * Shows a bus line's stations and live bus positions, and keeps refreshing them in a loop. A
 * refresh (handler message 2) shows a progress dialog, runs LinedetailsAsyncTask to fetch and
 * parse the line JSON off the UI thread, and starts JiShiThread as an 8-second watchdog. When the
 * load finishes, the result fills the labels, the other-bus list and the station grid, then an
 * UpdateThread counts 5 down to 0 (message 1) and posts message 2 again. The flags threadflag,
 * isfinish and isfirst are shared between these threads and the UI thread, whose handler performs
 * every view update.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.javabean.BusInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.LineStationBusInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.StationInfo;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.HoldingDialog;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.NotificationUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.PreferHelper;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.ToastUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>功能描述 </b>线路详情
 */
public class LineDetailsActivity extends BaseUiActivity implements OnClickListener {

	/**
	 * waitStationid holds a "prevId-curId" pair for the chosen stop; it is sent as "from" in the
	 * request and split by changeStation. The other two strings are only display text taken from
	 * the intent.
	 */
	private String lineid, waitStationid, waitStationcurname, waitStationcurnum;
	private LineStationBusInfo lineStationBus;
	private TextView linenumber;
	private TextView linetime;
	private TextView linename;
	private TextView waitsation;
	private TextView textViewjishi;
	private ImageView imageviewkz;
	private ListView buslistview;
	private List<String> buslist;
	private ArrayAdapter<String> adapterbus;
	private TextView nearbycar;
	private Button mBtnBack;
	private int nearbycatid;
	private GridView lv;
	private DisplayMetrics metrics;
	private MyAdapter dataadapter;
	private HorizontalScrollView horizontalScrollView1;
	/**
	 * Set true by onStop, onDestroy and the back actions, so that any running UpdateThread quits
	 * at its next check. onStart clears it.
	 */
	private boolean threadflag = false;
	/**
	 * Stays true until the first onPostExecute. Until then, changeStation runs on success, and a
	 * failure or timeout closes the screen.
	 */
	private boolean isfirst = true;
	/**
	 * Written by onPostExecute on the UI thread and polled by JiShiThread to tell whether the
	 * current load finished in time.
	 */
	private boolean isfinish = false;
	private UpdateThread threadobj;
	private LinedetailsAsyncTask asynctask;
	private HoldingDialog holdingDialog;
	/**
	 * Grid position of the waiting stop, drawn in red. It stays 0 until changeStation finds a
	 * match or the user taps a stop.
	 */
	private int waitStationindex = 0;
	/**
	 * Reminder switch read from preferences; 1 means on. In that case onStop leaves the countdown
	 * running, so refreshes and reminders continue in the background.
	 */
	private int isstartstation = 0;
	private int stations = 1;
	private ImageView imageViewAdw;

	// 消息处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("异步更新：" + msg.arg1);
			// what 1 is a countdown tick carrying the remaining seconds in arg1, 2 starts a
			// refresh, and 3 is the watchdog timeout.
			switch (msg.what) {
			case 1:// 计时
				// A tick of 0 means the refresh is about to start, so the spinner background
				// replaces the number.
				if (msg.arg1 == 0) {
					textViewjishi.setText("");
					textViewjishi.setBackgroundResource(R.drawable.default_ptr_rotate);
				} else {
					textViewjishi.setText(msg.arg1 + "");
					textViewjishi.setBackgroundResource(0);
				}
				break;
			case 2:// 数据更新
				updateInfo();
				break;
			case 3:// 加载超时，刷新并重新计时
				dataadapter.notifyDataSetChanged();
				// After a timeout, the grid is redrawn with the old data and a fresh countdown
				// starts, so another refresh follows about six seconds later. The old thread is
				// stopped first so that two countdowns never both post message 2.
				if (threadobj != null) {
					threadobj.stopThread();
					threadobj = new UpdateThread();
					threadobj.start();
				} else {
					threadobj = new UpdateThread();
					threadobj.start();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_details);
		holdingDialog = new HoldingDialog(this, "正在查询,请稍后...");

		imageViewAdw = (ImageView) findViewById(R.id.imagenetadw);
		// The banner is shown only when both the flag and the drawable are set. Tapping it opens
		// the stored link with ACTION_VIEW, if one exists.
		if (MainApplication.getInstance().isImageAdwShow && MainApplication.getInstance().ImageAdw != null) {
			imageViewAdw.setImageDrawable(MainApplication.getInstance().ImageAdw);
			imageViewAdw.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (MainApplication.getInstance().imageADw_link != null) {
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(MainApplication.getInstance().imageADw_link));
						startActivity(it);
					}
				}
			});
		} else {
			imageViewAdw.setVisibility(View.GONE);
		}
		linenumber = (TextView) findViewById(R.id.textViewlinenumber);
		linename = (TextView) findViewById(R.id.textViewlinename);
		linetime = (TextView) findViewById(R.id.textViewlinetime);
		waitsation = (TextView) findViewById(R.id.textViewwaitsation);
		textViewjishi = (TextView) findViewById(R.id.textViewjishi);
		imageviewkz = (ImageView) findViewById(R.id.imageViewkz);
		buslistview = (ListView) findViewById(R.id.listViewbuss);
		horizontalScrollView1 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		mBtnBack = (Button) findViewById(R.id.login_reback_btn);
		nearbycar = (TextView) findViewById(R.id.textViewzuijin);
		lv = (GridView) findViewById(R.id.grid);
		lineStationBus = new LineStationBusInfo();
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		System.out.println(metrics.heightPixels + "," + metrics.widthPixels);
		Intent intent = getIntent();
		lineid = intent.getStringExtra("lineid");
		waitStationid = intent.getStringExtra("fromId");
		waitStationcurname = intent.getStringExtra("fromcurname");
		waitStationcurnum = intent.getStringExtra("fromcurnum");
		System.out.println("线路详情：" + lineid + "," + waitStationcurnum + "," + waitStationcurname + "," + waitStationid);
		// waitStationcurnum must be non-null here. When number and name are equal, the stop is
		// shown once; otherwise it is shown as "number(name)".
		if (waitStationcurnum.equals(waitStationcurname)) {
			waitsation.setText(waitStationcurnum);
		} else {
			waitsation.setText(waitStationcurnum + "(" + waitStationcurname + ")");
		}

		buslist = new ArrayList<String>();
		dataadapter = new MyAdapter();
		lv.setAdapter(dataadapter);
		// lineStationBus is still the empty placeholder at this point. Using one column per
		// station turns the grid into a single row, and the column count is set again after every
		// load.
		lv.setNumColumns(lineStationBus.getPlaceList().size());
		lv.setSelection(10);
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter holds buslist itself, so getallbusinfo refills that same list and
		// notifyDataSetChanged displays it.
		adapterbus = new ArrayAdapter<String>(this, R.layout.linedropdown, buslist);
		buslistview.setAdapter(adapterbus);
		imageviewkz.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		threadflag = false;
		if (isfirst) {
			getLineWarmSet();
			System.out.println("线路详情启动，启动更新任务");
			Message msg = handler.obtainMessage();
			msg.what = 2;
			handler.sendMessage(msg);
		} else {// 非第一次，站点提醒中停止了，不需要再次更新
			// With reminders on, onStop never set threadflag, so the earlier countdown is still
			// looping; queuing another refresh here would start a second loop.
			if (isstartstation != 1) {
				getLineWarmSet();
				System.out.println("线路详情启动，启动更新任务");
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		System.out.println("停止线程详情开始");
		// With reminders on, the countdown keeps polling after the screen is hidden, so lineWarm
		// can still notify.
		if (isstartstation != 1) {
			System.out.println("停止线程详情线程");
			threadflag = true;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		System.out.println("线路详情退出，更新任务销毁");
		// Stops the polling in every case, including when reminders are on.
		threadflag = true;
		super.onDestroy();
	}

	/**
	 * Runs on the UI thread when message 2 arrives. It cancels any pending countdown, shows the
	 * spinner, starts the load and starts the watchdog. isfinish is cleared before the watchdog
	 * starts; onPostExecute also runs on this thread, so it cannot set the flag before this method
	 * returns.
	 */
	public void updateInfo() {
		System.out.println("获得焦点");
		nearbycar.setFocusable(true);
		nearbycar.requestFocus();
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
		isfinish = false;
		new JiShiThread().start();
	}

	public String getNearbyBus() {
		int buslen;
		String str, busnum = "";
		// Expects the bus list to be sorted already. Every status "3" bus adds its plate followed
		// by "、", and the trailing separator is then cut off. For plates A and B this gives "A、B".
		// nearbycatid ends as the last such bus. With no waiting bus, the first bus in sorted
		// order is used, and a distance of 349.6 prints as 350.
		List<BusInfo> buslist = lineStationBus.getBusList();
		buslen = buslist.size();
		if (buslen > 0) {
			for (int i = 0; i < buslen; i++) {
				if (buslist.get(i).getStatus().equals("3")) {// 候车
					nearbycatid = buslist.get(i).getId();
					busnum = busnum + buslist.get(i).getPlate() + "、";
				}
			}

			if (!"".equals(busnum)) {
				str = "亲," + busnum.substring(0, busnum.length() - 1) + "已经到候车点";
			} else {
				BusInfo bus = buslist.get(0);
				nearbycatid = bus.getId();
				str = bus.getPlate() + "还有" + bus.getStations() + "站";
				if (bus.getDistance() > 0) {// 有距离
					str += ",约" + Math.round(bus.getDistance()) + "米";
				}
			}
		} else {
			str = "亲,暂时没有车辆";
		}

		return str;
	}

	public void getallbusinfo() {
		int len;
		// Lists every bus that is neither waiting (status "3") nor the one chosen by getNearbyBus,
		// so it must run after getNearbyBus has set nearbycatid.
		List<BusInfo> businfolist = lineStationBus.getBusList();
		buslist.clear();
		len = businfolist.size();
		for (int i = 0; i < len; i++) {
			BusInfo bus = businfolist.get(i);
			if (!bus.getStatus().equals("3") && bus.getId() != nearbycatid) {
				System.out.println("其他车：" + bus.getNumber());
				String str = bus.getPlate() + "还有" + bus.getStations() + "站";
				if (bus.getDistance() > 0) {// 有距离
					str += ",约" + Math.round(bus.getDistance()) + "米";
				}
				buslist.add(str);
			}
		}
		System.out.println("其他车：" + buslist.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_reback_btn:
			threadflag = true;
			finish();
			break;
		case R.id.imageViewkz:
			// The arrow's tag toggles between "0" (collapsed) and "1" (expanded), and it must be
			// non-null before the first tap.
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
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		System.out.println("按返回键退出");
		threadflag = true;
		finish();
		super.onBackPressed();
	}

	// 异步
	class LinedetailsAsyncTask extends AsyncTask<String, Integer, LineStationBusInfo> {
		/**
		 * doInBackground runs on a worker thread. Its publishProgress call reaches only the empty
		 * onProgressUpdate.
		 */
		@Override
		protected LineStationBusInfo doInBackground(String... params) {
			System.out.println("后台执行");
			publishProgress(100);
			return getLineStationBus();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(LineStationBusInfo result) {
			System.out.println("异步加载完毕");
			isfinish = true;

			// Only code "0" counts as success. On failure, lineStationBus keeps the previous data,
			// so the screen shows the old state.
			if (result.getCode() != null && result.getCode().equals("0")) {
				lineStationBus = result;
				// 车辆排序
				Collections.sort(lineStationBus.getBusList());
				// 最近车信息
				nearbycar.setText(getNearbyBus());
				// 其他车信息
				getallbusinfo();
				// 线路站点车
				lv.setNumColumns(lineStationBus.getPlaceList().size());
				// Each station column gets about 0.27 of the screen width, and the row scrolls
				// inside the HorizontalScrollView. At 1080 px, (int)(1080 × 0.2708…) = 292, so 20
				// stations need 5840 px.
				int width = lineStationBus.getPlaceList().size() * (int) (metrics.widthPixels * 0.2708333333333333);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.FILL_PARENT);
				lv.setLayoutParams(params);
				linenumber.setText(lineStationBus.getNumber());
				linename.setText(lineStationBus.getName());
				String runtime = lineStationBus.getSerTime();
				// Keeps only the text after the first "#". For example, "a#06:00-22:00" becomes
				// "06:00-22:00".
				if (runtime != null && !"".equals(runtime) && runtime.indexOf("#") >= 0) {
					runtime = runtime.substring(runtime.indexOf("#") + 1);
				}
				// The intent's stop pair is mapped to a grid index only on the first success.
				// Later loads keep the index the user chose by tapping.
				if (isfirst) {
					changeStation();
				}
				linetime.setText(runtime);
				// 以后获得站点，站点提醒处理
				lineWarm();
			} else {
				ToastUtil.textToastCenter(MainApplication.getInstance(), "亲,数据有误,请重新尝试", ToastUtil.LENGTH_SHORT);
				// Only a failed first load closes the screen. Later failures keep the old data and
				// keep polling.
				if (isfirst) {
					finish();
					isfirst = false;
				}
			}
			isfirst = false;
			adapterbus.notifyDataSetChanged();
			dataadapter.notifyDataSetChanged();
			if (holdingDialog != null) {
				holdingDialog.cancelProgress();
				asynctask = null;
			}
			// 计时线程启动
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

	// web请求
	public LineStationBusInfo getLineStationBus() {
		// The query sends the method name under "x" and JSON parameters under "y": device id, line
		// id and the waiting pair. Any exception, such as a network error or a missing required
		// key, is caught, and the object is returned with only the fields set so far. If "code"
		// was never read it stays null, and onPostExecute treats that as failure. Only the first
		// element of "data" is used.
		LineStationBusInfo lsb = new LineStationBusInfo();
		String httpUrl = "http://api.busline.example:8980/rtb/c";
		Map<String, String> map = new HashMap<String, String>();
		map.put("x", "lineDetail");
		map.put("y", "{\"devId\":\"" + MainApplication.deviceuuid.getDeviceUuid().toString() + "\",\"id\":\"" + lineid + "\",\"from\":\"" + waitStationid + "\"}");
		try {

			// 调用WebserviceUtil工具类，获得后台返回的结果
			String data = WebServiceUtil.HttpClientDoGet(map, httpUrl);
			System.out.println("获得数据：" + data);
			JSONObject jsondata = new JSONObject(data);
			lsb.setCode(jsondata.getString("code"));
			if (jsondata.getString("code").equals("0")) { // 如果请求成功
				JSONArray jsonarray = jsondata.getJSONArray("data");
				if (jsonarray.length() > 0) {
					JSONObject item = jsonarray.getJSONObject(0);
					lsb.setId(item.getInt("id"));
					lsb.setName(item.getString("name"));
					lsb.setNumber(item.getString("number"));
					lsb.setSerTime(item.getString("serTime"));

					JSONArray placearray = item.getJSONArray("placeList");
					List<StationInfo> stationlist = new ArrayList<StationInfo>();
					for (int i = 0, len = placearray.length(); i < len; i++) {
						StationInfo station = new StationInfo();
						JSONObject stationobject = placearray.getJSONObject(i);
						station.setId(stationobject.getInt("id"));
						station.setNumber(stationobject.getString("number"));
						station.setName(stationobject.getString("name"));
						station.setLatitude(stationobject.optDouble("latitude"));
						station.setLongitude(stationobject.optDouble("longitude"));
						stationlist.add(station);
					}
					lsb.setPlaceList(stationlist);

					JSONArray busarray = item.getJSONArray("busList");
					List<BusInfo> buslist = new ArrayList<BusInfo>();
					for (int i = 0, len = busarray.length(); i < len; i++) {
						BusInfo bus = new BusInfo();
						JSONObject busobject = busarray.getJSONObject(i);
						bus.setId(busobject.getInt("id"));
						bus.setNumber(busobject.getString("number"));
						bus.setPlate(busobject.getString("plate"));
						bus.setSpeed(busobject.getDouble("speed"));
						bus.setLatitude(busobject.optDouble("latitude"));
						bus.setLongitude(busobject.optDouble("longitude"));
						bus.setPrePlaceId(busobject.getInt("prePlaceId"));
						bus.setCurPlaceId(busobject.getInt("curPlaceId"));
						bus.setStatus(busobject.getString("status"));
						// These optional fields default to 0. A distance of 0 means no metre text
						// is shown.
						bus.setSecToTarget(busobject.optInt("secToTarget", 0));
						bus.setDistance(busobject.optDouble("distance", 0));
						bus.setStations(busobject.optInt("stations", 0));
						bus.setPercentDrivedToNext(busobject.optDouble("percentDrivedToNext", 0));
						buslist.add(bus);
					}
					lsb.setBusList(buslist);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return lsb;
	}

	// 定时更新线程
	class UpdateThread extends Thread {
		/**
		 * This flag stops only this thread, while threadflag stops every countdown. Both are
		 * checked before each tick and once more before the refresh.
		 */
		private boolean tflag = false;

		public void run() {
			// Posts ticks 5 through 0 and sleeps one second after each, so about six seconds pass
			// before message 2 starts the next refresh.
			for (int i = 5; i >= 0; i--) {

				Message msg = handler.obtainMessage();
				System.out.println(threadflag + "," + tflag);
				if (threadflag || tflag) {
					System.out.println("定时更新定时更新销毁时钟");
					return;
				}

				msg.arg1 = i;
				msg.what = 1;
				handler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (threadflag || tflag) {
				return;
			}
			// 倒计时结束，进行web操作
			Message msg = handler.obtainMessage();
			msg.what = 2;
			handler.sendMessage(msg);
		}

		public void stopThread() {
			tflag = true;
		}
	}

	// 计时线程
	class JiShiThread extends Thread {
		/**
		 * Checks isfinish every 100 ms for up to 80 rounds, about 8 seconds. On timeout it closes
		 * the dialog, cancels the task and posts message 3 so that polling resumes. If the first
		 * load never finished, it closes the screen.
		 */
		public void run() {
			for (int i = 0; i < 80; i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isfinish) {
					break;
				}
			}

			if (!isfinish) {// 数据没有加载完毕

				if (holdingDialog != null) {
					holdingDialog.cancelProgress();
				}

				// Read once: the UI thread clears the field when the load completes.
				LinedetailsAsyncTask task = asynctask;
				if (task != null) {
					// cancel(true) interrupts the worker, and a cancelled AsyncTask skips
					// onPostExecute, so isfirst stays true for the check below.
					task.cancel(true);
				}
				Message msg = handler.obtainMessage();
				msg.what = 3;
				handler.sendMessage(msg);
				isfinish = false;
				if (isfirst) {
					finish();
				}
			}
		}
	}

	/**
	 * 公交适配器
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * One cell per entry of lineStationBus.getPlaceList(). The field is read on every call, so
		 * a new result appears after notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return lineStationBus.getPlaceList().size();
		}

		@Override
		public Object getItem(int position) {
			return lineStationBus.getPlaceList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views keep state from a previous position, so visibility and colour are
			// reset before each cell is filled.
			LayoutInflater inflater = LayoutInflater.from(LineDetailsActivity.this);
			View view;
			if (convertView == null) {
				view = inflater.inflate(R.layout.listlineitem, null);
			} else {
				view = convertView;
			}

			StationInfo st = lineStationBus.getPlaceList().get(position);

			TextView tv1 = (TextView) view.findViewById(R.id.textViewstation);
			TextView num1 = (TextView) view.findViewById(R.id.textView1);
			TextView num2 = (TextView) view.findViewById(R.id.textView2);
			TextView num3 = (TextView) view.findViewById(R.id.textView3);
			num1.setVisibility(View.INVISIBLE);
			num2.setVisibility(View.INVISIBLE);
			num3.setVisibility(View.INVISIBLE);
			tv1.setTextColor(Color.BLACK);
			ImageView bustation = (ImageView) view.findViewById(R.id.imageViewbusstation);
			ImageView busline1 = (ImageView) view.findViewById(R.id.imageViewbusline1);
			ImageView busline2 = (ImageView) view.findViewById(R.id.imageViewbusline2);
			ImageView station = (ImageView) view.findViewById(R.id.imageViewstation);
			// Two keyed tags give the click handler this cell's position and display label.
			station.setTag(R.id.imageView1, position);
			if (st.getNumber().equals(st.getName())) {
				station.setTag(R.id.imageView2, st.getNumber());
			} else {
				station.setTag(R.id.imageView2, st.getNumber() + "(" + st.getName() + ")");
			}

			// 更换站点
			view.findViewById(R.id.layoutstationinfo).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Treats the line as a loop: for the first stop, the previous stop is the
					// second-to-last entry. With 10 stops, tapping position 0 gives id(8)-id(0),
					// so the line needs at least two stops. The new pair then triggers a refresh.
					ImageView st = (ImageView) v.findViewById(R.id.imageViewstation);
					waitStationcurname = st.getTag(R.id.imageView2).toString();
					waitStationindex = Integer.parseInt(st.getTag(R.id.imageView1).toString());
					if (waitStationindex == 0) {
						waitStationid = lineStationBus.getPlaceList().get(lineStationBus.getPlaceList().size() - 2).getId() + "-"
								+ lineStationBus.getPlaceList().get(0).getId();
					} else {
						waitStationid = lineStationBus.getPlaceList().get(waitStationindex - 1).getId() + "-"
								+ lineStationBus.getPlaceList().get(waitStationindex).getId();
					}
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
					waitsation.setText(waitStationcurname);
				}
			});

			bustation.setVisibility(View.INVISIBLE);
			busline1.setVisibility(View.INVISIBLE);
			busline2.setVisibility(View.INVISIBLE);
			List<BusInfo> buslist = lineStationBus.getBusList();
			int count1 = 0, count2 = 0, count3 = 0, count4 = 0;
			// A waiting bus is drawn on the waiting stop's cell. A moving bus is drawn in the cell
			// of the stop it is heading to when its previous stop matches the station before that
			// cell. percentDrivedToNext picks the slot: 0.1 or less uses the station icon, up to
			// 0.6 uses busline1, and above 0.6 uses busline2, so 0.45 lands on busline1.
			for (int i = 0, len = buslist.size(); i < len; i++) {
				// 在station
				if (buslist.get(i).getStatus().equals("3") && waitStationindex == position) {
					bustation.setVisibility(View.VISIBLE);
					bustation.setImageResource(R.drawable.bus_ico);
					count1++;
				} else if (!buslist.get(i).getStatus().equals("3")) {// 非候车点
					if (position == 0 || position == (lineStationBus.getPlaceList().size() - 1)) {// 首末站在下面处理

					} else {// 到达间
						StationInfo prest = lineStationBus.getPlaceList().get(position - 1);
						if (buslist.get(i).getPrePlaceId() == prest.getId() && buslist.get(i).getCurPlaceId() == st.getId()) {
							if (buslist.get(i).getPercentDrivedToNext() <= 0.1) {
								bustation.setVisibility(View.VISIBLE);
								bustation.setImageResource(R.drawable.bus_ico);
								count2++;
							} else if (buslist.get(i).getPercentDrivedToNext() > 0.1 && buslist.get(i).getPercentDrivedToNext() <= 0.6) {
								busline1.setVisibility(View.VISIBLE);
								busline1.setImageResource(R.drawable.bus_ico);
								count3++;
							} else if (buslist.get(i).getPercentDrivedToNext() > 0.6) {
								busline2.setVisibility(View.VISIBLE);
								busline2.setImageResource(R.drawable.bus_ico);
								count4++;
							}
						}
					}

					if (position == 0) {
						// At position 0, the previous station is again the second-to-last entry.
						// The last position is never given moving buses.
						StationInfo prest = lineStationBus.getPlaceList().get(lineStationBus.getPlaceList().size() - 2);
						if (buslist.get(i).getPrePlaceId() == prest.getId() && buslist.get(i).getCurPlaceId() == st.getId()) {
							if (buslist.get(i).getPercentDrivedToNext() <= 0.1) {
								bustation.setVisibility(View.VISIBLE);
								bustation.setImageResource(R.drawable.bus_ico);
								count2++;
							} else if (buslist.get(i).getPercentDrivedToNext() > 0.1 && buslist.get(i).getPercentDrivedToNext() <= 0.6) {
								busline1.setVisibility(View.VISIBLE);
								busline1.setImageResource(R.drawable.bus_ico);
								count3++;
							} else if (buslist.get(i).getPercentDrivedToNext() > 0.6) {
								busline2.setVisibility(View.VISIBLE);
								busline2.setImageResource(R.drawable.bus_ico);
								count4++;
							}
						}
					}
				}
			}
			// Counts appear only when more than one bus shares a slot. count1 and count2 both
			// write num1, so count2 wins when both exceed 1.
			if (count1 > 1 && waitStationindex == position) {
				num1.setVisibility(View.VISIBLE);
				num1.setText("" + count1);
			}
			if (count2 > 1) {
				num1.setVisibility(View.VISIBLE);
				num1.setText("" + count2);
			}
			if (count3 > 1) {
				num2.setVisibility(View.VISIBLE);
				num2.setText("" + count3);
			}
			if (count4 > 1) {
				num3.setVisibility(View.VISIBLE);
				num3.setText("" + count4);
			}

			if (position == waitStationindex) {// 当前站点
				station.setImageResource(R.drawable.station_bg_red);
				tv1.setTextColor(Color.RED);
			} else {
				station.setImageResource(R.drawable.station_bg_blue);
			}

			// 末站隐藏连线
			if (position == (lineStationBus.getPlaceList().size() - 1)) {
				view.findViewById(R.id.buslinelayout).setVisibility(View.GONE);
			}

			// The label is the 1-based index and the number, followed by the name in vertical
			// brackets when it differs from the number.
			if (lineStationBus.getPlaceList().get(position).getName().equals(lineStationBus.getPlaceList().get(position).getNumber())) {
				tv1.setText((position + 1) + "\n" + lineStationBus.getPlaceList().get(position).getNumber());
			} else {
				tv1.setText((position + 1) + "\n" + lineStationBus.getPlaceList().get(position).getNumber() + "\n︵" + lineStationBus.getPlaceList().get(position).getName() + "︶");
			}

			return view;
		}

	}

	public void getLineWarmSet() {
		// Reads the saved reminder switch ("code") and threshold ("station"). If the setting is
		// missing or unreadable, reminders are off and the threshold is 1.
		JSONObject jsondatastations = PreferHelper.readJson("waitbuswarm", "stations");
		if (jsondatastations != null) {
			try {
				isstartstation = jsondatastations.getInt("code");
				stations = jsondatastations.getInt("station");
			} catch (JSONException e) {
				e.printStackTrace();
				isstartstation = 0;
				stations = 1;
			}
		} else {
			isstartstation = 0;
			stations = 1;
		}
	}

	public void lineWarm() {
		// Every bus within the threshold is listed, and the last comma is cut. With a threshold of
		// 2, a bus 1 stop away is listed and one 3 stops away is not. Buses with the default of 0
		// stations also match. A separate thread clears the notification after 3 seconds.
		if (isstartstation == 1) {
			System.out.println("站点提醒开始");
			List<BusInfo> blist = lineStationBus.getBusList();
			int len = blist.size();
			String msg = "亲,";
			for (int i = 0; i < len; i++) {
				if (blist.get(i).getStations() <= stations) {// 在提醒站数内
					msg += blist.get(i).getNumber() + "(" + blist.get(i).getPlate() + ")," + "有" + blist.get(i).getStations() + "站,";
				}
			}
			if (!"亲,".equals(msg)) {
				msg = msg.substring(0, msg.lastIndexOf(","));
				// 提示
				NotificationUtil.showNotification(MainApplication.getInstance(), NotificationUtil.NOTIFICATION_STATION_ID, "乘车提醒", msg);
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						NotificationUtil.clearNotification(MainApplication.getInstance(), NotificationUtil.NOTIFICATION_STATION_ID);
					}
				}.start();
			}
		}

	}

	public void changeStation() {
		// preid-curid
		List<StationInfo> stationlist = lineStationBus.getPlaceList();
		// waitStationid must have the form "number-number"; otherwise parsing throws here. The
		// search runs from the last station backward and stops at the first adjacent pair that
		// matches. Index 0 is never tested, and with no match the index keeps its previous value.
		String stationids[] = waitStationid.split("-");
		int preid = Integer.parseInt(stationids[0]);
		int currid = Integer.parseInt(stationids[1]);
		System.out.println("解析：" + preid + "," + currid);
		int count = stationlist.size();
		for (int i = count - 1; i > 0; i--) {
			if (currid == stationlist.get(i).getId() && preid == stationlist.get(i - 1).getId()) {
				waitStationindex = i;
				System.out.println("当前索引：" + waitStationindex);
				break;
			}
		}
	}

}
