/*
 * Fetches the pictures of one order and lists each picture's comment, or a numbered fallback, and
 * tapping an entry opens OrderPictureBigOne with that picture's address and comment. A Runnable
 * starts a request thread with userid, orderNo and p_id, and the Handler reads its reply: what 1
 * carries the JSON text or "-1" when there are no pictures, and what 2 schedules another try after
 * two seconds. onDestroy removes any pending retry and nulls the Runnable so the Handler stops
 * rescheduling.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.chengdu.eenterprise.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务图片列表：显示每张图片的备注，点击查看大图
 */
public class OrderPicture extends Activity {
	private String userid, orderNo, p_id;
	private ListView picture_list;
	/**
	 * Parallel arrays filled by setListview; a click position indexes both, so they must match the
	 * adapter's order and length.
	 */
	private String[] picaddr, piccomment;
	private Handler handler;
	private Runnable runnable;
	private final String aspFileName = "orderPicture.asp";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.orderpicture);
		userid = getIntent().getStringExtra("userid");
		orderNo = getIntent().getStringExtra("orderNo");
		p_id = getIntent().getStringExtra("p_id");

		picture_list = (ListView) findViewById(R.id.picture_list);
		picture_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ToolUtil.startActivity(OrderPicture.this, OrderPictureBigOne.class,
						"picaddr", picaddr[position], "piccomment", piccomment[position]);
			}
		});

		View hotlinetel = findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call("4000000000");
			}
		});

		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OrderPicture.this.finish();
			}
		});

		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if ("-1".equals(msg.obj.toString().trim())) {
						Toast.makeText(OrderPicture.this, "亲，该任务还没有图片哦", Toast.LENGTH_SHORT).show();
					} else {
						setListview(msg.obj.toString());
					}
				}
				// 没有从远程服务器获取数据，则间隔2秒再获取一次，界面销毁后停止
				if (msg.what == 2 && runnable != null)
					handler.postDelayed(runnable, 2000);
			}
		};

		runnable = new Runnable() {
			public void run() {
				new Thread(new HttpThread3parameterpid(aspFileName, userid, orderNo, p_id,
						handler)).start();
			}
		};
		// Posted rather than run directly, so the first fetch starts on the UI thread after
		// onCreate returns.
		handler.post(runnable);
	}

	@Override
	protected void onDestroy() {
		// Cancels only a retry still waiting; a reply from a request already sent is still
		// delivered to the handler.
		handler.removeCallbacks(runnable);
		runnable = null;
		super.onDestroy();
	}

	/**
	 * 显示图片备注
	 */
	private void setListview(String content) {
		try {
			JSONArray jsonArray = new JSONArray(content);
			picaddr = new String[jsonArray.length()];
			piccomment = new String[jsonArray.length()];
			String[] titles = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				picaddr[i] = jo.getString("picaddr");
				piccomment[i] = jo.getString("piccomment");
				// An empty comment falls back to a 1-based label, e.g. the third picture shows
				// 图片3.
				titles[i] = piccomment[i].length() > 0 ? piccomment[i] : "图片" + (i + 1);
			}
			picture_list.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, titles));
		} catch (Exception e) {
			// A parse failure is only logged, and the list keeps the adapter it had before.
			e.printStackTrace();
		}
	}

	public void call(String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		Log.e("MyInstallTaskWeb=====>", phone);
		startActivity(intent);
	}
}
