/*
 * Shows one master's profile and lets the user assign that master to an order. onCreate reads the
 * extras, wires the buttons and starts a polling loop: a runnable launches a background request
 * for the details, whose reply reaches the handler as message 1 carrying JSON text. Once that JSON
 * supplies masterHead, a second runnable fetches the avatar, returned as message 3 carrying a
 * Bitmap. The flags masterdata and masterpicture stop each loop once its part is shown, and
 * onDestroy nulls both runnables so no further retry is scheduled.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Master profile screen. It expects the "userid", "masterid" and "orderNo" extras, and the
 * "mastername" of the caller's row, polls the server for the details and the avatar, and lets the
 * user assign this master to the order.
 */
public class MasterDetail extends Activity {
	Bitmap bitmap;
	/* 数据定义 */
    private String userid;
    private String masterid;
	private String orderNo;
    private String mastername;
    private String masterphone;
    /**
     * Starts empty so the avatar runnable does nothing until the details reply fills it in.
     */
    private String masterhead = "";
	/**
	 * Set to 1 only after the whole details JSON has been applied; while it is 0, every handler
	 * message schedules another details request.
	 */
	private int masterdata = 0;
	/**
	 * Set to 1 once the avatar bitmap is in its view; while it is 0, every handler message
	 * schedules the avatar runnable again.
	 */
	private int masterpicture = 0;

	/* 组件定义 */
	private Handler handler;
	/**
	 * One Volley queue carries both the assign request and the follow-up push request; onDestroy
	 * stops it.
	 */
	private RequestQueue mQueue;
	private Runnable runnable;
	private Runnable runnable_masterpicture;
	/* handler变量 */
	private int count = 0;
	/**
	 * Like count, this is 0 before its runnable first runs and 1 after, so only later runs clear
	 * queued copies.
	 */
	private int count_masterpicture = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* 界面初始化 */
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.masterdetail);

		userid = this.getIntent().getStringExtra("userid");
		masterid = this.getIntent().getStringExtra("masterid");
		orderNo = this.getIntent().getStringExtra("orderNo");
		mastername = this.getIntent().getStringExtra("mastername");
		// Created before any button is wired, so the assign button always finds a queue.
		mQueue = Volley.newRequestQueue(this);

		/*指派*/
		Button assignment = (Button) findViewById(R.id.assignment);
		assignment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				// Assign: a POST to orderDescription.asp whose form fields, including action
				// "appoint", come from getParams below.
				StringRequest stringRequest = new StringRequest(Request.Method.POST,
						HttpUtil.baseUrl + "orderDescription.asp",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// Only a body of exactly "ok" moves on; any other reply leaves the
								// user on this screen with a message.
								if(response.equals("ok"))
								{
									// 极光推送技师被指派通知
									StringRequest stringRequest = new StringRequest(Request.Method.GET,
											HttpUtil.baseUrl + "jpush.asp" + "?action=assign" + "&userid=" + userid + "&orderNo=" + orderNo + "&masterid=" + masterid,
											new Response.Listener<String>() {
												@Override
												public void onResponse(String response) {

												}
											}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {

										}
									});
									// Zero retries, so the push request is sent once; its reply
									// and any error are ignored.
									stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 2.0F));
									mQueue.add(stringRequest);
									// Navigation happens without waiting for the push reply.
									// mastername comes from the caller's row until the details
									// response replaces it.
									ToolUtil.startActivity(MasterDetail.this, MasterAssigned.class,
											new String[] { "userid", userid, "mastername",mastername});
								}else{
									Toast.makeText(MasterDetail.this, "对不起，指派失败", Toast.LENGTH_SHORT).show();
								}  

							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network-level failure shows this toast; a server reply other than "ok"
						// shows its own above.
						Toast.makeText(MasterDetail.this, "网络有点儿不畅通哦，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						// Volley calls this while building the POST body, so the map holds the ids
						// the fields have at send time.
						Map<String, String> map = new HashMap<String,String>();
						map.put("userid", userid);
						map.put("masterid", masterid);
						map.put("orderNo", orderNo);
                        map.put("action", "appoint");
                        Log.d(LogTags.HTTP,"userid="+userid+",masterid="+masterid+",orderNo="+orderNo);
						return map;
					}
				};
				mQueue.add(stringRequest);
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
		/*拨打技师手机号*/
		Button yellowtel = (Button)findViewById(R.id.yellowtel);
		yellowtel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View button){
				// masterphone stays null until the details reply arrives, so a press before then
				// shows the no-phone message.
				if(masterphone == null || masterphone.equals(""))
				{
					Toast.makeText(MasterDetail.this, "该师傅没有留电话", Toast.LENGTH_SHORT).show();
				}else
				{
					call(masterphone);
				}
			}
		});
		/* 返回前一页面 */
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}	
		});
		/* http信息处理 */
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// A missing key or a non-numeric flag throws into the catch before masterdata
					// is set, so the whole block runs again on the next poll; views already
					// changed stay changed.
					try {
						int res_int;
						JSONObject jsonObject = new JSONObject(
								msg.obj.toString());

						/* 获取师傅基本属性 */
						if (Integer.parseInt(jsonObject.getString("IDCard")) == 0)
						{
							View area = findViewById(R.id.idcardarea);
							area.setVisibility(View.GONE);
						}

						if (Integer.parseInt(jsonObject
								.getString("welderCertificate")) == 0)
						{
							View area = findViewById(R.id.weldingarea);
							area.setVisibility(View.GONE);
						}

						if (Integer.parseInt(jsonObject
								.getString("upperAirOperationCertificate")) == 0)
						{
							View area = findViewById(R.id.highaltitudearea);
							area.setVisibility(View.GONE);
						}

						if (Integer.parseInt(jsonObject
								.getString("wiremanCertificate")) == 0)
						{
							View area = findViewById(R.id.electricianarea);
							area.setVisibility(View.GONE);
						}

						String res_String = jsonObject.getString("score");
						TextView masterscore = (TextView) findViewById(R.id.masterscore);
						masterscore.setText(res_String);

						// optInt gives 0 for a missing or non-numeric star, lighting none. Each
						// check lights one more star: a star of 3 turns the first three yellow,
						// and any value above 5 lights all five.
						res_int = jsonObject.optInt("star");
						if (res_int > 0) {
							ImageView materstar1 = (ImageView) findViewById(R.id.materstar1);
							materstar1.setImageResource(R.drawable.yellowstar);
						}
						if (res_int > 1) {
							ImageView materstar2 = (ImageView) findViewById(R.id.materstar2);
							materstar2.setImageResource(R.drawable.yellowstar);
						}
						if (res_int > 2) {
							ImageView materstar3 = (ImageView) findViewById(R.id.materstar3);
							materstar3.setImageResource(R.drawable.yellowstar);
						}
						if (res_int > 3) {
							ImageView materstar4 = (ImageView) findViewById(R.id.materstar4);
							materstar4.setImageResource(R.drawable.yellowstar);
						}
						if (res_int > 4) {
							ImageView materstar5 = (ImageView) findViewById(R.id.materstar5);
							materstar5.setImageResource(R.drawable.yellowstar);
						}
						/* 获取师傅头像图片数据 */
						masterhead = jsonObject.getString("masterHead");
						/* 获取师傅电话 */
						masterphone = jsonObject.getString("phone");
						/* 获取师傅名字 */
						mastername = jsonObject.getString("masterName");
						res_String = jsonObject.getString("masterName");
						TextView masterName = (TextView) findViewById(R.id.masterName);
						masterName.setText("师傅姓名：   " + res_String);
						/* 获取服务类型 */
						res_String = jsonObject.getString("serviceType");
						TextView serviceType = (TextView) findViewById(R.id.serviceType);
						serviceType.setText("服务类型：   " + res_String);
						/* 获取服务地区 */
						res_String = jsonObject.getString("ServiceArea");
						TextView ServiceArea = (TextView) findViewById(R.id.ServiceArea);
						ServiceArea.setText("服务地区：   " + res_String);
						/* 获取所在地区 */
						res_String = jsonObject.getString("location");
						TextView location = (TextView) findViewById(R.id.location);
						location.setText("所在地区：   " + res_String);
						/* 判断是否签订合同 */
						res_int = Integer.parseInt(jsonObject
								.getString("contract"));
						// res_int is reused: here it holds the contract flag, where only 1 shows
						// the contract mark; next it holds the evaluation count.
						if (res_int == 1) {
							View area = findViewById(R.id.contract);
							area.setVisibility(View.VISIBLE);
						}
						/* 获取评价数量 */
						res_int = Integer.parseInt(jsonObject
								.getString("evaluationCount"));
						// The badge shows the full count even though at most three evaluations are
						// listed below.
						setknowmasterNumBadge(res_int);
						/* 先隐藏全部评价区域 */
						View evaluation1 = findViewById(R.id.evaluation1);
						// Every row and separator is hidden first so that only the rows the count
						// allows are shown again.
						evaluation1.setVisibility(View.GONE);
						TextView separateline1 = (TextView) findViewById(R.id.separateline1);
						separateline1.setVisibility(View.GONE);
						View evaluation2 = findViewById(R.id.evaluation2);
						evaluation2.setVisibility(View.GONE);
						TextView separateline2 = (TextView) findViewById(R.id.separateline2);
						separateline2.setVisibility(View.GONE);
						View evaluation3 = findViewById(R.id.evaluation3);
						evaluation3.setVisibility(View.GONE);
						TextView separateline3 = (TextView) findViewById(R.id.separateline3);
						separateline3.setVisibility(View.GONE);
						TextView noevaluation = (TextView) findViewById(R.id.noevaluation);
						noevaluation.setVisibility(View.GONE);
						/* 获取评价相关数据 */
						res_String = jsonObject.getString("enterpriseName");
						// The four lists are comma-separated strings aligned by position, so entry
						// i of each list belongs to evaluation i.
						final String[] enterpriseNames = res_String.split(",");

						res_String = jsonObject.getString("orderDate");
						final String[] orderDates = res_String.split(",");

						res_String = jsonObject
								.getString("evaluationDetailsStr");
						final String[] evaluationDetailss = res_String
								.split(",");

						res_String = jsonObject.getString("evaluationScoreStr");
						final String[] evaluationScores = res_String
								.split(",");
						// Count 0 shows the no-evaluation text; 1, 2, or 3 and more show that many
						// rows, so a count of 5 shows the first three. If a list has fewer entries
						// than a shown row needs, the index throws and the details are fetched
						// again.
						if (res_int == 0) {
							noevaluation.setVisibility(View.VISIBLE);
						}
						if (res_int > 0) {
							evaluation1.setVisibility(View.VISIBLE);
							separateline1.setVisibility(View.VISIBLE);
							TextView enterpriseNameAndorderDate1 = (TextView) findViewById(R.id.enterpriseNameAndorderDate1);
							enterpriseNameAndorderDate1.setText(enterpriseNames[0] + "  "
									+ orderDates[0]);
							TextView evaluationDetails1 = (TextView) findViewById(R.id.evaluationDetails1);
							evaluationDetails1.setText(evaluationDetailss[0]);
							TextView evaluationScore1 = (TextView) findViewById(R.id.evaluationScore1);
							evaluationScore1.setText(evaluationScores[0] + "分");
						}
						if (res_int > 1) {
							evaluation2.setVisibility(View.VISIBLE);
							separateline2.setVisibility(View.VISIBLE);
							TextView enterpriseNameAndorderDate2 = (TextView) findViewById(R.id.enterpriseNameAndorderDate2);
							enterpriseNameAndorderDate2.setText(enterpriseNames[1] + "  "
									+ orderDates[1]);
							TextView evaluationDetails2 = (TextView) findViewById(R.id.evaluationDetails2);
							evaluationDetails2.setText(evaluationDetailss[1]);
							TextView evaluationScore2 = (TextView) findViewById(R.id.evaluationScore2);
							evaluationScore2.setText(evaluationScores[1] + "分");
						}
						if (res_int > 2) {
							evaluation3.setVisibility(View.VISIBLE);
							separateline3.setVisibility(View.VISIBLE);
							TextView enterpriseNameAndorderDate3 = (TextView) findViewById(R.id.enterpriseNameAndorderDate3);
							enterpriseNameAndorderDate3.setText(enterpriseNames[2] + "  "
									+ orderDates[2]);
							TextView evaluationDetails3 = (TextView) findViewById(R.id.evaluationDetails3);
							evaluationDetails3.setText(evaluationDetailss[2]);
							TextView evaluationScore3 = (TextView) findViewById(R.id.evaluationScore3);
							evaluationScore3.setText(evaluationScores[2] + "分");
						}

						/* 数据是否加载完成 */
						masterdata = 1;
					} catch (Exception e) {
						// Only printed; masterdata stays 0, so the rescheduling below requests the
						// details again.
						e.printStackTrace();
					}
				}

				/* 显示师傅头像 */
				if (msg.what == 3) {
					try {
						ImageView masterpictureView = (ImageView) findViewById(R.id.masterpicutre);
						masterpictureView.setImageBitmap((Bitmap) msg.obj);
						// Set only after the bitmap is applied; if the cast or view lookup throws,
						// it stays 0 and the avatar is fetched again.
						masterpicture = 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				/*获取该技师指派信息*/
				if (msg.what == 5) {
					try {
				    // toString throws on a null obj, which the catch turns into no navigation;
				    // otherwise the assigned screen opens with the current mastername.
				    msg.obj.toString();
				    ToolUtil.startActivity(MasterDetail.this, MasterAssigned.class,
								new String[] { "userid", userid, "mastername",mastername});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Details are retried every second until they parse, and the avatar every 100 ms
				// until it is shown, as long as the screen is not destroyed.
				if (masterdata == 0 && runnable != null) {
					// The null checks stop rescheduling after onDestroy. These checks run for
					// every message, so several messages can queue the same runnable more than
					// once.
					handler.postDelayed(runnable, 1000L);
				}
				if (masterpicture == 0 && runnable_masterpicture != null) {
					handler.postDelayed(runnable_masterpicture, 100L);
				}
			}
		};
		/* handler提供 */
		runnable = new Runnable() {
			// From the second run on, removeCallbacks drops other queued copies of this runnable
			// before a new request thread starts, so stacked retries collapse into one request.
			public void run() {
				if (count > 0) {
					handler.removeCallbacks(this);
				}
				new Thread(new HttpThreadformasterdetail(
						"masterdetail.asp", userid,masterid, handler)).start();
				count = 1;
			}
		};
		// The first details request goes out 500 ms after creation; the avatar runnable is not
		// posted here, only from handleMessage.
		handler.postDelayed(runnable, 500);	
		/* handler关于头像显示 */
		runnable_masterpicture = new Runnable() {
			public void run() {
				// Does nothing while masterhead is empty; a later handler message reposts it. If
				// the server sends an empty masterHead, no avatar request is made.
				if (!masterhead.equals("")) {
					if (count_masterpicture > 0) {
						handler.removeCallbacks(this);
					}
					new Thread(new HttpPictureThread(masterhead, handler))
							.start();
					count_masterpicture = 1;
				}
			}
		};
	}	
	@Override
	protected void onDestroy() {
		// Cancels pending runs, then nulls both runnables so a reply from a thread still in flight
		// finds them null and schedules nothing; mQueue.stop halts dispatch of queued Volley
		// requests.
		handler.removeCallbacks(runnable);
		handler.removeCallbacks(runnable_masterpicture);
		runnable = null;
		runnable_masterpicture = null;
		mQueue.stop();
		super.onDestroy();
	}
	/* 消息提示 */
	public void setknowmasterNumBadge(int number) {

		/* 将数字转化为字符串 */
		String mastercount = number + "";
		/* 声明待办数字 */
		TextView badgeView = (TextView) findViewById(R.id.numberofmaster2);
		badgeView.setText(mastercount);
	}
	/**
	 * Used for both the hotline and the master's own phone; ACTION_CALL dials at once without the
	 * dialer.
	 */
	public void call(String phoneNumber) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phoneNumber));

		Log.e("MyInstallTaskWeb=====>", phoneNumber);
		startActivity(intent);
	}
}
