// Stand-in for the Baidu search services (not served): their place list, com/baidu/mapapi/places.txt, and their asynchronous answer.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class Places {
	public final String name, address, province, city;
	public final LatLng location;
	private static List<Places> all;

	private Places(String[] f) {
		name = f[0];
		address = f[1];
		province = f[2];
		city = f[3];
		location = new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
	}

	// lines: name, address, province, city, lat, lon, tab-separated; # starts a comment
	public static synchronized List<Places> all() {
		if (all == null) {
			List<Places> list = new ArrayList<Places>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						Places.class.getClassLoader().getResourceAsStream("com/baidu/mapapi/places.txt"), "UTF-8"));
				try {
					for (String line; (line = in.readLine()) != null;) {
						if (line.trim().length() > 0 && !line.startsWith("#"))
							list.add(new Places(line.split("\t")));
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			all = list;
		}
		return all;
	}

	// a city matches with or without its trailing 市
	public boolean inCity(String name) {
		return name != null && strip(city).equals(strip(name.trim()));
	}

	private static String strip(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	public PoiInfo toPoi() {
		PoiInfo poi = new PoiInfo();
		poi.name = name;
		poi.address = address;
		poi.city = city;
		poi.location = location;
		return poi;
	}

	// the services answer on the main thread after the call has returned
	public static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
