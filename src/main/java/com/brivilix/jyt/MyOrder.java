/*
 * Order list screen with two tabs, submitted and unfinished, each shown by putting a new fragment
 * into the content area. onCreate sets up the city button, back button, tabs and search, and the
 * search box and search icon hand their text to whichever OrderFragment is current. Tab setup also
 * starts a background request for the two tabs' order counts, which returns through a handler and
 * drives the red badges; onResume starts that request again.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chengdu.eenterprise.R;
import com.brivilix.citylist.CitySelectionActivity;
import com.brivilix.tools.http.PostDatasThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrder extends Activity {
	
	/* 数据定义 */
	private Map<String, String> locationInformation;
	/* 字符串 */
	private String aspFile = "orderNo.asp";
	private String userid = null;

	/* 组件定义 */
	private RadioGroup tabRg;
	private FragmentManager fragmentManager;
	private Handler handler;
	private Runnable runnable;
	private EditText searchET;

	private Button locationButton;

	private TextView redpointSubmitted;
	private TextView redpointUnfinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* 界面初始化 */
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.myorder);

		/* 数据初始化 */
		locationInformation = ((MainApplication) getApplication())
				.getLocationInformation();
		userid = this.getIntent().getStringExtra("userid");
		
		initLocationButton();
		initBackButton();
		initTab();
		initSearchComponent();
	}
	private void initSearchComponent() {
		searchET = (EditText) findViewById(R.id.search_et_in_myorder);
		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action triggers a search; returning false lets the
				// editor still run its default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					((OrderFragment) fragmentManager.findFragmentById(R.id.content_in_myorder)).searchOrders(searchET.getText().toString());					
				}
				return false;
			}
		});
		
		findViewById(R.id.search_iv_in_myorder).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				((OrderFragment) fragmentManager.findFragmentById(R.id.content_in_myorder)).searchOrders(searchET.getText().toString());
			}
		});
	}
	private void initTab() {
		redpointSubmitted = (TextView) findViewById(R.id.redpoint_submitted);
		redpointUnfinished = (TextView) findViewById(R.id.redpoint_unfinished);
		
		getOrderNoFromHttp();
		
		// Must be set before the first transaction below and before any search, since both use it.
		fragmentManager = getFragmentManager();
		tabRg = (RadioGroup) findViewById(R.id.tab_rg_in_myorder);
		// Each change builds a new fragment, so a tab's list state is not kept across switches.
		tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Fragment fragment;
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				if (checkedId == R.id.released_rb_in_myorder) {
					fragment = new OrderFragmentSubmitted();
				} else {
					fragment = new OrderFragmentUnfinished();
				}
				transaction.replace(R.id.content_in_myorder,fragment);
				transaction.commit();
			}
		});
		// Shows the submitted tab at start, since no check change event fires here.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment = new OrderFragmentSubmitted();
		transaction.replace(R.id.content_in_myorder, fragment);
		transaction.commit();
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
		this.finish();
	}

	private void initLocationButton() {
		locationButton = (Button) findViewById(R.id.city_bt_in_myorder);
		// The stored position is used only when it contains 市; otherwise the button is blank.
		if (locationInformation.containsKey("position")
				&& locationInformation.get("position").contains("市")) {
			locationButton.setText(cityOfAddress(locationInformation
					.get("position")));
		} else {
			locationButton.setText("");
		}

		locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyOrder.this, CitySelectionActivity.class);
				// Request code 1; onActivityResult checks only the result code.
				startActivityForResult(intent, 1);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 carries a city; any other result, such as a cancel, leaves the button
		// unchanged.
		if (resultCode == 1) {
			locationButton.setText(data.getStringExtra("city"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * With both 省 and 市 it takes the text between them, so 甲省乙市丙区 gives 乙; with only 市 it takes
	 * the text before it, so 乙市丙区 gives 乙; otherwise the address comes back unchanged.
	 */
	private String cityOfAddress(String address) {
		if (address.contains("省") && address.contains("市")) {
			address = address.substring(address.indexOf("省") + 1,
					address.indexOf("市"));
		} else if (address.contains("市")) {
			address = address.substring(0, address.indexOf("市"));
		}
		return address;
	}
	private void getOrderNoFromHttp() {
		
		// Each call replaces the handler and runnable fields, so the count request starts over
		// from onResume.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A failed or empty reply retries after one second, with no limit while the
				// screen lives. A JSON error below is only logged and is not retried.
				if (!(msg.what == 1 && msg.obj != null)) {
					if (runnable != null) postDelayed(runnable, 1000);
				} else {
					try {
						JSONObject jso = new JSONObject(msg.obj.toString());
						String rNo = jso.getString("RNo");
						String uNo = jso.getString("UNo");
						if (rNo != null && uNo != null) {
							Log.d(LogTags.MY_ORDER, "rNo=" + rNo);
							Log.d(LogTags.MY_ORDER, "uNo=" + uNo);
							// Counts arrive as strings: "0" hides a badge, with INVISIBLE keeping
							// its space, and anything else is shown as text. For example RNo "3"
							// and UNo "0" show 3 on the submitted badge only.
							if (rNo.equals("0")) {
								redpointSubmitted.setVisibility(View.INVISIBLE);
							} else {
								redpointSubmitted.setText(rNo);
								redpointSubmitted.setVisibility(View.VISIBLE);
							}
							if (uNo.equals("0")) {
								redpointUnfinished.setVisibility(View.INVISIBLE);
							} else {
								redpointUnfinished.setText(uNo);
								redpointUnfinished.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		runnable = new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread but does the network work in a new PostDatasThread,
				// whose reply comes back to handler.
				Map<String ,String> params = new HashMap<String, String>();
				params.put("userid",userid);
				new Thread(new PostDatasThread(params, aspFile, handler)).start();
			}
		};
		// Posted with no delay, so the first count request goes out right after setup.
		handler.post(runnable);   
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so on first launch the counts are requested twice.
		getOrderNoFromHttp();
	}

	@Override
	protected void onDestroy() {
		// Removing callbacks and nulling runnable stops the retry in handleMessage, which posts
		// only while runnable is non-null.
		handler.removeCallbacks(runnable);
		runnable = null;
		super.onDestroy();
	}
	
}
