/*
 * Starts an activity with string extras given as key/value pairs, and hashes a string to
 * 32-character lowercase hex MD5.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.content.Intent;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class ToolUtil {

	/**
	 * 启动新界面,参数依次为键和值
	 */
	public static void startActivity(Activity from, Class<?> to, String... keysAndValues) {

		Intent intent = new Intent(from, to);
		// Pairs are read two at a time, so a trailing key without a value is dropped.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
		}
		from.startActivity(intent);
	}

	/**
	 * MD5加密,返回32位小写十六进制
	 */
	public static String MD5Encode(String str) {

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns a negative byte into 0..255 so each byte prints as exactly two
				// digits, e.g. (byte) -1 gives "ff"; 16 bytes make 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Every Java platform must support MD5, so the checked exception is only rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}
}
