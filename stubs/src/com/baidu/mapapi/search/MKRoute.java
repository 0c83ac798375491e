// Stand-in for Baidu map SDK v2's MKRoute: a route as parts of points, set by customizeRoute.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;

public class MKRoute {
	private ArrayList<ArrayList<GeoPoint>> points = new ArrayList<ArrayList<GeoPoint>>();

	public void customizeRoute(GeoPoint start, GeoPoint end, GeoPoint[][] routePoints) {
		points = new ArrayList<ArrayList<GeoPoint>>();
		for (GeoPoint[] part : routePoints) {
			points.add(new ArrayList<GeoPoint>(Arrays.asList(part)));
		}
	}

	public ArrayList<ArrayList<GeoPoint>> getArrayPoints() {
		return points;
	}
}
