// Stand-in for the Baidu map SDK's overlay helper (not served): a marker per place of a PoiResult.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap map;
	private List<PoiInfo> pois = new ArrayList<PoiInfo>();
	private final List<Marker> markers = new ArrayList<Marker>();

	public PoiOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(PoiResult result) {
		if (result != null && result.getAllPoi() != null)
			pois = result.getAllPoi();
	}

	public void addToMap() {
		for (PoiInfo poi : pois)
			markers.add(map.addOverlay(new MarkerOptions().position(poi.location)));
	}

	// moves the map to the middle of the places
	public void zoomToSpan() {
		// Only recentres, with no zoom; the SDK's helper zooms so that all the places fit.
		if (pois.isEmpty())
			return;
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (PoiInfo poi : pois) {
			minLat = Math.min(minLat, poi.location.latitude);
			maxLat = Math.max(maxLat, poi.location.latitude);
			minLon = Math.min(minLon, poi.location.longitude);
			maxLon = Math.max(maxLon, poi.location.longitude);
		}
		map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2)));
	}

	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		int index = markers.indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}
}
