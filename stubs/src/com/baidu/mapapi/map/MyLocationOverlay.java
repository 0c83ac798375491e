// Stand-in for Baidu map SDK v2's MyLocationOverlay: a marker at a LocationData; keeps what it is given.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class MyLocationOverlay extends Overlay {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	private LocationData data;
	private Drawable marker;
	private LocationMode mode = LocationMode.NORMAL;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getMyLocation() {
		return data;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public boolean enableCompass() {
		return true;
	}

	// Called when the marker is tapped; subclasses override it.
	protected boolean dispatchTap() {
		return false;
	}
}
