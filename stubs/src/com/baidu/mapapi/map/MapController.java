// Stand-in for Baidu map SDK v2's MapController: keeps the centre and zoom level of its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	GeoPoint center;
	float zoom = 12;

	public float setZoom(float zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}

	public void enableClick(boolean click) {
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	// Nothing is drawn, so the span leaves the zoom level as it is.
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
	}
}
