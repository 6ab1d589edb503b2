package com.brivilix.jyt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.chengdu.eenterprise.R;
import com.jauker.widget.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingMenu extends Activity {
	private String[][] data = { 
			{"系统信息、系统公告","系统公告"}, 
			{"系统信息、系统公告","收藏师傅"}, 
			{"系统信息、系统公告","优惠活动"}, 
			{"修改密码","修改密码"}, 
			{"修改密码","用户协议"}};
	private int[] imgs = { 
			R.drawable.hr,
			R.drawable.storemaster,
			R.drawable.discount,
			R.drawable.changepwd, 
			R.drawable.userprotocol 
			};
	private ListView menu_list = null;
	private SimpleAdapter simpleAdapter = null;
	private String userid;
	private int count=0;
	private final String aspFileName = "count.asp";
	private Handler handler;
	private Runnable runnable;
	private int flag=0;
	private BadgeView mBadgeInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.settingmenu);
		// 获取用户id
		userid = getIntent().getStringExtra("userid");

		menu_list = (ListView) super.findViewById(R.id.menu_list);
		simpleAdapter = new SimpleAdapter(this, getData(),
				R.layout.menu_list_settingmenu, new String[] { "title", "img" },
				new int[] { R.id.title, R.id.img });
		menu_list.setAdapter(simpleAdapter);
		menu_list.setOnItemClickListener(new OnItemClickListenerImpl());
		
		//呼叫热线
		View hotlinetel=findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				call("4000000000");
			}
		});
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {
						JSONObject json = new JSONObject(msg.obj.toString());
						
						String res=json.getString("result");
						
						Log.w("SettingMenu", res);
						
						String[] counts=res.split(","); 
						
						if (counts.length == 2) {
							int infoCount = Integer.parseInt(counts[1]);
							setInfoCountBadge(infoCount);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(flag==0){
					handler.postDelayed(runnable, 10000);
				}
			}
		};
		runnable = new Runnable() {
			public void run() {
				// 已执行过时移除等待中的重复回调
				if (count > 0) {
					handler.removeCallbacks(this);
				}
				new Thread(new HttpThread(aspFileName
						+ "?userid=" + userid, userid, handler))
						.start();
				count = 1;
			} 
		};
		handler.postDelayed(runnable, 1000);
		// 初始化后退按钮
		initBackButton();
	}
	
	public void setInfoCountBadge(int count){
		
		//在第一项上显示信息数角标
		ViewGroup v=(ViewGroup)menu_list.getChildAt(0);
		ViewGroup desc=(ViewGroup)v.findViewById(R.id.desc);
		if(mBadgeInfo!=null){
			desc.removeView(mBadgeInfo);
		}
		if(count!=0){
			mBadgeInfo=new BadgeView(this);
			mBadgeInfo.setBadgeGravity(Gravity.CENTER_VERTICAL);
			
			if(count>99){
				mBadgeInfo.setText("99+");
			}else{
				mBadgeInfo.setBadgeCount(count);
			}
			
			desc.addView(mBadgeInfo);
		}
		
	}
    // 定义一个call方法供点击时候调用
	public void call(String phone) {
		// 创建意图对象
		Intent intent = new Intent(
				Intent.ACTION_CALL,Uri.parse("tel:" + phone));
		Log.e("MyInstallTaskWeb=====>", phone);
		// 开启意图
		startActivity(intent);
	}
	
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < data.length && i < imgs.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", data[i][1]);
			map.put("img", imgs[i]);
			list.add(map);
		}
		return list;
	}
	
	/**
	 * 初始化后退按钮
	 */
	private void initBackButton(){
		View back=findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBack();
			}
			
		});
	}
	
	/**
	 * 点击后退按钮事件
	 */
	public void onBack(){
		this.finish();
	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String[] str = new String[] { "userid", userid };
			switch (position) {
			case 0:
				ToolUtil.startActivity(SettingMenu.this, HR.class, str);
				break;
			case 1:
				ToolUtil.startActivity(SettingMenu.this, StoreMaster.class, str);
				break;
			case 2:
				ToolUtil.startActivity(SettingMenu.this, DiscountAction.class,
						str);
				break;
			case 3:
				ToolUtil.startActivity(SettingMenu.this,
						Setting_password.class, str);
				break;
			case 4:
				ToolUtil.startActivity(SettingMenu.this, UserProtocol.class,
						str);
				break; 
			}

		}
	}
	
	@Override
	protected void onStop() {
		this.flag=1;
		super.onStop();
	}

	@Override
	protected void onResume() {
		this.flag=0;
		this.handler.postDelayed(this.runnable, 500);
		super.onResume();
	}
	
}
