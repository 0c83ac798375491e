/*
 * Application subclass that holds process-wide state: static fields such as the device id, version
 * info, card list and last location, plus instance fields for the Baidu map manager and location
 * client. onCreate sets up the map engine first, then a location client with its listener and
 * options. It then publishes the singleton, builds the device id and reads version data.
 * Activities register in a list so exit can finish them all and kill the process. Each location
 * fix is stored in bdlocation and broadcast to this app's own receivers.
 */
package com.soltefen.youmengcustomer.crossriderunion.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.soltefen.youmengcustomer.crossriderunion.javabean.ApkVersionInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicCardInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.StationInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.UpdateVersionMobile;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.DeviceUuidFactory;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.LogUtil;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {

	private final static String Tag = MainApplication.class.getSimpleName();

	public static DeviceUuidFactory deviceuuid;
	public static ApkVersionInfo currVersionInfo = new ApkVersionInfo();// 当前版本信息
	public static UpdateVersionMobile serverVersionInfo;// 服务器最新版本的信息
	public static List<PublicCardInfo> cards=new ArrayList<PublicCardInfo>();
	public static int newCardsInfo=0;
	public static BDLocation bdlocation=null;
	public BadgeView mBageView=null;
	public static final String savePath = "/sdcard/YouMeng/";
	public static String downUrl;
	public static String downSaveFileName;
	public static String downTitle;
	/**
	 * Set in onCreate and read through getInstance; it is null before that.
	 */
	private static MainApplication instance;
	/**
	 * Tracks open activities in the order added, with no duplicates, for exit.
	 */
	private List<Activity> mActivityList = new ArrayList<Activity>();
	
	public Drawable ImageAdw;// 广告图片
	public String imageADw_link;
	public boolean isImageAdwShow = false;
	
	public LocationClient mLocationClient=null;
	public MyLocationListenner myListener=new MyLocationListenner();
	
	public static StationInfo currentStation;//当前站点信息
	private boolean isDownload;
	
	// 百度地图定位相关信息
	public BMapManager mBMapManager = null;
	
	/**
	 * Cleared by MyGeneralListener when the map engine reports permission code 300; nothing in
	 * this class sets it back to true.
	 */
	public boolean m_bKeyRight = true;	// 授权Key正确，验证通过
	
	
	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public static synchronized MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {

		LogUtil.debug(Tag, "[MainApplication] onCreate");
		super.onCreate();
		
		/**
		 * 使用百度地图SDK之前需要先初始化管理类
		 */
		initEngineManager(this);
		
		//gps定位
		mLocationClient=new LocationClient(this);
		// gpsinit calls setLocOption on mLocationClient, so it must run after the client is
		// constructed here.
		mLocationClient.registerLocationListener(myListener);
		gpsinit();
		// Assigned only after map and location setup, so getInstance returns null while
		// initEngineManager and gpsinit run.
		instance = this;
		deviceuuid = new DeviceUuidFactory(this);
		//设置为未下载
		isDownload=false;
		System.out.println(deviceuuid.getDeviceUuid().toString());
		getVersionAndName();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		LogUtil.debug(Tag, "[MainApplication] onTerminate");
		super.onTerminate();
	}
	
	//获得当前版本号和版本名称
	public void getVersionAndName() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			currVersionInfo.setVersionName(info.versionName);
			currVersionInfo.setVersionCode(info.versionCode);
			System.out.println("当前版本信息：version:"+currVersionInfo.getVersionCode()+"\tversionName："+currVersionInfo.getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
			// If the package lookup fails, the version falls back to code 1 and name V1.0, so
			// callers still get a version.
			currVersionInfo.setVersionCode(1);
			currVersionInfo.setVersionName("V1.0");

		}
		System.out.println("当前版本信息：version:"+currVersionInfo.getVersionCode()+"\tversionName："+currVersionInfo.getVersionName());
	}
		
		

	public void addActivity(Activity activity) {
		LogUtil.debug(Tag, "添加Activity " + activity.getLocalClassName());
		// Activity keeps identity equality, so the same activity object is added only once even if
		// registered twice.
		if (!mActivityList.contains(activity)) {
			mActivityList.add(activity);
		}
	}
	
	/**
	 * Returns false when the activity was not in the list.
	 */
	public boolean removeActivity(Activity activity) {
		boolean flag = mActivityList.remove(activity);
		LogUtil.debug(Tag, "移除Activity " + activity.getClass().getSimpleName() + ",mActivityList.size():"
				+ mActivityList.size());
		return flag;
	}
	
	public List<Activity> getActivityList() {
		return mActivityList;
	}
	
	
	/**
	 * Looks for the very same object and returns the argument itself when it is tracked, null
	 * otherwise, so it works as a membership check.
	 */
	public Activity getActivity(Activity activity) {
		Activity act = null;
		
		for (int i = 0; i < mActivityList.size(); i++) {
			act = mActivityList.get(i);
			if (act == activity) return act;
	    }
		
		return null;
	}
	
	public void exit() {
		
		try {
			for (Activity activity : mActivityList) {
				if (null != activity) {
					activity.finish();
					LogUtil.debug(Tag, "Activity " + activity.getClass() + " is finished!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when finishing an activity throws, so exit always ends the process.
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}
	
	
	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	static class MyGeneralListener implements MKGeneralListener {
		
		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 are handled, and only by printing; other network codes are
			// ignored.
			if (iError == 2) {
				System.out.println("网络联网有问题");
            } else if (iError == 3) {
				System.out.println("输入正确的检索条件");
            }
	} 
		
		 @Override
		    public void onGetPermissionState(int iError) {
		            if (iError == 300) {
		                // 授权Key错误
		            	System.out.println("授权Key错误！");
		                MainApplication.getInstance().m_bKeyRight = false;
		            }
		        }
	}
	
	//初始化引擎管理器
	 public void initEngineManager(Context context) {
	        // Creates the manager once, but init is called again on every call with the given key
	        // and listener; a failed init is only printed.
	        if (mBMapManager == null) {
	            mBMapManager = new BMapManager(context);
	        }

	        if (!mBMapManager.init("YOUR_BAIDU_MAP_KEY", new MyGeneralListener())) {
	        	System.out.println("初始化错误");
	        }
	 }
	
	//实现gps定位
	public void gpsinit(){
		System.out.println("GPS配置");
		LocationClientOption Option=new LocationClientOption();
		Option.setOpenGps(true);//打开gps定位功能
		Option.setCoorType("bd09ll");//设置定位的坐标格式
		Option.setScanSpan(5000);//设置发起定位请求的间隔时间为5秒
		Option.disableCache(true);//禁止启用缓存定位
		Option.setPoiNumber(5);//最多返回POI个数
		Option.setPoiDistance(1000);//poi查询距离
		Option.setPoiExtraInfo(false);//是否需要POI的电话地址等信息
		mLocationClient.setLocOption(Option);//设置定位参数
	}
		
	
	// 定义GPS定位
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// Null fixes are dropped: bdlocation keeps the previous fix and nothing is broadcast.
			if (location != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				System.out.println(sb.toString());
				bdlocation=location;
				// Receivers filter on this action and read lat and lng as double extras.
				Intent intent=new Intent("com.soltefen.youmengcustomer.crossriderunion.loc");
				intent.putExtra("lat", location.getLatitude());
				intent.putExtra("lng", location.getLongitude());
				// Only this app's receivers get the fix.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}
			
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
	
}
