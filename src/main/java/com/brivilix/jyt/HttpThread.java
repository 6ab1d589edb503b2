/*
 * Turns a single userid into the form map PostDatasThread posts, and holds the fields helper that
 * HttpThread3parameter reuses.
 */
package com.brivilix.jyt;

import android.os.Handler;

import com.brivilix.tools.http.PostDatasThread;

import java.util.HashMap;
import java.util.Map;

/**
 * POSTs userid to baseUrl + fileName (which may carry a query string) through PostDatasThread.
 */
public class HttpThread extends PostDatasThread{
	
	public HttpThread(String fileName, String userid, Handler handler)
	{
		super(fields("userid", userid), fileName, handler);
	}
	
	//表单字段,参数依次为键和值
	static Map<String, String> fields(String... keysAndValues) {
		
		Map<String, String> map = new HashMap<String, String>();
		// Reads arguments two at a time, so a trailing key without a value is dropped, e.g.
		// ("a","1","b") gives {a=1}; a repeated key keeps its last value.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
