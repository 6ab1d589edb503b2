/*
 * Shows one task's installation details: a nine-row list filled from a JSON reply, plus the
 * master's name, score, star rating, phone and head image. The intent extras go into the query
 * string of a details request, which runs on a background HttpThread and reports back to the
 * handler. In the handler, what 1 carries the JSON text and what 3 carries a bitmap. Parsing the
 * details sets masterhead, and only then can the picture runnable start the image download; that
 * runnable is posted only from the handler. The jsondata and masterdata flags stop each request
 * from being rescheduled once its reply has been shown.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.chengdu.eenterprise.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderTaskfinishedDetail extends Activity{

	private ListView menu_list = null;
	private SimpleAdapter simpleAdapter = null;
	private Handler handler;
	private Runnable runnable;
	/**
	 * Set to 1 after the first details request, so that each later run first clears any other
	 * queued copies of runnable.
	 */
	private int count = 0;
	private Runnable runnable_orderpicture;
	private int count_orderpicture = 0;
	/**
	 * Becomes 1 once a what 1 reply has parsed as JSON, even if setListview then caught a missing
	 * field. From then on the handler stops reposting the details request.
	 */
	private int jsondata = 0;
	/**
	 * Becomes 1 once a bitmap has been set on the head image, which ends rescheduling of the
	 * picture request.
	 */
	private int masterdata = 0;

	private String orderNo;
	private String userid;
	private String p_id;
	private String orderStatus;
	private String masterid;
	private String taskStatus;
	private String masterPhone;
	private final String aspFileName = "orderTaskfinishedDetail.asp";
	 /**
	  * Stays empty until setListview reads masterHeadSrc; while it is empty the picture runnable
	  * does nothing.
	  */
	 private String masterhead = "";
	 private JSONObject jsonobject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.ordertaskfinisheddetail);
		userid = getIntent().getStringExtra("userid");
		orderNo = getIntent().getStringExtra("orderNo");
		orderStatus = getIntent().getStringExtra("orderStatus");
		p_id = getIntent().getStringExtra("p_id");
		masterid = getIntent().getStringExtra("masterid");
		taskStatus = getIntent().getStringExtra("taskStatus");
		menu_list = (ListView) super.findViewById(R.id.menu_list);
		// The adapter's rows are the nine maps from getData, and setListview later edits those
		// same maps in place by position.
		simpleAdapter = new SimpleAdapter(this, getData(),
				R.layout.menu_list_orderfinishedabstract, new String[] { "title",
						"img" }, new int[] { R.id.title, R.id.img });
		menu_list.setAdapter(simpleAdapter);
		
		Button lookpicture = (Button) findViewById(R.id.lookpicture);
		lookpicture.setOnClickListener(
				new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Handed on as alternating names and values for the picture screen.
						String[] str = { "userid", userid, "orderNo",orderNo,"p_id",p_id };
						ToolUtil.startActivity(OrderTaskfinishedDetail.this,OrderPicture.class, str);
					}
				}
				);
		
		
		
		// 联系电话点击 打电话
		View hotlinetel = findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(
				new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						call("4000000000");
					}
				});
		
		// 点击按钮 打电话
		ImageView tel = (ImageView) findViewById(R.id.tel); 
		tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// masterPhone stays null until a details reply has been shown, so taps before then
				// do nothing.
				if (masterPhone != null && !masterPhone.equals(""))
					call(masterPhone);
			}
		});


		// Created on the main thread, so it can update views. A reply whose text is not valid JSON
		// leaves jsondata at 0, and the request is tried again.
		handler = new Handler() {
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					try {
						jsonobject = new JSONObject(msg.obj.toString());
						setListview();
						jsondata = 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if (msg.what == 3) {
						try {	
						ImageView view = (ImageView) findViewById(R.id.masterhead);
					    // An obj that is not a Bitmap throws here; the exception is caught and
					    // masterdata stays 0.
					    view.setImageBitmap((Bitmap) msg.obj);						    	
					    masterdata = 1;
					    	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				// Any message that arrives while a flag is still 0 reschedules that request, until
				// the screen is destroyed. Details come back after 1 s and the head image after
				// 100 ms.
				if(jsondata == 0 && runnable != null){
					handler.postDelayed(runnable, 1000);
				}
				if(masterdata == 0 && runnable_orderpicture != null){
					handler.postDelayed(runnable_orderpicture, 100);
				}
				
			}

		};

		runnable = new Runnable() {
			public void run() {

				// After the first run, this clears the other queued copies posted by onCreate,
				// onResume or the handler, so they collapse into this one request.
				if (count > 0) {
					handler.removeCallbacks(this);
				}

				// The reply goes to handler, which expects what 1 with the details JSON.
				new Thread(new HttpThread(aspFileName + "?p_id=" + p_id 
						+ "&orderNo=" + orderNo+"&masterid="+masterid, userid,
						handler)).start();
				count = 1;

			}
		};
		handler.postDelayed(runnable, 1000);
		
		

		
//      师傅头像的图片请求
		runnable_orderpicture = new Runnable() {
			public void run() {
				// While masterhead is empty the run does nothing, and nothing in this runnable
				// posts it again.
				if(!masterhead.equals("")){
				if (count_orderpicture > 0) {
					handler.removeCallbacks(this);
				}
				
				new Thread(new HttpPictureThread(masterhead,
												handler)).start();
				count_orderpicture = 1;	
				}
			}
		};

		initBackButton();
	}

	/*
	 * 监听,显示查询结果在listview里
	 */
	public void setListview() {
		try {
			// Each getString throws if its key is missing, which skips the remaining rows,
			// notifyDataSetChanged and masterhead. The head image is then not requested until a
			// later reply parses in full.
			String res_String = jsonobject.getString("contact");
			// 行的内容放进适配器的数据,布局时绑定到行上
			Map<String, Object> row = (Map<String, Object>) simpleAdapter.getItem(0);
			row.put("title", "联系人：        " + res_String);
			row.put("img", R.drawable.orderdelivery_1contact);

			res_String = jsonobject.getString("contactPhone");
			row = (Map<String, Object>) simpleAdapter.getItem(1);
			row.put("title", "联系电话：     " + res_String);
			row.put("img", R.drawable.orderdelivery_2phone);

			res_String = jsonobject.getString("installDate");
			row = (Map<String, Object>) simpleAdapter.getItem(2);
			row.put("title", "安装时间：     " + res_String);
			row.put("img", R.drawable.orderdelivery_3date);

			res_String = jsonobject.getString("installType");
			row = (Map<String, Object>) simpleAdapter.getItem(3);
			row.put("title", "安装类型：     " + res_String);
			row.put("img", R.drawable.orderdelivery_4type);

			res_String = jsonobject.getString("installAddress");
			row = (Map<String, Object>) simpleAdapter.getItem(4);
			row.put("title", "安装地址：     " + res_String);
			row.put("img", R.drawable.orderdelivery_5address);

			res_String = jsonobject.getString("price");
			row = (Map<String, Object>) simpleAdapter.getItem(5);
			row.put("title", "安装价格：     " + res_String+"元");
			row.put("img", R.drawable.orderdelivery_6money);

			res_String = jsonobject.getString("installRequire");
			row = (Map<String, Object>) simpleAdapter.getItem(6);
			row.put("title", "安装要求：     " + res_String);
			row.put("img", R.drawable.orderdelivery_7needs);
			
			// 是否通过
			row = (Map<String, Object>) simpleAdapter.getItem(7);
			// This row is fixed text, not read from the reply.
			row.put("title", "是否通过：     已通过");
			row.put("img", R.drawable.audit);
			
			res_String = jsonobject.getString("auditcontent");		
			
			row = (Map<String, Object>) simpleAdapter.getItem(8);
			row.put("title", "审核意见：     "+res_String);
			row.put("img", R.drawable.auditcontent);
			// Needed because the maps were changed behind the adapter's back; without it the list
			// keeps showing the empty rows.
			simpleAdapter.notifyDataSetChanged();
			
			
			TextView name = (TextView) super.findViewById(R.id.name);
			name.setText(jsonobject.getString("masterName"));
			
			TextView masterscore = (TextView) super.findViewById(R.id.masterscore);
			masterscore.setText(jsonobject.getString("score"));
			// Stored so the tel icon can dial this number.
			masterPhone = jsonobject.getString("masterPhone");
			// 星级
			int star = jsonobject.optInt("star");
			// Lights stars 1 to star. For example, "3" lights stars 1 to 3, values of 5 or more
			// light all five, and 0 or less, or no number, lights none.
			if(star > 0){
			  ImageView star1 = (ImageView)findViewById(R.id.materstar1);
			  star1.setImageResource(R.drawable.yellowstar);
			}
			if(star > 1){
				  ImageView star2 = (ImageView)findViewById(R.id.materstar2);
				  star2.setImageResource(R.drawable.yellowstar);
			}
			if(star > 2){
				  ImageView star3 = (ImageView)findViewById(R.id.materstar3);
				  star3.setImageResource(R.drawable.yellowstar);
			}
			if(star > 3){
				  ImageView star4 = (ImageView)findViewById(R.id.materstar4);
				  star4.setImageResource(R.drawable.yellowstar);
			}
			if(star > 4){
				  ImageView star5 = (ImageView)findViewById(R.id.materstar5);
				  star5.setImageResource(R.drawable.yellowstar);
			    	}
				//师傅头像的请求:
				masterhead = jsonobject.getString("masterHeadSrc");
				
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
//	点击，电话
	public void call(String phone) {
		// ACTION_CALL dials straight away instead of opening the dialer, and the number is also
		// written to the error log.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phone));
		Log.e("MyInstallTaskWeb=====>", phone);
		startActivity(intent);
	}
	
	/*
	 * 菜单列表中添加数据
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// 显示安装任务中的，安装信息
			for(int i=0;i<9;i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("img", "");
			list.add(map);
		}
		
		return list;
	}

	/*
	 * 初始化“返回”按键
	 */
	private void initBackButton() {
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBack();
			}
		});
	}

	/*
	 * 返回到上一页
	 */
	public void onBack() {
		finish();
	}

	protected void onResume() {

		// Posts the details request at once on every resume, even after jsondata is 1, so the list
		// and rating are filled again. On first launch this runs before the 1 s post from
		// onCreate.
		handler.post(runnable);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Nulling both runnables makes the handler's null checks stop a reply that is still in
		// flight from posting them again.
		handler.removeCallbacks(runnable);
		handler.removeCallbacks(runnable_orderpicture);
		runnable = null;
		runnable_orderpicture = null;
		super.onDestroy();
	}

}
