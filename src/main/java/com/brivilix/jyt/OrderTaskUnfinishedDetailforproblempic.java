/*
 * Shows one order's installation details for audit, reloads them from the server, and posts the
 * reviewer's decision. onCreate reads the order keys from the launching Intent, builds a list from
 * userdata, and sets up a Handler plus two Runnables. One Runnable starts an HttpThread for the
 * detail page on every run; the other starts an HttpPictureThread for the master's head picture
 * once masterhead is known. The Handler parses a what==1 message as JSON through setListview,
 * shows a what==3 Bitmap, and reposts the runnables. submitCheck sends the chosen verdict with
 * Volley and, on an ok reply, fires a push request and closes the screen.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.chengdu.eenterprise.R;
import com.jauker.widget.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//订单审核
public class OrderTaskUnfinishedDetailforproblempic extends Activity {
	/**
	 * The detail runnable appends p_id, orderNo and masterid to this page name as query
	 * parameters.
	 */
	final private String aspFileName="orderTaskUnfinishedDetail.asp";	
	private boolean mIsBack = false;
	private long mBackTime = 0;
	private int mDeltaTime = 1000;
	private String userid;
	private String orderNo;
	private String orderStatus;
	private String p_id;
	private String masterid;
	private String taskStatus;
	private int taskdetailflag=0;
	
	private RequestQueue mQueue;
	private Handler handler;
	// 导航标题所需数组
	private String[][] data = new String[][] { 
			{ "", "订单编号" }, //0
			{ "", "联系人" }, //1
			{ "", "联系电话" }, //2
			{ "", "安装时间" }, //3 
			{ "", "安装类型" }, //4 
			{ "", "安装地址" },//5 
			{ "", "安装价格" }, //6
			{ "", "安装要求" },};	//7
	// 导航图片所需数组
	private int[] imgs = new int[] { 
			R.drawable.orderdelivery_0orderno,
			R.drawable.orderdelivery_1contact,
			R.drawable.orderdelivery_2phone,
			R.drawable.orderdelivery_3date, 
			R.drawable.orderdelivery_4type,
			R.drawable.orderdelivery_5address,
			R.drawable.orderdelivery_6money,
			R.drawable.orderdelivery_7needs};
	
	/**
	 * Display text for each row, indexed like data and imgs. All eight entries stay empty until
	 * setListview fills them, so lists built before the first reply show blank titles.
	 */
	private String[] userdata = new String[]{
			"","","", "", "", "","","",};
	private ListView menu_list = null;
	private ListView applymaster_list = null;
	private SimpleAdapter simpleAdapter = null;
    private String masterPhone;
    private Runnable runnable;
 	/**
 	 * Becomes 1 after the first detail fetch; from then on each run first clears queued copies of
 	 * the detail runnable.
 	 */
 	private int count=0;
	private int count_orderpicture=0;
	private int jsondata = 0;
	private int picturedata = 0;
	/**
	 * Set to 1 once a head picture is shown. While it is 0, every handler message queues the
	 * picture runnable again.
	 */
	private int masterdata = 0;
	private Runnable runnable_orderpicture;
	/**
	 * Head picture source from the reply. While it is empty, the picture runnable starts no
	 * thread.
	 */
	private String masterhead="";
	
	private BadgeView mBadgeInfo;

	private JSONObject jsonobject;

	private RadioGroup checkRg;
	private Button checkBt;
	private EditText checkEt;
	private ScrollView checkSv;
	private String InstallState;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.ordertaskunfinisheddetailforproblempic);
		mQueue=Volley.newRequestQueue(this);
    	
		// All six keys come from the launching Intent. An absent key gives null, which string
		// concatenation turns into the text null in the request URL.
		userid  = getIntent().getStringExtra("userid");
		orderNo = getIntent().getStringExtra("orderNo");
		orderStatus =  getIntent().getStringExtra("orderStatus");
		p_id =  getIntent().getStringExtra("p_id");
		masterid = getIntent().getStringExtra("masterid");
		taskStatus =getIntent().getStringExtra("taskStatus");

		menu_list = (ListView) super.findViewById(R.id.menu_list);
		applymaster_list = (ListView) super.findViewById(R.id.applymaster_list);
		
		// 数据适配器
		simpleAdapter = new SimpleAdapter(this, getData(0),
							R.layout.menu_list_orderabstract,
							new String[] { "title", "img" }, new int[] {
									R.id.title, R.id.img });
		// The summary list from getData(0) is shown first, with empty titles until data arrives.
		menu_list.setAdapter(simpleAdapter);
		
		Button lookpicture = (Button)findViewById(R.id.lookpicture);
		lookpicture.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The array alternates extra names and values: user, order and p_id.
				String[] str={"userid",userid,"orderNo",orderNo,"p_id",p_id};
				ToolUtil.startActivity(OrderTaskUnfinishedDetailforproblempic.this,OrderPicture.class,str);				
			}
		});						
		
		//热线电话
			
		View hotlinetel=findViewById(R.id.telarea);
        hotlinetel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				call("4000000000");
			}
		});								
					
		
		//师傅电话 masterPhone
		
        ImageView tel= (ImageView) findViewById(R.id.tel);
		tel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Does nothing until a reply has supplied a non-empty masterPhone.
				if (masterPhone == null || masterPhone.equals("")) 
					;
				else 
					call(masterPhone);
			}
		});									
							
        View taskdetail = findViewById(R.id.taskdetail);		
        taskdetail.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// taskdetailflag is 0 for the three-row summary and 1 for the seven-row detail.
				// The adapter is rebuilt from the current userdata on every toggle.
				if(taskdetailflag==0){
					taskdetailflag = 1;
					simpleAdapter = new SimpleAdapter(OrderTaskUnfinishedDetailforproblempic.this, 
							getData(1),
							R.layout.menu_list_orderabstract,
							new String[] { "title", "img" }, new int[] {
									R.id.title, R.id.img });
					menu_list.setAdapter(simpleAdapter);
					// The label and arrow image change with the list, so they always name the
					// other view the user can switch to.
					TextView taskchecktip = (TextView)findViewById(R.id.taskchecktip);
					taskchecktip.setText("只看任务概要");
					ImageView clicktotaskdetail = (ImageView) findViewById(R.id.clicktotaskdetail);
					clicktotaskdetail.setImageDrawable(OrderTaskUnfinishedDetailforproblempic.this.getResources().getDrawable(R.drawable.totaskabstract));	
				}else{
					taskdetailflag = 0;
					simpleAdapter = new SimpleAdapter(OrderTaskUnfinishedDetailforproblempic.this, 
							getData(0),
							R.layout.menu_list_orderabstract,
							new String[] { "title", "img" }, new int[] {
									R.id.title, R.id.img });
					menu_list.setAdapter(simpleAdapter);
					TextView taskchecktip = (TextView)findViewById(R.id.taskchecktip);
					taskchecktip.setText("点击查看任务详情");
					ImageView clicktotaskdetail = (ImageView) findViewById(R.id.clicktotaskdetail);
					clicktotaskdetail.setImageDrawable(OrderTaskUnfinishedDetailforproblempic.this.getResources().getDrawable(R.drawable.totaskdetail));	
				}
			}});			
        
        
		// The Handler is created on the UI thread without a Looper argument, so handleMessage runs
		// there. The worker threads are given this handler.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {
						// msg.obj is read as JSON text. A parse failure is only logged: jsondata
						// stays 0 and the screen keeps its previous text.
						jsonobject=new JSONObject(msg.obj.toString());
						Log.d(LogTags.MY_ORDER,msg.obj.toString());
						setListview();
						jsondata = 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
				if (msg.what == 3) {
					try {
						   ImageView masterhead = (ImageView) findViewById(R.id.masterhead);
						   // msg.obj must be a Bitmap here. Any other type throws
						   // ClassCastException, which is caught, and masterdata stays 0, so the
						   // picture is requested again.
						   masterhead.setImageBitmap((Bitmap) msg.obj);
						   masterdata = 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Posts the detail fetch again one second later, until the screen is destroyed.
				if (msg.what == 2 && runnable != null) {
					handler.postDelayed(runnable,1000);	
				}
				// After every message, while no head picture has been shown, the picture runnable
				// is queued again 100 ms later. It keeps firing until a what==3 message sets
				// masterdata to 1 or the screen is destroyed.
				if (masterdata == 0 && runnable_orderpicture != null) {
					handler.postDelayed(runnable_orderpicture,100);	
				}
			}
		};
		// Each run starts a new thread for the detail page, passing the user id and the handler.
		// The next run is scheduled only from the handler, when a what==2 message arrives.
		runnable = new Runnable() {	
			@Override
			public void run() {
				// From the second run on, any other queued copies of this runnable are dropped
				// before fetching, so none of them fires after it.
				if(count>0)
					handler.removeCallbacks(this);
				new Thread(new HttpThread(aspFileName+"?p_id="+p_id+"&orderNo="+orderNo+"&masterid="+masterid,
						userid,handler)).start();
				count=1;
			}
		};
		// onResume runs right after onCreate and also posts this runnable. A fresh opening
		// therefore queues two runs: one at once and this one a second later.
		handler.postDelayed(runnable,1000);
		
		
		runnable_orderpicture = new Runnable() {
				@Override
				public void run() {
					// masterhead stays empty until setListview reads masterHeadSrc, so runs before
					// that start no thread.
					if (!masterhead.equals("")) {
						if (count_orderpicture > 0)
							handler.removeCallbacks(this);
						new Thread(new HttpPictureThread(masterhead, handler)).start();
						count_orderpicture = 1;
					}
                }
		};
		
		initBackButton();		
		initCheckComponent();
	}

/**
 * Copies one reply from jsonobject into userdata, the list, the master's name, score, phone, star
 * images and head picture source. It is called from the handler on the UI thread, which it needs
 * because it touches views.
 */
public void setListview()  
{
	
	// A missing key throws here. The catch then skips everything after it, so masterPhone and
	// masterhead stay unset and the picture is never fetched.
	try 
	{
		    // userdata is filled before the adapter is rebuilt from it, so a later toggle that
		    // rebuilds the adapter also shows the loaded text.
		    userdata[0] = "订单编号： "+orderNo;
		    userdata[1] = "联系人： "+jsonobject.getString("contact");
		    userdata[2] = "联系电话： "+jsonobject.getString("contactPhone");
		    userdata[3] = "安装时间： "+jsonobject.getString("installDate");
		    userdata[4] = "安装类型： "+jsonobject.getString("installType");
		    userdata[5] = "安装地址： "+jsonobject.getString("installAddress");
		    // The raw price text gets a yuan suffix, e.g. 200 becomes 安装价格： 200元.
		    userdata[6] = "安装价格： "+jsonobject.getString("price")+"元";
		    userdata[7] = "安装要求： "+jsonobject.getString("installRequire");
		
		
		// 按当前taskdetailflag由userdata重建适配器,与切换时一样,行在布局时绑定
		simpleAdapter = new SimpleAdapter(OrderTaskUnfinishedDetailforproblempic.this, 
				getData(taskdetailflag),
				R.layout.menu_list_orderabstract,
				new String[] { "title", "img" }, new int[] {
						R.id.title, R.id.img });
		menu_list.setAdapter(simpleAdapter);
		    TextView name = (TextView)super.findViewById(R.id.name);
		    name.setText(jsonobject.getString("masterName"));
		    
		    TextView masterscore = (TextView)super.findViewById(R.id.masterscore);
		    masterscore.setText(jsonobject.getString("score"));
		    
	        masterPhone = jsonobject.getString("masterPhone"); 
	        
	        // For n up to 5, the first n stars turn yellow: 3 lights stars one to three, 0 or less
	        // or no number lights none, and anything above 5 lights all five. Stars are never set
	        // back to another image.
	        int star =  jsonobject.optInt("star"); 
	        if(star>0) {
	           ImageView starView1 = (ImageView) findViewById(R.id.materstar1);
			   starView1.setImageResource(R.drawable.yellowstar);
	        }
	        if(star>1) {
	           ImageView starView2 = (ImageView) findViewById(R.id.materstar2);
			   starView2.setImageResource(R.drawable.yellowstar);
	        }
	        if(star>2) {
	           ImageView starView3 = (ImageView) findViewById(R.id.materstar3);
			   starView3.setImageResource(R.drawable.yellowstar);
	        }
	        if(star>3) {
	           ImageView starView4 = (ImageView) findViewById(R.id.materstar4);
			   starView4.setImageResource(R.drawable.yellowstar);
	        }
	        if(star>4) {
	           ImageView starView5 = (ImageView) findViewById(R.id.materstar5);
			   starView5.setImageResource(R.drawable.yellowstar);
	        }	
	        // This field is read last, so the picture runnable starts only after every earlier
	        // field was read without error.
	        masterhead = jsonobject.getString("masterHeadSrc");
		    
	} catch (Exception e) {
		e.printStackTrace();
	}	
}	

	
	
	
   /**
    * ACTION_CALL places the call directly and needs the CALL_PHONE permission. Without that
    * permission startActivity throws SecurityException, and nothing here catches it.
    */
   public void call(String phone) 
   {
	    Intent intent = new Intent(Intent.ACTION_CALL, Uri
				.parse("tel:"+phone));
	    Log.e("MyInstallTaskWeb=====>",phone);
		startActivity(intent);
   }
	
	/**
	 * Builds the adapter rows from userdata and imgs. An argument of 1 gives rows 1 to 7, which
	 * leaves out row 0. Any other value gives three rows: 0, 4 and 5, which are order number, type
	 * and address.
	 */
	private List<Map<String, Object>> getData(int whetherAll) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if(whetherAll==1)
		for (int i = 1; i < data.length && i < imgs.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", userdata[i]);
			map.put("img", imgs[i]);
			list.add(map);
		}
		else{
				Map<String, Object> map0 = new HashMap<String, Object>();
				map0.put("title", userdata[0]);
				map0.put("img", imgs[0]);
				list.add(map0);
				
				Map<String, Object> map4 = new HashMap<String, Object>();
				map4.put("title", userdata[4]);
				map4.put("img", imgs[4]);
				list.add(map4);
				
				Map<String, Object> map5 = new HashMap<String, Object>();
				map5.put("title", userdata[5]);
				map5.put("img", imgs[5]);
				list.add(map5);
	   }
		
		return list;

	}

	private void initBackButton() {
		View view = findViewById(R.id.back);
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBack();
			}
		});
	}

	public void onBack() {
			finish();
	}
	@Override
	protected void onResume() {
		// Runs the detail fetch at once each time the screen returns to the foreground, in
		// addition to the handler-driven repeats.
		handler.post(runnable);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Both runnables are removed and then nulled. The handler's repost checks test for null,
		// so a late message from a worker thread queues nothing.
		handler.removeCallbacks(runnable);
		handler.removeCallbacks(runnable_orderpicture);
		runnable = null;
		runnable_orderpicture = null;
		// Stopping the Volley queue ends its dispatchers, so requests they have not yet taken are
		// left unsent.
		mQueue.stop();
		super.onDestroy();
	}

	/**
	 * Looks up the radio group, button and scroll area for the audit choice; submitCheck reads
	 * checkRg.
	 */
	private void initCheckComponent() {
		checkRg=(RadioGroup)findViewById(R.id.check_rg_in_orderunfinisheddetail);
		checkBt=(Button)findViewById(R.id.check_bt_in_orderunfinisheddetail);
		checkSv=(ScrollView)findViewById(R.id.checkarea_sv);
		
		Log.d(LogTags.MY_ORDER, taskStatus);

	}
	
	/**
	 * No listener is attached to the audit button in this class. The method can be reached from a
	 * layout onClick attribute, which needs this public signature.
	 */
	public void onClick(View v){
		if(v.getId()==R.id.check_bt_in_orderunfinisheddetail)
			this.submitCheck();
		
	}

	private void submitCheck() {
		// getCheckedRadioButtonId returns -1 when no button is checked.
		int checkedId=checkRg.getCheckedRadioButtonId();
		if(checkedId==-1){
			Toast.makeText(this, "请选择一项审核意见", Toast.LENGTH_LONG).show();
		}
		else {
			
			// Continue maps to state 1 and delete to state 7. Any other checked button leaves
			// InstallState at its previous value, which is null on the first submit.
			if(checkedId==R.id.checkgoon_in_orderunfinisheddetail)
				InstallState="1";
			if(checkedId==R.id.checkdelete_in_orderunfinisheddetail)
				InstallState="7";
			// getParams below builds the POST body, and Volley form-encodes the map.
			StringRequest request=new StringRequest(Request.Method.POST, 
					HttpUtil.baseUrl+"MyProjectAudit.asp",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String result) {
							// Only the exact text ok counts as success. Any other body shows no
							// message and keeps the screen open.
							if(result!=null&&result.equals("ok")){
								Toast.makeText(OrderTaskUnfinishedDetailforproblempic.this, "审核上传成功", Toast.LENGTH_SHORT).show();
								StringRequest jpush=new StringRequest(Request.Method.GET,
										HttpUtil.baseUrl+"jpush.asp"+"?action=audit"+"&userid="+userid+"&orderNo="+orderNo+"&p_id="+p_id,
										new Response.Listener<String>() {
											@Override
											public void onResponse(String response) {
												Log.d(LogTags.JPUSH,"成功");
											}
										}, 
										new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
											}
										});
					        	// No retries, so the push notice is tried once. Its failure is
					        	// ignored by the empty listener above.
					        	jpush.setRetryPolicy(new DefaultRetryPolicy(0, 0, 2.0f));
					        	mQueue.add(jpush);								
								// The queue's threads take the push request at once; the queue is
								// stopped only later, when the screen is destroyed.
								finish();
							}
						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network or HTTP errors only show a toast; the reviewer can change
							// the choice and submit again.
							Toast.makeText(OrderTaskUnfinishedDetailforproblempic.this, "亲，您的提交失败，请您检查审核信息后重新提交", Toast.LENGTH_LONG).show();
						}
					}){
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// Volley reads this when it builds the request body, so it picks up the
					// InstallState set just before the request was queued.
					Map<String, String> map=new HashMap<String, String>();
					map.put("userid", userid);
					map.put("orderNo", orderNo);
					map.put("p_id", p_id);
					map.put("action", "check");
					map.put("InstallState", InstallState);
					return map;
				}
			};
			mQueue.add(request);
		
		}
		
	}
	
}
