/*
 * Shows one submitted order and the masters who have applied for it, fetched from a server page
 * using the user id and order number from the launching Intent. onCreate wires two lists and posts
 * a fetch runnable on a Handler. The handler parses the reply as a JSON array whose first record
 * is the order and whose later records are applicants, and setListview turns them into adapter
 * rows. Any message other than a success schedules another fetch after 2000 ms, until one succeeds
 * or onDestroy clears the runnable. A toggle switches the order list between a three-row summary
 * and a seven-row detail view, and tapping an applicant opens MasterDetail with that applicant's
 * id and name.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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

public class OrderSubmittedDetail extends Activity {
	private String userid; //用户ID
	private String orderNo; //订单编号
	private JSONArray jsonArray;
	/**
	 * Only the length of this table (eight) is read, as a loop bound in getData; its label text is
	 * never shown.
	 */
	private String data[][]={//左列文字数组
					 {"","订单编号"},
					 {"","联系人"},
					 {"","联系电话"},
					 {"","安装时间"},
					 {"","安装类型"},
					 {"","安装地址"},
					 {"","安装价格"},
					 {"","安装要求"}
					 };
	/**
	 * Display lines index-aligned with imgs and filled by setListview from the order record; until
	 * a fetch succeeds every entry is empty, so the first list shows icons with blank titles.
	 */
	private String userdata[]={//右列文字数组
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			""
			};
	
	/**
	 * One row per applicant holding name, distance, score, the constant "10000" and phone; row i
	 * matches masterid[i] and imgs_master[i].
	 */
	private String[][] data_master;
	private String masterid[];

	/**
	 * Icons index-aligned with userdata, so getData pairs userdata[i] with imgs[i].
	 */
	private int imgs[] = new int[]{ //图标array
			R.drawable.orderdelivery_0orderno,
			R.drawable.orderdelivery_1contact,
			R.drawable.orderdelivery_2phone,
			R.drawable.orderdelivery_3date,
			R.drawable.orderdelivery_4type,
			R.drawable.orderdelivery_5address,
			R.drawable.orderdelivery_6money,
			R.drawable.orderdelivery_7needs
	};
	
	/**
	 * Five star icon ids per applicant, each either gray or yellow.
	 */
	private int[][] imgs_master;

	private ListView menu_list = null; //display orderdescription abstract
	private ListView applymaster_list = null; //display the masters who are applying for the order
	private SimpleAdapter simpleAdapter = null; 
	private SimpleAdapter simpleAdapter_applymaster = null; 
	private Handler handler;
	private Runnable runnable;
	/**
	 * Zero until runnable first runs; after that, each run first clears any of its own posts still
	 * pending before fetching again.
	 */
	private int count=0;
	private final String aspFileName="orderDescription.asp";//服务器应用页面
	/**
	 * 0 shows the summary rows and 1 the detail rows; setListview reads it so a refresh keeps
	 * whichever view the user chose.
	 */
	private int taskdetailflag = 0; //显示订单的概要or详情
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.ordersubmitteddetail);

		//接收传值
		this.userid = getIntent().getStringExtra("userid");
		this.orderNo = getIntent().getStringExtra("orderNo");

		//绑定ListView
		menu_list = (ListView) super.findViewById(R.id.menu_list);
		applymaster_list = (ListView) super.findViewById(R.id.applymaster_list);
		//适配器数据
		simpleAdapter = new SimpleAdapter(this, getData(0), 
				R.layout.menu_list_orderabstract,new String[]{"title","img"}, new int[]{R.id.title,R.id.img});
		//与ListView绑定 
		menu_list.setAdapter(simpleAdapter);
		
		// A clicked position indexes masterid and data_master directly, which works because
		// getData_applymaster emits rows in array order.
		applymaster_list.setOnItemClickListener(new OnItemClickListenerImpl());
		
		// 设置拨打电话点击事件
		View hotlinetel = findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				call("4000000000");
			}
		});
		
		//切换显示任务详情/概要
		View taskdetail = findViewById(R.id.taskdetail);
		taskdetail.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
	        public void onClick(View view) {	
				// Each tap flips the flag, builds a fresh adapter from the current userdata, then
				// swaps the tip text and icon so they offer the opposite view.
				if(taskdetailflag == 0){
					taskdetailflag = 1;
					//适配器数据
					simpleAdapter = new SimpleAdapter(OrderSubmittedDetail.this, getData(1), 
							R.layout.menu_list_orderabstract,new String[]{"title","img"}, new int[]{R.id.title,R.id.img});
					//与ListView绑定 
					menu_list.setAdapter(simpleAdapter);    
					//修改界面文字和图片提示
					TextView taskchecktip = (TextView) findViewById(R.id.taskchecktip);
					taskchecktip.setText("只看订单概要");
					ImageView clicktotaskdetail = (ImageView) findViewById(R.id.clicktotaskdetail);
					Resources taskchecktip_img = getResources();
					// Resources.getDrawable(int) is the deprecated single-argument form, hence the
					// suppression on onClick.
					Drawable taskchecktip_img_drawable = taskchecktip_img.getDrawable(R.drawable.totaskabstract);
					clicktotaskdetail.setImageDrawable(taskchecktip_img_drawable);
				}else{
					taskdetailflag = 0;
					//适配器数据
					simpleAdapter = new SimpleAdapter(OrderSubmittedDetail.this, getData(0), 
							R.layout.menu_list_orderabstract,new String[]{"title","img"}, new int[]{R.id.title,R.id.img});
					//与ListView绑定 
					menu_list.setAdapter(simpleAdapter);    
					//修改界面文字和图片提示
					TextView taskchecktip = (TextView) findViewById(R.id.taskchecktip);
					taskchecktip.setText("点击查看任务详情");
					ImageView clicktotaskdetail = (ImageView) findViewById(R.id.clicktotaskdetail);
					Resources taskchecktip_img = getResources();
					Drawable taskchecktip_img_drawable = taskchecktip_img.getDrawable(R.drawable.totaskdetail);
					clicktotaskdetail.setImageDrawable(taskchecktip_img_drawable);
				}
	        }
		});
	
		
		  handler = new Handler(){
				public void handleMessage(Message msg) {
			   	  if(msg.what==1) {
						try {
							// A null msg.obj or text that is not a JSON array throws here; the
							// catch only prints the trace, and because what is 1 no retry is
							// scheduled.
							jsonArray = new JSONArray(msg.obj.toString()); 
							setListview();
						} catch (Exception e) {
							e.printStackTrace();
						}			   		
			   	  }
				  // Any message other than 1 counts as a failed fetch and schedules another
				  // attempt after 2000 ms. This repeats until a success arrives or the screen
				  // is destroyed.
				  if(msg.what!=1 && runnable != null) {handler.postDelayed(runnable, 2000);}
		      } 
		};
		runnable=new Runnable() {
			 public void run(){
				  // On a fresh start onResume posts this at once and onCreate's delayed post fires
				  // 500 ms later, so two requests are sent; removeCallbacks only clears posts
				  // still waiting when a later run begins.
				  if(count>0) {  handler.removeCallbacks(this);  }
				  String mode="submit";
		    	  // The handler passed here is the one whose handleMessage treats what 1 as a JSON
		    	  // reply and anything else as a failure to retry.
		    	  new Thread(new HttpThread3parameter(aspFileName, userid, orderNo, mode, handler) ).start(); 
			      count = 1;
			 }
		};
		handler.postDelayed(runnable, 500);		
		
		//backbutton
		initBackButton();	
	}
	
	@SuppressWarnings("deprecation")
	public void setListview(){
		try {
			// An empty array makes getJSONObject(0) throw, leaving both lists as they were; a
			// single record gives an empty applicant list.
			int TotalNumber = this.jsonArray.length();//记录总数量
			JSONObject record = this.jsonArray.getJSONObject(0); //订单信息为第一条记录
			
			// A key missing from the order record makes getString throw, so the entries after it
			// and both adapters stay unchanged.
			this.userdata[0] = "订单编号： "+record.getString("orderNo");
			this.userdata[1] = "联系人： "+record.getString("contact");
			this.userdata[2] = "联系电话： "+record.getString("contactPhone");
			this.userdata[3] = "安装时间： "+record.getString("installDate");
			this.userdata[4] = "安装类型： "+record.getString("installType");
			this.userdata[5] = "安装地址： "+record.getString("installAddress");
			this.userdata[6] = "安装价格： "+record.getString("installPrice")+"元";
			this.userdata[7] = "安装要求： "+record.getString("installRequire");
						
			//设置左ListView项内容: 与切换时一样由userdata重建适配器,行在布局时绑定
			simpleAdapter = new SimpleAdapter(this, getData(this.taskdetailflag), 
					R.layout.menu_list_orderabstract,new String[]{"title","img"}, new int[]{R.id.title,R.id.img});
			menu_list.setAdapter(simpleAdapter);

			//初始化二维数组data_master
			this.data_master = new String[TotalNumber-1][5];
			this.imgs_master = new int[TotalNumber-1][5];
			this.masterid = new String[TotalNumber-1];
			//设置信息自动栏内容
			for(int i=0; i<(TotalNumber-1); i++){ 
					JSONObject master_record = this.jsonArray.getJSONObject(i+1); 
					
					this.masterid[i] = master_record.getString("masterID");
					
					this.data_master[i][0] = master_record.getString("masterName");
					this.data_master[i][1] = master_record.getString("distance");
					this.data_master[i][2] = master_record.getString("score");
					this.data_master[i][3] = "10000";
					this.data_master[i][4] = master_record.getString("phone");
					//星级
					this.imgs_master[i][0] = R.drawable.graystar;
					this.imgs_master[i][1] = R.drawable.graystar;
					this.imgs_master[i][2] = R.drawable.graystar;
					this.imgs_master[i][3] = R.drawable.graystar;
					this.imgs_master[i][4] = R.drawable.graystar;
					// The number of yellow stars equals "star" capped at five; "3" lights the
					// first three and leaves the last two gray. A non-numeric "star" lights none.
					if(master_record.optInt("star") > 0){
						this.imgs_master[i][0] = R.drawable.yellowstar;
					}
					if(master_record.optInt("star") > 1){
						this.imgs_master[i][1] = R.drawable.yellowstar;
					}
					if(master_record.optInt("star") > 2){
						this.imgs_master[i][2] = R.drawable.yellowstar;
					}
					if(master_record.optInt("star") > 3){
						this.imgs_master[i][3] = R.drawable.yellowstar;
					}
					if(master_record.optInt("star") > 4){
						this.imgs_master[i][4] = R.drawable.yellowstar;
					}
			}

			//适配器数据
			simpleAdapter_applymaster = new SimpleAdapter(this, getData_applymaster(), R.layout.listview_orderdescription,
				new String[]{"name","distance","masterscore","masteruserid","phone","one","two","three","four","five"}, 
				new int[]{R.id.name,R.id.distance,R.id.masterscore,R.id.masteruserid,R.id.phone,R.id.one,R.id.two,R.id.three,R.id.four,R.id.five});
			//与ListView绑定 
			applymaster_list.setAdapter(simpleAdapter_applymaster);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 拨打电话
	public void call(String phone) {
		// ACTION_CALL places the call directly instead of opening the dialer, which on Android
		// requires the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phone));
		Log.e("MyInstallTaskWeb=====>", phone);
		startActivity(intent);
	}
	
	//获得数据方法
	private List<Map<String, Object>> getData(int whetherAll){  
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
        // Detail mode starts at index 1, skipping the order number, and yields seven rows; summary
        // mode picks indexes 0, 4 and 5 (order number, install type, address).
        if(whetherAll == 1){
        for(int i=1; (i<data.length) && (i<imgs.length); i++){  
            Map<String, Object> map = new HashMap<String, Object>();//定义放入数据的map对象  
            map.put("title", this.userdata[i]);  
            map.put("img", imgs[i]);
            list.add(map);  
        }
        }else{
        Map<String, Object> map = new HashMap<String, Object>();//定义放入数据的map对象  
        map.put("title", this.userdata[0]);  
        map.put("img", imgs[0]);  
        list.add(map);  

        Map<String, Object> map1 = new HashMap<String, Object>();//定义放入数据的map对象  
        map1.put("title", this.userdata[4]);  
        map1.put("img", imgs[4]);  
        list.add(map1);  
        
        Map<String, Object> map2 = new HashMap<String, Object>();//定义放入数据的map对象  
        map2.put("title", this.userdata[5]);  
        map2.put("img", imgs[5]);  
        list.add(map2);  
        }
        
        return list;  
    } 
	
	//获得自动建议信息数据
	private List<Map<String, Object>> getData_applymaster(){  
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // setListview builds both arrays with the same length, so the double bound keeps every
        // row.
        for(int i=0; (i<data_master.length) && (i<imgs_master.length); i++){  
        	Map<String, Object> map = new HashMap<String, Object>();//定义放入数据的map对象  
            map.put("name", this.data_master[i][0]);  
            map.put("distance", this.data_master[i][1]);
            map.put("masterscore", this.data_master[i][2]);
            map.put("masterid", this.data_master[i][3]);//暂时未使用
            map.put("phone", this.data_master[i][4]);
            map.put("one", this.imgs_master[i][0]);
            map.put("two", this.imgs_master[i][1]);
            map.put("three", this.imgs_master[i][2]);
            map.put("four", this.imgs_master[i][3]);
            map.put("five", this.imgs_master[i][4]);
            list.add(map);  
        }
        return list;  
    } 
    	
	
	/*设置返回按钮点击事件*/
	private void initBackButton() {
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBack();
			}
		});
	}	
	
	public void onBack() {
		finish();
	}
	
	@Override
	protected void onResume() {  
		// This also runs right after onCreate, so the first request goes out at once rather than
		// after 500 ms, and each return to the screen fetches again.
		handler.post(runnable);    
	   super.onResume();  
	}  
	
	@Override
	protected void onDestroy() {
		// Nulling runnable makes the handler's retry branch, which checks for null, stop posting
		// once the screen is gone.
		handler.removeCallbacks(runnable);
		runnable = null;
		super.onDestroy();
	}
	
    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// The array alternates names and values for ToolUtil.startActivity; position indexes
        	// the arrays from the last setListview, the same data that built the visible rows.
        	String[] str = {"userid", userid, "orderNo", orderNo, "masterid", masterid[position], "mastername", data_master[position][0]};
			ToolUtil.startActivity(OrderSubmittedDetail.this, MasterDetail.class, str);
        }

    }
	
}
