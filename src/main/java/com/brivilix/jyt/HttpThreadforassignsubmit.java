/*
 * Sends a GET with userid, orderNo, masterid and action in the query string on a background
 * thread. It reports to the handler what 5 with the response text, or what 6 with an empty string
 * if the request threw. These codes differ from the 1 and 2 used by the other request threads, so
 * one handler can tell the results apart.
 */
package com.brivilix.jyt;

import android.os.Handler;
import android.os.Message;

public class HttpThreadforassignsubmit extends Thread{
	
	private String fileName;			//文件名
	private String userid;
	private String masterid;
	private String orderNo;
	private String action;
	private Handler handler;
	
	public HttpThreadforassignsubmit(String fileName, String userid, String orderNo, String masterid, String action, Handler handler)
	{
		this.fileName = fileName;
		this.userid = userid;
		this.orderNo = orderNo;
		this.masterid = masterid;
		this.action = action;
		this.handler = handler;
	}
	
	public String query() throws Exception {
		
		// The values are joined into the query exactly as given, with no encoding.
		String url = HttpUtil.baseUrl + fileName + "?userid=" + userid + "&orderNo=" + orderNo + "&masterid=" + masterid + "&action=" + action;
		return HttpUtil.getRequest(url);
	}
	
	@Override
	public void run(){
		
		Message msg = new Message();
		try {
			String content = query();
			msg.what = 5;						//成功
			msg.obj = content;
	
		} catch (Exception e) {
			msg.what = 6;						//失败
			msg.obj = "";
			
			e.printStackTrace();
		}
		handler.sendMessage(msg);				//发送结果
    }
}
