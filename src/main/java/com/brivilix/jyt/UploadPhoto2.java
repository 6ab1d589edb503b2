/*
 * Lets the user collect photos for one order in a grid, edit or delete each, and upload them
 * together. Slot 0 of items is a placeholder that starts the camera; the capture is written to a
 * new file under HttpUtil.saveDir and, if present afterwards, appended with a thumbnail. Tapping
 * any other slot opens EditPhotoActivity with its path, position and comment, and the result code
 * it returns decides whether the slot is replaced, removed or left alone. The upload button hands
 * the whole list to an UploadBatchThread, whose what 1 message carries the failed items.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.chengdu.eenterprise.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单图片：拍照、编辑备注后批量上传
 */
public class UploadPhoto2 extends Activity {

	private static final int EDIT_PHOTO = 2;

	private String userid;
	private String orderNo;
	/**
	 * Grid positions are used directly as indices here, e.g. in editPhoto, so the placeholder
	 * added in onCreate must stay first.
	 */
	private List<GridItem> items;	//第0项是"+"
	private ImageAdapter imageAdapter;
	/**
	 * Set in takePhoto and read in onActivityResult, because the camera result does not carry the
	 * file path.
	 */
	private String photoPath;	//正在拍摄的照片路径
	private Handler uploadHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.uploadphoto2);

		userid = getIntent().getStringExtra("userid");
		orderNo = getIntent().getStringExtra("orderNo");

		items = new ArrayList<GridItem>();
		items.add(new GridItem("", null, ""));
		imageAdapter = new ImageAdapter(this, items);

		GridView gridView = (GridView) findViewById(R.id.photo_grid);
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The placeholder starts the camera instead of the editor.
				if (position == 0)
					takePhoto();
				else
					editPhoto(position);
			}
		});

		uploadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// obj is the list of failed uploads; an empty list means every photo went up.
					int failed = ((List<?>) msg.obj).size();
					if (failed == 0)
						Toast.makeText(UploadPhoto2.this, "图片上传成功", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(UploadPhoto2.this, "有" + failed + "张图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
				}
			}
		};

		findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// userid and orderNo travel in the query string of the upload URL.
				String url = HttpUtil.baseUrl + "upload.asp?userid=" + userid + "&orderNo=" + orderNo;
				new UploadBatchThread(url, items, uploadHandler).start();
			}
		});

		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UploadPhoto2.this.finish();
			}
		});

		View hotlinetel = findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call("4000000000");
			}
		});
	}

	/**
	 * 拍照，照片存到HttpUtil.saveDir
	 */
	private void takePhoto() {
		File dir = new File(HttpUtil.saveDir);
		if (!dir.exists())
			dir.mkdirs();
		// A millisecond timestamp names the file, e.g. IMG followed by the current millis and
		// .jpg.
		photoPath = new File(dir, "IMG" + System.currentTimeMillis() + ".jpg").getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to this path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		startActivityForResult(intent, EditPhotoActivity.TAKE_PHOTO);
	}

	/**
	 * 编辑照片和备注
	 */
	private void editPhoto(int position) {
		GridItem gi = items.get(position);
		Intent intent = new Intent();
		intent.setClass(this, EditPhotoActivity.class);
		intent.putExtra("filepath", gi.getFilePath());
		intent.putExtra("position", position);
		intent.putExtra("comment", gi.getComment());
		startActivityForResult(intent, EDIT_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The capture is matched by request code, while editor outcomes are matched by result code
		// alone: 17 replaces the slot with the saved file and comment, 19 deletes it, 18 reports
		// an unreadable image, and any other code only refreshes the grid.
		if (requestCode == EditPhotoActivity.TAKE_PHOTO) {
			// Checking that the file exists covers a camera that reports OK without having written
			// it.
			if (resultCode == RESULT_OK && new File(photoPath).exists()) {
				imageAdapter.addItem(new GridItem(photoPath, getThumb(photoPath), ""));
			}
		} else if (resultCode == 17) {
			//编辑保存后的新照片和备注
			String filepath = data.getStringExtra("filepath");
			imageAdapter.setItemByIndex(data.getIntExtra("position", 0),
					new GridItem(filepath, getThumb(filepath), data.getStringExtra("comment")));
		} else if (resultCode == 19) {
			imageAdapter.deleteItem(data.getIntExtra("position", 0));
		} else if (resultCode == 18) {
			Toast.makeText(this, "图片读取失败，无法编辑", Toast.LENGTH_SHORT).show();
		}
		// Runs for every result, including a cancel, so the grid is redrawn whichever branch ran.
		imageAdapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 缩略图，约160像素
	 */
	private Bitmap getThumb(String path) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass only fills outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(path, option);
		// Divides the long side by 160, e.g. 4000×3000 gives 4000/160 = 25; a long side under 320
		// gives 1, so small images decode at full size.
		option.inSampleSize = Math.max(1, Math.max(option.outWidth, option.outHeight) / 160);
		option.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, option);
	}

	public void call(String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		Log.e("MyInstallTaskWeb=====>", phone);
		startActivity(intent);
	}
}
