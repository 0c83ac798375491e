/*
 * Shows the rider's position and one vehicle's position on a Baidu map, and can plan a route
 * between them. A LocationClient writes the rider's fixes into locData every five seconds. A Timer
 * posts message 1 to the main-thread handler every five seconds, and each message starts a
 * CarsAsyncTask that fetches the vehicle named by the "carid" extra, converts its coordinates and
 * moves the car overlay and popup. Tapping the car marker or the popup icon shows a distance and
 * status toast. Choosing a radio button starts a driving, transit or walking search from rider to
 * vehicle, and the search listener redraws the overlays around the first plan. onStop cancels the
 * timer and the fetch, and onStart restarts them.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.javabean.CarInfo;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.ToastUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CarLocationActivity extends BaseUiActivity implements View.OnClickListener {
	private LocationClient mLocationClient;
	private MapController mMapController = null;
	private MapView bdMapView;
	/**
	 * Rider position in Baidu degrees, updated in place by the location listener and read by the
	 * distance, centring and route code.
	 */
	private LocationData locData = null;
	private String loccity = "深圳";
	/**
	 * Vehicle position after WGS84-to-Baidu conversion; its fields are written only in
	 * CarsAsyncTask.onPostExecute.
	 */
	private LocationData carlocData = null;
	private String carloccity = "深圳";
	/**
	 * Cleared in onDestroy so a fetch that finishes afterwards does not touch the destroyed map.
	 */
	private boolean isExist = true;
	private RadioGroup radioGroup_daohang;
	private MyLocationOverlay myLocationOverlay = null;
	private MyLocationOverlay carLocationOverlay = null; // 巴士当前位置
	private PopupOverlay pop = null; // 文字泡泡
	private View viewCache = null;
	private TextView popupText = null;
	private MKSearch mSearch = null; // 搜索模块
	private Timer maptimer;
	/**
	 * Built on the main thread while the activity is constructed, so handleMessage runs there even
	 * though the Timer posts from its own thread, and the AsyncTask is started from the main
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("当前地图刷新中");
			switch (msg.what) {
				case 1:
					// A new task each time, because an AsyncTask instance can run only once;
					// cattask keeps the latest one so onStop can cancel it.
					cattask = new CarsAsyncTask();
					cattask.execute(MainApplication.getInstance());
					break;
				default:
					break;
			}
		}
	};
	/**
	 * A java.util TimerTask instance can be scheduled only once, so this one is scheduled once in
	 * onCreate; onStart schedules a new one after onStop has cancelled the timer.
	 */
	private TimerTask servertimerTask = new TimerTask() {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	};
	private String cid;
	private CarsAsyncTask cattask;
	private CarInfo currcar; // 巴士
	/**
	 * Chooses the service and the fields CarsAsyncTask reads, and whether a stopped status is
	 * shown; any value other than "find" takes the getBusById path.
	 */
	private String cartype = "find";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds and configures the location client before super.onCreate and the layout; the
		// client is started only in onStart, after locData exists.
		updatePersonLoc();
		super.onCreate(savedInstanceState);
		cid = getIntent().getStringExtra("carid");
		cartype = getIntent().getStringExtra("type");
		// A missing "type" extra falls back to "find".
		cartype = (cartype == null) ? "find" : cartype;
		System.out.println("车类型：" + cartype);
		setContentView(R.layout.activity_car_location);
		radioGroup_daohang = (RadioGroup) this.findViewById(R.id.radioGroup_daohang);
		radioGroup_daohang.setOnCheckedChangeListener(new RadioGroupCheckChangeLister());
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.imageViewPhone).setOnClickListener(this);
		findViewById(R.id.buttonloc).setOnClickListener(this);
		findViewById(R.id.buttoncarloc).setOnClickListener(this);
		bdMapView = (MapView) findViewById(R.id.bmapView);
		// 地图初始化
		mMapController = bdMapView.getController();
		bdMapView.getController().setZoom(14);
		bdMapView.getController().enableClick(true);
		bdMapView.setBuiltInZoomControls(true);
		locData = new LocationData();
		carlocData = new LocationData();
		// Seeds the rider position from the app-wide last fix, so the first centring does not wait
		// for the listener.
		if (MainApplication.bdlocation != null) {
			locData.latitude = MainApplication.bdlocation.getLatitude();
			locData.longitude = MainApplication.bdlocation.getLongitude();
			System.out.println(locData.latitude + "," + locData.longitude);
			locData.accuracy = MainApplication.bdlocation.getRadius();
			locData.direction = MainApplication.bdlocation.getDerect();
		}
		// 定位图层初始化
		myLocationOverlay = new MyLocationOverlay(bdMapView);
		// Tapping the car marker shows the info toast; returning true reports the tap as handled.
		carLocationOverlay = new MyLocationOverlay(bdMapView) {
			@Override
			protected boolean dispatchTap() {
				carinfoshow();
				return true;
			}
		};
		// 设置定位数据
		myLocationOverlay.setMarker(getResources().getDrawable(R.drawable.bus_user_marker));
		carLocationOverlay.setMarker(getResources().getDrawable(R.drawable.car_type_2));
		myLocationOverlay.setData(locData);
		// 添加定位图层
		bdMapView.getOverlays().add(myLocationOverlay);
		bdMapView.getOverlays().add(carLocationOverlay);
		myLocationOverlay.enableCompass();
		carLocationOverlay.enableCompass();
		// 修改定位数据后刷新图层生效
		bdMapView.refresh();

		// GeoPoint takes integer microdegrees: a latitude of 22.5431 becomes 22543100, and the
		// cast drops any digits beyond six decimals.
		GeoPoint curpoint = new GeoPoint((int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6));
		mMapController.animateTo(curpoint);
		maptimer = new Timer();
		// First fetch after one second, then every five seconds; onStart sees this timer as
		// non-null and does not add a second one.
		maptimer.schedule(servertimerTask, 1000, 5000);
		mSearch = new MKSearch();
		mSearch.init(MainApplication.getInstance().mBMapManager, new MySearchListenner());
	}

	/**
	 * Places a label with the vehicle's number and plate at carlocData, so currcar and carlocData
	 * must be updated first. The popup overlay is created once and reused, but its view is
	 * inflated again on every call.
	 */
	public void createPaopao() {
		if (pop == null)
			pop = new PopupOverlay(bdMapView, null);
		// 泡泡view
		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
		viewCache.findViewById(R.id.imageView_daohang).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				carinfoshow();
			}
		});
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		popupText.setText(currcar.getNumber() + "[" + currcar.getPlate() + "]");
		pop.showPopup(viewCache, new GeoPoint((int) (carlocData.latitude * 1e6), (int) (carlocData.longitude * 1e6)), 15);
	}

	/**
	 * Reads currcar, which is set only after a fetch succeeds. Both points are in Baidu
	 * coordinates, so the straight-line distance compares like with like; DistanceUtil gives
	 * metres and the cast drops the fraction, so 1234.8 shows as 1234.
	 */
	public void carinfoshow() {
		GeoPoint curcarpoint = new GeoPoint((int) (carlocData.latitude * 1E6), (int) (carlocData.longitude * 1E6));
		GeoPoint curperpoint = new GeoPoint((int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6));
		int distance = (int) DistanceUtil.getDistance(curcarpoint, curperpoint);
		String txt = "";
		// Only the "find" response fills isGinfoActive and speed, so other types show neither
		// speed nor status.
		if ("1".equals(currcar.getIsGinfoActive())) {
			txt = "编号:" + currcar.getNumber() + "\n" + "车牌:" + currcar.getPlate() + "\n" + "距离:约" + distance + "米\n"
					+ "时速:约" + currcar.getSpeed() + "千米/时\n" + "更新时间:" + currcar.getLastUpdate();
		} else {
			txt = "编号:" + currcar.getNumber() + "\n" + "车牌:" + currcar.getPlate() + "\n" + "距离:约" + distance + "米\n"
					+ ("find".equals(cartype) ? "状态:停运\n" : "") + "更新时间:" + currcar.getLastUpdate();
		}
		ToastUtil.titleBgToast(MainApplication.getInstance(), "车辆信息提示", txt, ToastUtil.LENGTH_LONG);
	}
	
	/**
	 * The client asks for bd09ll results, the same Baidu system the car position is converted
	 * into, and its 5000 ms span matches the car refresh period.
	 */
	public void updatePersonLoc() {      
        //定位初始化      
        mLocationClient = new LocationClient(MainApplication.getInstance());      
        mLocationClient.registerLocationListener(new MyLocationListenner());      
        LocationClientOption option = new LocationClientOption();        
        option.setOpenGps(true);//打开gps      
        option.setAddrType("all");//返回的定位结果包含地址信息      
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度      
        option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms      
        option.disableCache(true);//禁止启用缓存定位      
        option.setPoiNumber(5); //最多返回POI个数         
        option.setPoiDistance(1000); //poi查询距离           
        option.setPoiExtraInfo(false); //是否需要POI的电话和地址等详细信息        
        mLocationClient.setLocOption(option);      
    }  
	
	@Override
	protected void onStart() {
		isExist = true;
		if (mLocationClient != null) {
			mLocationClient.start();
		}
		// Null only after onStop has run, because onCreate already scheduled the first timer; a
		// new TimerTask is needed because the earlier one was cancelled with its timer.
		if (maptimer == null) {
			maptimer = new Timer();
			maptimer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}, 1000, 5000);
		}
		System.out.println("百度地图开启");
		super.onStart();
	}

	@Override
	protected void onPause() {
		bdMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		bdMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// Nulling the timer lets onStart build a new one; after cancel(true) the task's
		// onPostExecute is not called.
		if (maptimer != null) {
			maptimer.cancel();
			maptimer = null;
		}
		if (cattask != null) {
			cattask.cancel(true);
		}
		System.out.println("百度地图关闭");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cleared first so that a fetch already finishing cannot update the map view destroyed
		// below.
		isExist = false;
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		if (mSearch != null) {
			mSearch.destory();
		}
		if (bdMapView != null) {
			bdMapView.destroy();
		}
		System.out.println("百度地图退出");
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view writes its own state into the same bundle, and onRestoreInstanceState hands
		// that bundle back to it.
		bdMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		bdMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.imageViewPhone:
				// ACTION_DIAL only opens the dialer with the number from the string resource; no
				// call is placed.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(getResources()
						.getString(R.string.find_car_phone)));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case R.id.buttonloc:
				// The rider overlay switches to following mode, the car overlay goes back to
				// normal, and the map animates to the rider.
				myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
				carLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
				GeoPoint curpoint = new GeoPoint((int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6));
				mMapController.animateTo(curpoint);
				break;
			case R.id.buttoncarloc:
				// Mirror of the case above, centring on the last fetched vehicle position.
				myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
				carLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
				GeoPoint carcurpoint = new GeoPoint((int) (carlocData.latitude * 1E6), (int) (carlocData.longitude * 1E6));
				mMapController.animateTo(carcurpoint);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	

	/**
	 * 获取巴士地点数据
	 * 
	 */
	class CarsAsyncTask extends AsyncTask<Context, Integer, CarInfo> {
		@Override
		protected CarInfo doInBackground(Context... params) {
			CarInfo car = null;
			Map<String, String> map = new HashMap<String, String>();
			// Both services take the id as a small JSON string in parameter y, and the operation
			// name in parameter x.
			map.put("y", "{\"id\":\"" + cid + "\"}");
			String data = "";
			try {
				if ("find".equals(cartype)) {
					map.put("x", "busDetail");
					data = WebServiceUtil.HttpClientDoGet(map, "http://api.example:8980/rtb/s");
				} else {
					map.put("x", "getBusById");
					data = WebServiceUtil.HttpClientDoGet(map, "http://api.example:8980/rtb/r");
				}
				System.out.println("获得数据：" + data);
				JSONObject jsondata = new JSONObject(data);
				String code = jsondata.optString("code");
				// optString yields "" when code is absent, so only an explicit "0" counts as
				// success.
				if (!"".equals(code) && code.equals("0")) {
					jsondata = jsondata.getJSONObject("data");
					car = new CarInfo();
					car.setId(jsondata.getInt("id"));
					car.setNumber(jsondata.getString("number"));
					car.setPlate(jsondata.getString("plate"));
					// Type, isGinfoActive and speed are read only from the busDetail response.
					if ("find".equals(cartype)) {
						car.setType(jsondata.getString("type"));
						car.setIsGinfoActive(jsondata.getString("isGinfoActive"));
						car.setSpeed(jsondata.getDouble("speed"));
					}
					car.setLongitude(jsondata.getDouble("longitude"));
					car.setLatitude(jsondata.getDouble("latitude"));
					car.setLastUpdate(jsondata.getString("lastUpdate"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
			return car;
		}

		@Override
		protected void onPostExecute(CarInfo result) {
			// A null result from a failed fetch, or any result after onDestroy, is dropped.
			if (result != null && isExist) {
				currcar = result;
				// WGS84坐标转换为百度坐标
				GeoPoint point1 = new GeoPoint((int) (result.getLatitude() * 1e6), (int) (result.getLongitude() * 1e6));
				GeoPoint point2 = CoordinateConvert.fromWgs84ToBaidu(point1);
				carlocData.latitude = point2.getLatitudeE6() / 1E6;
				carlocData.longitude = point2.getLongitudeE6() / 1E6;
				// Called after carlocData is updated, so the popup sits at the new position.
				createPaopao();
				// 更新定位数据
				carLocationOverlay.setData(carlocData);
				// 更新图层数据执行刷新后生效
				bdMapView.refresh();
			}
		}
	}

	/**
	 * 单选监听
	 * 
	 */
	public class RadioGroupCheckChangeLister implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The route runs from rider to vehicle with null city names, so the two points alone
			// define it; the result arrives later in MySearchListenner.
			if (locData != null && carlocData != null) {
				GeoPoint curpoint = new GeoPoint((int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6));
				GeoPoint carcurpoint = new GeoPoint((int) (carlocData.latitude * 1E6), (int) (carlocData.longitude * 1E6));
				// 设置路线检索的起点和终点
				MKPlanNode stNode = new MKPlanNode();
				stNode.pt = curpoint;
				MKPlanNode enNode = new MKPlanNode();
				enNode.pt = carcurpoint;
				switch (checkedId) {
					case R.id.radio0:
						System.out.println("驾车," + loccity + "," + carloccity);
						mSearch.drivingSearch(null, stNode, null, enNode);
						break;
					case R.id.radio1:
						System.out.println("公交," + loccity);
						mSearch.transitSearch(null, stNode, enNode);
						break;
					case R.id.radio2:
						System.out.println("步行," + loccity + "," + carloccity);
						mSearch.walkingSearch(null, stNode, null, enNode);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * 地图定位监听
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix leaves the last position in place.
			if (location == null)
				return;
			StringBuffer sb = new StringBuffer(256);
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			System.out.println(sb.toString());
			// Written into the same object the overlay and the distance code read, so they all see
			// the new fix.
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			bdMapView.refresh();
			System.out.println("更新人当前位置");
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			// Only logs the POI fix coordinates and changes no state.
			System.out.println("onReceivePoi获得服务");
			if (poiLocation == null)
				return;
			StringBuffer sb = new StringBuffer(256);
			sb.append("\nlatitude : ");
			sb.append(poiLocation.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(poiLocation.getLongitude());
			System.out.println(sb.toString());
		}
	}

	/**
	 * Set to 0 for driving, 1 for transit and 2 for walking by the search callbacks below.
	 */
	private int searchType = -1; // 搜索的类型，在显示时区分
	private RouteOverlay routeOverlay = null;
	TransitOverlay transitOverlay = null;

	/**
	 * 路线规划监听
	 * 
	 */
	public class MySearchListenner implements MKSearchListener {
		/**
		 * 根据经纬度搜索地址信息结果
		 * 
		 * @param result 搜索结果
		 * @param iError 错误号（0表示正确返回）
		 */
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
		}

		/**
		 * 驾车搜索结果，包括规划路线信息
		 * 
		 * @param res 搜索结果
		 * @param error 错误号（0表示正确返回）
		 */
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			System.out.println("驾车 onGetDrivingRouteResult");
			// 起点或终点有歧义，需要选择具体的城市列表或地址列表
			if (error == 4) {
				return;
			}
			// Any other non-zero error or a null result leaves the map unchanged.
			if (error != 0 || res == null) {
				return;
			}
			searchType = 0;
			routeOverlay = new RouteOverlay(CarLocationActivity.this, bdMapView);
			// 此处仅展示一个方案作为示例
			routeOverlay.setData(res.getPlan(0).getRoute(0));
			// Clearing removes the previous route; the rider and car overlays are added back after
			// the new route so both markers stay on the map.
			bdMapView.getOverlays().clear();
			bdMapView.getOverlays().add(routeOverlay);
			bdMapView.getOverlays().add(myLocationOverlay);
			bdMapView.getOverlays().add(carLocationOverlay);
			bdMapView.refresh();
			// 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
			bdMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
			// Centres on the start node, which is the rider's position.
			bdMapView.getController().animateTo(res.getStart().pt);
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int iError) {
		}

		/**
		 * 公交换乘搜索结果
		 * 
		 * @param res 搜索结果
		 * @param error 错误号（0表示正确返回）
		 */
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			System.out.println("公交 onGetTransitRouteResult");
			// 起点或终点有歧义，需要选择具体的城市列表或地址列表
			if (error == 4) {
				return;
			}
			if (error != 0 || res == null) {
				return;
			}
			searchType = 1;
			transitOverlay = new TransitOverlay(CarLocationActivity.this, bdMapView);
			// 此处仅展示一个方案作为示例
			transitOverlay.setData(res.getPlan(0));
			bdMapView.getOverlays().clear();
			bdMapView.getOverlays().add(transitOverlay);
			bdMapView.getOverlays().add(myLocationOverlay);
			bdMapView.getOverlays().add(carLocationOverlay);
			bdMapView.refresh();
			// 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
			bdMapView.getController().zoomToSpan(transitOverlay.getLatSpanE6(), transitOverlay.getLonSpanE6());
			bdMapView.getController().animateTo(res.getStart().pt);
		}

		/**
		 * 步行搜索结果
		 * 
		 * @param res 搜索结果，包括规划路线信息
		 * @param error 错误号（0表示正确返回）
		 */
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			System.out.println("步行 onGetWalkingRouteResult");
			// 起点或终点有歧义，需要选择具体的城市列表或地址列表
			if (error == 4) {
				return;
			}
			if (error != 0 || res == null) {
				return;
			}
			searchType = 2;
			routeOverlay = new RouteOverlay(CarLocationActivity.this, bdMapView);
			// 此处仅展示一个方案作为示例
			routeOverlay.setData(res.getPlan(0).getRoute(0));
			bdMapView.getOverlays().clear();
			bdMapView.getOverlays().add(routeOverlay);
			bdMapView.getOverlays().add(myLocationOverlay);
			bdMapView.getOverlays().add(carLocationOverlay);
			bdMapView.refresh();
			// 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
			bdMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
			bdMapView.getController().animateTo(res.getStart().pt);
		}

		/**
		 * 根据关键字搜索建议查询结果
		 * 
		 * @param res 搜索结果
		 * @param iError 错误号（0表示正确返回）
		 */
		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int iError) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}
	}
}
