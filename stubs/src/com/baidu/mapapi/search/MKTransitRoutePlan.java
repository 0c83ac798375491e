// Stand-in for Baidu map SDK v2's MKTransitRoutePlan: one transit plan, from its start to its end.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKTransitRoutePlan {
	private final GeoPoint start;
	private final GeoPoint end;

	MKTransitRoutePlan(MKPlanNode start, MKPlanNode end) {
		this.start = start.pt;
		this.end = end.pt;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}
}
