/*
 * Displays one order picture at full size with pinch zoom, plus its caption, both named by the
 * picaddr and piccomment intent extras. A runnable posted to the main-thread handler starts an
 * HttpPictureThread download in the background. The handler then receives the result and updates
 * the views on the main thread. The screen also has a hotline call button and a back button, and
 * it releases the zoom attacher when destroyed.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chengdu.eenterprise.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class OrderPictureBigOne extends Activity {
	private Handler handler;
	private int count_orderpicture = 0;
	private Runnable runnable_orderpicture;
	private int picturedata = 0;// 数据验证
	private String picaddr;
	private String piccomment;
	private PhotoViewAttacher mAttacher;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.orderpicturebigone);
		Intent intent = getIntent();
		picaddr = intent.getStringExtra("picaddr");
		piccomment = intent.getStringExtra("piccomment");

		// 拨打客服热线
		View hotlinetel = this.findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call("4000000000");
			}

		});
		// 显示大图
		handler = new Handler() {

			public void handleMessage(Message msg) {
				// Only a message whose what equals 3 is treated as a finished download, with the
				// Bitmap in obj.
				if (msg.what==3 ) {
					try {
						Bitmap bitmap = (Bitmap) msg.obj;
						ImageView imgview = (ImageView)OrderPictureBigOne.this.findViewById(R.id.bigpic);
						imgview.setImageBitmap(bitmap);																	
						imgview.setPadding(0, 10, 0, 0);
						
						//初始化PhotoViewAttacher,先清理上一次的
						if (mAttacher != null) {
							mAttacher.cleanup();
						}
						mAttacher=new PhotoViewAttacher(imgview);

						TextView bigtitle = (TextView) OrderPictureBigOne.this.findViewById(R.id.bigpictext);
						bigtitle.setText(piccomment);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Polling continues only while picturedata is positive, and each round reposts the
				// fetch 200 ms later.
				if (picturedata > 0) {
					handler.postDelayed(runnable_orderpicture, 200);
				}

			}
		};
		// 更新信息数据
		runnable_orderpicture = new Runnable() {
			public void run() {
				// Once a fetch has started, each later run first drops any other pending posts of
				// itself and then starts another download thread.
				if (count_orderpicture > 0) {
					handler.removeCallbacks(this); // 停止Handler
				}
				// 开启访问后台数据的线程service
				new Thread(new HttpPictureThread(picaddr, handler)).start();
				count_orderpicture = 1;
			}
		};
		handler.postDelayed(runnable_orderpicture, 500);

        initBackButton();
	}

	// 拨打电话的函数
	public void call(String num) {
		// 号码拨号
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
		Log.e("MyInstallTaskWeb=====>", num);
		startActivity(intent);
	}

    private void initBackButton(){
        View back = this.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OrderPictureBigOne.this.finish();
            }
        });
    }

	
	// 数据更新控制
	protected void onResume() {
		// Posted without delay, so a download starts each time the activity resumes, including
		// right after onCreate, alongside the 500 ms post queued there.
		handler.post(runnable_orderpicture);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 图片未加载完成时 mAttacher 尚未创建
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
	}
}
