/*
 * Runs a bus query screen whose ViewFlipper holds three pages (lines, stations, cars) and sends
 * each query on to another activity. Remote data arrives through AsyncTasks: the car list once at
 * creation, site and line name suggestions as the user types, and nearby stations each time a
 * location broadcast arrives between onResume and onPause. Each task's onPostExecute writes its
 * result into an activity field and refreshes the matching adapter or autocomplete, and the inner
 * adapters read those fields directly. Saved common lines are reloaded from the local database in
 * initData, in onResume and after a row's delete. onResume starts the location client and
 * registers the receiver, and onPause stops and unregisters both.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.location.LocationClient;
import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.adapter.MyArrayAdapter;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.db.DataHelper;
import com.soltefen.youmengcustomer.crossriderunion.javabean.CarInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.CommonLineInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.NearbyStation;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.DialogUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.NetworkUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.ToastUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.UserUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick handles every query button and one onItemClick handles all three list views, telling
 * them apart by view id.
 */
public class PublicCarActivity extends BaseUiActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Children 0, 1 and 2 are the lines, stations and cars pages, chosen in onTabClicked.
	 */
	private ViewFlipper viewFlipper = null;

	private AutoCompleteTextView autoCompleteTextViewCars;// 班车号码
	private AutoCompleteTextView actvSite;// 站点
	private AutoCompleteTextView actvLine; // 线路

	private Button cars_query_bt;

	/**
	 * Taken from the application object and possibly null, so onResume and onPause check it before
	 * use.
	 */
	private LocationClient mLocationClient = null;// 百度地图客户端

	/**
	 * Set in onResume and cleared in onPause after unregistering, so a second unregister is never
	 * attempted.
	 */
	private LoctationReceiverBroadcast broadcast;// 百度地图广播

	private ListView commonlineListView;// 常用路线
	private CommonLineAdapter commonadapter;

	private ListView roundstationListView;// 周边站点
	private NearbyStiteAdapter nearbyStiteAdapter;

	private ListView allcarslistView;// 所有班车
	private CarsAdapter carsAdapter;

	/**
	 * Starts empty, so the nearby list shows no rows until the first location result. It is
	 * replaced by reference in nearbySitesAsyncTask, which works because the adapter reads this
	 * field on every call.
	 */
	private List<NearbyStation> nearbysites = new ArrayList<NearbyStation>();

	/**
	 * Stays null until the first non-empty site suggestion result.
	 */
	private String[] pubsites;// 所有站点名称
	/**
	 * The same list instance is kept for the whole activity, and PublicCarsAsyncTask clears and
	 * refills it in place.
	 */
	private List<CarInfo> publiccars = new ArrayList<CarInfo>();// 所有班车
	private String[] publines;// 所有线路

	/**
	 * CommonLineAdapter reads this directly, so it must be loaded before the list first draws.
	 */
	private List<CommonLineInfo> commlines;// 我的常用线路

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The car task's onPostExecute touches carsAdapter, but it is posted to the main thread,
		// so it cannot run until this onCreate has returned and the adapter exists.
		initData();
		mLocationClient = MainApplication.getInstance().mLocationClient;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_car);
		viewFlipper = (ViewFlipper) this.findViewById(R.id.view_flipper);

		cars_query_bt = (Button) findViewById(R.id.cars_query_bt);
		cars_query_bt.setOnClickListener(this);

		findViewById(R.id.lines_query_bt).setOnClickListener(this);
		findViewById(R.id.station_query_bt).setOnClickListener(this);
		findViewById(R.id.listViewalllines).setOnClickListener(this);// 全部线路

		actvSite = (AutoCompleteTextView) this
				.findViewById(R.id.autoCompleteTextViewStation);
		// A threshold of 1 shows suggestions after a single typed character.
		actvSite.setThreshold(1);

		actvLine = (AutoCompleteTextView) this
				.findViewById(R.id.autoCompleteTextViewline);
		actvLine.setThreshold(1);

		autoCompleteTextViewCars = (AutoCompleteTextView) this
				.findViewById(R.id.autoCompleteTextViewCars);
		autoCompleteTextViewCars.setThreshold(1);

		// Only the site and line fields fetch suggestions remotely; the car field's suggestions
		// come from the car list already loaded.
		actvSite.addTextChangedListener(new AutoSiteTextWatcher());
		actvLine.addTextChangedListener(new AutoLineTextWatcher());

		commonlineListView = (ListView) this
				.findViewById(R.id.listViewcommonlines);
		commonadapter = new CommonLineAdapter();
		commonlineListView.setAdapter(commonadapter);
		// All three lists share this activity as item listener; onItemClick dispatches on the
		// parent's id.
		commonlineListView.setOnItemClickListener(this);

		roundstationListView = (ListView) this
				.findViewById(R.id.listViewroundstation);

		nearbyStiteAdapter = new NearbyStiteAdapter();
		roundstationListView.setAdapter(nearbyStiteAdapter);
		roundstationListView.setOnItemClickListener(this);

		allcarslistView = (ListView) this.findViewById(R.id.listViewallcars);
		carsAdapter = new CarsAdapter();
		allcarslistView.setAdapter(carsAdapter);
		allcarslistView.setOnItemClickListener(this);
	}

	/**
	 * 绑定班车号码自动补全
	 */
	public void bindAutoCompleteTextView() {
		// The set drops duplicate plates, and the array is then sorted. Example: plates B2, A1, B2
		// give A1, B2.
		Set<String> set = new HashSet<String>();
		int count = publiccars.size();
		for (int i = 0; i < count; i++) {
			set.add(publiccars.get(i).getPlate());
		}

		String[] iarr = set.toArray(new String[0]);
		Arrays.sort(iarr);
		System.out.println(Arrays.toString(iarr));// 按照字母大小顺序输出
		MyArrayAdapter<String> adapter = new MyArrayAdapter<String>(
				PublicCarActivity.this, R.layout.linedropdown, iarr) {
			@Override
			public String getItem(int position) {
				return super.getItem(position);
			}
		};
		autoCompleteTextViewCars.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		// Starts location updates; the receiver registered below listens for the location action
		// and starts the nearby station query.
		if (mLocationClient != null) {// 周边搜索百度地图
			mLocationClient.start();
		}

		// Reloaded on every resume so that lines saved on other screens appear when the user
		// returns.
		DataHelper dh = new DataHelper(this);
		commlines = dh.getAllCommonLines();
		dh.close();

		commonadapter.notifyDataSetChanged();

		// A new receiver is created each resume and paired with the unregister in onPause.
		broadcast = new LoctationReceiverBroadcast();
		registerReceiver(broadcast, new IntentFilter(
				"com.soltefen.youmengcustomer.crossriderunion.loc"));
		System.out.println("百度地图开启");
		super.onResume();
	}

	@Override
	protected void onPause() {
		System.out.println("暂停操作");
		// Stops location updates while the screen is not visible.
		if (mLocationClient != null) {// 周边搜索百度地图关闭
			mLocationClient.stop();
		}

		if (broadcast != null) {
			unregisterReceiver(broadcast);// 释放广播
			broadcast = null;
		}

		System.out.println("百度地图关闭");
		super.onPause();
	}

	/**
	 * 初始化班车数据
	 */
	public void initData() {
		// Loads commlines before any adapter asks for its size.
		DataHelper dh = new DataHelper(this);
		commlines = dh.getAllCommonLines();
		dh.close();
		// The activity is passed as the task's Context parameter.
		PublicCarsAsyncTask pcar = new PublicCarsAsyncTask();
		pcar.execute(this);
	}

	// 上车站点
	/**
	 * 绑定所有的站点
	 */
	public void bindAutoCompleteTextViewSite() {
		// Called only from PublicSiteAsyncTask after a non-empty result, so pubsites is set here.
		System.out.println("自动匹配：" + pubsites.length);
		// A new adapter replaces the old one with each result, so the dropdown holds only the
		// latest matches.
		ArrayAdapter<String> siteadapter = new ArrayAdapter<String>(this,
				R.layout.linedropdown, pubsites);
		actvSite.setAdapter(siteadapter);
	}

	/**
	 * 绑定所有的线路
	 */
	public void bindAutoCompleteTextViewLine() {
		// Called only after a non-empty line result, so publines is set.
		ArrayAdapter<String> lineadapter = new ArrayAdapter<String>(this,
				R.layout.linedropdown, publines);
		actvLine.setAdapter(lineadapter);
	}

	/**
	 * Puts all three tab labels and underline images back to the idle look, then highlights the
	 * clicked one. The clicked view is cast to Button, so only Button tabs may call this.
	 */
	public void onTabClicked(View view) {
		((Button) findViewById(R.id.Text_lines))
				.setTextColor(0xFF82807F);
		((Button) findViewById(R.id.Text_station))
				.setTextColor(0xFF82807F);
		((Button) findViewById(R.id.Text_car)).setTextColor(0xFF82807F);

		((ImageView) findViewById(R.id.imageViewlines))
				.setImageResource(R.drawable.nav_top_bt_bg);
		((ImageView) findViewById(R.id.imageViewstation))
				.setImageResource(R.drawable.nav_top_bt_bg);
		((ImageView) findViewById(R.id.imageViewcar))
				.setImageResource(R.drawable.nav_top_bt_bg);
		((Button) findViewById(view.getId()))
				.setTextColor(0xFFFF800C);
		// The tab id decides which flipper child is shown; an unknown id changes only the colours.
		switch (view.getId()) {
		case R.id.Text_lines:
			((ImageView) findViewById(R.id.imageViewlines))
					.setImageResource(R.drawable.nav_top_bt_curr);
			viewFlipper.setDisplayedChild(0);
			break;
		case R.id.Text_station:
			((ImageView) findViewById(R.id.imageViewstation))
					.setImageResource(R.drawable.nav_top_bt_curr);
			viewFlipper.setDisplayedChild(1);
			break;
		case R.id.Text_car:
			((ImageView) findViewById(R.id.imageViewcar))
					.setImageResource(R.drawable.nav_top_bt_curr);
			viewFlipper.setDisplayedChild(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Every button needs network; without it only a toast is shown.
		if (NetworkUtil.isNetworkConnected() == false) {
			ToastUtil
					.textToastCenter(MainApplication.getInstance(),
							"亲,网络没有连接,此功能无法使用，请打开网络", ToastUtil.LENGTH_SHORT);
		} else {
			switch (v.getId()) {
			// The car query needs a logged-in user; otherwise a login dialog is shown and nothing
			// is queried.
			case R.id.cars_query_bt:
				//判断是否登录
				if (!UserUtil.isLogin()) {
					DialogUtil.showLoginedDialog(this);
					break;
				}
				String datastr = autoCompleteTextViewCars.getText().toString()
						.trim();
				System.out.println("查询车辆：" + datastr);
				// Because the text is trimmed, input of only spaces counts as empty.
				if (datastr == null || "".equals(datastr)) {
					ToastUtil.textToastCenter(MainApplication.getInstance(),
							"亲，请输入车辆编号或者车牌号码", ToastUtil.LENGTH_SHORT);
				} else {

					if (!NetworkUtil.isNetworkConnected()) {
						ToastUtil.textToastCenter(MainApplication
								.getInstance(), "亲，网络连接有问题,请确认网络是否连接",
								ToastUtil.LENGTH_SHORT);
						break;
					}
					boolean flag = false;
					int cid = -1;
					if (flag == false) {
						// Input matches a car by its number, its full plate or its plate without
						// the first character. Example: plate X12345 matches X12345 or 12345. The
						// first match in publiccars wins.
						for (CarInfo car : publiccars) {
							String plate = car.getPlate().substring(1);
							if (car.getNumber().equals(datastr)
									|| plate.equals(datastr)
									|| car.getPlate().equals(datastr)) {
								flag = true;
								cid = car.getId();
								break;
							}
						}
					}
					// The car id goes as a string under carid with type public, the same extras
					// the all-cars list sends.
					if (flag) {
						Intent locintent = new Intent();
						locintent.putExtra("carid", String.valueOf(cid));
						locintent.putExtra("type", "public");
						locintent.setClass(this, CarLocationActivity.class);
						startActivity(locintent);
					} else {
						ToastUtil.textToastCenter(MainApplication
								.getInstance(), "亲，请输入正确的车辆编号或者车牌号码",
								ToastUtil.LENGTH_SHORT);
					}
				}
				break;
			case R.id.lines_query_bt:
				// The typed text is sent as it stands; it need not be one of the suggested lines.
				String formlinenum = actvLine.getText().toString().trim();
				if (formlinenum == null || formlinenum.equals("")) {
					ToastUtil.textToastCenter(MainApplication
							.getInstance(), "请输入线路号",
							ToastUtil.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(this,
							PublicCarfindLinesActivity.class);
					intent.putExtra("type", "line");
					intent.putExtra("linenum", formlinenum);
					startActivity(intent);
				}
				break;
			case R.id.station_query_bt:
				// The typed name is passed with type site; PublicCarfindLinesActivity also
				// receives this type from the nearby list, which adds the station number.
				String formstitename = actvSite.getText().toString().trim();
				if (formstitename == null || formstitename.equals("")) {
					ToastUtil.textToastCenter(MainApplication
							.getInstance(), "请输入站点名称",
							ToastUtil.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(this,
							PublicCarfindLinesActivity.class);
					intent.putExtra("type", "site");
					intent.putExtra("formstitename", formstitename);
					startActivity(intent);
				}
				break;
			// Opens the full line list; this needs no input.
			case R.id.listViewalllines:
				startActivity(new Intent(this, PuclicCarAllLineActivity.class));
				break;
			}
		}

	}

	/**
	 * Fetches site name suggestions on each text change.
	 */
	class AutoSiteTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty input fetches nothing and leaves the previous suggestions in place.
			if (TextUtils.isEmpty(s)) {

			} else {
				String enteredText = s.toString().trim();
				if (!TextUtils.isEmpty(enteredText) && enteredText.length() > 0) {// 判断不为空或者不是空字符串
					// Each change starts its own task, and whichever non-empty result finishes
					// last sets the adapter.
					PublicSiteAsyncTask sitetask = new PublicSiteAsyncTask();
					sitetask.execute(enteredText);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Fetches line number suggestions on each text change, in the same way as the site watcher.
	 */
	class AutoLineTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty input fetches nothing and keeps the old line suggestions.
			if (TextUtils.isEmpty(s)) {

			} else {
				String enteredText = s.toString().trim();
				if (!TextUtils.isEmpty(enteredText) && enteredText.length() > 0) {// 判断不为空或者不是空字符串
					PublicLineAsyncTask linetask = new PublicLineAsyncTask();
					linetask.execute(enteredText);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	// 获取所有的站点
	class PublicSiteAsyncTask extends AsyncTask<String, Integer, String[]> {

		/**
		 * Runs off the main thread and returns matching site names, or an empty array on any
		 * failure.
		 */
		@Override
		protected String[] doInBackground(String... params) {
			List<String> sites = new ArrayList<String>();
			Map<String, String> map = new HashMap<String, String>();
			// x names the remote operation and y carries its JSON argument.
			map.put("x", "pNamesByNameLike");
			// JSONObject.quote wraps the text in quotes and escapes quotes and backslashes, so any
			// input forms valid JSON before the whole object is URL-encoded. Example: input ab
			// gives {"name":"ab"}.
			String txt = "{\"name\":" + JSONObject.quote(params[0]) + "}";
			try {// 转化中文
				txt = URLEncoder.encode(txt, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			map.put("y", txt);
			try {
				String data = WebServiceUtil.submitDataByDoPost(map,
						"http://bus.example:8980/rtb/r");
				System.out.println("获得数据：" + data);
				JSONObject jsondata = new JSONObject(data);
				String code = jsondata.optString("code");
				// Only code 0 is read as success; any other code, a parse error or a network
				// failure leaves the list empty.
				if (!"".equals(code) && code.equals("0")) {
					JSONArray jsonarray = jsondata.getJSONArray("data");
					int len = jsonarray.length();
					for (int i = 0; i < len; i++) {
						sites.add(jsonarray.getString(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sites.toArray(new String[0]);
		}

		@Override
		protected void onPostExecute(String[] result) {
			// An empty result keeps the previous suggestions.
			if (result.length > 0) {
				PublicCarActivity.this.pubsites = result;
				PublicCarActivity.this.bindAutoCompleteTextViewSite();
			}
		}
	}

	// 获取所有的线路
	class PublicLineAsyncTask extends AsyncTask<String, Integer, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			// Runs off the main thread and returns matching line numbers, or an empty array on
			// failure.
			List<String> lines = new ArrayList<String>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("x", "lineNumsByNumLike");

			try {
				// Only the typed number is URL-encoded and then wrapped in JSON quotes; the JSON
				// around it is not encoded. Example: 12 gives {"number":"12"}.
				map.put("y",
						"{\"number\":\"" + URLEncoder.encode(params[0], "UTF-8")
								+ "\"}");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				String data = WebServiceUtil.submitDataByDoPost(map,
						"http://bus.example:8980/rtb/r");
				System.out.println("获得数据：" + data);
				JSONObject jsondata = new JSONObject(data);
				String code = jsondata.optString("code");
				// Only code 0 fills the list; anything else returns an empty array.
				if (!"".equals(code) && code.equals("0")) {
					JSONArray jsonarray = jsondata.getJSONArray("data");
					int len = jsonarray.length();
					for (int i = 0; i < len; i++) {
						lines.add(jsonarray.getString(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return lines.toArray(new String[0]);
		}

		@Override
		protected void onPostExecute(String[] result) {
			// An empty result keeps the previous line suggestions.
			if (result.length > 0) {
				PublicCarActivity.this.publines = result;
				PublicCarActivity.this.bindAutoCompleteTextViewLine();
			}
		}

	}

	// 查询所有的班车
	class PublicCarsAsyncTask extends AsyncTask<Context, Integer, List<CarInfo>> {

		@Override
		protected List<CarInfo> doInBackground(Context... params) {
			// Loads the bus list and returns it, empty if the request fails or the service reports
			// an error.
			List<CarInfo> cars = new ArrayList<CarInfo>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("x", "busList");
			// Only page 1 is requested, so the list holds whatever that page returns.
			map.put("y", "{\"pageNo\":\"1\"}");
			try {
				String data = WebServiceUtil.HttpClientDoGet(map,
						"http://bus.example:8980/rtb/r");
				System.out.println("获得数据：" + data);
				JSONObject jsondata = new JSONObject(data);
				String code = jsondata.optString("code");
				// A missing or non-zero code returns the empty list.
				if ("".equals(code) || !code.equals("0")) {
					return cars;
				} else {
					JSONArray jsonarray = jsondata.getJSONArray("data");
					int len = jsonarray.length();
					for (int i = 0; i < len; i++) {
						JSONObject item = jsonarray.getJSONObject(i);
						CarInfo car = new CarInfo();
						// A missing or mistyped field throws, and the catch below then returns the
						// cars parsed before that item.
						car.setId(item.getInt("id"));
						car.setNumber(item.getString("number"));
						car.setPlate(item.getString("plate"));
						car.setSpeed(item.getDouble("speed"));
						car.setLongitude(item.getDouble("longitude"));
						car.setLatitude(item.getDouble("latitude"));
						car.setLastUpdate(item.getString("lastUpdate"));
						cars.add(car);
					}
					return cars;
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
			return cars;
		}

		@Override
		protected void onPostExecute(List<CarInfo> result) {
			// An empty result leaves the current cars alone; otherwise the shared list is refilled
			// in place, and both the list view and the plate suggestions are refreshed.
			if (result.size() > 0) {
				PublicCarActivity.this.publiccars.clear();
				PublicCarActivity.this.publiccars.addAll(result);
				PublicCarActivity.this.carsAdapter.notifyDataSetChanged();
				PublicCarActivity.this.bindAutoCompleteTextView();
			}
		}

	}

	class nearbySitesAsyncTask extends
	AsyncTask<Double, Integer, List<NearbyStation>> {

		@Override
		protected List<NearbyStation> doInBackground(Double... params) {
			// Asks the service for stations near the given point; params[0] is longitude and
			// params[1] latitude.
			List<NearbyStation> list = new ArrayList<NearbyStation>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("x", "findNearestPlace");
			// The doubles are written with their default string form, for example 116.3 and 39.9
			// give longitude "116.3" and latitude "39.9".
			map.put("y",
					"{\"longitude\":\"" + params[0] + "\",\"latitude\":\""
							+ params[1] + "\"}");
			try {
				String data = WebServiceUtil.HttpClientDoGet(map,
						"http://bus.example:8980/rtb/r");
				JSONObject jsondata = new JSONObject(data);
				String code = jsondata.optString("code");
				// A missing or non-zero code returns an empty list.
				if ("".equals(code) || !code.equals("0")) {
					return list;
				} else {
					JSONArray jsonarray = jsondata.getJSONArray("data");
					int len = jsonarray.length();
					for (int i = 0; i < len; i++) {
						JSONObject item = jsonarray.getJSONObject(i);
						NearbyStation station = new NearbyStation();
						station.setName(item.getString("name"));
						station.setNumber(item.getString("number"));
						// The distance is read as a whole number and shown with a metres suffix by
						// NearbyStiteAdapter.
						station.setDistance(item.getInt("distance"));
						list.add(station);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<NearbyStation> result) {
			// An empty result keeps the stations shown before.
			if (result.size() > 0) {
				PublicCarActivity.this.nearbysites = result;
				// Sorted in place through NearbyStation's own Comparable ordering, and onItemClick
				// indexes this same sorted list.
				Collections.sort(PublicCarActivity.this.nearbysites);
				PublicCarActivity.this.nearbyStiteAdapter
						.notifyDataSetChanged();
			}
		}

	}

	class LoctationReceiverBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to 0, so such a broadcast queries at longitude 0, latitude 0.
			double lat = intent.getDoubleExtra("lat", 0);
			double lng = intent.getDoubleExtra("lng", 0);
			nearbySitesAsyncTask task = new nearbySitesAsyncTask();
			// Longitude goes first to match the parameter order the task expects.
			task.execute(lng, lat);
		}

	}

	class NearbyStiteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity field on every call, so the list replaced in nearbySitesAsyncTask
			// is picked up after notifyDataSetChanged.
			return nearbysites.size();
		}

		@Override
		public Object getItem(int position) {
			return nearbysites.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is given; the texts are set again each
			// time either way.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.nearbystationitem, null);
			}
			TextView t1 = (TextView) convertView.findViewById(R.id.textView1);
			TextView t2 = (TextView) convertView.findViewById(R.id.textView2);
			t1.setText(nearbysites.get(position).getName());
			// Distance is shown with 米 (metres) appended.
			t2.setText(nearbysites.get(position).getDistance() + "米");
			return convertView;
		}

	}

	class CarsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return publiccars.size();
		}

		@Override
		public Object getItem(int position) {
			return publiccars.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.buddy_listview_child_item, null);
			}
			TextView t1 = (TextView) convertView
					.findViewById(R.id.buddy_listview_child_nick);
			t1.setText(publiccars.get(position).getPlate());
			// The tag holds the car id, which onItemClick reads back from the row view instead of
			// indexing publiccars.
			t1.setTag(publiccars.get(position).getId());
			return convertView;
		}

	}

	class CommonLineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Needs commlines loaded before the first draw, which initData ensures.
			return commlines.size();
		}

		@Override
		public Object getItem(int position) {
			return commlines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.puclic_car_common_line_item, null);
			}
			CommonLineInfo line = commlines.get(position);
			TextView t1 = (TextView) convertView
					.findViewById(R.id.textViewlinenum);
			TextView t2 = (TextView) convertView
					.findViewById(R.id.textViewlinetime);
			t1.setText(line.getNumber());
			t2.setText(line.getDepTime());
			View iv = convertView
					.findViewById(R.id.nav_list_image);
			// The row's delete icon carries the line id as its tag, so the click handler does not
			// depend on the position.
			iv.setTag(line.getId());
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					DataHelper dh = new DataHelper(PublicCarActivity.this);
					// Deletes by the tagged id, reloads the whole list from the database and
					// refreshes the view.
					dh.delCommonLine(Integer.parseInt(v.getTag().toString()));
					commlines = dh.getAllCommonLines();
					dh.close();

					commonadapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("父id" + parent.getId() + ",2131361915,2131361956");
		// Dispatches on the id of the list view that was clicked.
		switch (parent.getId()) {
		case R.id.listViewcommonlines:// 常用路线
			CommonLineInfo line = commlines.get(position);
			Intent lineintent;
			// A value of 1 opens the real-time line details; any other value opens the
			// non-real-time screen. Both get the same extras.
			if (line.getIsGpsEnabled().equals("1")) {// 启用
				lineintent = new Intent(PublicCarActivity.this,
						PublicCarLineDetailsActivity.class);
			} else {// 没有启用
				lineintent = new Intent(PublicCarActivity.this,
						NoRealTimeCarDetailActivity.class);
			}
			lineintent.putExtra("lineid", line.getId());
			lineintent.putExtra("linenum", line.getNumber());
			lineintent.putExtra("fromcurnum", line.getpNumbers());
			lineintent.putExtra("fromcurname", line.getpNames());
			startActivity(lineintent);
			break;
		case R.id.listViewroundstation:// 周边站点
			// position indexes the sorted nearbysites list, which matches the adapter's row order.
			NearbyStation stite = nearbysites.get(position);
			Intent stiteintent = new Intent(PublicCarActivity.this,
					PublicCarfindLinesActivity.class);
			stiteintent.putExtra("formstitenum", stite.getNumber());
			stiteintent.putExtra("formstitename", stite.getName());
			stiteintent.putExtra("type", "site");
			startActivity(stiteintent);
			break;
		case R.id.listViewallcars:// 所有班车
			//判断是否登录
			if (!UserUtil.isLogin()) {
				DialogUtil.showLoginedDialog(this);
				break;
			}
			Intent intent = new Intent();
			// The car id comes from the tag set on the row in CarsAdapter.getView.
			intent.putExtra("carid", view.findViewById(
					R.id.buddy_listview_child_nick).getTag().toString());
			intent.putExtra("type", "public");
			intent.setClass(this, CarLocationActivity.class);
			startActivity(intent);
			break;
		}
	}
}
