// Stand-in for the Baidu map SDK (not served): a marker on a BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final BaiduMap map;
	LatLng position;
	final BitmapDescriptor icon;

	Marker(BaiduMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.icon = options.icon;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.changed();
	}
}
