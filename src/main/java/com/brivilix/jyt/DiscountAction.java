/*
 * Shows a static screen that reads the user id from the launching intent. Tapping the phone area
 * calls a fixed hotline number, and tapping the back view closes the screen. Nothing here talks to
 * a server.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.chengdu.eenterprise.R;

public class DiscountAction extends Activity{
	
	private String userid;
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.discountaction);
		
		userid = getIntent().getStringExtra("userid");
		
		View hotlinetel = this.findViewById(R.id.telarea);
		hotlinetel.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				call("4000000000");

			}});
		
		initBackButton();
	}

	/**
	 * ACTION_CALL starts the call at once, with no dialer confirmation, so the app needs the
	 * call-phone permission at the time this runs.
	 */
	public void call(String telNum) {
        Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
        Log.e("MyInstallTaskWeb=====>", telNum);
        startActivity(myIntentDial);

    }
	
	private void initBackButton(){
		View back = this.findViewById(R.id.back);
		back.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}
	
	public void onBack(){
		this.finish();
	}
}
