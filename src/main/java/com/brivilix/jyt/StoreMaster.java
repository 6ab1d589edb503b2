/*
 * Shows the store's maintenance masters and keeps the list current by polling. A Runnable starts
 * an HttpThread for storeMaster.asp with the user id and handler. When the handler gets a message
 * with what == 1, it parses the body as a JSON array and rebuilds the list. After each message the
 * handler re-posts the runnable 10 seconds later while flag is 0. onStop sets flag to 1 to end the
 * cycle, and onResume clears it and restarts after 500 ms. Tapping a row opens StoreMasterDetail
 * with the user id and that row's masterID.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.chengdu.eenterprise.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreMaster extends Activity{
	private ListView applymaster_list = null;
	private SimpleAdapter simpleAdapter_applymaster = null;
	
	private String[][] data_master;
	private int[][] imgs_master;
	private String[] masterid;
	private JSONArray jsonArray;
	private String userid;
	
	private Handler handler;
	private Runnable runnable;
	/**
	 * Set to 1 after the first run; from then on each run first clears other pending posts of
	 * itself.
	 */
	private int count = 0;
	/**
	 * 0 while the screen is visible and 1 after onStop; read only by the handler when deciding
	 * whether to schedule the next poll.
	 */
	private int flag;
	private final String aspFileName = "storeMaster.asp";//门店维护师列表asp
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.storemaster);

		final Intent startIntent = getIntent();
		userid = startIntent.getStringExtra("userid");
		
		applymaster_list = (ListView) super.findViewById(R.id.applymaster_list);
		applymaster_list.setOnItemClickListener(new OnItemClickListenerImpl());
		
		View hotlinetel = this.findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call("4000000000");
			}
		});
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any other what skips parsing but still schedules the next poll; malformed JSON
				// is only printed, the old list stays and polling goes on.
				if (msg.what == 1) {
					try {
						jsonArray = new JSONArray(msg.obj.toString());
						setListview();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(flag==0){
					// 页面可见时每10秒重新拉取一次
					handler.postDelayed(runnable, 10000);
				}
			}	
		};
		
		runnable = new Runnable() {	
			@Override
			public void run() {
				if(count > 0){
					// Drops other pending posts of this runnable. For example, when onCreate and
					// onResume have both queued one at 500 ms, only one request chain runs.
					handler.removeCallbacks(this);
					}
				// The request runs on its own thread, and the reply returns through handler on the
				// main thread, where the list can be touched.
				Thread thread = new Thread(new HttpThread(aspFileName, userid, handler));
				thread.start();
				count=1;
			}
		};
		
		// First poll after 500 ms; onResume, which follows onCreate, posts another one.
		handler.postDelayed(runnable, 500);
		initBackButton();
		
	}
	
	//画面
	public void setListview() {
		try {
				int jsonarrayLength = jsonArray.length();
				if (jsonarrayLength>0){
					// All three arrays are rebuilt at the reply's size on each poll, so masterid
					// matches the rows the new adapter shows.
					data_master=new String[jsonarrayLength][5];
					imgs_master=new int[jsonarrayLength][5];
					masterid = new String[jsonarrayLength];
					for(int i=0; i < jsonarrayLength; i++){
						JSONObject masterJson = jsonArray.getJSONObject(i);
						
						masterid[i]=masterJson.getString("masterID");
						
						data_master[i][0] = masterJson.getString("masterName");
						data_master[i][1] = "";
						data_master[i][2] = masterJson.getString("score");
						data_master[i][3] = "10000";
						data_master[i][4] = masterJson.getString("phone"); //电话
						
						imgs_master[i][0] = R.drawable.graystar;
						imgs_master[i][1] = R.drawable.graystar;
						imgs_master[i][2] = R.drawable.graystar;
						imgs_master[i][3] = R.drawable.graystar;
						imgs_master[i][4] = R.drawable.graystar;
						
						// optInt gives 0 when "star" is missing or not numeric, leaving all five
						// stars grey. A value of 3 lights stars one to three, and anything above 5
						// lights all five.
						int starnum = masterJson.optInt("star");
						if (starnum>0)
							imgs_master[i][0] = R.drawable.yellowstar;
						if (starnum>1)
							imgs_master[i][1] = R.drawable.yellowstar;
						if (starnum>2)
							imgs_master[i][2] = R.drawable.yellowstar;
						if (starnum>3)
							imgs_master[i][3] = R.drawable.yellowstar;
						if (starnum>4)
							imgs_master[i][4] = R.drawable.yellowstar;
					}
					// A new adapter is built on each non-empty reply, with rows in JSON array
					// order.
					simpleAdapter_applymaster = new SimpleAdapter(this, getData_applymaster(),
									/*  绑定显示到listitem的layout文件ID.    */R.layout.listview_storemaster,
									/*  生成的hash映射对应的键                */new String[] { "name", "distance", "masterscore" ,"masteruserid" ,"phone","one","two","three","four","five" },
									/*  显示到listitem里的id                  */new int[] { R.id.name, R.id.distance, R.id.masterscore, R.id.masteruserid , R.id.phone
																																		,R.id.one , R.id.two , R.id.three , R.id.four , R.id.five });
		
					applymaster_list.setAdapter(simpleAdapter_applymaster);
					findViewById(R.id.nostoremaster).setVisibility(View.GONE);
				}
				//如果输出为没有门店维护师
				else{
					// An empty array clears the list and shows the nostoremaster view instead.
					applymaster_list.setAdapter(null);
					findViewById(R.id.nostoremaster).setVisibility(View.VISIBLE);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void call(String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		Log.e("MyInstallTaskWeb=====>", phone);
		startActivity(intent);
	}
	
	private List<Map<String, Object>> getData_applymaster() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Bounded by the shorter array; setListview must have filled both first, and it always
		// creates them with the same length.
		for (int i = 0; (i<data_master.length && i<imgs_master.length); i++) {
			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", data_master[i][0]);
			map.put("distance", data_master[i][1]);
			map.put("masterscore", data_master[i][2]);
			map.put("masterid", data_master[i][3]);
			map.put("phone", data_master[i][4]);
			
			// Star slots hold drawable resource ids, which SimpleAdapter sets as images on the
			// matching views.
			map.put("one", imgs_master[i][0]);
			map.put("two", imgs_master[i][1]);
			map.put("three", imgs_master[i][2]);
			map.put("four", imgs_master[i][3]);
			map.put("five", imgs_master[i][4]);
			list.add(map);
		}
		return list;
	}
	
	private void initBackButton() {
		final View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBack();
			}
		});
	}
	
	public void onBack() {
		finish();
	}
	/**
	 * 离开页面时停止轮询
	 */
	@Override
	protected void onStop() {
		// Setting flag removes nothing already queued, so one more poll can still run, and the
		// handler then stops the chain on its reply.
		flag = 1;
		super.onStop();
	}
	/**
	 * 回到页面时重新开始轮询
	 */
	@Override
	protected void onResume() {
		flag = 0;
		// Restarts polling; on first launch this adds a second post beside onCreate's, which the
		// runnable's removeCallbacks then drops.
		handler.postDelayed(runnable, 500);
		super.onResume();
	}
	/**
	 * 监听每个Item，并给出相对的动作
	 */
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Arguments go as name/value pairs: "userid", then "masterid" with the tapped row's
			// id. position indexes masterid, which setListview filled in the same order as the
			// adapter rows.
			String[] paraName={"userid",userid,"masterid",masterid[position]};
			ToolUtil.startActivity(StoreMaster.this, StoreMasterDetail.class, paraName);
		}
	}
	
}
