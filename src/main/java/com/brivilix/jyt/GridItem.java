/*
 * Holds one photo entry for the grid. The file path, thumbnail and comment are fixed at
 * construction, and the upload flag starts false and is the only value changed later.
 */
package com.brivilix.jyt;

import android.graphics.Bitmap;

public class GridItem {
	private String filePath;
	private String comment;	//comment to describe the photo
	private Bitmap thumbBmp;
	private boolean isUpload;	//whether the photo had been uploaded to server
	
	public GridItem(String filePath, Bitmap thumbBmp, String comment) {
		super();
		this.filePath = filePath;
		this.thumbBmp = thumbBmp;
		this.comment = comment;
		isUpload = false;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public String getComment() {
		return comment;
	}
	
	public Bitmap getThumbBmp() {
		return thumbBmp;
	}
	
	public boolean isUploaded() {
		return isUpload;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}
}
