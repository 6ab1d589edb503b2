// Stand-in for the Baidu search SDK (not served): suggests names from the stand-in place list.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
	private OnGetSuggestionResultListener listener;
	private boolean destroyed;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	// the names of the places in the city holding the keyword
	public boolean requestSuggestion(SuggestionSearchOption option) {
		List<SuggestionInfo> names = new ArrayList<SuggestionInfo>();
		// Filters the local Places list here instead of querying Baidu's server; the result still
		// reaches the listener later, through a post.
		for (Places p : Places.all()) {
			if (p.inCity(option.city) && option.keyword != null && option.keyword.length() > 0
					&& p.name.contains(option.keyword)) {
				SuggestionInfo info = new SuggestionInfo();
				info.key = p.name;
				names.add(info);
			}
		}
		final SuggestionResult result = new SuggestionResult(names);
		Places.post(new Runnable() {
			public void run() {
				if (!destroyed && listener != null)
					listener.onGetSuggestionResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
