// Stand-in for Baidu map SDK v2's CoordinateConvert: the stand-in map uses WGS84 itself, so the
// point is returned as it is.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {
	public static GeoPoint fromWgs84ToBaidu(GeoPoint point) {
		return point;
	}
}
