// Stand-in for the Baidu search SDK (not served): the address at a point, that of the nearest place.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	/**
	 * The SDK's AddressComponent also has district, street and street number.
	 */
	public static class AddressComponent {
		public String province;
		public String city;
	}

	private final LatLng location;
	private String address;
	private AddressComponent addressDetail;

	ReverseGeoCodeResult(LatLng location, Places place) {
		this.location = location;
		error = place == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
		if (place != null) {
			address = place.address;
			addressDetail = new AddressComponent();
			addressDetail.province = place.province;
			addressDetail.city = place.city;
		}
	}

	// the point asked about
	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
