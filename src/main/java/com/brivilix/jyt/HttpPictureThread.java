/*
 * Downloads and decodes one image on a background thread and reports the outcome to a Handler. run
 * calls query, which throws on a non-200 status or an undecodable body, then sends what 3 with the
 * Bitmap or what 4 with an empty string.
 */
package com.brivilix.jyt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPictureThread extends Thread{
	
	private String url;					//图片地址
	private Handler handler;
	
	public HttpPictureThread(String url, Handler handler)
	{
		this.url = url;
		this.handler = handler;
	}
	
	public Bitmap query() throws Exception {
		
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != 200) {
				throw new Exception("服务器返回" + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				throw new Exception("图片解码失败");
			}
			return bitmap;
		} finally {
			conn.disconnect();
		}
	}
	
	@Override
	public void run(){
		
		Message msg = new Message();
		try {
			msg.obj = query();
			msg.what = 3;						//成功
	
		} catch (Exception e) {
			msg.what = 4;						//失败
			// On failure obj is a String rather than a Bitmap, so receivers must check what before
			// casting.
			msg.obj = "";
			
			e.printStackTrace();
		}
		// Sent exactly once per run, after whichever branch ran.
		handler.sendMessage(msg);				//发送结果
    }
}
