// Stand-in for Baidu map SDK v2's PopupOverlay: shows one view over the map, as a child of the
// MapView (replacing the one shown before), and keeps the point it belongs to.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private View view;
	private GeoPoint point;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
	}

	public void showPopup(View view, GeoPoint point, int yOffset) {
		if (this.view != null) {
			mapView.removeView(this.view);
		}
		this.view = view;
		this.point = point;
		mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}
}
