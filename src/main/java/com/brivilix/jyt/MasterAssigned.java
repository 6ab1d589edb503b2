/*
 * Confirmation screen shown after a master is assigned: it displays the name passed in the
 * "mastername" extra and offers three actions. The red button opens the order list with the
 * "userid" extra and a "title" of "0", the gray button returns to the main view with the user id,
 * and the hotline area places a phone call through call.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chengdu.eenterprise.R;

public class MasterAssigned extends Activity {

	/* 数据定义 */
	private String userid;
	private String mastername;

	/* 组件定义 */
	private Handler handler;
	/* handler变量 */
	private int count = 0;
	private boolean mIsBack = false;  
    private long mBackTime = 0;  
    private int mDeltaTime = 1000; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* 界面初始化 */
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.masterassigned);

		userid = this.getIntent().getStringExtra("userid");
		mastername = this.getIntent().getStringExtra("mastername");
		TextView masterName = (TextView) findViewById(R.id.orderdeliveried2);
		masterName.setText(mastername);
		/* 完成 */
		Button redbutton = (Button) findViewById(R.id.redbutton);
		redbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				// The string array lists the extras as key, value pairs: here "userid" with the
				// current user id, then "title" with "0".
				ToolUtil.startActivity(MasterAssigned.this, MyOrder.class,
						new String[] { "userid", userid, "title", "0" });
			}
		});
		/* 首页 */
		Button graybutton = (Button) findViewById(R.id.graybutton);
		graybutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				ToolUtil.startActivity(MasterAssigned.this, MainView.class,
						new String[] { "userid", userid });
			}
		});
		/* 拨打热线电话 */
		View hotlinetel = findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call("4001234567");
			}
		});
	}
	/**
	 * Builds an ACTION_CALL intent with a tel: URI, which dials the number at once instead of
	 * opening the dialer, logs the number and starts the call.
	 */
	public void call(String phoneNumber) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phoneNumber));

		Log.e("MyInstallTaskWeb=====>", phoneNumber);
		startActivity(intent);
	}
}
