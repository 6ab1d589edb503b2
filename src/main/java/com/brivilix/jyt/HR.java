/*
 * Shows a server-rendered list page in a WebView for the user id passed in the intent, with a
 * loading dialog until the page reaches full progress. Links stay inside the WebView. The page
 * opens a detail screen by calling clickOnAndroid on the JavaScript object "demo", which starts
 * HRview with the user id and the clicked id. A load error shows a toast and closes the screen,
 * and the back key walks the WebView history before leaving.
 */
package com.brivilix.jyt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.chengdu.eenterprise.R;

public class HR extends Activity{

	private WebView wvInstallInfo;
	private String userid;
	
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.hr);
		
		
		View back = this.findViewById(R.id.back);
		back.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		View hotlinetel = this.findViewById(R.id.telarea);
		hotlinetel.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				call("4000000000");

			}});
		
		wvInstallInfo = (WebView) findViewById(R.id.installinfo);
		
		// init() is what reads userid, so it must run before the URL is built; otherwise the query
		// would contain the text "null".
		init();
		// Dialog id 0 comes from onCreateDialog and is dismissed by onProgressChanged at 100.
		showDialog(0);
		loadurl(wvInstallInfo,HttpUtil.baseUrl + "knowledgelist.asp?userid=" + userid);
	}
	
	@SuppressLint("JavascriptInterface")
	public void init() {
		userid = this.getIntent().getStringExtra("userid");
		
		wvInstallInfo.getSettings().setJavaScriptEnabled(true);
		wvInstallInfo.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		wvInstallInfo.setWebViewClient(new WebViewClient() {
			
			// Posting the load and returning true keeps every link inside this WebView instead of
			// handing it to a browser.
			@Override
			public boolean shouldOverrideUrlLoading(WebView wv, String url) {
				loadurl(wv, url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				Toast.makeText(HR.this, "服务器响应异常,请稍后再试!", Toast.LENGTH_LONG)
		  		.show();
				finish();
				
			}
		});

		
		wvInstallInfo.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView wv,
					int progress) {
				if (progress == 100)
					dismissDialog(0);
				super.onProgressChanged(wv, progress);
			}

		});

		
		// Methods marked @JavascriptInterface run on a WebView thread, not the UI thread. This one
		// only builds and starts an intent.
		wvInstallInfo.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void clickOnAndroid(int valueid) {
					Intent intent = new Intent();

					intent.setClass(HR.this,
							HRview.class);

					// The user id is read again from this activity's intent rather than the field,
					// giving HRview the same value.
					intent.putExtra("userid",
							getIntent().getStringExtra(
									"userid"));

					//HRview reads A_ID as a string extra
					intent.putExtra("A_ID", String.valueOf(valueid));

					
					HR.this.startActivity(intent);
					

				}


			}, "demo");
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 
 		// The back key steps back through page history first, and only leaves the screen when
 		// there is none.
 		if (keyCode == KeyEvent.KEYCODE_BACK) {

	 			if (wvInstallInfo.canGoBack()) {
	 				wvInstallInfo.goBack();
	 				return true;
	 			}

		 }

		return super.onKeyDown(keyCode, event);
	}
	 
	 
		/**
		 * Posting to the view queues loadUrl on the UI thread even when the caller is on another
		 * thread, after any work already queued for the view.
		 */
		public void  loadurl(final  WebView view,final  String url){
			view.post(new  Runnable(){
				
				@Override
				public  void  run(){
					view.loadUrl(url);
				}
			});
		}
		
		//完成拨号功能
		public void call(String teln) {
	        Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + teln));
	        Log.e("MyInstallTaskWeb=====>", teln);
	        startActivity(myIntentDial);

	    }

	  	/**
	  	 * Every dialog id yields the same loading dialog. Managed dialogs are built once per id
	  	 * and reused by later showDialog calls.
	  	 */
	  	@Override
	  	protected Dialog onCreateDialog(int id) {
	  		return DialogUtil.getDialog(this, "公告", "正在加载...");
	  	}
	  	
}
