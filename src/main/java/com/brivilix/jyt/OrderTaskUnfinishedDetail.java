/*
 * Shows one unfinished installation order and lets the user audit it. Order details are fetched on
 * a background thread and handed back through a main-thread Handler. From that reply the screen
 * fills the order rows, the master's name, score, stars and phone, and then the master's head
 * picture. A ListView toggles between a three-row summary and a seven-row detail view, both built
 * from the shared userdata array. Unless the task status hides it, an audit area sends a pass or
 * fail result with Volley. Depending on the server reply, it then pings a push endpoint and either
 * closes the screen or opens the scoring screen.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderTaskUnfinishedDetail extends Activity {

	/**
	 * Only the length of this table (8) is read here, as a loop bound in getData; the row texts
	 * shown come from userdata.
	 */
	private String[][] data = { { "", "订单编号" }, { "", "联系人" },
			{ "", "联系电话" }, { "", "安装时间" }, { "", "安装类型" }, { "", "安装地址" },
			{ "", "安装价格" }, { "", "安装要求" } };
	private int[] imgs = { R.drawable.orderdelivery_0orderno,
			R.drawable.orderdelivery_1contact, R.drawable.orderdelivery_2phone,
			R.drawable.orderdelivery_3date, R.drawable.orderdelivery_4type,
			R.drawable.orderdelivery_5address, R.drawable.orderdelivery_6money,
			R.drawable.orderdelivery_7needs };
	/**
	 * Row texts indexed like imgs, filled by setListview from the order JSON; until the reply
	 * arrives every row shows an empty title.
	 */
	private String[] userdata = { "", "", "", "", "", "", "", "" };
	private ListView menu_list = null;
	private ListView applymaster_list = null;
	private Handler handler;
	private Runnable runnable;
	private Runnable runnable_orderpicture;
	private SimpleAdapter simpleAdapter = null;
	private String userid;
	private String orderNo;
	private String orderStatus;
	private String p_id;
	private String masterid;
	/**
	 * Set to 1 after a runnable's first run, so later runs first remove any pending copies of
	 * themselves before starting another fetch.
	 */
	private int count = 0;
	private int count_orderpicture = 0;
	private int jsondata = 0;
	private int picturedata = 0;
	/**
	 * Becomes 1 once a head bitmap is shown, which stops the handler from rescheduling the picture
	 * fetch.
	 */
	private int masterdata = 0;
	private JSONObject jsonobject;
	private final String aspFileName = "orderTaskUnfinishedDetail.asp";
	private boolean mIsBack = false;
	private long mBackTime = 0;
	private int mDeltaTime = 1000;
	private RequestQueue mQueue;

	/**
	 * 0 shows the summary rows, 1 the detail rows; both the toggle and setListview build the list
	 * from this value.
	 */
	private int taskdetailflag = 0;
	/**
	 * Stays empty until setListview reads the head picture source, and the picture runnable does
	 * nothing while it is empty.
	 */
	private String masterhead = "";
	private String masterPhone;
	private String taskStatus;
	private String InstallState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.ordertaskunfinisheddetail);
		mQueue = Volley.newRequestQueue(this);

		userid = getIntent().getStringExtra("userid");
		orderNo = getIntent().getStringExtra("orderNo");
		orderStatus = getIntent().getStringExtra("orderStatus");
		p_id = getIntent().getStringExtra("p_id");
		masterid = getIntent().getStringExtra("masterid");
		taskStatus = getIntent().getStringExtra("taskStatus");

		menu_list = (ListView) super.findViewById(R.id.menu_list);
		applymaster_list = (ListView) super
				.findViewById(R.id.applymaster_list);

		// The first list is the summary from empty userdata, so it shows three icons with blank
		// titles until the order arrives.
		simpleAdapter = new SimpleAdapter(this, getData(0),
				R.layout.menu_list_orderabstract, new String[] { "title",
						"img" }, new int[] { R.id.title, R.id.img });
		menu_list.setAdapter(simpleAdapter);

		Button lookpicture = (Button) findViewById(R.id.lookpicture);
		lookpicture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Names and values alternate in the array: userid, orderNo and p_id are handed to
				// the picture screen.
				String[] str = new String[] { "userid", userid, "orderNo", orderNo,
						"p_id", p_id };
				ToolUtil.startActivity(OrderTaskUnfinishedDetail.this,
						OrderPicture.class, str);
			}
		});

		View hotlinetel = findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call("4000000000");
			}
		});

		ImageView tel = (ImageView) findViewById(R.id.tel);
		tel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// the master's phone is only known once the order details have loaded
				if (masterPhone != null && !masterPhone.equals(""))
					call(masterPhone);
			}
		});

		View taskdetail = findViewById(R.id.taskdetail);
		taskdetail.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Each tap flips the mode, rebuilds the adapter from the current userdata and
				// swaps the hint text and arrow icon to match.
				if (taskdetailflag == 0) {
					taskdetailflag = 1;
					simpleAdapter = new SimpleAdapter(
							OrderTaskUnfinishedDetail.this,
							getData(taskdetailflag),
							R.layout.menu_list_orderabstract, new String[] {
									"title", "img" }, new int[] { R.id.title,
									R.id.img });
					menu_list.setAdapter(simpleAdapter);
					TextView taskchecktip = (TextView) findViewById(R.id.taskchecktip);
					taskchecktip.setText("只看任务概要");
					ImageView clicktotaskdetail = (ImageView) findViewById(R.id.clicktotaskdetail);
					clicktotaskdetail.setImageDrawable(getResources()
							.getDrawable(R.drawable.totaskabstract));
				} else {
					taskdetailflag = 0;
					simpleAdapter = new SimpleAdapter(
							OrderTaskUnfinishedDetail.this,
							getData(taskdetailflag),
							R.layout.menu_list_orderabstract, new String[] {
									"title", "img" }, new int[] { R.id.title,
									R.id.img });
					menu_list.setAdapter(simpleAdapter);
					TextView taskchecktip = (TextView) findViewById(R.id.taskchecktip);
					taskchecktip.setText("点击查看任务详情");
					ImageView clicktotaskdetail = (ImageView) findViewById(R.id.clicktotaskdetail);
					clicktotaskdetail.setImageDrawable(getResources()
							.getDrawable(R.drawable.totaskdetail));
				}
			}
		});

		// Created on the main thread, so its messages run there and may touch views; the threads
		// started below are given this handler.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Message 1 carries the order reply as text; a parse failure is only printed, so
				// the rows stay blank and jsondata stays 0.
				if (msg.what == 1) {
					try {
						jsonobject = new JSONObject(msg.obj.toString());
						Log.d(LogTags.MY_ORDER, msg.obj.toString());
						setListview();
						jsondata = 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Message 3 carries the head Bitmap; it is handled before the check at the end, so
				// its arrival stops further picture fetches.
				if (msg.what == 3) {
					try {
						ImageView masterhead = (ImageView) findViewById(R.id.masterhead);
						masterhead.setImageBitmap((Bitmap) msg.obj);
						masterdata = 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Message 2 asks for the order fetch to run again after one second, unless
				// onDestroy has cleared the runnable.
				if (msg.what == 2 && runnable != null) {
					handler.postDelayed(runnable, 1000);
				}
				// Every message, including the order-detail reply, reschedules the head-picture
				// runnable every 100 ms until a bitmap arrives. This polling only continues while
				// messages keep coming, and stops when the screen is destroyed.
				if (masterdata == 0 && runnable_orderpicture != null) {
					handler.postDelayed(runnable_orderpicture, 100);
				}
			}
		};
		// Starts one order fetch per run; a new request goes out only when the runnable is posted
		// again.
		runnable = new Runnable() {
			public void run() {
				if (count > 0) {
					handler.removeCallbacks(this);
				}
				// Values are joined without encoding, e.g. p_id 7, orderNo A1, masterid 3 gives
				// orderTaskUnfinishedDetail.asp?p_id=7&orderNo=A1&masterid=3, with userid passed
				// separately.
				new Thread(
						new HttpThread(aspFileName + "?p_id=" + p_id
								+ "&orderNo=" + orderNo + "&masterid="
								+ masterid, userid, handler)).start();
				count = 1;
			}
		};
		// onResume also posts this runnable at once, so on first start the order is requested on
		// resume and again one second later.
		handler.postDelayed(runnable, 1000);
		// Fetches the head picture at the URL in masterhead, which setListview sets from the order
		// reply; the handler answers with message 3.
		runnable_orderpicture = new Runnable() {
			public void run() {
				if (!masterhead.equals("")) {
					if (count_orderpicture > 0) {
						handler.removeCallbacks(this);
					}
					new Thread(new HttpPictureThread(masterhead, handler))
							.start();
					count_orderpicture = 1;
				}
			}
		};

		initBackButton();
		initCheckComponent();
	}

	public void setListview() {
		try {
			// The order number comes from the launching intent, not from the JSON, so this row is
			// set even before the reply.
			userdata[0] = "订单编号： " + orderNo;
			userdata[1] = "联系人： " + jsonobject.getString("contact");
			userdata[2] = "联系电话： " + jsonobject.getString("contactPhone");
			userdata[3] = "安装时间： " + jsonobject.getString("installDate");
			userdata[4] = "安装类型： " + jsonobject.getString("installType");
			userdata[5] = "安装地址： " + jsonobject.getString("installAddress");
			userdata[6] = "安装价格： " + jsonobject.getString("price") + "元";
			userdata[7] = "安装要求： " + jsonobject.getString("installRequire");

			// The rows are rebuilt from userdata for the current taskdetailflag, as the toggle
			// does, and bound when the list lays them out: 3 rows in summary mode, 7 in detail mode.
			simpleAdapter = new SimpleAdapter(this, getData(taskdetailflag),
					R.layout.menu_list_orderabstract, new String[] { "title",
							"img" }, new int[] { R.id.title, R.id.img });
			menu_list.setAdapter(simpleAdapter);

			// All lookups share one catch, so a missing JSON key skips everything after it. That
			// includes masterPhone and masterhead, and so the call button and head picture.
			TextView name = (TextView) super.findViewById(R.id.name);
			name.setText(jsonobject.getString("masterName"));
			TextView masterscore = (TextView) super
					.findViewById(R.id.masterscore);
			masterscore.setText(jsonobject.getString("score"));

			masterPhone = jsonobject.getString("masterPhone");

			// A star that is not a number counts as 0. 0 or less lights no stars, and anything
			// above 5 lights all five.
			int star = jsonobject.optInt("star");
			if (star > 0) {
				((ImageView) findViewById(R.id.materstar1))
						.setImageResource(R.drawable.yellowstar);
			}
			if (star > 1) {
				((ImageView) findViewById(R.id.materstar2))
						.setImageResource(R.drawable.yellowstar);
			}
			if (star > 2) {
				((ImageView) findViewById(R.id.materstar3))
						.setImageResource(R.drawable.yellowstar);
			}
			if (star > 3) {
				((ImageView) findViewById(R.id.materstar4))
						.setImageResource(R.drawable.yellowstar);
			}
			if (star > 4) {
				((ImageView) findViewById(R.id.materstar5))
						.setImageResource(R.drawable.yellowstar);
			}

			// Read last, so the picture fetch only starts once every earlier key in the reply was
			// present.
			masterhead = jsonobject.getString("masterHeadSrc");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void call(String phone) {
		// ACTION_CALL places the call directly instead of opening the dialer, which Android allows
		// only when the app holds the call-phone permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		Log.e("MyInstallTaskWeb=====>", phone);
		startActivity(intent);
	}

	/**
	 * Builds SimpleAdapter rows keyed title and img from userdata and imgs at the same indices.
	 */
	private List<Map<String, Object>> getData(int whetherAll) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (whetherAll == 1) {
			// Starts at 1, so detail mode skips the order number: indices 1 to 7 give contact,
			// phone, time, type, address, price and requirements.
			for (int i = 1; i < data.length && i < imgs.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", userdata[i]);
				map.put("img", imgs[i]);
				list.add(map);

			}
		} else {
			// Summary mode picks indices 0, 4 and 5: order number, install type and install
			// address.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", userdata[0]);
			map.put("img", imgs[0]);
			list.add(map);
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("title", userdata[4]);
			map1.put("img", imgs[4]);
			list.add(map1);
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("title", userdata[5]);
			map2.put("img", imgs[5]);
			list.add(map2);
		}
		return list;
	}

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
	protected void onResume() {
		// Posts the order fetch at once on every resume, so returning from another screen reloads
		// the details.
		handler.post(runnable);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The runnables are also nulled, because the handler's null checks then stop a late
		// message from posting them again; mQueue.stop halts the Volley dispatchers.
		handler.removeCallbacks(runnable);
		handler.removeCallbacks(runnable_orderpicture);
		runnable = null;
		runnable_orderpicture = null;
		mQueue.stop();
		super.onDestroy();
	}

	private RadioGroup mCheckRadioGroup;
	private Button checkBt;
	private EditText checkEt;
	private ScrollView checkSv;

	private void initCheckComponent() {
		mCheckRadioGroup = (RadioGroup) findViewById(R.id.check_rg_in_orderunfinisheddetail);
		checkBt = (Button) findViewById(R.id.check_bt_in_orderunfinisheddetail);
		checkEt = (EditText) findViewById(R.id.check_et_in_orderunfinisheddetail);
		checkSv = (ScrollView) findViewById(R.id.checkarea_sv);
		Log.d(LogTags.MY_ORDER, taskStatus);
		// The audit area stays visible for any other status and is hidden for installing,
		// installok and installfail.
		if (taskStatus.equals("installing") || taskStatus.equals("installok")
				|| taskStatus.equals("installfail")) {
			checkSv.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		// Dispatches by view id; only the audit button has a case, and any other view is ignored.
		switch (v.getId()) {

		case R.id.check_bt_in_orderunfinisheddetail:
			submitCheck();
			break;
		}
	}

	private void submitCheck() {
		int id = mCheckRadioGroup.getCheckedRadioButtonId();
		// -1 means no radio button is checked, so only a toast is shown and nothing is sent.
		if (id == -1) {
			Toast.makeText(this, "亲，您没有告诉我们是否通过审查哦", Toast.LENGTH_LONG).show();
		} else {
			// The checked yes button sends InstallState 2; any other checked button sends 4.
			if (id == R.id.checkyes_in_orderunfinisheddetail) {
				// 代表审核通过
				InstallState = "2";
			} else {
				InstallState = "4";
			}
			// Posts the audit as form fields from getParams. A reply of ok or allok is acted on,
			// any other reply is ignored, and a network error shows a toast.
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					HttpUtil.baseUrl + "MyProjectAudit.asp",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d(LogTags.HTTP, response);
							// On ok the push ping is queued without waiting for it, and the screen
							// closes at once.
							if (response != null && response.equals("ok")) {
								Toast.makeText(OrderTaskUnfinishedDetail.this,
										"本任务审核上传成功", Toast.LENGTH_LONG).show();

								String url = HttpUtil.baseUrl + "jpush.asp"
										+ "?action=audit" + "&userid="
										+ userid + "&orderNo=" + orderNo
										+ "&p_id=" + p_id;
								Log.d(LogTags.JPUSH, url);
								StringRequest stringRequest = new StringRequest(
										Request.Method.GET,
										HttpUtil.baseUrl
												+ "jpush.asp"
												+ "?action=audit" + "&userid="
												+ userid + "&orderNo=" + orderNo
												+ "&p_id=" + p_id,
										new Response.Listener<String>() {
											@Override
											public void onResponse(
													String response) {
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
											}
										});
								// Zero retries, so each push ping is attempted only once and its
								// outcome is ignored.
								stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
										0, 2));
								mQueue.add(stringRequest);

								finish();
							}
							// On allok the same audit push ping is sent, and the master is handed
							// to the scoring screen.
							if (response != null && response.equals("allok")) {
								// 全部完成
								String[] str = new String[] { "userid", userid,
										"orderNo", orderNo, "masterid",
										masterid };

								StringRequest stringRequest = new StringRequest(
										Request.Method.GET,
										HttpUtil.baseUrl
												+ "jpush.asp"
												+ "?action=audit"
												+ "&userid=" + userid
												+ "&orderNo=" + orderNo
												+ "&p_id=" + p_id,
										new Response.Listener<String>() {
											@Override
											public void onResponse(
													String response) {
												Log.d(LogTags.JPUSH, "成功");
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
											}
										});
								stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
										0, 2));
								mQueue.add(stringRequest);

								// This screen is not finished here, so it stays on the back stack
								// under the scoring screen.
								ToolUtil.startActivity(
										OrderTaskUnfinishedDetail.this,
										MakeScore.class, str);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(OrderTaskUnfinishedDetail.this,
									"亲，您的提交失败，请您检查审核信息后重新提交", Toast.LENGTH_LONG)
									.show();
						}
					}) {

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", userid);
					params.put("orderNo", orderNo);
					params.put("p_id", p_id);
					params.put("action", "check");
					params.put("InstallState", InstallState);
					// An empty reason is left out of the form. If UTF-8 encoding throws, the
					// reason is dropped and a toast is shown, but the audit is still sent.
					String reason = checkEt.getText().toString();
					if (reason != null && !reason.equals("")) {
						try {
							params.put("reason",
									URLEncoder.encode(reason, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							Toast.makeText(OrderTaskUnfinishedDetail.this,
									"亲，您的提交失败，请您检查审核信息后重新提交", Toast.LENGTH_LONG)
									.show();
							e.printStackTrace();
						}
					}
					return params;
				}
			};
			mQueue.add(stringRequest);

		}
	}
}
