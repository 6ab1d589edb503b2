/*
 * Lists the installation tasks under one order and opens the matching detail screen when a row is
 * tapped. A background HttpThread3parameter sends userid, orderNo and the action submit, then
 * reports to the handler, where what 1 carries a JSON array. setListview copies each element into
 * parallel arrays indexed like the list rows and builds a fresh adapter. The item listener reads
 * those same arrays by position.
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

/*
 * 显示正在安装的申请安装师傅的列表
 */
public class OrderUnfinishedDetail extends Activity {
	private ListView applymaster_list = null;
	private SimpleAdapter simpleAdapter_applymaster = null;
	private Handler handler;
	private Runnable runnable;
	/**
	 * Set to 1 after the first request, so that each later run first clears other queued copies of
	 * runnable.
	 */
	private int count = 0;
	private String userid;
	private String orderNo;
	private String orderStatus;
	/**
	 * masterid, p_id and taskStatus each hold one entry per JSON element, in list order, and stay
	 * null until the first reply parses.
	 */
	private String[] masterid;
	private String[] p_id;
	private String[] taskStatus;

	private final String aspFileName = "orderUnfinishedDetail.asp";

	private JSONArray jsonArray;

	/**
	 * Column 0 holds shopAddress and column 1 installType.
	 */
	private String[][] data_master;

	private int[][] imgs_master;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.orderunfinisheddetail);
		userid = getIntent().getStringExtra("userid");
		orderNo = getIntent().getStringExtra("orderNo");
		orderStatus = getIntent().getStringExtra("orderStatus");
		applymaster_list = (ListView) super.findViewById(R.id.applymaster_list);
		applymaster_list.setOnItemClickListener(new OnItemClickListenerImpl());

		// 联系电话点击 打电话
		View hotlinetel = findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				call("4000000000");
			}
		});

		handler = new Handler() {
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					try {
						jsonArray = new JSONArray(msg.obj.toString());
						setListview();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Only messages other than 1 reschedule the request, 2 s later, until the screen is
				// destroyed. A what 1 whose text fails to parse leaves the list unchanged and is
				// not retried.
				if (msg.what != 1 && runnable != null) {
					handler.postDelayed(runnable, 2000);
				}
			}
		};

		runnable = new Runnable() {
			public void run() {

				// Once a request has gone out, any other queued copies from onCreate, onResume or
				// the handler are removed, so only this run sends.
				if (count > 0) {
					handler.removeCallbacks(this);
				}
				String action = "submit";
				new Thread(new HttpThread3parameter(aspFileName, userid,
						orderNo, action, handler)).start();
				count = 1;
			}
		};
		// The first request goes out after 500 ms; onResume also posts one at once.
		handler.postDelayed(runnable, 500);

		initBackButton();
	}

	public void setListview() {
		try {

			// All arrays are sized to the reply, so an empty array gives an empty list. A missing
			// key in any element throws before setAdapter, so the list on screen does not change.
			data_master = new String[jsonArray.length()][5];
			imgs_master = new int[jsonArray.length()][5];
			masterid = new String[jsonArray.length()];
			p_id = new String[jsonArray.length()];
			taskStatus = new String[jsonArray.length()];

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject resultmasterlist = jsonArray.getJSONObject(i);

				masterid[i] = resultmasterlist.getString("masterID");
				p_id[i] = resultmasterlist.getString("p_id");
				data_master[i][0] = resultmasterlist.getString("shopAddress");
				data_master[i][1] = resultmasterlist.getString("installType");
				taskStatus[i] = resultmasterlist.getString("taskStatus");
			}

			// A new adapter for each reply, rather than edited rows, lets the row count follow the
			// array length.
			simpleAdapter_applymaster = new SimpleAdapter(this,
					getData_applymaster(),
					R.layout.listview_orderunfinisheddetail, 
					new String[] { "shopAddress", "installType", "taskStatus" }, 
					new int[] {R.id.shopAddress, R.id.installType, R.id.taskStatus});
			applymaster_list.setAdapter(simpleAdapter_applymaster);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
//	点击，电话
	public void call(String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phone));
		Log.e("MyInstallTaskWeb=====>", phone);
		startActivity(intent);
	}
	

	private List<Map<String, Object>> getData_applymaster() {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Both lengths equal the array length, so each element becomes a row at the same index it
		// has in taskStatus, masterid and p_id.
		for (int i = 0; i < data_master.length && i < imgs_master.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("shopAddress", data_master[i][0]);
			map.put("installType", data_master[i][1]);
			// Turns the status code into display text; for example, installed becomes 已安装，待审核. A
			// code that matches none of the five adds no taskStatus entry to the row.
			if (taskStatus[i].equals("installing")) {
				map.put("taskStatus", "施工中");
			}
			if (taskStatus[i].equals("installok")) {
				map.put("taskStatus", "已完成");
			}
			if (taskStatus[i].equals("installfail")) {
				map.put("taskStatus", "审核不通过");
			}
			if (taskStatus[i].equals("installed")) {
				map.put("taskStatus", "已安装，待审核");
			}
			if (taskStatus[i].equals("installedwithproblem")) {
				map.put("taskStatus", "有问题，待审核");
			}
			list.add(map);
		}
		return list;
	}
	
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position indexes the parallel arrays, which line up because rows were built in array
			// order. The values go out as alternating names and values.
			String[] str = { "userid", userid, "orderNo",orderNo, "orderStatus", orderStatus,
					"taskStatus", taskStatus[position],
					"masterid",masterid[position],"p_id",p_id[position]};
			
			
			
			// Only installedwithproblem opens its own screen; every other status, including
			// unmapped ones, opens OrderTaskUnfinishedDetail.
			if(taskStatus[position].equals("installedwithproblem")){
				ToolUtil.startActivity(OrderUnfinishedDetail.this,	OrderTaskUnfinishedDetailforproblempic.class, str);
				
			}else{
			ToolUtil.startActivity(OrderUnfinishedDetail.this,
					OrderTaskUnfinishedDetail.class, str);
			}

		}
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

		// Requests the list again on every resume, so coming back from a detail screen fetches a
		// fresh reply.
		handler.post(runnable);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Nulling runnable makes the handler's null check stop late replies from posting the
		// request again.
		handler.removeCallbacks(runnable);
		runnable = null;
		super.onDestroy();
	}

}
