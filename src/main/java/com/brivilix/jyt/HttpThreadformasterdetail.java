/*
 * Posts userid and masterid as a form map to a server path on a background thread. The handler
 * then gets what 1 with the response text, or what 2 with an empty string if the request threw.
 */
package com.brivilix.jyt;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class HttpThreadformasterdetail extends Thread{
	
	private String fileName;			//文件名
	private String userid;
	private String masterid;
	private String action;
	private Handler handler;
	
	public HttpThreadformasterdetail(String fileName, String userid, String masterid, Handler handler)
	{
		this.fileName = fileName;
		this.userid = userid;
		this.masterid = masterid;
		this.handler = handler;
	}
	
	public String query() throws Exception {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", userid);
		map.put("masterid", masterid);

		String url = HttpUtil.baseUrl + fileName;
		return HttpUtil.postRequest(url, map);
	}
	
	@Override
	public void run(){
		
		Message msg = new Message();
		try {
			String content = query();
			msg.what = 1;						//成功
			msg.obj = content;
	
		} catch (Exception e) {
			msg.what = 2;						//失败
			msg.obj = "";
			
			e.printStackTrace();
		}
		// Sent on both paths, so the handler always receives exactly one message per run.
		handler.sendMessage(msg);				//发送结果
    }
}
