// Stand-in for the Baidu search SDK (not served): one page of the places found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts its page from a local list; Baidu's SDK gets pages from its servers.
 */
public class PoiResult extends SearchResult {
	private final List<PoiInfo> page;
	private final int totalPoiNum, totalPageNum;

	PoiResult(List<PoiInfo> found, int pageCapacity, int pageNum) {
		int capacity = pageCapacity > 0 ? pageCapacity : 10;
		totalPoiNum = found.size();
		totalPageNum = (totalPoiNum + capacity - 1) / capacity;
		int from = Math.max(0, pageNum) * capacity;
		page = from < totalPoiNum ? new ArrayList<PoiInfo>(found.subList(from, Math.min(totalPoiNum, from + capacity)))
				: new ArrayList<PoiInfo>();
		error = page.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	public List<PoiInfo> getAllPoi() {
		return page;
	}

	public int getTotalPoiNum() {
		return totalPoiNum;
	}

	public int getTotalPageNum() {
		return totalPageNum;
	}
}
