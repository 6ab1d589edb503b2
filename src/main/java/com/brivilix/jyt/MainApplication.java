/*
 * Keeps a process-wide snapshot of the last known location in a string map. On start, one listener
 * is registered with whichever of the GPS and network providers exist. Each fix overwrites
 * latitude, longitude and radius and starts a reverse geocode, whose successful result fills in
 * position, city and province. The map is handed out as is, so address fields may lag behind newer
 * coordinates.
 */
package com.brivilix.jyt;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainApplication extends Application {

	//当前位置信息: latitude, longitude, radius, position, city, province
	private Map<String, String> locationInformation = new HashMap<String, String>();
	private LocationManager locationManager;
	private GeoCoder geoCoder;

	@Override
	public void onCreate() {
		super.onCreate();

		//地址反查结果
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// A failed lookup leaves the previous address fields in place.
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					locationInformation.put("position", result.getAddress());
					locationInformation.put("city", result.getAddressDetail().city);
					locationInformation.put("province", result.getAddressDetail().province);
				}
			}
		});

		//监听定位
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only providers present on the device are requested; with neither, no fix arrives and the
		// map stays empty.
		List<String> providers = locationManager.getAllProviders();
		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			// Zero minimum time and distance ask for every update; locationListener is already set
			// here because field initializers run before onCreate.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		}
		if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		}
	}

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			locationInformation.put("latitude", String.valueOf(location.getLatitude()));
			locationInformation.put("longitude", String.valueOf(location.getLongitude()));
			// Stored as the accuracy in meters in decimal text, e.g. "12.5".
			locationInformation.put("radius", String.valueOf(location.getAccuracy()));

			//反查地址
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(
					new LatLng(location.getLatitude(), location.getLongitude())));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Returns the live map itself; keys are absent until the first fix or geocode result arrives.
	 */
	public Map<String, String> getLocationInformation() {
		return locationInformation;
	}
}
