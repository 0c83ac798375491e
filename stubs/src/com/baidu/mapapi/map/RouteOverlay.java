// Stand-in for Baidu map SDK v2's RouteOverlay: keeps the MKRoute it shows and reports its span.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class RouteOverlay extends Overlay {
	private MKRoute route;

	/**
	 * Both arguments are ignored; unlike the SDK's overlay, this one draws nothing.
	 */
	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	public int getLatSpanE6() {
		return span(true);
	}

	public int getLonSpanE6() {
		return span(false);
	}

	private int span(boolean lat) {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (List<GeoPoint> part : route.getArrayPoints()) {
			for (GeoPoint p : part) {
				int v = lat ? p.getLatitudeE6() : p.getLongitudeE6();
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		return max < min ? 0 : max - min;
	}
}
