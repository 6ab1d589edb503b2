/*
 * Builds a ProgressDialog with a title and message and returns it unshown, so the caller must show
 * and later dismiss it.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.app.ProgressDialog;

public class DialogUtil {

	/**
	 * 等待对话框
	 */
	public static ProgressDialog getDialog(Activity activity, String title, String message) {

		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		return dialog;
	}
}
