/*
 * Home screen that passes the userid it was started with on to every screen it opens. publish
 * wires a button to OrderDelivery with the button's label as title and a masterType code, and open
 * wires a plain jump to one target screen.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.chengdu.eenterprise.R;

/**
 * 首页：发布订单、我的订单、已完成订单、大订单、设置
 */
public class MainView extends Activity {

	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.mainview);

		// Read once; if the extra is missing, null is passed on to every screen.
		userid = getIntent().getStringExtra("userid");

		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainView.this.finish();
			}
		});

		View hotlinetel = findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call("4000000000");
			}
		});

		// 发布订单：0 找安装师傅，1 找项目经理
		publish(R.id.findmaster, "0");
		publish(R.id.findmanager, "1");

		open(R.id.myorder, MyOrder.class);
		open(R.id.finishedorder, MyOrderFinished.class);
		open(R.id.bigorder, OrderDeliveriedBigOrder.class);
		open(R.id.setting, SettingMenu.class);
	}

	private void publish(int id, final String masterType) {
		// Final so the listener can read the label at click time, which is what gets sent as the
		// title.
		final Button button = (Button) findViewById(id);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ToolUtil.startActivity(MainView.this, OrderDelivery.class,
						"userid", userid, "title", button.getText().toString(),
						"masterType", masterType);
			}
		});
	}

	/**
	 * Each call captures its own target class, so the four buttons open four different screens.
	 */
	private void open(int id, final Class<?> to) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ToolUtil.startActivity(MainView.this, to, "userid", userid);
			}
		});
	}

	public void call(String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		Log.e("MyInstallTaskWeb=====>", phone);
		startActivity(intent);
	}
}
