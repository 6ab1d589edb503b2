// Stand-in for the Baidu map SDK (not served): how my location is drawn.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	/**
	 * The SDK also has FOLLOWING and COMPASS modes.
	 */
	public enum LocationMode { NORMAL }

	final LocationMode mode;
	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.mode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
