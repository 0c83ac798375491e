// Stand-in for Baidu map SDK v2's MKSearch: each route search is answered later on the main looper
// with a straight route from the start node to the end node (no route service is reached).
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

public class MKSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(new MKDrivingRouteResult(start, end), 0);
			}
		});
		return 0;
	}

	public int transitSearch(String city, final MKPlanNode start, final MKPlanNode end) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetTransitRouteResult(new MKTransitRouteResult(start, end), 0);
			}
		});
		return 0;
	}

	public int walkingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetWalkingRouteResult(new MKWalkingRouteResult(start, end), 0);
			}
		});
		return 0;
	}

	public void destory() {
		handler.removeCallbacksAndMessages(null);
	}
}
