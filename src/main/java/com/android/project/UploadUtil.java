/*
 * Uploads one file as a single-part multipart/form-data POST and returns the server's reply as
 * text, throwing on any failure. The part header, the raw file bytes and the closing delimiter are
 * written in that order, and HttpUtil.readResponse then checks the status and reads the body.
 */
package com.android.project;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.brivilix.jyt.HttpUtil;

public class UploadUtil {

	/**
	 * Built once when the class loads, so every upload in the process uses the same boundary.
	 */
	private static final String BOUNDARY = "----jytupload" + System.currentTimeMillis();	//分隔符

	/**
	 * 以multipart/form-data上传文件(表单项名file),返回服务器应答,失败时抛出异常
	 */
	public static String uploadFile(File file, String url) throws Exception {

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		try {
			OutputStream out = conn.getOutputStream();
			String head = "--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n";
			out.write(head.getBytes("UTF-8"));

			//文件内容
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();

			// The CRLF separates the file bytes from the delimiter, and the trailing -- marks the
			// last part.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();

			return HttpUtil.readResponse(conn);
		} finally {
			// Runs whether writing, reading or the status check throws.
			conn.disconnect();
		}
	}
}
