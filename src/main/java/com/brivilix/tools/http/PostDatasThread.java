/*
 * Posts the key-value map to HttpUtil.baseUrl joined with aspFile on its own thread, then passes
 * the outcome to the Handler as one Message, so the caller never blocks on the network.
 */
package com.brivilix.tools.http;

import android.os.Handler;
import android.os.Message;

import com.brivilix.jyt.HttpUtil;

import java.util.Map;

public class PostDatasThread extends Thread {

	private Map<String, String> datas;
	private String aspFile;

	private Handler handler;

	public PostDatasThread(Map<String, String> datas, String aspFile,
			Handler handler) {
		this.datas = datas;
		this.aspFile = aspFile;
		this.handler = handler;
	}

	private String query() throws Exception {
		String url = HttpUtil.baseUrl + aspFile;

		return HttpUtil.postRequest(url, datas);

	}

	@Override
	public void run() {
		String content = null;
		Message msg = new Message();

		try {
			content = query();

			// 1: request succeeded, obj holds the response body
			msg.what = 1;
			msg.obj = content;
		} catch (Exception e) {
			// 2: request failed
			msg.what = 2;
			msg.obj = "";
			e.printStackTrace();
		}

		// Reached after both branches, so each run delivers exactly one message.
		handler.sendMessage(msg);
	}
}
