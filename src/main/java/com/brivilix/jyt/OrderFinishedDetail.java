/*
 * Shows the tasks of one finished order, each with shop address, install type and the fixed status
 * "已完成", and opens a task detail screen when a row is tapped. onCreate reads userid and orderNo
 * from the intent and schedules runnable. The runnable starts HttpThread3parameter on a background
 * thread with aspFileName, userid, orderNo, "submit" and handler. handler runs on the main thread:
 * it parses a what==1 reply as a JSONArray and calls setListview, and otherwise posts runnable
 * again. onDestroy removes runnable and nulls it, which ends those repeats.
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

/**订单详情页
 */
public class OrderFinishedDetail extends Activity {
	private String userid, orderNo, orderStatus;
	private ListView applymaster_list = null;
	/**
	 * Row i holds shopAddress in column 0 and installType in column 1; the same index i is used in
	 * masterid, p_id and taskStatus, so a tapped position maps to one task.
	 */
	private String[][] data_master;
	private int[][] imgs_master;
	private SimpleAdapter simpleAdapter_applymaster = null;
	private Handler handler;
	private Runnable runnable;
	private int count = 0;
	private JSONArray jsonArray;
	private String[] masterid, p_id, taskStatus;
	private final String aspFileName = "orderfinishedDetail.asp";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.orderfinisheddetail);
		userid = this.getIntent().getStringExtra("userid");
//	待获取的数据 ---- 用户昵称、订单号、订单状态
		orderNo = this.getIntent().getStringExtra("orderNo");
		orderStatus = this.getIntent().getStringExtra("orderStatus");
// 绑定申请的师傅列表	
		applymaster_list = (ListView) super.findViewById(R.id.applymaster_list);
		applymaster_list.setOnItemClickListener(new OnItemClickListenerImpl());
// 设置少数服务中心区域位置的电话为点击后进行电话拨号
		View hotlinetel = findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call("4000000000");
			}
		});
// 将从远程服务器返回的数据与页面上相关信息绑定
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {
						// msg.obj is turned into text and parsed; a reply that is not a JSON array
						// throws here and is only printed, so the list keeps what it showed
						// before.
						jsonArray = new JSONArray(msg.obj.toString());
						setListview();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
//				如果没有从远程服务器获取数据，则每间隔2秒获取一次，界面销毁后停止
				if (msg.what != 1 && runnable != null)
					handler.postDelayed(runnable, 2000);
			}
		};
		
		runnable = new Runnable() {
			@Override
			public void run() {
				// count becomes 1 after the first run, so each later run first clears any pending
				// copies of this runnable from the handler's queue before sending another request.
				if (count > 0)
					handler.removeCallbacks(this);
				String action = "submit";
				new Thread(new HttpThread3parameter(aspFileName, 
						userid, orderNo, action, handler)).start();
				count = 1;
			}
		};
		// The first request goes out 500 ms after creation; onResume also posts runnable with no
		// delay, so it runs again on every resume.
		handler.postDelayed(runnable, 500);
		initBackButton();
	}
	
	/**
	* <p>Description: 	显示订单下各任务的店铺地址及安装类型</p>
	*/
	public void setListview() {
		try {
			//设置存放的订单数、存放的字段数
			data_master = new String[jsonArray.length()][5];
			imgs_master = new int[jsonArray.length()][5];
			masterid = new String[jsonArray.length()];
			p_id = new String[jsonArray.length()];
			taskStatus = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				masterid[i] = jo.getString("masterID");
				p_id[i] = jo.getString("p_id");
				data_master[i][0] = jo.getString("shopAddress");
				data_master[i][1] = jo.getString("installType");
				taskStatus[i] = jo.getString("taskStatus");
			}
			
			// The rows come from getData_applymaster, so the server's taskStatus is only kept for
			// the row click and is not shown.
			simpleAdapter_applymaster = new SimpleAdapter(this,
					getData_applymaster(), R.layout.listview_orderunfinisheddetail,
					new String[] { "shopAddress", "installType", "taskStatus" },
					new int[] { R.id.shopAddress, R.id.installType,
							R.id.taskStatus });
			applymaster_list.setAdapter(simpleAdapter_applymaster);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void call(String phone) {
		// ACTION_CALL dials at once instead of opening the dialer, which Android allows only with
		// the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		Log.e("MyInstallTaskWeb=====>", phone);
		startActivity(intent);
	}
	
	private List<Map<String, Object>> getData_applymaster() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Both arrays get the same length in setListview, so this walks every task once; the
		// status text is the constant "已完成" on each row.
		for (int i = 0; i < data_master.length && i < imgs_master.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("shopAddress", data_master[i][0]);
			map.put("installType", data_master[i][1]);
			map.put("taskStatus", "已完成");
			list.add(map);
		}
		return list;
	}
	
	private void initBackButton() {
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBack();
			}
		});
	}
	
	public void onBack() {
		finish();
	}
	
	protected void onResume() {
		handler.post(runnable);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removing pending posts and nulling runnable makes handleMessage stop posting it again
		// when a late reply arrives.
		handler.removeCallbacks(runnable);
		runnable = null;
		super.onDestroy();
	}
	
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			/**
			 * 返回数据主要是orderNo和用户的id
			 */
			String[] keyValueArray = {
				"userid",userid,
				"orderNo",orderNo,
				"orderStatus",orderStatus,
				"taskStatus",taskStatus[position],
				"masterid",masterid[position],
				"p_id",p_id[position]				
			};
			// Extras go as key/value pairs; position indexes the arrays filled by setListview,
			// which keep the JSON order used to build the rows.
			ToolUtil.startActivity(OrderFinishedDetail.this, OrderTaskfinishedDetail.class, keyValueArray);
		}
	}
}
