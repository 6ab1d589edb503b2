/*
 * A rating screen for an order: the launching Intent supplies userid, orderNo and masterid, and
 * the user picks a score from 1 to 5 and may add a text comment. Submitting posts these fields to
 * HttpUtil.baseUrl plus aspFile on a background thread. The result comes back through checkHandler
 * on the main thread. A success toast then returns to MainView carrying userid, and a failure
 * toast leaves the user on this screen. A second button returns to MainView without submitting,
 * and the tel area dials a fixed number.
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
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.chengdu.eenterprise.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 亲,评分界面
 */
public class MakeScore extends Activity {

	private String userid;
	private String orderNo;
	private String masterid;
	private RadioGroup score;
	private EditText scorecontent;//亲,评价内容
	private Handler checkHandler;

	final private String aspFile = "makescore.asp";
	/**
	 * Written on the UI thread in submitCheck before the worker starts, then read by the worker in
	 * query.
	 */
	private String scorevalue;// 亲,评分

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.makescore);

		userid = getIntent().getStringExtra("userid");
		orderNo = getIntent().getStringExtra("orderNo");
		masterid = getIntent().getStringExtra("masterid");
		score = (RadioGroup) findViewById(R.id.score);
		scorecontent = (EditText)findViewById(R.id.scorecontent);

		Button redbutton = (Button) findViewById(R.id.redbutton);
		redbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitCheck();
			}
		});

		Button graybutton = (Button) findViewById(R.id.graybutton);
		graybutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolUtil.startActivity(MakeScore.this, MainView.class,
						"userid", userid);
			}
		});

		View hotlinetel = findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call("4000000000");
			}
		});

		// Created in onCreate on the main thread, so handleMessage runs there and may show toasts
		// and start activities. what is 1 whenever query returns without throwing, whatever the
		// response body says; obj is never read.
		checkHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Toast.makeText(MakeScore.this, "评分成功", Toast.LENGTH_LONG).show();
					String[] param = new String[] { "userid", userid };
					ToolUtil.startActivity(MakeScore.this, MainView.class, param);
				} else {
					Toast.makeText(MakeScore.this,
							"亲，您的提交失败，请您检查网络后重新提交", Toast.LENGTH_LONG).show();
				}
			}
		};
	}

	private void submitCheck() {
		int selectedId = score.getCheckedRadioButtonId();
		// A RadioGroup reports -1 when no button is checked, so nothing is sent.
		if (selectedId == -1) {
			Toast.makeText(this, "亲，请选择评分", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// If the checked id matches none of the five ids, scorevalue keeps its previous value,
			// which is null on the first submit.
			if (selectedId == R.id.score1) {
				scorevalue = "1";
			}
			if (selectedId == R.id.score2) {
				scorevalue = "2";
			}
			if (selectedId == R.id.score3) {
				scorevalue = "3";
			}
			if (selectedId == R.id.score4) {
				scorevalue = "4";
			}
			if (selectedId == R.id.score5) {
				scorevalue = "5";
			}
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						String result = query();
						msg.what = 1;
						msg.obj = result;
					} catch (Exception e) {
						msg.what = 2;
						msg.obj = "-1";
						e.printStackTrace();
					}
					checkHandler.sendMessage(msg);
				}

				private String query() throws Exception {
					final Map<String, String> map = new HashMap<String, String>();
					map.put("userid", userid);
					map.put("orderNo", orderNo);
					map.put("masterid", masterid);
					map.put("action", "makescore");
					map.put("scorevalue", scorevalue);
					String scorecontentStr = scorecontent.getText().toString();
					// toString on the EditText's text gives a non-null String, so this test
					// effectively skips only empty input and leaves the parameter out of the
					// request.
					if(scorecontentStr!=null && !scorecontentStr.equals("")){
						map.put("scorecontent", scorecontentStr);
					}
					final String url = HttpUtil.baseUrl + aspFile;
					return HttpUtil.postRequest(url, map);
				}
			}).start();
		}
	}

	/**
	 * 拨打号码.
	 */
	public void call(String telno){
	    // ACTION_CALL places the call without a dialer prompt and needs the CALL_PHONE permission.
	    Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+telno));
		Log.e("MyInstallTaskWeb=====>",telno);
		startActivity(myIntentDial); 
	}
}
