/*
 * Confirms a submitted order and polls the server for a count shown in a badge. A Runnable posted
 * on the Handler starts an HttpThread3parameter with the user ID, the order number, the "submit"
 * action and the Handler itself. handleMessage reads sendMessageNo from what==1 messages and shows
 * it, then reposts the Runnable after three seconds while flag is 0. onStop sets flag to stop the
 * rescheduling, and onResume clears it and restarts polling. The buttons open the order screen or
 * the main view.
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
import android.widget.Button;
import android.widget.TextView;

import com.chengdu.eenterprise.R;

import org.json.JSONObject;

/**
 * 订单提交完成，显示信息提示信息
 * 
 */
public class OrderDeliveried extends Activity {
	/**
	 * Set to 1 after the first run, so every later run first removes any pending copy of this
	 * Runnable before sending again.
	 */
	private int count = 0;
	private String userid;// 登录用户ID
	private String orderNo;// 订单编号
	/**
	 * Polling switch: 0 lets each handled message schedule the next request, and 1, set in onStop,
	 * ends the chain.
	 */
	private int flag = 0;

	private Handler handler;
	private Runnable runnable;
	private final String aspFile = "releaseComplete.asp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.orderdeliveried);

		// >>> 获取页面传值
		userid = getIntent().getStringExtra("userid");
		orderNo = getIntent().getStringExtra("orderNo");

		// 继续下单
		Button redbutton = (Button) this.findViewById(R.id.redbutton);
		redbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolUtil.startActivity(OrderDeliveried.this, MyOrder.class,
						"userid", userid, "title", "0");
			}
		});

		// 返回首页
		Button graybutton = (Button) this.findViewById(R.id.graybutton);
		graybutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolUtil.startActivity(OrderDeliveried.this, MainView.class,
						"userid", userid);
			}
		});

		View hotlinetel = this.findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call("4001234567");
			}
		});

		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Only what==1 is parsed, but any other message still reaches the rescheduling
				// step below.
				if (msg.what == 1) {
					try {
						JSONObject json = new JSONObject(msg.obj.toString());
						String res = json.getString("sendMessageNo");
						// A missing key or a non-numeric value throws here; the exception is only
						// printed and the badge keeps its old text.
						setknowmasterNumBadge(Integer.parseInt(res));
					} catch (Exception e) {

						e.printStackTrace();
					}

				}
				// 页面可见时继续轮询
				if (flag == 0) {

					// The next poll is scheduled only when a message comes back, so the cycle
					// keeps going only while messages keep coming.
					handler.postDelayed(runnable, 3000);
				}
			}
		};

		runnable = new Runnable() {
			public void run() {

				if (count > 0)
					handler.removeCallbacks(this);
				String action = "submit";
				new Thread(new HttpThread3parameter(aspFile, userid,
						orderNo, action, handler)).start();
				count = 1;
			}
		};
		// The first request goes out 500 ms after creation.
		handler.postDelayed(runnable, 500);
	}

	public void setknowmasterNumBadge(int masterNum) {
		String masterNumText = new StringBuilder().append(masterNum)
				.toString();
		TextView masterNumView = (TextView) findViewById(R.id.orderdeliveried2);
		masterNumView.setText(masterNumText);
	}

	public void call(String opnumber)

	{
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + opnumber));
		Log.e("MyInstallTaskWeb=====>", opnumber);
		startActivity(intent);
	}

	@Override
	protected void onStop() {

		// This does not cancel a request already in flight; it only stops rescheduling when that
		// request's message arrives.
		flag = 1;
		super.onStop();
	}

	@Override
	protected void onResume() {

		flag = 0;
		handler.postDelayed(runnable, 500);
		super.onResume();
	}

}
