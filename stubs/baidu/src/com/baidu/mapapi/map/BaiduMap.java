// Stand-in for the Baidu map SDK (not served): the map's state (centre, markers, my location, listeners); MapView shows it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	// the SDK's start centre (Beijing) until the app moves the map
	LatLng center = new LatLng(39.915, 116.404);
	final List<Marker> markers = new ArrayList<Marker>();
	boolean myLocationEnabled;
	MyLocationConfiguration myLocationConfiguration;
	MyLocationData myLocationData;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/**
	 * Moves the centre at once and takes only its target; the SDK animates the move, and its
	 * updates can also change the zoom.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		center = update.target;
		changed();
	}

	// the app casts the result to Marker; MarkerOptions is the only kind of overlay here
	public Marker addOverlay(OverlayOptions options) {
		// Any other overlay options, such as the SDK's polylines or circles, fail this cast here.
		Marker marker = new Marker(this, (MarkerOptions) options);
		markers.add(marker);
		changed();
		return marker;
	}

	public void clear() {
		markers.clear();
		changed();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		changed();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		changed();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	void changed() {
		view.showState();
	}

	// a tap at view offset (dx, dy) from the centre: the nearest marker within reach, else the map
	void click(float dx, float dy) {
		Marker hit = null;
		double best = MapView.MARKER_REACH_PX;
		for (Marker m : markers) {
			if (m.position == null)
				continue;
			double d = Math.hypot(MapView.pxX(m.position, center) - dx, MapView.pxY(m.position, center) - dy);
			if (d <= best) {
				best = d;
				hit = m;
			}
		}
		if (hit != null) {
			if (markerClickListener != null)
				markerClickListener.onMarkerClick(hit);
		} else if (mapClickListener != null) {
			mapClickListener.onMapClick(MapView.latLngAt(center, dx, dy));
		}
	}

	void longClick(float dx, float dy) {
		if (mapLongClickListener != null)
			mapLongClickListener.onMapLongClick(MapView.latLngAt(center, dx, dy));
	}
}
