/*
 * Shows a three-tab screen, switched by a ViewFlipper, for looking up bus lines, stations and
 * cars. The line, station and car lists are first read from the local DataHelper cache. When the
 * network is up, background tasks refresh them, rebind the adapters and suggestion lists, and
 * write the results back to the cache. While the screen is resumed, location broadcasts trigger a
 * distance calculation to every station and store the first station after sorting in
 * MainApplication.currentStation. activityChange later reads that field to choose the current and
 * previous stops it passes to LineDetailsActivity. Typed queries are resolved against the cached
 * lists before a details activity is launched.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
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
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.adapter.AllLinesAdapter;
import com.soltefen.youmengcustomer.crossriderunion.adapter.MyArrayAdapter;
import com.soltefen.youmengcustomer.crossriderunion.adapter.NearbyStationAdapter;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.db.DataHelper;
import com.soltefen.youmengcustomer.crossriderunion.javabean.CarInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.LineInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.NearbyStation;
import com.soltefen.youmengcustomer.crossriderunion.javabean.StationInfo;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.DialogUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.LogUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.NetworkUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.ToastUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CrossCarActivity extends BaseUiActivity{

	private static final String Tag = "CrossCarActivity";
	//顶部Tab索引
	private static int TOP_INDEX_LINE = 0;
	private static int TOP_INDEX_STATION = 1;
	private static int TOP_INDEX_CAR = 2;
	private ViewFlipper viewFlipper =null;
	/**
	 * Starts on the line tab, and initContentView shows this child first.
	 */
	private int curTopIndex = TOP_INDEX_LINE;
	
	private LocationClient mLocationClient = null;
	
	private AllLinesAdapter linesadapter;
	private AutoCompleteTextView autoCompleteTextViewline;
	private Button mLineQuery;
	private NearbyStationAdapter nearbyadapter;
	private Button mStationQuery;
	private AutoCompleteTextView autoCompleteTextViewstation;
	private ListView linesListView;
	private ListView listViewroundstation;
	private String[] carlistnavs = new String[0];
	private CarsAdapter carsGroupAdapter;
	private AutoCompleteTextView autoCompleteTextViewCars;
	private Button cars_query_bt;
	private ListView all_car_list;
	
	//接收定位结果
	private LoctationReceiverBroadcast broadcast;

	/**
	 * CarsAdapter reads this field directly, so a refresh clears and refills the same list in
	 * place instead of replacing it.
	 */
	private List<CarInfo> allcars = new ArrayList<CarInfo>();
	/**
	 * LinesAsyncTask replaces this reference, so bindLinesAutoComplete must hand the new list to
	 * linesadapter afterwards.
	 */
	private List<LineInfo> alllines = new ArrayList<LineInfo>();
	/**
	 * Only filled by getAllNearbyStations; the adapter and the station item click both index into
	 * this list.
	 */
	private List<NearbyStation> nearbyStations = new ArrayList<NearbyStation>();
	/**
	 * Used for name and number lookups, nearby distances and id resolution in activityChange;
	 * StationsAsyncTask replaces it.
	 */
	private List<StationInfo> stations = new ArrayList<StationInfo>();
	
	class LoctationReceiverBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without these extras falls back to 0, so distances are then measured
			// from latitude 0, longitude 0.
			double lat = intent.getDoubleExtra("lat", 0);
			double lng = intent.getDoubleExtra("lng", 0);
			getAllNearbyStations(lat, lng);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cross_car);
		
		// The cache is read synchronously before any view is bound, so every adapter created in
		// initContentView starts with the cached rows.
		DataHelper dhelper = new DataHelper(MainApplication.getInstance());
		alllines = dhelper.getAllLines();
		stations = dhelper.getAllStations();
		dhelper.close();
		
		// Shares the application-wide location client; it is started in onResume and stopped in
		// onPause and onDestroy.
		mLocationClient = MainApplication.getInstance().mLocationClient; 
		initContentView();
		
		//检测是否为新版本
		checkIsNewVersion();
	}
	
	public void initContentView(){
		viewFlipper = (ViewFlipper)findViewById(R.id.view_flipper);
		viewFlipper.setDisplayedChild(curTopIndex);
		
		//有网络的情况下，后台刷新数据
		if(NetworkUtil.isNetworkConnected()){
			// The tasks start before the adapters exist. This still works because onPostExecute is
			// delivered on the main thread, which cannot run it until onCreate has returned.
			new LinesAsyncTask().execute();
			new StationsAsyncTask().execute();
		}
		
		//初始化线路
		initLines();
		//初始化站点
		initStation();
		//初始化车辆
		initCar();
	}
	
	//初始化线路
	public void initLines(){
		autoCompleteTextViewline = (AutoCompleteTextView)this.findViewById(R.id.autoCompleteTextViewline);
		// A threshold of 1 shows suggestions after the first typed character.
		autoCompleteTextViewline.setThreshold(1);
		mLineQuery = (Button) findViewById(R.id.lines_query_bt);
		
		linesadapter = new AllLinesAdapter(alllines);
		linesListView = (ListView)findViewById(R.id.listViewalllines);
		linesListView.setAdapter(linesadapter);
		
		bindLinesAutoComplete();

		mLineQuery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(!NetworkUtil.isNetworkConnected()){
					ToastUtil.textToastCenter(MainApplication.getInstance(), "亲,网络没有连接,此功能无法使用，请打开网络", ToastUtil.LENGTH_SHORT);
					return;
				}
				// After toString().trim() the value can't be null, so the emptiness test below is
				// the check that matters.
				String linenumber = autoCompleteTextViewline.getText().toString().trim();
				System.out.println("查询线路："+linenumber);
				if(linenumber!=null&&!linenumber.equals("")){
					activityChange(linenumber);
				}else{
					ToastUtil.textToastCenter(MainApplication.getInstance(), "请输入线路编号", ToastUtil.LENGTH_SHORT);
				}
			}
		});

		linesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!NetworkUtil.isNetworkConnected()){
					ToastUtil.textToastCenter(MainApplication.getInstance(), "亲,网络没有连接,此功能无法使用，请打开网络", ToastUtil.LENGTH_SHORT);
					return;
				}
				// The position indexes alllines directly; this lines up with the list rows because
				// bindLinesAutoComplete gives linesadapter this same list.
				String linenumber = alllines.get(position).getNumber();
				activityChange(linenumber);

			}

		});
	}
	
	//初始化站点
	public void initStation(){
		mStationQuery = (Button)findViewById(R.id.station_query_bt);
		
		autoCompleteTextViewstation = (AutoCompleteTextView) this.findViewById(R.id.autoCompleteTextViewStation);
		autoCompleteTextViewstation.setThreshold(1);
		listViewroundstation = (ListView)findViewById(R.id.listViewroundstation);
		
		nearbyadapter = new NearbyStationAdapter(nearbyStations);
		listViewroundstation.setAdapter(nearbyadapter);

		bindStationsAutoComplete();
		
		//点击附近站点item 跳到站点详情页
		listViewroundstation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(!NetworkUtil.isNetworkConnected()){
					ToastUtil.textToastCenter(MainApplication.getInstance(), "亲,网络没有连接,此功能无法使用，请打开网络", ToastUtil.LENGTH_SHORT);
					return;
				}
				Intent intent = new Intent();
				intent.setClass(CrossCarActivity.this, StationDetailsActivity.class);
				// Reads the row from the same list given to nearbyadapter, so the clicked row and
				// the extras match.
				intent.putExtra("stationNum", nearbyStations.get(position).getNumber());
				intent.putExtra("stationName", nearbyStations.get(position).getName());
				startActivity(intent);
			}
		});
		//除了绑定联想搜索，点击查询按钮，可以跳转站点详情页面
		mStationQuery.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!NetworkUtil.isNetworkConnected()){
					ToastUtil.textToastCenter(MainApplication.getInstance(), "亲,网络没有连接,此功能无法使用，请打开网络", ToastUtil.LENGTH_SHORT);
					return;
				}
				
				 String stationname = autoCompleteTextViewstation.getText().toString().trim();
				 if(stationname == null || "".equals(stationname)){
					 ToastUtil.textToastCenter(MainApplication.getInstance(), "请输入站点名", ToastUtil.LENGTH_SHORT);
					 return;
				 }
				 boolean flag = false;
				 String stationNum = null;
				 String stationName = null;
				 // The input may be a station name or a station number; the first station in list
				 // order that matches either one wins.
				 int len = stations.size();
				 for (int i = 0; i < len; i++) {
					if(stationname.equals((stations.get(i).getName()))||stationname.equals((stations.get(i).getNumber()))){
						stationNum = stations.get(i).getNumber();
						stationName = stations.get(i).getName();
						flag = true;
						break;
					}
				}
				 if(flag){	 
					 	Intent intent = new Intent();
						intent.setClass(CrossCarActivity.this,StationDetailsActivity.class);
						intent.putExtra("stationNum",stationNum);
						intent.putExtra("stationName",stationName);
						startActivity(intent);
				 }else{
					 ToastUtil.textToastCenter(MainApplication.getInstance(), "输入站点名不正确，请重新输入", ToastUtil.LENGTH_SHORT);
				 }
			}
		});
	}

	//初始化车辆
	public void initCar(){
		// Read before the click listener so the string array is loaded once per initialisation.
		carlistnavs = getResources().getStringArray(R.array.linescarslistnav);

		// Cached cars are loaded synchronously so CarsAdapter has rows before the network refresh
		// in CarsAsyncTask arrives.
		DataHelper dh = new DataHelper(MainApplication.getInstance());
		allcars = dh.getAllCars();
		dh.close();
		
		if(NetworkUtil.isNetworkConnected()){
			new CarsAsyncTask().execute(MainApplication.getInstance());
		}
		System.out.println("刷新数据");
		cars_query_bt = (Button) findViewById(R.id.cars_query_bt);
		cars_query_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//判断用户是否登录
				if(!UserUtil.isLogin()){
					//提示登录
					DialogUtil.showLoginedDialog(CrossCarActivity.this);
				}else{
					//1.判断输入是否为空
					//2.判断网络是否连接
					//3.判断车辆是否存在（车辆编号或车牌）
				
					String datastr = autoCompleteTextViewCars.getText().toString().trim();
					
					System.out.println("查询车辆："+datastr);
					
					if(datastr==null||"".equals(datastr)){
						ToastUtil.textToastCenter(MainApplication.getInstance(), "亲，请输入车辆编号或者车牌号码", ToastUtil.LENGTH_SHORT);
						return;
					}
					
					if(!NetworkUtil.isNetworkConnected()){
						ToastUtil.textToastCenter(MainApplication.getInstance(), "亲，网络连接有问题,请确认网络是否连接", ToastUtil.LENGTH_SHORT);
						return;
					}
					
					boolean flag = false;
					
					int cid = -1;
					int type = 0;
					String plate;
					for(CarInfo car:allcars){
						// Drops the plate's first character so input works with or without it;
						// e.g. plate "A12345" matches both "A12345" and "12345".
						plate = car.getPlate().substring(1);
						// Car numbers are matched for every car here, while
						// bindAutoCompleteTextView only suggests numbers of type "1" cars.
						if(car.getNumber().equals(datastr)||plate.equals(datastr)||car.getPlate().equals(datastr)){
							flag = true;
							cid = car.getId();
							type = 1;
							break;
						}
					}
					if(flag){
						Intent intent = new Intent();
						// CarLocationActivity receives the car id as a string, the same form the
						// list click sends.
						intent.putExtra("carid", String.valueOf(cid));
						if(type==2){
							intent.putExtra("type", "public");
						}
						intent.setClass(CrossCarActivity.this, CarLocationActivity.class);
						CrossCarActivity.this.startActivity(intent);
					}else{
						ToastUtil.textToastCenter(MainApplication.getInstance(), "亲，请输入正确的车辆编号或者车牌号码", ToastUtil.LENGTH_SHORT);
					}
				}
			}
		});

		all_car_list = (ListView) findViewById(R.id.listViewallcars);
		all_car_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				//判断用户是否登录
				if(!UserUtil.isLogin()){
					//提示登录
					DialogUtil.showLoginedDialog(CrossCarActivity.this);
				}else{
				
					Intent intent = new Intent();
					// The id comes from the tag CarsAdapter.getView set on this row's TextView, so
					// it is the id of the car at that position.
					intent.putExtra("carid", view.findViewById(R.id.buddy_listview_child_nick).getTag().toString());
					intent.setClass(CrossCarActivity.this, CarLocationActivity.class);
					CrossCarActivity.this.startActivity(intent);
				}
			}
		});

		// Bound after the button listener is created; the listener reads this field only on click,
		// and bindAutoCompleteTextView below needs it assigned first.
		autoCompleteTextViewCars = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewCars);
		autoCompleteTextViewCars.setThreshold(1);
		
		carsGroupAdapter = new CarsAdapter();
		all_car_list.setAdapter(carsGroupAdapter);

		bindAutoCompleteTextView();
		autoCompleteTextViewCars.addTextChangedListener(new autoCompleteTextViewWatcher());
	}
	/**
	 *查询车辆输入框的文本监听（空实现）
	 */
	class autoCompleteTextViewWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable arg0) {
		
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		
	}
	
	/**
	 * Builds the car suggestions: every car's plate, plus its number only when its type is "1".
	 * The HashSet drops duplicates and the array is sorted. E.g. cars {type "1", number "101",
	 * plate "P1"} and {type "2", number "202", plate "P2"} give ["101", "P1", "P2"].
	 */
	public void bindAutoCompleteTextView(){
		Set<String> set=new HashSet<String>();

		int count = allcars.size();
		for (int i = 0; i < count; i++){
			if(allcars.get(i).getType().equals("1")){
				set.add(allcars.get(i).getNumber());
			}
			set.add(allcars.get(i).getPlate());
		}

		String iarr[] = set.toArray(new String[]{});
		Arrays.sort(iarr);

		System.out.println(Arrays.toString(iarr));
		final MyArrayAdapter<String> adapter = new MyArrayAdapter<String>(this,
				R.layout.linedropdown, iarr) {
			@Override
			public String getItem(int position) {
				return super.getItem(position);
			}
		};

		autoCompleteTextViewCars.setAdapter(adapter);
	}
	
	/**
	 * Resolves a typed or clicked line number to its LineInfo, then picks a current and a previous
	 * stop from the line's comma-separated stop names. It opens LineDetailsActivity with both
	 * stations' ids, the current stop's name and number, and the line id.
	 */
	public void activityChange(String linenumber){
		
		System.out.println("线路 number："+linenumber+","+alllines.size());
		
		
		LineInfo lineinfo = null;
		int len = alllines.size();
		// Linear search that stops at the first line whose number equals the input exactly.
		for(int i=0;i<len;i++){
			System.out.println("line number:"+alllines.get(i).getNumber());
			if(linenumber.equals(alllines.get(i).getNumber())){
				lineinfo = alllines.get(i);
				break;
			}
		}
		
		if(lineinfo==null){
			
			ToastUtil.textToastCenter(MainApplication.getInstance(), "输入线路编号不存在，请重新输入", ToastUtil.LENGTH_SHORT);
			return;
		}
		
		String curname = null;
		String prename = null;
		int preId = -1;
		int curId = -1;
		String curnum = null;
		
		String sname = null;
		// Set by getAllNearbyStations from location broadcasts; while it is null, the first stop
		// of the line is used.
		if(MainApplication.currentStation!=null){
			sname = MainApplication.currentStation.getName();
		}
		
		String pnames = lineinfo.getpNames();
		// A line without stop names opens nothing and shows no message.
		if(pnames==null||"".equals(pnames)){
			return;
		}
		String[] pnamearr = pnames.split(",");
		len = pnamearr.length;
		// With no current station, or when it is the first stop, the current stop is the first
		// stop. Scanning from the end finds that name's last occurrence: for "A,B,C,A" it matches
		// at index 3 and the previous stop is "C"; for "A,B,C" it matches at index 0 and the
		// previous stop is "A" itself.
		if(sname == null||"".equals(sname)||sname.equals(pnamearr[0])){
			 curname = pnamearr[0];
			 for(int i=len-1;i>=0;i--){
				 if(curname.equals(pnamearr[i])){
					 if(i>0){
						 prename = pnamearr[i-1];
					 }else{
						 prename = curname;
					 }
					 break;
				 }
			 }
		}else{
			 // This branch only runs when sname differs from pnamearr[0], so a match is at index 1
			 // or later and i-1 stays in range. E.g. "A,B,C" with sname "B" gives previous stop
			 // "A".
			 curname = sname;
			 //当前站不在线路上时，上一站取当前站
			 prename = curname;
			 for(int i=0;i<len;i++){
				 if(curname.equals(pnamearr[i])){
					 prename = pnamearr[i-1];
					 break;
				 }
			 }
		 }
		
		System.out.println("站点数："+stations.size());
		// The loop has no break, so the last station with a matching name sets each id. An id with
		// no match stays -1.
		for(StationInfo st:stations){
			if(st.getName().equals(curname)){
				curId = st.getId();
				curnum = st.getNumber();
			}
			if(st.getName().equals(prename)){
				preId = st.getId();
			}
		}
		
		System.out.println("fromId:"+preId+"-"+curId+",fromcurname:"+curname+",lineid:"+lineinfo.getId());
		Intent intent = new Intent();
		intent.setClass(this,LineDetailsActivity.class);
		
		// Sent as "previousId-currentId", e.g. preId 4 and curId 7 give "4-7"; an unmatched stop
		// yields text such as "-1-7".
		intent.putExtra("fromId", preId+"-"+curId);
		intent.putExtra("fromcurname", curname);
		intent.putExtra("fromcurnum", curnum);
		intent.putExtra("lineid", String.valueOf(lineinfo.getId()));
		startActivity(intent);
	
	}
	
	public void bindLinesAutoComplete(){
		
		// Needed after LinesAsyncTask swaps in a new alllines, so the list rows and the item-click
		// positions use the same list.
		linesadapter.setLines(alllines);

		List<String> list = new ArrayList<String>();
		int len = alllines.size();
		for(int i=0;i<len;i++){
			list.add(alllines.get(i).getNumber());
		}
		
		// Unlike the station and car suggestions, these keep list order and are not de-duplicated.
		String[] sarr = list.toArray(new String[0]);

		ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<String>(this, R.layout.linedropdown, sarr); 
      
		autoCompleteTextViewline.setAdapter(autoCompleteAdapter);
	}
	
	public void bindStationsAutoComplete(){
		int count = stations.size();
		Set<String> set=new HashSet<String>();
		
		// Both name and number are suggested because the station query button accepts either one.
		for(int i=0;i<count;i++){
			set.add(stations.get(i).getName());
			set.add(stations.get(i).getNumber());
		}
		
		String[] iarr = set.toArray(new String[]{});
		Arrays.sort(iarr);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.linedropdown, iarr); 
		autoCompleteTextViewstation.setAdapter(adapter);
	}
	
	/**
	 * Rebuilds nearbyStations with the distance from the given point to every station, sorts the
	 * list, and makes the first station's StationInfo the application's current station.
	 */
	public void getAllNearbyStations(double lat ,double lng){
		//附近站点数据绑定
		   if(stations!=null){
				   nearbyStations.clear();
				   // GeoPoint takes integer microdegrees, so degrees are multiplied by 1E6 and
				   // truncated; e.g. 31.2345678 becomes 31234567.
				   GeoPoint p3 = new GeoPoint((int)(lat*1E6), (int) (lng*1E6)); 
				   int len = stations.size();
				   for(int i=0;i<len;i++){
					   GeoPoint p1 = new GeoPoint((int) (stations.get(i).getLatitude()*1E6), (int) (stations.get(i).getLongitude()*1E6));
					   // Station coordinates are converted from WGS84 to Baidu coordinates before
					   // measuring; the received point is used unconverted.
					   GeoPoint p2 = CoordinateConvert.fromWgs84ToBaidu(p1);
					   
					   double dis = DistanceUtil.getDistance(p2, p3);
					   // The distance is rounded to the nearest int before being stored with the
					   // station's name and number.
					   nearbyStations.add(new NearbyStation(stations.get(i).getName(), stations.get(i).getNumber(), (int) Math.round(dis)));
				   }
		   }
		   	// The order comes from NearbyStation's own ordering, and index 0 of the result is
		   	// treated as the current station.
		   	Collections.sort(nearbyStations);
		   	// 最近的站点作为当前站点
		   	for(StationInfo st:stations){
		   		if(st.getNumber().equals(nearbyStations.get(0).getNumber())){
		   			MainApplication.currentStation = st;
		   		}
		   	}
		    if(nearbyadapter!=null){
		    	nearbyadapter.setNearbyStations(nearbyStations);
		    }
	}
	
	//三个Tab选项，线路、站点和车辆列表切换
	public void onTabClicked(View view) { 
		LogUtil.debug(Tag, "onTabClicked");
		
		((Button)findViewById(R.id.Text_lines)).setTextColor(0xff82807f);
		((Button)findViewById(R.id.Text_car)).setTextColor(0xff82807f);
		((Button)findViewById(R.id.Text_station)).setTextColor(0xff82807f);
		
		((ImageView)findViewById(R.id.imageViewlines)).setImageResource(R.drawable.nav_top_bt_bg);
		((ImageView)findViewById(R.id.imageViewstation)).setImageResource(R.drawable.nav_top_bt_bg);
		((ImageView)findViewById(R.id.imageViewcar)).setImageResource(R.drawable.nav_top_bt_bg);
		// All three tabs were reset to the inactive text colour and background above, so only the
		// clicked one ends up highlighted.
		int id = view.getId();
		((Button)findViewById(id)).setTextColor(0xffff800c);
		switch (id) {
		
		case R.id.Text_lines:
			LogUtil.debug(Tag, "onTabClicked,线路");
			((ImageView)findViewById(R.id.imageViewlines)).setImageResource(R.drawable.nav_top_bt_curr);
			curTopIndex = TOP_INDEX_LINE;
			viewFlipper.setDisplayedChild(TOP_INDEX_LINE);
 
			break;
 
		case R.id.Text_station:
			LogUtil.debug(Tag, "onTabClicked 站点");
			((ImageView)findViewById(R.id.imageViewstation)).setImageResource(R.drawable.nav_top_bt_curr);
			curTopIndex = TOP_INDEX_STATION;
			viewFlipper.setDisplayedChild(TOP_INDEX_STATION);
			break;
			
		case R.id.Text_car:
			LogUtil.debug(Tag, "onTabClicked,车辆");
			((ImageView)findViewById(R.id.imageViewcar)).setImageResource(R.drawable.nav_top_bt_curr);
			curTopIndex = TOP_INDEX_CAR;
			viewFlipper.setDisplayedChild(TOP_INDEX_CAR);
			break;
		// An unknown id keeps the highlighted text colour but leaves the flipper and curTopIndex
		// unchanged.
		default:
			break;
		}

	}
	
	/**
	 * 车辆数据适配器
	 */
	class CarsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allcars.size();
		}

		@Override
		public Object getItem(int position) {
			return allcars.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.buddy_listview_child_item, null);
			}
			
			TextView t1 = (TextView) convertView.findViewById(R.id.buddy_listview_child_nick);
			t1.setText(allcars.get(position).getPlate());
			// The tag must be set on every bind because recycled convertViews keep the tag of
			// their previous row.
			t1.setTag(allcars.get(position).getId());
			return convertView;
		}

	}
	
	/**
	 * Fetches cars with getAllCars on a worker thread and applies them on the main thread.
	 */
	class CarsAsyncTask extends AsyncTask<Context, Integer, List<CarInfo>> {

		@Override
		protected List<CarInfo> doInBackground(Context... params) {
			return getAllCars();
		}

		@Override
		protected void onPostExecute(List<CarInfo> result) {
			// An empty result keeps the cached cars on screen and in the database.
			if(result.size()>0){
				allcars.clear();
				// Refilling in place lets notifyDataSetChanged refresh CarsAdapter without giving
				// it a new list.
				allcars.addAll(result);
				carsGroupAdapter.notifyDataSetChanged();
				// The suggestion array is built from allcars, so it is rebuilt once the new cars
				// are in.
				bindAutoCompleteTextView();
				
				DataHelper dh = new DataHelper(MainApplication.getInstance());
				dh.addAllCars(result);
				dh.close();
			}
		}
	}
	
	private class LinesAsyncTask extends AsyncTask<String, Integer, List<LineInfo>> {

		@Override
		protected List<LineInfo> doInBackground(String... params) {
			publishProgress(100);
			return getAllLines();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(List<LineInfo> result) {

			if(result.size()>0){
				// The reference is swapped, so the adapter only sees the new lines through
				// bindLinesAutoComplete below.
				alllines = result;
				
				DataHelper dhelper = new DataHelper(MainApplication.getInstance());
				dhelper.addAllLines(result);
				dhelper.close();
			}

			// Runs even for an empty result, which just rebinds the cached lines.
			bindLinesAutoComplete();
		}
	}
	
	public class StationsAsyncTask extends AsyncTask<String, Integer, List<StationInfo>> {

		@Override
		protected List<StationInfo> doInBackground(String... params) {
			publishProgress(100);
			return getAllStation();
		}

		@Override
		protected void onPostExecute(List<StationInfo> result) {

			if(result.size()>0){
				// Nearby stations are not recomputed here; the next location broadcast uses the
				// new list.
				stations = result;
				DataHelper dhelper = new DataHelper(MainApplication.getInstance());
				dhelper.addAllStations(result);
				dhelper.close();
			}
			// Runs even for an empty result, which rebinds suggestions from the cached stations.
			bindStationsAutoComplete();
		}
	}
	
	@Override
	protected void onStart() {
		System.out.println("百度地图开启");
		super.onStart();
	}
	@Override
	protected void onResume() {
		// Started here because onPause stops it: a tab switch pauses and resumes without a stop.
		if (mLocationClient != null) {
			mLocationClient.start();
		}
		//广播接收器
		broadcast = new LoctationReceiverBroadcast();
		// Listens for the location broadcast action; each broadcast carries lat and lng extras.
		registerReceiver(broadcast, new IntentFilter("com.soltefen.youmengcustomer.crossriderunion.loc"));
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		System.out.println("暂停操作");

		// 关闭GPS
		if (mLocationClient != null) {
			// Stopping here ends location updates whenever the screen is paused.
			mLocationClient.stop();
			LogUtil.debug(Tag, "gps destroy");
		}
		if(broadcast!=null){
			// Unregistering pairs with registration in onResume, and nulling the field stops a
			// second pause from unregistering it twice.
			unregisterReceiver(broadcast);
			broadcast = null;
		}
		System.out.println("百度地图关闭");
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	protected void onDestroy() {
		// 退出时销毁定位
		if (mLocationClient != null) {
			// Stops the client again in case the activity is destroyed with the client still
			// running.
			mLocationClient.stop();
		}

		super.onDestroy();
	}
	
}
