// Stand-in for the Baidu search SDK (not served): searches the stand-in place list.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	// the places of the city whose name or address holds the keyword
	public boolean searchInCity(PoiCitySearchOption option) {
		String keyword = option.keyword;
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (Places p : Places.all()) {
			if (p.inCity(option.city) && keyword != null && keyword.length() > 0
					&& (p.name.contains(keyword) || p.address.contains(keyword)))
				found.add(p.toPoi());
		}
		final PoiResult result = new PoiResult(found, option.pageCapacity, option.pageNum);
		Places.post(new Runnable() {
			public void run() {
				if (!destroyed && listener != null)
					listener.onGetPoiResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
