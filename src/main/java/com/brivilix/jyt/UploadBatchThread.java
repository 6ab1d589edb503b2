/*
 * Uploads each not-yet-uploaded GridItem after index 0 on its own thread, then sends the failed
 * indices as a what 1 message.
 */
package com.brivilix.jyt;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.project.UploadUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UploadBatchThread extends Thread {
	private List<GridItem> items;
	private String url;
	private Handler handler;

	public UploadBatchThread(String url, List<GridItem> items, Handler handler) {
		this.items = items;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message msg = new Message();
		
		int len = items.size();
		List<Integer> failUploadIndexArray = new ArrayList<Integer>();
		
		// Item 0 is never sent; with four items and item 2 uploaded, indices 1 and 3 are tried.
		for(int i=1; i<len; i++) {
			try {
				if(items.get(i).isUploaded() == false)
				{
					String tmpurl = url
							+ "&comment="
							+ URLEncoder.encode(items.get(i).getComment(), "gbk");
					
					Log.w("UploadBatchThread", tmpurl);
					String ret = UploadUtil.uploadFile(new File(items.get(i)
							.getFilePath()), tmpurl);
					if (ret.equals("1")) {
						// Only the reply "1" counts, and it marks the caller's item in place from
						// this thread.
						items.get(i).setUpload(true);
					} else {
						failUploadIndexArray.add(i);
					}
				}
			} catch (Exception e) {
				// Any exception from encoding or the upload records the index as failed.
				failUploadIndexArray.add(i);
			}
		}
		
		msg.what = 1; // 消息标识
		msg.obj = failUploadIndexArray;
		if (handler != null) {
				handler.sendMessage(msg);
		}
	}
}
