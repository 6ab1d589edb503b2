/*
 * Collects an installation order from the user and sends it to the server with Volley. On creation
 * it reads the cached location from the application and starts polling the server through a
 * Handler every three seconds. Polling stops once a JSON reply supplies the order number and
 * prefilled contact, phone and date; it also stops when the screen is destroyed. The order number
 * gates both photo upload and submission. submitOrder validates the form and posts it; on an "ok"
 * reply it fires a push request, opens the confirmation screen and finishes. Address, coordinates,
 * city and province can be replaced by the map screen's result in onActivityResult.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.chengdu.eenterprise.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDelivery extends Activity {

	private TextView titleTV;
	private EditText oneContactET;
	private EditText twoPhoneET;
	private Calendar calendar;
	private TextView threeDateTV;
	private DatePickerDialog dateDialog;
	private Spinner fourTypeSp;
	private Button fiveAddressBT;
	private EditText sixMoneyET;
	private EditText sevenNeedsET;
	private Button submitBT;
	/**
	 * Comes from the launching intent in initDatas and is sent as a parameter of every request.
	 */
	private String userid = null;
	private String masterType = null;

	private String contact = null;
	private String phone = null;
	private String installDate = null;
	private String selectType = null;
	private String address = null;
	/**
	 * Defaults for money and needs are always overwritten in submitOrder before any request is
	 * built.
	 */
	private String money = "0";
	private String needs = "0";
	private String selectCity = "";
	private String province = "";
	private String[] typeDatas = null;

	private String lat;
	private String lon;
	/**
	 * Stays 0 until a poll reply has been parsed into orderNo and the form fields; while it is 0,
	 * handleMessage keeps rescheduling the poll.
	 */
	private int flag = 0;
	private RequestQueue mQueue;
	private final String aspFile = "OrderDelivery.asp";
	private String orderNo;
	
	
	private Handler handler = null;
	private Runnable runnable = null;
	/**
	 * Shared map from the application; initLocation must run before initDatas, which also reads
	 * city, province and position from it.
	 */
	private Map<String,String> locationInformation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.orderdelivery);
		mQueue = Volley.newRequestQueue(this);
		
		// getDataFromHttp only posts its first poll to the main thread's queue. That poll
		// therefore runs after onCreate returns, by which time initDatas has set userid and
		// initComponent has bound the views that handleMessage fills.
		initLocation();
		
		
		getDataFromHttp();
		initComponent();
		initDatas();
		initBackButton();

		sixMoneyET.addTextChangedListener(textWatcher);
		// 初始化上传图片按钮
		Button effectpicture = (Button) findViewById(R.id.effectpicture);
		// The upload screen needs the server's order number, so the click is refused until the
		// first poll reply has set orderNo.
		effectpicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (orderNo == null) {
					Toast.makeText(OrderDelivery.this, "正在获取订单号，请稍后再上传", Toast.LENGTH_SHORT).show();
					return;
				}
				//获取用户信息
				String[] userInfo = new String[] { "userid", userid, "orderNo",
						orderNo };
				
				//启动新的界面
				ToolUtil.startActivity(OrderDelivery.this,
						UploadPhoto2.class, userInfo);

			}
		});
		
		

		// Together with SOFT_INPUT_STATE_ALWAYS_HIDDEN in initComponent, this keeps the keyboard
		// closed when the form first appears.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(threeDateTV.getWindowToken(), 0);
		
		
	}

	private void initLocation() {
		MainApplication mApplication = (MainApplication)getApplication();
		locationInformation = mApplication.getLocationInformation();
		lon = locationInformation.get("longitude");
		lat = locationInformation.get("latitude");
	}

	

	private void initComponent() {

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		titleTV = (TextView) this.findViewById(R.id.title_tv_in_orderdelivery);

		oneContactET = (EditText) this
				.findViewById(R.id.onecontact_et_in_orderdelivery);
		setHintStyle(oneContactET, "(点击输入联系人)");

		twoPhoneET = (EditText) this
				.findViewById(R.id.twophone_et_in_orderdelivery);

		setHintStyle(twoPhoneET, "(点击输入联系电话)");

		threeDateTV = (TextView) this
				.findViewById(R.id.threedate_tv_in_orderdelivery);
		setHintStyle(threeDateTV, "(点击选择日期)");
		calendar = Calendar.getInstance();
		// The dialog opens on today's date, taken from the calendar created just above.
		dateDialog = new DatePickerDialog(this, new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				// The date is read back from the picker inside isLegal rather than from the
				// callback arguments.
				if (!isLegal(view)) {

					// On a rejected date the text view keeps its previous value.
					Toast.makeText(OrderDelivery.this, "亲，安装师傅没有时光机，不能回到从前给您安装哦！", Toast.LENGTH_LONG)
							.show();

				} else

				{
					// monthOfYear is zero based, so picking the first day of March 2024 gives
					// "2024年3月1日".
					String text = new StringBuilder().append(year).append("年")
							.append(monthOfYear + 1).append("月")
							.append(dayOfMonth).append("日").toString();
					threeDateTV.setText(text);

				}

			}

			private boolean isLegal(DatePicker dp) {

				Calendar mCalendar = Calendar.getInstance();
				Calendar currentCalendar = Calendar.getInstance();
				// Adding one day makes today acceptable. mCalendar keeps the current time of day
				// and was created just before currentCalendar. Picking today yields tomorrow at
				// about now, which is after now and so accepted. Picking yesterday yields today at
				// a moment no later than now, which is rejected.
				mCalendar.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth()+1);

				return mCalendar.after(currentCalendar);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		threeDateTV.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Returning false below lets the touch continue to the view's normal handling
					// after the dialog is shown.
					dateDialog.show();

					break;

				default:
					break;
				}

				return false;
			}

		});

		final EditText sevenneeds_et_in_orderdelivery = (EditText) this
				.findViewById(R.id.sevenneeds_et_in_orderdelivery);

		sevenneeds_et_in_orderdelivery.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					View fillarea = findViewById(R.id.fillarea);
					// The extra area is shown while the needs field is being edited. It is hidden
					// again only when the keyboard's Done action fires.
					fillarea.setVisibility(View.VISIBLE);

				}

					break;

				default:
					break;
				}

				return false;
			}

		});

		sevenneeds_et_in_orderdelivery
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// setHintStyle is not applied to this field, so Done here depends on the
						// layout's own IME options.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							findViewById(R.id.fillarea).setVisibility(View.GONE);
						}

						return false;
					}
				});

		fourTypeSp = (Spinner) this
				.findViewById(R.id.fourtype_sp_in_orderdelivery);

		// Order of these labels is the spinner order; submitOrder sends the selected label itself
		// as installtype.
		typeDatas = new String[] { "户外广告类", "POP安装", "道具展示类", "标识类", "人工类",
				"货架", "照明类", "地板类", "墙纸类" };

		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typeDatas);

		typeAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		fourTypeSp.setAdapter(typeAdapter);

		fiveAddressBT = (Button) this
				.findViewById(R.id.fiveaddress_bt_in_orderdelivery);

		sixMoneyET = (EditText) this
				.findViewById(R.id.sixmoney_et_in_orderdelivery);
		setHintStyle(sixMoneyET, "(点击输入价格)");

		sevenNeedsET = (EditText) this
				.findViewById(R.id.sevenneeds_et_in_orderdelivery);

		submitBT = (Button) this.findViewById(R.id.submit_bt_in_orderdelivery);

		View telArea = findViewById(R.id.telarea);
		telArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is dialled directly through ACTION_CALL in call().
				call("4000000000");

			}
		});

	}

	private void initDatas() {
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		selectCity = locationInformation.get("city");
		province = locationInformation.get("province");
		String title = intent.getStringExtra("title");
		masterType = intent.getStringExtra("masterType");
		setTitle(title);
		// Until the map screen returns, the address button shows the cached position, and that
		// text is what submitOrder sends.
		setAddress(locationInformation.get("position"));
	}

	private void getDataFromHttp() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only what == 1 with a non-empty payload is parsed. getString throws on a missing
				// key, leaving flag at 0 so polling continues. orderNo may still be set if that
				// key came first.
				if (msg.what == 1) {
					if (msg.obj != null && !msg.obj.equals("")) {
						try {
							JSONObject object = new JSONObject(msg.obj
									.toString());
							orderNo = object.getString("orderNo");
							String contact = object.getString("contact");
							String phone = object.getString("phone");
							String installtime = object
									.getString("installtime");

							if (contact != null) {
								oneContactET.setText(contact);
							}
							if (phone != null) {
								twoPhoneET.setText(phone);
							}
							if (installtime != null) {
								threeDateTV.setText(installtime);
							}
							flag = 1;
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}

				// keep polling until the order data has been received, while the screen lasts
				if (flag == 0 && runnable != null) {
					handler.postDelayed(runnable, 3000);
				}

			}

		};
		runnable = new Runnable() {
			@Override
			public void run() {
				// The request runs on a new thread per poll; results come back to the main thread
				// only through this handler.
				new Thread(new HttpThread(aspFile, userid, handler)).start();

			}
		};

		handler.post(runnable);
	}

	@Override
	protected void onDestroy() {
		// Removing pending callbacks stops a scheduled poll from starting after the activity is
		// gone.
		handler.removeCallbacks(runnable);
		runnable = null;
		super.onDestroy();
	}

	/**
	 * Dispatches by view id. The map screen gets the current address and coordinates only when an
	 * address is already known; otherwise it gets just city, province and user.
	 */
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.fiveaddress_bt_in_orderdelivery:
			if (address != null) {
				Intent intent = new Intent();
				intent.setClass(OrderDelivery.this, MapSelection.class);
				intent.putExtra("position", address);
				intent.putExtra("selectCity", selectCity);
				intent.putExtra("province", province);
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				intent.putExtra("userid", userid);
				// Request code 1 is passed here, but onActivityResult checks only the result code.
				startActivityForResult(intent, 1);

			} else {
				Intent intent = new Intent();
				intent.setClass(OrderDelivery.this, MapSelection.class);
				intent.putExtra("selectCity", selectCity);
				intent.putExtra("province", province);
				intent.putExtra("userid", userid);

				startActivityForResult(intent, 1);
			}

			break;
		case R.id.submit_bt_in_orderdelivery:
			submitOrder();

			break;

		default:
			break;
		}

	}

	/**
	 * Accepts exactly eleven digits starting 13x, 15x except 154, 17x or 18x. "13812345678"
	 * passes, while "15412345678" and "1381234567" fail.
	 */
	public boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	private void submitOrder() {
		if (orderNo == null) {
			Toast.makeText(OrderDelivery.this, "正在获取订单号，请稍后再发布", Toast.LENGTH_SHORT).show();
			return;
		}

		contact = oneContactET.getText().toString();
		if (contact.equals("")) {
			Toast.makeText(OrderDelivery.this, "请输入联系人", Toast.LENGTH_SHORT).show();
			return;
		}

		phone = twoPhoneET.getText().toString();
		if (phone.equals("")) {
			Toast.makeText(OrderDelivery.this, "请输入联系人电话", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!isMobileNO(phone)) {
			Toast.makeText(OrderDelivery.this, "请输入11位正确电话", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// The date is optional and sent as shown, which may be the empty string if none was picked
		// or prefilled.
		installDate = threeDateTV.getText().toString();
		selectType = (String) fourTypeSp.getSelectedItem();
		address = fiveAddressBT.getText().toString();

		// An empty address is replaced by a fixed placeholder, so installaddress is never empty.
		if (address.equals("")) {
			address = "地址不详";
		}

		money = sixMoneyET.getText().toString();
		if (money.equals("")) {
			Toast.makeText(OrderDelivery.this, "请输入价格", Toast.LENGTH_SHORT).show();
			return;
		}

		needs = sevenNeedsET.getText().toString();
		if (needs.equals("")) {
			needs = "无特殊要求";
		}
		
		// If city or province is missing, the user is only told to wait, and no request is sent.
		if(selectCity == null || "".equals(selectCity) || province == null || "".equals(province)){
			Toast.makeText(this, "GPS未获取到地址,请稍等待后再提交", Toast.LENGTH_SHORT).show();
		}else{
			StringRequest deliverRequest = new StringRequest(Request.Method.POST, HttpUtil.baseUrl+aspFile, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					// Only the exact body "ok" counts as success; anything else, including
					// whitespace around it, shows the failure toast.
					if("ok".equals(response)){
						String[] deliveryInfo = new String[]{
								"userid",userid,
								"city",cityOfAddress(address),
								"orderNo",orderNo		
						};
						StringRequest pushRequest = new StringRequest(Request.Method.POST, HttpUtil.baseUrl+"jpush.asp", new Listener<String>() {

							@Override
							public void onResponse(String response) {
								
							}
						}, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								
							}
						}){
							protected Map<String, String> getParams()
									throws AuthFailureError {
								Map<String, String> map = new HashMap<String, String>();
								map.put("userid", userid);
								map.put("action", "delivery");
								try {
									map.put("city",URLEncoder.encode(selectCity,"UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								return map;
							};
						};
						// Zero initial timeout and zero retries, so the push is tried at most
						// once. Its response and errors are ignored.
						pushRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 2.0f));
						mQueue.add(pushRequest);
						
						//启动新的界面
						ToolUtil.startActivity(OrderDelivery.this, OrderDeliveried.class, deliveryInfo);
						//关闭当前的界面
						OrderDelivery.this.finish();
					}else{
						Toast.makeText(OrderDelivery.this, "对不起，订单发布失败", Toast.LENGTH_SHORT).show();
					}
				}
			},new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d(LogTags.ORDER_DELIVERY, error.toString());
					Toast.makeText(OrderDelivery.this, "对不起，您的网络环境似乎不正确，请检查网络连接后再重新发布", Toast.LENGTH_SHORT).show();
				}
			}){
				// Text fields that may hold Chinese are URL-encoded here, while phone, price,
				// action and coordinates go as they are. Volley then form-encodes the whole map.
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", userid);
					map.put("orderNo", orderNo);
					map.put("masterType", masterType);
					try {
						if (selectCity != null) {
							map.put("city", URLEncoder.encode(selectCity,"UTF-8"));
						}
						map.put("province", URLEncoder.encode(province,"UTF-8"));
						map.put("contact", URLEncoder.encode(contact,"UTF-8"));
						map.put("installtime", URLEncoder.encode(installDate,"UTF-8"));
						map.put("installtype", URLEncoder.encode(selectType,"UTF-8"));
						map.put("installaddress", URLEncoder.encode(address,"UTF-8"));
						map.put("installrequire", URLEncoder.encode(needs,"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					map.put("phone", phone);
					map.put("installprice", money);
					map.put("action", "submit");
					map.put("lat", lat);
					map.put("lon", lon);
					
					// Every parameter is logged before sending.
					Iterator<Entry<String, String>> its = map.entrySet().iterator();
					while(its.hasNext()){
						Entry<String, String> entry = its.next();
						Log.d(LogTags.ORDER_DELIVERY, entry.getKey()+"="+ entry.getValue());
						
					}
					return map;
				};
			};
			mQueue.add(deliverRequest);
		}
	}

	private void initBackButton() {
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回
				onBack();
			}
		});
	}

	public void onBack() {
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result code of 1 means the map screen returned a place. All five extras then replace
		// the current address, coordinates, city and province.
		if (1 == resultCode) {

			String position = data.getStringExtra("position");
			lat = data.getStringExtra("lat");
			lon = data.getStringExtra("lon");

			setAddress(position);
			selectCity = data.getStringExtra("selectCity");
			province = data.getStringExtra("province");

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setTitle(String title) {
		this.titleTV.setText(title);

	}

	private void setAddress(String address) {
		this.address = address;
		this.fiveAddressBT.setText(this.address);
	}

	private void setHintStyle(TextView tv, String hint) {

		tv.setImeOptions(EditorInfo.IME_ACTION_DONE);
		SpannableString ss = new SpannableString(hint);
		// The hint is drawn at 11 density-independent pixels, since the second argument marks the
		// size as dip.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(11, true);
		ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setHint(new SpannedString(ss));
	}

	/**
	 * Keeps the price field to at most eight digits without a lone leading zero.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			String text = s.toString();
			int len = s.toString().length();
			// A single "0" is cleared, so the price cannot start with zero.
			if (len == 1 && text.equals("0")) {
				s.clear();
			}

			// Typing a ninth digit into "12345678" gives "123456789", which is cut back to
			// "12345678". Editing the Editable here re-enters this method, which then sees length
			// 8 and changes nothing.
			if (len > 8) {

				CharSequence newtext = s.subSequence(0, 8);
				s.clear();
				s.append(newtext);
				Toast.makeText(OrderDelivery.this, "请输入8位以内的数字",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * Takes the text between the first 省 and the first 市, or everything before 市 when there is no
	 * 省. "四川省成都市武侯区" gives "成都", "成都市武侯区" gives "成都", and text without 市 is returned whole.
	 */
	private String cityOfAddress(String address) {
		String city = address;
		if(address.contains("省") && address.contains("市")){
			city = address.substring(address.indexOf("省")+1, address.indexOf("市"));
		}else if(address.contains("市")){
			city = address.substring(0, address.indexOf("市"));
		}
		return city;
	}
	
	
	
	public void call(String phone) {

		// ACTION_CALL places the call directly, without first showing the dialer.
		Intent intent = new Intent(Intent.ACTION_CALL,

		Uri.parse("tel:" + phone));

		Log.e("MyInstallTaskWeb=====>", phone);

		startActivity(intent);

	}
	
}
