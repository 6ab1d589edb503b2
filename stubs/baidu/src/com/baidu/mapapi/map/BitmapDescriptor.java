// Stand-in for the Baidu map SDK (not served): an icon, kept as its resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;
	boolean recycled;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Only sets a flag; the SDK frees the bitmap.
	 */
	public void recycle() {
		recycled = true;
	}
}
