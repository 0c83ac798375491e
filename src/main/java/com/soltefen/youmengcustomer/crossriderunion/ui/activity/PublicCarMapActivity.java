/*
 * Shows one bus line on a Baidu map, with the stops drawn as a route, each bus as a marker and the
 * user's position, and keeps it current by polling. onCreate reads the line id and starting stop
 * from the intent, centres the map on MainApplication.bdlocation when it is set, and starts
 * LinedetailsAsyncTask, which fetches and parses the line through getLineSiteCar off the main
 * thread. Its onPostExecute redraws the route and bus markers, then starts UpdateThread, which
 * waits about ten seconds and posts to handler, and handler starts the next task. The volatile
 * threadflag, set in onStop and onDestroy and cleared in onStart, ends this loop, and onStart
 * restarts it after a stop.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicCarInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicCarLineStationInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicSiteInfo;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公交车运行地图显示
 * 
 * */
public class PublicCarMapActivity extends Activity implements View.OnClickListener{
	private MapView bdMapView;
	private LinedetailsAsyncTask asynctask;
	private int lineid=3;
	private String linenum="102-1";
	private String currentsitenum="1180";
	private String currentsitename="科技园";
	private boolean isExist=true;
	private PublicCarLineStationInfo lineStationBus=new PublicCarLineStationInfo();
	private List<PublicSiteInfo> placeList=new ArrayList<PublicSiteInfo>();
	private List<PublicCarInfo> busList=new ArrayList<PublicCarInfo>();
	private MapController mMapController=null;
	private List<GeoPointType> pointTypeList=new ArrayList<PublicCarMapActivity.GeoPointType>();
	private LocationData locData = null;
	private MyLocationOverlay myLocationOverlay=null;
	/**
	 * One overlay per bus, keyed by bus number, so each poll moves an existing marker instead of
	 * stacking a new one.
	 */
	private Map<String, MyLocationOverlay> carmap=new HashMap<String, MyLocationOverlay>();
	private MKRoute route=null;
	private RouteOverlay routeOverlay=null;
	/**
	 * Read by UpdateThread on its own thread and written on the main thread, hence volatile.
	 */
	private volatile boolean threadflag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_car_map);
		// The intent extras replace the field defaults; a missing "lineid" gives -1.
		lineid=getIntent().getIntExtra("lineid", -1);
		linenum=getIntent().getStringExtra("linenum");
		currentsitenum=getIntent().getStringExtra("fromcurnum");
		currentsitename=getIntent().getStringExtra("fromcurname");
		findViewById(R.id.back_btn).setOnClickListener(this);
		asynctask=new LinedetailsAsyncTask();
		// The first fetch starts here, so onStart skips its restart on the first launch because
		// threadflag is still false then.
		asynctask.execute(this);
		bdMapView=(MapView) findViewById(R.id.bmapView);
		mMapController=bdMapView.getController();
		bdMapView.getController().setZoom(14);
		bdMapView.getController().enableClick(true);
		bdMapView.setBuiltInZoomControls(true);
		 // 定位数据
		locData = new LocationData();
		//以用户位置为中心
        if (MainApplication.bdlocation != null) {
            locData.latitude = MainApplication.bdlocation.getLatitude();
            locData.longitude = MainApplication.bdlocation.getLongitude();
            System.out.println(locData.latitude+","+locData.longitude);
            locData.accuracy = MainApplication.bdlocation.getRadius();
            locData.direction = MainApplication.bdlocation.getDerect();
            // GeoPoint takes microdegrees, so a latitude of 22.54 becomes 22540000.
            mMapController.animateTo((new GeoPoint((int) (MainApplication.bdlocation.getLatitude() * 1e6), (int) (MainApplication.bdlocation.getLongitude() * 1e6))));
       	 }
        //用户位置标注
        myLocationOverlay=new MyLocationOverlay(bdMapView);
        myLocationOverlay.setMarker(getResources().getDrawable(R.drawable.bus_user_marker));
        myLocationOverlay.setData(locData);
        bdMapView.getOverlays().add(myLocationOverlay);
        myLocationOverlay.enableCompass();
        bdMapView.refresh();
	}
	@Override
	protected void onStart() {
		// Back after onStop, which ended the polling: a new fetch starts it again.
		if(threadflag){
			asynctask=new LinedetailsAsyncTask();
			asynctask.execute(this);
		}
		isExist=true;
		threadflag=false;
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
		System.out.println("百度地图关闭");
		// Tells UpdateThread to end its wait loop, and cancels a fetch still running, so that its
		// result never reaches a stopped or destroyed map.
		threadflag=true;
		asynctask.cancel(true);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// A waiting UpdateThread now sends a cancel instead of starting another fetch.
		threadflag=true;
		isExist=false;
		if (bdMapView != null) {
			bdMapView.destroy();
        }
		System.out.println("百度地图退出");
		super.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view keeps its own state, so the bundle is passed on to it.
		bdMapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		bdMapView.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * 站站和车辆信息
	 * */
	public PublicCarLineStationInfo getLineSiteCar() {
		PublicCarLineStationInfo lsb=new PublicCarLineStationInfo();
		Map<String, String> map=new HashMap<String, String>();
		map.put("x", "lineDetail");
		// With line id 3 and stop "1180" the parameter reads {"id":"3","from":"1180"}.
		map.put("y","{\"id\":\""+lineid+"\",\"from\":\""+currentsitenum+"\"}");
		try {
			String data=WebServiceUtil.HttpClientDoGet(map, "http://api.example:8980/rtb/r");
			
			System.out.println("地图获得数据："+data);
			JSONObject jsondata=new JSONObject(data);
			lsb.setCode(jsondata.getString("code"));
			// Only code "0" is parsed further, and only the first element of "data" is read.
			if(jsondata.getString("code").equals("0")){
				JSONArray jsonarray=jsondata.getJSONArray("data");
				if(jsonarray.length()>0){
					JSONObject item=jsonarray.getJSONObject(0);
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
					JSONArray placearray=item.getJSONArray("placeList");
					List<PublicSiteInfo> stationlist=new ArrayList<PublicSiteInfo>();
					for(int i=0,len=placearray.length();i<len;i++){
						PublicSiteInfo station=new PublicSiteInfo();
						JSONObject stationobject=placearray.getJSONObject(i);
						station.setId(stationobject.getInt("id"));
						station.setNumber(stationobject.getString("number"));
						station.setName(stationobject.getString("name"));
						// optDouble yields NaN when the key is absent, where getDouble would
						// throw.
						station.setLatitude(stationobject.optDouble("latitude"));
						station.setLongitude(stationobject.optDouble("longitude"));
						// A missing source counts as "1", so onPostExecute converts that stop from
						// WGS84.
						station.setSource(stationobject.optString("source", "1"));
						station.setType(stationobject.getString("type"));
						stationlist.add(station);
					}
					lsb.setPlaceList(stationlist);
					JSONArray busarray=item.getJSONArray("busList");
					List<PublicCarInfo> buslist=new ArrayList<PublicCarInfo>();
					for(int i=0,len=busarray.length();i<len;i++){
						PublicCarInfo bus=new PublicCarInfo();
						JSONObject busobject=busarray.getJSONObject(i);
						bus.setId(busobject.getInt("id"));
						bus.setNumber(busobject.getString("number"));
						bus.setPlate(busobject.getString("plate"));
						bus.setSpeed(busobject.getDouble("speed"));
						bus.setLatitude(busobject.optDouble("latitude"));
						bus.setLongitude(busobject.optDouble("longitude"));
						bus.setCurPlaceId(busobject.getInt("curPlaceId"));
						bus.setStatus(busobject.getString("status"));
						// -1 stands in for a missing "stations" value.
						bus.setStations(busobject.optInt("stations", -1));
						buslist.add(bus);
					}
					lsb.setBusList(buslist);
				}
			}
		} catch (Exception e) {
			// A partly read reply is no success.
			lsb.setCode(null);
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return lsb;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
	
	/**
	 * doInBackground does the network call on a worker thread, and onPostExecute applies the
	 * result to the map on the main thread.
	 */
	class LinedetailsAsyncTask extends AsyncTask<Context, Integer, PublicCarLineStationInfo>{

		@Override
		protected PublicCarLineStationInfo doInBackground(Context... params) {
			return getLineSiteCar();
		}

		@Override
		protected void onPostExecute(PublicCarLineStationInfo result) {
			System.out.println("异步加载完毕");
			// A null code means the request or parsing failed, so nothing is drawn; nor is it for a
			// line without places.
			if(result.getCode()!=null&&result.getCode().equals("0")&&result.getPlaceList().size()>0){
				// Cleared so that points from an earlier poll don't join this route.
				pointTypeList.clear();
				List<PublicSiteInfo> placelist=result.getPlaceList();
				int station=0;
				for(PublicSiteInfo site:placelist){
					// station counts the type "1" sites, which bound the route segments below.
					if(site.getType().equals("1")){
						station++;
					}
					GeoPoint point=null;
					// Source "1" coordinates are converted from WGS84 to Baidu coordinates; any
					// other source is used as given.
					if(site.getSource().equals("1")){
						point=CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (site.getLatitude() * 1e6), (int) ((site.getLongitude() * 1e6))));
					}else if(site.getSource().equals("2")){
						point=new GeoPoint((int) (site.getLatitude() * 1e6), (int) ((site.getLongitude() * 1e6)));
					}else{
						point=new GeoPoint((int) (site.getLatitude() * 1e6), (int) ((site.getLongitude() * 1e6)));
					}
					GeoPointType geoPointType=new GeoPointType();
					geoPointType.point=point;
					geoPointType.type=site.getType();
					pointTypeList.add(geoPointType);
				}
				System.out.println("个数："+pointTypeList.size());
				// The route runs from the first place to the last in list order.
				GeoPoint start=pointTypeList.get(0).point;
				GeoPoint stop=pointTypeList.get(pointTypeList.size()-1).point;
				
				List<List<GeoPoint>> listlist=new ArrayList<>();
				int firstcount=0,index=0;
				List<GeoPoint> gpoint=new ArrayList<>();
				// The first segment takes points up to and including the second type "1" site. For
				// types 1,0,1,0,1 it holds points 0..2 and leaves index at 2.
				for(int i=0;i<pointTypeList.size();i++){
					if(pointTypeList.get(i).type.equals("1")){
						firstcount++;
					}
					index=i;
					gpoint.add(pointTypeList.get(i).point);
					if(firstcount>=2){
						break;
					}
				}
				listlist.add(gpoint);
				// Each further segment starts at the previous segment's end, the stop both share,
				// and ends at the next type "1" site. With the example above, station is 3, so one
				// more segment holds points 2..4.
				for(int s=0;s<station-2;s++){
					List<GeoPoint> gpoint1=new ArrayList<>();
					gpoint1.add(pointTypeList.get(index).point);
					for(int i=index+1;i<pointTypeList.size();i++){
						gpoint1.add(pointTypeList.get(i).point);
						index=i;
						if(pointTypeList.get(i).type.equals("1")){
							break;
						}
					}
					listlist.add(gpoint1);
				}
				// The points after the last type "1" site end the last segment.
				for(int i=index+1;i<pointTypeList.size();i++){
					listlist.get(listlist.size()-1).add(pointTypeList.get(i).point);
				}
				// Each inner array is one segment, the form customizeRoute takes.
				GeoPoint [][] routeData=new GeoPoint[listlist.size()][];
				for(int i=0;i<listlist.size();i++){
					routeData[i]=listlist.get(i).toArray(new GeoPoint[0]);
				}
				// The route object is kept and given new points on each poll.
				if(route==null){
					 route=new MKRoute();
				}
				route.customizeRoute(start, stop, routeData);
			
				// One route overlay, added on the first refresh and given the new route on each.
				if(routeOverlay==null){
					routeOverlay=new RouteOverlay(PublicCarMapActivity.this, bdMapView);
					bdMapView.getOverlays().add(routeOverlay);
				}
				routeOverlay.setData(route);
				List<PublicCarInfo> carlist=result.getBusList();
				System.out.println("Buslist size:"+carlist.size());
				if(carlist.size()>0){
					
					// 移除已不在列表中的车辆标注
					List<String> carnumbers=new ArrayList<String>();
					for(PublicCarInfo car:carlist){
						carnumbers.add(car.getNumber());
					}
					// Removing through the iterator keeps the iteration over carmap valid while
					// buses that left the list lose their overlays.
					Iterator<String> keys=carmap.keySet().iterator();
					while(keys.hasNext()){
						String key=keys.next();
						if(!carnumbers.contains(key)){
							bdMapView.getOverlays().remove(carmap.get(key));
							keys.remove();
						}
					}
					
					for(PublicCarInfo car:carlist){
						LocationData carlocData=new LocationData();
						// Bus positions are always converted from WGS84, whatever the stops'
						// source.
						GeoPoint point=CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (car.getLatitude() * 1e6), (int) ((car.getLongitude() * 1e6))));
						// Back to degrees for LocationData: 22540000 becomes 22.54.
						carlocData.latitude = point.getLatitudeE6() / 1e6;
						carlocData.longitude = point.getLongitudeE6() / 1e6;
						if(carmap.get(car.getNumber())==null){
							MyLocationOverlay carLocationOverlay=new MyLocationOverlay(bdMapView);
							carLocationOverlay.setMarker(getResources().getDrawable(R.drawable.car_type_2));
							carLocationOverlay.setData(carlocData);
							carmap.put(car.getNumber(), carLocationOverlay);
							bdMapView.getOverlays().add(carLocationOverlay);
							carLocationOverlay.enableCompass();
						}else{
							carmap.get(car.getNumber()).setData(carlocData);
						}
					}
				}else{
					// An empty bus list clears every bus marker.
					bdMapView.getOverlays().removeAll(carmap.values());
					carmap.clear();
				}
				// Overlay changes show only after refresh.
				bdMapView.refresh();
			}
			// Started whatever the result, so a failed fetch is retried on the next cycle.
			new UpdateThread().start();
		}
		
	}
	/**
	 * 定时更新数据线程
	 * */
	class UpdateThread extends Thread{
		/**
		 * A second stop signal, set through stopThread, checked beside threadflag.
		 */
		private boolean tflag=false;
		@Override
		public void run() {
			System.out.println("定时更新开始");
			// The one message carries what 1 from inside the loop or what 2 after it, and the
			// check after the loop keeps the second send for when the wait ran out.
			Message msg=handler.obtainMessage();
			// 201 rounds of 50 ms, about ten seconds, with the flags checked each round so a stop
			// takes effect within about 50 ms.
			for(int i=200;i>=0;i--){
				if(threadflag||tflag){
					msg.what=1;
					handler.sendMessage(msg);
					System.out.println("定时更新定时更新销毁时钟");
					break;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(!threadflag&&!tflag){
				msg.what=2;
				handler.sendMessage(msg);
			}
		}
		
		public void stopThread(){
			tflag=true;
		}
	}
	/**
	 * Created on the main thread, so its messages run there, where the task may be started or
	 * cancelled.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if(asynctask!=null){
					System.out.println("取消任务");
					// Cancelling keeps a fetch that is still running from drawing on a stopped
					// map.
					asynctask.cancel(true);
				}
				break;
			case 2:
				// A finished AsyncTask cannot be run again, so each poll needs a new one.
				asynctask=new LinedetailsAsyncTask();
				asynctask.execute(PublicCarMapActivity.this);
				break;
			}
		};
	};
	/**
	 * Pairs each converted point with its site type so the segment split can find the type "1"
	 * sites.
	 */
	class GeoPointType{
		public GeoPoint point;
		public String type;
	}
	@Override
	public void onBackPressed() {
		System.out.println("按返回键退出");
		// Ends the screen, and the onDestroy that follows stops the polling.
		finish();
		super.onBackPressed();
	}
}
