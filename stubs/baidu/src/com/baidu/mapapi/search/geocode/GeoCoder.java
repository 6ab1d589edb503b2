// Stand-in for the Baidu search SDK (not served): geocoding over the stand-in place list.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

public class GeoCoder {
	// no address farther than this from every place (in degrees, about 100 km)
	private static final double REACH_DEGREES = 1.0;
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	// the place of the city whose address or name holds the address given (so a city's name gives its
	// first place, its centre), else one whose name the address holds
	public boolean geocode(GeoCodeOption option) {
		LatLng found = null;
		String q = option.address;
		for (int pass = 0; pass < 2 && found == null && q != null && q.length() > 0; pass++) {
			for (Places p : Places.all()) {
				if ((option.city == null || p.inCity(option.city)) && (pass == 0
						? p.address.contains(q) || p.name.contains(q) : q.contains(p.name))) {
					found = p.location;
					break;
				}
			}
		}
		final GeoCodeResult result = new GeoCodeResult(found);
		Places.post(new Runnable() {
			public void run() {
				if (!destroyed && listener != null)
					listener.onGetGeoCodeResult(result);
			}
		});
		return true;
	}

	// the nearest place's address
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng at = option.location;
		Places nearest = null;
		// Beyond this reach from every listed place the answer is RESULT_NOT_FOUND; the SDK looks
		// the point up in its map data.
		double best = REACH_DEGREES;
		for (Places p : Places.all()) {
			if (at == null)
				break;
			double dLat = p.location.latitude - at.latitude;
			double dLon = (p.location.longitude - at.longitude) * Math.cos(Math.toRadians(at.latitude));
			double d = Math.sqrt(dLat * dLat + dLon * dLon);
			if (d < best) {
				best = d;
				nearest = p;
			}
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(at, nearest);
		Places.post(new Runnable() {
			public void run() {
				if (!destroyed && listener != null)
					listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
