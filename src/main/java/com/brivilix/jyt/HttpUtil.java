/*
 * Shared HTTP helpers plus two app-wide settings: the server base URL and the photo directory.
 * postRequest form-encodes a map and POSTs it, getRequest sends a plain GET, and both end in
 * readResponse, which rejects any status other than 200, reads the whole body as UTF-8 and
 * disconnects. The static block creates the photo directory the first time the class is used.
 */
package com.brivilix.jyt;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

	/**
	 * Public and mutable; page names are appended straight onto it, so it must keep its trailing
	 * slash.
	 */
	public static String baseUrl = "http://127.0.0.1:8808/";	//服务器地址(以/结尾)
	public static String saveDir = Environment.getExternalStorageDirectory() + "/jyt";	//照片保存目录

	static {
		File dir = new File(saveDir);
		if (!dir.exists()) {
			// Runs once per process, when the class is first loaded.
			dir.mkdirs();						//目录不存在时创建
		}
	}

	/**
	 * POST请求,参数以UTF-8表单提交,返回服务器应答
	 */
	public static String postRequest(String url, Map<String, String> rawParams) throws Exception {

		StringBuilder params = new StringBuilder();
		for (Map.Entry<String, String> entry : rawParams.entrySet()) {
			// Puts & only between pairs, so an empty map gives an empty body; e.g. {a=1, b=x y}
			// gives a=1&b=x+y, in the map's iteration order.
			if (params.length() > 0) {
				params.append("&");
			}
			params.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			params.append("=");
			params.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		byte[] data = params.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(data);
		out.close();
		return readResponse(conn);
	}

	/**
	 * GET请求,返回服务器应答
	 */
	public static String getRequest(String url) throws Exception {

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return readResponse(conn);
	}

	//读取应答,状态不是200时抛出异常
	public static String readResponse(HttpURLConnection conn) throws Exception {

		try {
			int code = conn.getResponseCode();
			// Other 2xx codes are rejected too; the exception message carries the code.
			if (code != 200) {
				throw new Exception("服务器返回" + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			// All bytes are collected before decoding, so a multibyte character split across two
			// reads stays intact.
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
