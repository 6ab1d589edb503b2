/*
 * Shows the list of finished orders. onCreate sets the layout and reads the user ID from the
 * launching intent. It then wires the back control to close the screen and puts an
 * OrderFragmentFinished into the content container. Last, it makes the hotline area dial a fixed
 * number.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.chengdu.eenterprise.R;

/**
 * 已发布订单列表显示
 * 
 */
public class MyOrderFinished extends Activity {

	// 登录用户ID
	private String userid = null;

	/**
	 * Set in initListView and used there only to begin the transaction that inserts the list
	 * fragment.
	 */
	private FragmentManager fragmentManager;

	/**
	 * 获取当前类活动界面的描述并显示，初始化相关信息
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the findViewById calls below, because those lookups
		// return null without it.
		super.setContentView(R.layout.myorderfinished);
		// >>> 获取页面传值
		userid = getIntent().getStringExtra("userid");

		// 初始化返回按钮
		initBackButton();

		initListView();

        View hotlinetel = this.findViewById(R.id.telarea);
        hotlinetel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				call("4001234567");
			}
        });
	}
	
	public void call(String opnumber){
    	// The number gets the tel: scheme to form the URI, and ACTION_CALL places the call
    	// directly instead of opening the dialer.
    	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + opnumber));
    	 Log.e("MyInstallTaskWeb=====>",opnumber);
    	startActivity(intent);
    }

	/**
	 * 显示列表
	 */
	private void initListView() {
		fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();

		// 新建一个Fragment来显示ListView
		Fragment fragment = new OrderFragmentFinished();
		// Using replace rather than add removes any fragment already in the container, so the
		// container holds only this list.
		transaction.replace(R.id.content_in_myorder_finished, fragment);

		// commit is asynchronous, so the fragment is attached later when the main thread runs the
		// transaction.
		transaction.commit();
	}

	/**
	 * 初始化返回按钮
	 */
	private void initBackButton() {
		// 返回
		View back = findViewById(R.id.back);

		// 返回绑定事件
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}

	/**
	 * 返回事件
	 */
	public void onBack() {
		this.finish();
	}
}
