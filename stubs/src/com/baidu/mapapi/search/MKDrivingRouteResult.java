// Stand-in for Baidu map SDK v2's MKDrivingRouteResult: one plan with a straight route from start to end.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
	private final MKPlanNode start;
	private final MKRoutePlan plan;

	MKDrivingRouteResult(MKPlanNode start, MKPlanNode end) {
		this.start = start;
		plan = new MKRoutePlan(start, end);
	}

	public MKRoutePlan getPlan(int index) {
		return plan;
	}

	public MKPlanNode getStart() {
		return start;
	}
}
