/*
 * Shows a submitted multi-task order. It asks a server script for the order's data, then fills one
 * list with the order's tasks and another with the masters who applied. onCreate reads userid and
 * orderNo from the starting Intent, wires the lists and buttons, and schedules a runnable that
 * starts an HttpThread3parameter request on a worker thread. The reply comes back to handler,
 * which parses it and calls setListview. Requests repeat every two seconds until a reply parses,
 * and stop once onDestroy clears runnable.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.chengdu.eenterprise.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：多任务预约订单描述
 */
public class OrderSubmittedMultiTaskDetail extends Activity  {
	 
	private ListView menu_list=null;
	private ListView applymaster_list=null;
	private SimpleAdapter simpleAdapter=null;
	private SimpleAdapter simpleAdapter_applymaster=null;
    private Handler handler;
    private Runnable runnable;
	private String orderNo="";
	/**
	 * Becomes 1 after the first request is sent, and stays 1.
	 */
	private int count=0;
	private int tasknumber=0;
	private JSONArray jsonArray;
	/**
	 * One row per task with seven display strings, in the same order as the keys getData puts into
	 * each map.
	 */
	private String[][] ordertask;
	private String[][] data_master;
	/**
	 * Drawable ids for the five rating stars of each master, parallel to data_master and masterid.
	 */
	private int[][] imgs_master;
	private String[] masterid;
	private String userid="";
	private final String aspFileName="orderMultiTaskDescription.asp";
	/**
	 * Stays 0 until a reply has parsed as a JSON array; while it is 0, handler keeps rescheduling
	 * the request.
	 */
	private int flag=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);  // 建立窗口
	     
	     super.setContentView(R.layout.ordersubmittedmultitaskdetail);
	     userid=getIntent().getStringExtra("userid");   //get上一页的值
	     orderNo=getIntent().getStringExtra("orderNo");   //get上一页的值
	     TextView orderno = (TextView)findViewById(R.id.orderno);
	     orderno.setText(" 订单编号：  "+orderNo);
	     menu_list =(ListView)super.findViewById(R.id.menu_list);   
		 menu_list.setOnItemClickListener(new OnItemClickListenerImpl_multitask());
		 applymaster_list =(ListView)super.findViewById(R.id.applymaster_list);   
		 applymaster_list.setOnItemClickListener(new OnItemClickListenerImpl());
		 View hotlinetel = findViewById(R.id.telarea);
		 hotlinetel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call("4000000000");
				}
		        });
	     handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A message with what == 1 carries the reply text in obj; any other message only
				// reaches the retry check below.
				if(msg.what == 1){
					try {
					    jsonArray = new JSONArray(msg.obj.toString());
						setListview();
						// setListview catches its own exceptions, so flag becomes 1 even if the
						// array has the wrong content. Only a reply that is not a JSON array
						// leaves flag at 0 and keeps the retries going.
						flag = 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 未成功取得数据时继续轮询,界面销毁后停止
				if(flag==0 && runnable != null){
					handler.postDelayed(runnable, 2000L);
				}
			}
		};
		runnable = new Runnable() {
			@Override
			public void run() {
				// After the first request has been sent, each run drops any other queued copies of
				// this runnable. Posts from onResume and from the retry path then lead to this one
				// request rather than stacking up.
				if(count>0){
				    handler.removeCallbacks(this);
				}  	
					String action="submit";
					// The network call runs on its own thread and reports back through handler, so
					// setListview always runs on the main thread.
					new Thread(new HttpThread3parameter(aspFileName,userid,orderNo,action,handler)).start();
					count = 1;
			}
		};
		// onResume also posts the runnable right away, so the first screen can send two requests:
		// the immediate one and this delayed one.
		handler.postDelayed(runnable, 500);
		initBackButton();
	}
	
	/**
	 * 方法描述：设置ListView
	 */
	public void setListview(){
		try {
			int jsonarrayLength=jsonArray.length();
			
			// Element 0 holds only the task count. Elements 1..tasknumber are tasks and the rest
			// are masters. For example, with length 6 and tasknumber 2, tasks are at 1 and 2, and
			// masters at 3, 4 and 5.
			tasknumber=Integer.parseInt(jsonArray.getJSONObject(0).getString("tasknumber"));
			
			ordertask = new String[tasknumber][7];
			for(int i=0;i<tasknumber;i++){
				JSONObject json_aryitem = jsonArray.getJSONObject(i+1);
				ordertask[i][0]="联系人： "+json_aryitem.getString("contact");
				ordertask[i][1]="联系电话： "+json_aryitem.getString("contactPhone");
				ordertask[i][2]="安装时间： "+json_aryitem.getString("installDate");
				ordertask[i][3]="安装类型： "+json_aryitem.getString("installType");
				ordertask[i][4]="安装地址： "+json_aryitem.getString("installAddress");
				ordertask[i][5]="安装价格： "+json_aryitem.getString("installPrice")+"元";
				ordertask[i][6]="安装要求： "+json_aryitem.getString("installRequire");
			}
			//listview适配器
			simpleAdapter=new SimpleAdapter(this,getData(),R.layout.listview_multitask,
					new String[]{"contact","contactPhone","installDate","installType","installAddress","installPrice","installRequire"},
					new int[]{R.id.contact,R.id.contactPhone,R.id.installDate,R.id.installType,R.id.installAddress,R.id.installPrice,R.id.installRequire});
			menu_list.setAdapter(simpleAdapter);
			
			// Master count is what is left after the header and the tasks: 6 - 1 - 2 = 3 in the
			// example above. If tasknumber is larger than the array allows, getJSONObject throws
			// first and the exception is caught below.
			data_master= new String[jsonarrayLength-1-tasknumber][5];
			imgs_master= new int[jsonarrayLength-1-tasknumber][5];
			masterid=new String[jsonarrayLength-1-tasknumber];
			for(int i=0;i<jsonarrayLength-1-tasknumber;i++){
				// The offset 1 + tasknumber skips the header element and every task element.
				JSONObject json_aryitem = jsonArray.getJSONObject(i+1+tasknumber);
				masterid[i]=json_aryitem.getString("masterID");
				data_master[i][0]=json_aryitem.getString("masterName");
				data_master[i][1]=json_aryitem.getString("distance");
				data_master[i][2]=json_aryitem.getString("score");
				// A fixed value, not taken from the reply.
				data_master[i][3]="10000";
				data_master[i][4]=json_aryitem.getString("phone");
				imgs_master[i][0]=R.drawable.graystar;
				imgs_master[i][1]=R.drawable.graystar;
				imgs_master[i][2]=R.drawable.graystar;
				imgs_master[i][3]=R.drawable.graystar;
				imgs_master[i][4]=R.drawable.graystar;
				// A star value of N turns the first N of five stars yellow, so 3 gives three
				// yellow and two gray, and anything above 5 still shows five. A star that is not
				// a number lights none.
				if(json_aryitem.optInt("star")>0){
					imgs_master[i][0]=R.drawable.yellowstar;
				}
				if(json_aryitem.optInt("star")>1){
					imgs_master[i][1]=R.drawable.yellowstar;
				}
				if(json_aryitem.optInt("star")>2){
					imgs_master[i][2]=R.drawable.yellowstar;
				}
				if(json_aryitem.optInt("star")>3){
					imgs_master[i][3]=R.drawable.yellowstar;
				}
				if(json_aryitem.optInt("star")>4){
					imgs_master[i][4]=R.drawable.yellowstar;
				}

			}
			//listview适配器
			simpleAdapter_applymaster=new SimpleAdapter(this,getData_applymaster(),R.layout.listview_orderdescription,
					new String[]{"name","distance","masterscore","masteruserid","phone","one","two","three","four","five"},
					new int[]{R.id.name,R.id.distance,R.id.masterscore,R.id.masteruserid,R.id.phone,R.id.one,R.id.two,R.id.three,R.id.four,R.id.five});
			applymaster_list.setAdapter(simpleAdapter_applymaster);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 *拨打电话
	 */
	public void call(String phone) {
		// ACTION_CALL places the call directly instead of opening the dialer, so the app needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		Log.e("MyInstallTaskWeb=====>",phone);
		startActivity(intent);
	}
	
	
	private List<Map<String, Object>> getData(){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for(int i=0;i<tasknumber;i++){
			Map<String, Object> map_menu = new HashMap<String, Object>(); 
			map_menu.put("contact", ordertask[i][0]);
			map_menu.put("contactPhone", ordertask[i][1]);
			map_menu.put("installDate", ordertask[i][2]);
			map_menu.put("installType", ordertask[i][3]);
			map_menu.put("installAddress", ordertask[i][4]);
			map_menu.put("installPrice", ordertask[i][5]);
			map_menu.put("installRequire", ordertask[i][6]);
			list.add(map_menu);
		}
		return list;
	}
	
	private List<Map<String, Object>> getData_applymaster(){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Both arrays are created with the same length in setListview, so either bound gives the
		// same count.
		for (int i = 0; i < data_master.length&&i<imgs_master.length; i++){
			Map<String, Object> map = new HashMap<String, Object>();  
			map.put("name", data_master[i][0]);   //师傅姓名
			map.put("distance", data_master[i][1]);  //距离
			map.put("masterscore", data_master[i][2]);  // 师傅分数
			map.put("masterid", data_master[i][3]);   //师傅ID
			map.put("phone", data_master[i][4]);   //师傅电话
			map.put("one", imgs_master[i][0]);   //对应一个星星
			map.put("two", imgs_master[i][1]);  
			map.put("three", imgs_master[i][2]);  
			map.put("four", imgs_master[i][3]);  
			map.put("five", imgs_master[i][4]);  
			list.add(map);
		}
		return list;
	}     //先装map，在装list
	
	//返回键
		private void initBackButton() {
			View back = findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBack();
				}
			});
		}
		public void onBack() {
			finish();
		}
		@Override
		protected void onResume() { 	//生命周期-重启   onStart----onResume
			// Fetches again every time the screen returns to the foreground, even after the lists
			// are already filled.
			handler.post(runnable);
			super.onResume();
		}
		@Override
		protected void onDestroy() {
			handler.removeCallbacks(runnable);
			// Setting this to null is what stops the retry loop: handler only reschedules while
			// runnable is non-null, which covers a reply that arrives after destruction.
			runnable = null;
			super.onDestroy();
		}
	
	/**
	 * ListView_item点击监听事件(OnItemClickListener)--师傅详情
	 */
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The row position indexes masterid and data_master directly, because the adapter rows
			// are built in the same order as those arrays.
			String[] params = {"userid",userid,"orderNo",orderNo,"masterid",masterid[position],"mastername",data_master[position][0]};
    		ToolUtil.startActivity(OrderSubmittedMultiTaskDetail.this,MasterDetail.class,params);
		}
	}
	
	/**
	 * ListView_item点击监听事件(OnItemClickListener)--多任务的说明显示
	 */
	private class OnItemClickListenerImpl_multitask implements AdapterView.OnItemClickListener{
		/**
		 * Each detail area flips between GONE and VISIBLE on its own.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			 View area = view.findViewById(R.id.contactarea);
			 if(area.getVisibility() == View.GONE){
				 area.setVisibility(View.VISIBLE);
			 }else{
				 area.setVisibility(View.GONE);
			 }
			 
			 area = view.findViewById(R.id.contactPhonearea);
			 if(area.getVisibility() == View.GONE){
				 // The arrow icon follows the phone area alone: up when it is shown, down when it
				 // is hidden.
				 area.setVisibility(View.VISIBLE);
				 ((ImageView) view.findViewById(R.id.upordown)).setImageResource(R.drawable.upclick);
			 }else{
				 area.setVisibility(View.GONE);
				 ((ImageView) view.findViewById(R.id.upordown)).setImageResource(R.drawable.downclick);
			 }
			 
			 area = view.findViewById(R.id.installDatearea);
			 if(area.getVisibility() == View.GONE){
				 area.setVisibility(View.VISIBLE);
			 }else{
				 area.setVisibility(View.GONE);
			 }

			 area = view.findViewById(R.id.installPricearea);
			 if(area.getVisibility() == View.GONE){
				 area.setVisibility(View.VISIBLE);
			 }else{
				 area.setVisibility(View.GONE);
			 }
			 
			 area = view.findViewById(R.id.installRequirearea);
			 if(area.getVisibility() == View.GONE){
				 area.setVisibility(View.VISIBLE);
			 }else{
				 area.setVisibility(View.GONE);
			 }			 
		}
	}
	
	
}
