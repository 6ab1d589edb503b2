/*
 * Shows one detail page in a WebView, loaded from the server with the A_ID string extra, with a
 * loading dialog until the page is fully loaded. The back view opens a new HR list with the same
 * user id and closes this screen, while the back key first walks the WebView history. A load error
 * shows a toast and closes the screen.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.chengdu.eenterprise.R;

public class HRview extends Activity {

	private WebView wvInstallInfo;
	private String A_ID;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.hrview);
		
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setImageDrawable(this.getResources().getDrawable(R.drawable.back));
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// A fresh HR is started with the user id carried forward so the list reloads for
				// the same user. finish() then removes this screen from the stack.
				Intent intent=new Intent();
				intent.setClass(HRview.this, HR.class);
				intent.putExtra("userid", HRview.this.getIntent().getStringExtra("userid"));
				HRview.this.startActivity(intent);
				HRview.this.finish();
				

			}
			
		});

		wvInstallInfo = (WebView) findViewById(R.id.installinfo);
		
		// A missing extra leaves null, which joins into the URL as the text "null".
		A_ID = this.getIntent().getStringExtra("A_ID");
		
		
		init();
		// Dialog id 0 stays up until onProgressChanged reports 100.
		showDialog(0);
		loadurl(wvInstallInfo,HttpUtil.baseUrl + "knowledgeview.asp?A_ID=" + A_ID);
	}
	
	public void init() {
		
		wvInstallInfo.getSettings().setJavaScriptEnabled(true);
		wvInstallInfo.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		wvInstallInfo.setWebViewClient(new WebViewClient() {
			
			public boolean shoudlOverrideUrlLoading(WebView wv, String url) {
				loadurl(wv, url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				Toast.makeText(HRview.this, "服务器响应异常,请稍后再试!", Toast.LENGTH_LONG)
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

		
		
	}

  	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
  		// The back key goes back in page history while there is any, and otherwise falls through
  		// to the default behaviour.
  		if ((keyCode == KeyEvent.KEYCODE_BACK) && wvInstallInfo.canGoBack()) {
  			wvInstallInfo.goBack();
  			return true;
  		} else {
  			return super.onKeyDown(keyCode, event);
  		}
	 }
	 
		/**
		 * Posting to the view runs loadUrl on the UI thread, after anything already queued for the
		 * view.
		 */
		public void  loadurl(final  WebView view,final  String url){
			view.post(new  Runnable(){
				@Override
				public  void  run(){
					view.loadUrl(url);
				}
			});
		}
		
	  	@Override
	  	protected Dialog onCreateDialog(int id) {
	  		// Every id returns the same loading dialog, which Activity keeps and reuses per id.
	  		return DialogUtil.getDialog(this, "公告", "正在加载...");
	  	}
}
