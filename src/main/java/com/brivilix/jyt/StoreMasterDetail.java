/*
 * Shows one master's profile: after a delay it fetches the details as JSON on a background thread,
 * then fills certificate rows, score, stars, contact fields and up to three reviews on the UI
 * thread. One Handler receives both the details (what 1) and the photo bitmap (what 3), and after
 * every message it re-posts whichever fetch has not yet succeeded, until onStop sets flag. The
 * photo fetch can start only once a details message has filled masterhead.
 */
package com.brivilix.jyt;

import android.annotation.SuppressLint;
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

import com.chengdu.eenterprise.R;

import org.json.JSONObject;

public class StoreMasterDetail extends Activity {
	private String orderNo;
	private Handler handler;
	private Runnable runnable;
	private Runnable runnable_assignment;
	private Runnable runnable_masterpicture;
	private String userid;
	private String masterid;
	/**
	 * Set to 1 after the first details fetch, so every later run first clears other queued posts
	 * of runnable.
	 */
	private int count = 0;
	/**
	 * Plays the role of count for runnable_masterpicture.
	 */
	private int count_masterpicture = 0;
	private String masterphone;
	/**
	 * Starts empty so the photo runnable does nothing until a details message supplies the
	 * address.
	 */
	private String masterhead = "";
	private int masterdata = 0;  //是否获取到师傅信息的标志
	private int masterpicture = 0;  //是否获取到师傅头像的标志
    Bitmap bitmap;
    /**
     * Is 1 between onStop and the next onResume; while set, handleMessage schedules no retries.
     */
    private int flag = 0;
	
	@SuppressLint("HandlerLeak")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.storemasterdetail);
        
        Intent intent=getIntent();
        userid = intent.getStringExtra("userid");
        masterid = intent.getStringExtra("masterid");
        
        View hotlinetel = findViewById(R.id.telarea);
        hotlinetel.setOnClickListener(new View.OnClickListener() { //热线电话
			@Override   
			public void onClick(View v) {
				call("4000000000");
			} 
        }); 
        
          
        Button yellowtel = (Button) findViewById(R.id.yellowtel);
        yellowtel.setOnClickListener(new View.OnClickListener() { //师傅电话                
			@Override 
			public void onClick(View v) {         
				// masterphone stays null until a details message is parsed, so an early tap also
				// shows the no-phone toast.
				if(masterphone == null || masterphone.equals("")) {                                
					Toast.makeText(StoreMasterDetail.this, "该师傅没有留电话", Toast.LENGTH_SHORT).show();
				}
				else {
					call(masterphone);
				}
			}                    
        });                         
        
        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        // Created on the UI thread without a Looper argument, so handleMessage runs there and may
        // touch views; worker threads only send it messages.
        handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1) {
					try {
						// Any parse or lookup failure below jumps to the catch with masterdata
						// still 0, so the details are fetched again, while views already changed
						// keep their new state.
						JSONObject object = new JSONObject(msg.obj.toString());
						int res_int;
						String res_String;
						
						//资质
						res_int = Integer.parseInt(object.getString("IDCard")); //身份证
						if(res_int == 0) {
							View idcardarea = findViewById(R.id.idcardarea);
							idcardarea.setVisibility(View.GONE);
						}
						res_int = Integer.parseInt(object.getString("welderCertificate")); //焊工证
						if(res_int == 0) {
							View weldingarea = findViewById(R.id.weldingarea);
							weldingarea.setVisibility(View.GONE);
						}
						res_int = Integer.parseInt(object.getString("upperAirOperationCertificate")); //高空作业证
						if(res_int == 0) {
							View highaltitudearea = findViewById(R.id.highaltitudearea);
							highaltitudearea.setVisibility(View.GONE);
						}
						res_int = Integer.parseInt(object.getString("wiremanCertificate")); //电工作业证
						if(res_int == 0) {
							View electricianarea = findViewById(R.id.electricianarea);
							electricianarea.setVisibility(View.GONE);
						}
						
						//分数
						res_String = object.getString("score"); //分数
						TextView masterscore = (TextView) findViewById(R.id.masterscore);
						masterscore.setText(res_String);
						
						//星级
						res_int = object.optInt("star"); //星级, 未评星为0
						if(res_int>0) {
							ImageView materstar1 = (ImageView) findViewById(R.id.materstar1);
							materstar1.setImageResource(R.drawable.yellowstar);
						}

						if(res_int>1) {
							ImageView materstar2 = (ImageView) findViewById(R.id.materstar2);
							materstar2.setImageResource(R.drawable.yellowstar);
						}

						if(res_int>2) {
							ImageView materstar3 = (ImageView) findViewById(R.id.materstar3);
							materstar3.setImageResource(R.drawable.yellowstar);
						}

						if(res_int>3) {
							ImageView materstar4 = (ImageView) findViewById(R.id.materstar4);
							materstar4.setImageResource(R.drawable.yellowstar);
						}

						if(res_int>4) {
							ImageView materstar5 = (ImageView) findViewById(R.id.materstar5);
							materstar5.setImageResource(R.drawable.yellowstar);
						}
						
						//师傅头像
						masterhead = object.getString("masterHead");
						//师傅电话
						masterphone = object.getString("phone");
						
						res_String = object.getString("masterName");
						TextView masterName = (TextView) findViewById(R.id.masterName);
						masterName.setText("师傅姓名：   " + res_String);
						
						res_String = object.getString("serviceType");
						TextView serviceType = (TextView) findViewById(R.id.serviceType);
						serviceType.setText("服务类型：   " + res_String);
						
						res_String = object.getString("ServiceArea");
						TextView ServiceArea = (TextView) findViewById(R.id.ServiceArea);
						ServiceArea.setText("服务地区：   " + res_String);
						
						res_String = object.getString("location");
						TextView location = (TextView) findViewById(R.id.location);
						location.setText("所在地区：   " + res_String);
						
						
						//合同师傅
						res_int = Integer.parseInt(object.getString("contract"));
						// Only 1 shows the contract marker; other values leave its layout
						// visibility unchanged.
						if(res_int == 1) {
							View contract = findViewById(R.id.contract);
							contract.setVisibility(View.VISIBLE);
						}
						
						//评价笔数
						res_int = Integer.parseInt(object.getString("evaluationCount"));
						setknowmasterNumBadge(res_int);
						
						//第1笔评价
						View evaluation1 = findViewById(R.id.evaluation1);
						evaluation1.setVisibility(View.GONE);
						TextView separateline1 = (TextView) findViewById(R.id.separateline1);
						separateline1.setVisibility(View.GONE);
						
						//第2笔评价
						View evaluation2 = findViewById(R.id.evaluation2);
						evaluation2.setVisibility(View.GONE);
						TextView separateline2 = (TextView) findViewById(R.id.separateline2);
						separateline2.setVisibility(View.GONE);
						
						//第3笔评价
						View evaluation3 = findViewById(R.id.evaluation3);
						evaluation3.setVisibility(View.GONE);
						TextView separateline3 = (TextView) findViewById(R.id.separateline3);
						separateline3.setVisibility(View.GONE);

						//暂无任何评价信息
						TextView noevaluation = (TextView) findViewById(R.id.noevaluation);
						noevaluation.setVisibility(View.GONE);  
						
						//评价
						String[] enterpriseNames, orderDates, evaluationDetailss, evaluationScores;
						// Each field is a comma-joined list whose entry i belongs to review i+1.
						res_String = object.getString("enterpriseName");
						enterpriseNames = res_String.split(",");
						res_String = object.getString("orderDate");
						orderDates = res_String.split(",");
						res_String = object.getString("evaluationDetailsStr");
						evaluationDetailss = res_String.split(",");
						res_String = object.getString("evaluationScoreStr");
						evaluationScores = res_String.split(",");

						// res_int still holds evaluationCount here. With count 2, slots one and
						// two show entries 0 and 1; counts above 3 still show three. Each list
						// needs at least min(count, 3) entries, otherwise indexing throws and the
						// details are fetched again.
						if(res_int == 0) { 
							noevaluation.setVisibility(View.VISIBLE);
						}

						if(res_int > 0) {  
							evaluation1.setVisibility(View.VISIBLE);
							separateline1.setVisibility(View.VISIBLE);
							TextView enterpriseNameAndorderDate1 = (TextView) findViewById(R.id.enterpriseNameAndorderDate1);
							enterpriseNameAndorderDate1.setText(enterpriseNames[0] + "  " + orderDates[0]);
							TextView evaluationDetails1 = (TextView) findViewById(R.id.evaluationDetails1);
							evaluationDetails1.setText(evaluationDetailss[0]);
							TextView evaluationScore1 = (TextView) findViewById(R.id.evaluationScore1);
							evaluationScore1.setText(evaluationScores[0] + "分");

						}

						if(res_int > 1) {
							evaluation2.setVisibility(View.VISIBLE);
							separateline2.setVisibility(View.VISIBLE);
							TextView enterpriseNameAndorderDate2 = (TextView) findViewById(R.id.enterpriseNameAndorderDate2);
							enterpriseNameAndorderDate2.setText(enterpriseNames[1] + "  " + orderDates[1]);
							TextView evaluationDetails2 = (TextView) findViewById(R.id.evaluationDetails2);
							evaluationDetails2.setText(evaluationDetailss[1]);
							TextView evaluationScore2 = (TextView) findViewById(R.id.evaluationScore2);
							evaluationScore2.setText(evaluationScores[1] + "分");
						} 

						if(res_int > 2) {
							evaluation3.setVisibility(View.VISIBLE);
							separateline3.setVisibility(View.VISIBLE);
							TextView enterpriseNameAndorderDate3 = (TextView) findViewById(R.id.enterpriseNameAndorderDate3);
							enterpriseNameAndorderDate3.setText(enterpriseNames[2] + "  " + orderDates[2]);
							TextView evaluationDetails3 = (TextView) findViewById(R.id.evaluationDetails3);
							evaluationDetails3.setText(evaluationDetailss[2]);
							TextView evaluationScore3 = (TextView) findViewById(R.id.evaluationScore3);
							evaluationScore3.setText(evaluationScores[2] + "分");
						}

						// Reached only when every step above succeeds, which ends the details
						// retries.
						masterdata = 1; //设置为获取到师傅信息
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}

				if(msg.what == 3) {
					try {
						ImageView masterpictureView = (ImageView) findViewById(R.id.masterpicutre);
						masterpictureView.setImageBitmap((Bitmap) msg.obj);
						masterpicture = 1;   //获取到师傅头像
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}

				// Runs for every message whatever its what value, so any reply that leaves
				// masterdata at 0 schedules another details fetch one second later.
				if(masterdata == 0 && flag == 0) { //如果没有获取到师傅信息
					handler.postDelayed(runnable, 1000);
				}
				
				// After the first successful details message this starts the photo fetch 100 ms
				// later, and it keeps re-posting on each message until a bitmap arrives.
				if(masterpicture == 0 && flag == 0) {  //如果没有获取到师傅头像
					handler.postDelayed(runnable_masterpicture, 100);
				}
			}
        };
        
        runnable = new Runnable() {
			@Override
			public void run() {
				// Skipped on the first run; later runs drop other queued posts of this runnable
				// before fetching.
				if(count > 0) {
					handler.removeCallbacks(this);
				}
				
				new Thread(new HttpThreadformasterdetail("storemasterdetail.asp", userid, masterid, handler)).start();

				count = 1;
			}
        };        
        
        //延时获取师傅信息
        handler.postDelayed(runnable, 500);
        
        runnable_masterpicture = new Runnable() {
			
			@Override
			public void run() {
				// With no address yet the run does nothing, and it is posted again only when the
				// next message arrives.
				if(!masterhead.equals("")) { //已获取到师傅头像地址
					if(count_masterpicture > 0) {
						handler.removeCallbacks(this);
					}
					
					new Thread(new HttpPictureThread(masterhead, handler)).start();

					count_masterpicture = 1;
				}
			}
		};
    }  
	
	/**
	 * Writes the review count into numberofmaster2 as a decimal string.
	 */
	public void setknowmasterNumBadge(int number)
	{
		String mastercount = number + "";
		TextView badgeView = (TextView)findViewById(R.id.numberofmaster2);
		badgeView.setText(mastercount);
	}

	public void call(String telnumber) {
		// ACTION_CALL dials at once instead of opening the dialer; the number goes into the tel:
		// URI as given.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"	+ telnumber));
		Log.e("MyInstallTaskWeb=====>", telnumber);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		// Stops retries while hidden; fetches already posted or running still deliver their
		// messages.
		flag = 1;
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		// Posts the details fetch on every resume, including the first one right after onCreate,
		// so it is requested again even when masterdata is already 1.
		flag = 0;
		handler.postDelayed(runnable, 500);
		super.onResume();
	}
}
