// Stand-in for Baidu map SDK v2's MKRoutePlan: one driving or walking plan; here one straight route.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoutePlan {
	private final MKRoute route;

	MKRoutePlan(MKPlanNode start, MKPlanNode end) {
		route = new MKRoute();
		route.customizeRoute(start.pt, end.pt, new GeoPoint[][] { { start.pt, end.pt } });
	}

	public MKRoute getRoute(int index) {
		return route;
	}
}
