/*
 * Only builds the three-field map; sending the request and posting the reply to the Handler are
 * left to PostDatasThread.
 */
package com.brivilix.jyt;

import android.os.Handler;

import com.brivilix.tools.http.PostDatasThread;

/**
 * POSTs userid, orderNo and action to baseUrl + fileName through PostDatasThread.
 */
public class HttpThread3parameter extends PostDatasThread{
	
	public HttpThread3parameter(String fileName, String userid, String orderNo, String action, Handler handler)
	{
		super(HttpThread.fields("userid", userid, "orderNo", orderNo, "action", action), fileName, handler);
	}
}
