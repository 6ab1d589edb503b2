/*
 * Entry activity that goes straight to MainView when a userid is already saved in "mypref" and
 * otherwise shows the login form. On login the password is hashed with MD5, the name and hash are
 * posted to the login page on a PostDatasThread, and the Handler reads the reply: "-1" means bad
 * credentials, and any other non-empty reply with what 1 is taken as the userid, saved and passed
 * to MainView. The register button opens Register for a result, and a returned username is filled
 * into the form.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.chengdu.eenterprise.R;
import com.brivilix.tools.http.PostDatasThread;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动页和登录页：已登录过的用户直接进入首页
 */
public class Index extends Activity {
	//用户名、密码
	private EditText username,password;
	//登录线程处理器
	private Handler loginHandler;
	//登录服务器端asp页面
	private String aspFileLogin="login.asp";
	//与Setting_password相同的SharedPreferences模式
	private int preferenceMode=(android.os.Build.VERSION.SDK_INT > 8 ? MODE_MULTI_PROCESS : MODE_PRIVATE);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//已经登录过则直接进入首页
		SharedPreferences sp=getSharedPreferences("mypref", preferenceMode);
		// An empty default means no saved login; Setting_password logs out by storing "", which
		// this check also treats as logged out.
		String userid=sp.getString("userid", "");
		if(userid!=null && !userid.equals("")){
			ToolUtil.startActivity(Index.this, MainView.class, "userid", userid);
			// Returns before setContentView, so on this path the layout is never inflated and the
			// form fields stay null.
			finish();
			return;
		}
		
		super.setContentView(R.layout.index);
		username=(EditText)findViewById(R.id.username);
		password=(EditText)findViewById(R.id.password);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.telarea).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				call("4000000000");
			}
		});
		
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		//注册：返回注册的用户名
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(Index.this, Register.class);
				startActivityForResult(intent, 1);
			}
		});
	}
	
	/**
	 * 登录
	 */
	private void login(){
		final String usernameData=username.getText().toString();
		String passwordData=password.getText().toString();
		// Empty fields stop here with a toast, and no request is sent.
		if(usernameData.length()<1 || passwordData.length()<1){
			Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		//密码加密
		final String passwordMD5=ToolUtil.MD5Encode(passwordData);
		
		// A new Handler for each attempt; it is created on the UI thread, so handleMessage runs
		// there and may show toasts and start activities.
		loginHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				// Trimming keeps stray whitespace or line breaks in the reply out of the "-1"
				// comparison and out of the saved userid.
				String reply=(msg.obj==null ? "" : msg.obj.toString().trim());
				if(msg.what==1 && reply.equals("-1")){
					Toast.makeText(Index.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
				}else if(msg.what==1 && reply.length()>0){
					//保存用户id并进入首页
					SharedPreferences.Editor editor=getSharedPreferences("mypref", preferenceMode).edit();
					editor.putString("userid", reply);
					// commit writes synchronously, so the id is stored before MainView starts and
					// the next launch skips the form.
					editor.commit();
					ToolUtil.startActivity(Index.this, MainView.class, "userid", reply);
					finish();
				}else{
					// Reached for any what other than 1 and for an empty reply, so every other
					// outcome is reported as a network failure.
					Toast.makeText(Index.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		Map<String,String> datas=new HashMap<String,String>();
		datas.put("username", usernameData);
		datas.put("password", passwordMD5);
		// The PostDatasThread is run as a Runnable inside a new Thread, so the request leaves the
		// UI thread.
		new Thread(new PostDatasThread(datas,aspFileLogin,loginHandler)).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//Register注册成功时返回1和用户名
		if(resultCode==1 && data!=null){
			// Only the name is prefilled; the password field is left as it was.
			username.setText(data.getStringExtra("username"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void call(String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		Log.e("MyInstallTaskWeb=====>", phone);
		startActivity(intent);
	}
}
