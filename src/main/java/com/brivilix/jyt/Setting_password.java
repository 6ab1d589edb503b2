/*
 * Lets a user change their password. The user id comes in as the "userid" intent extra. The OK
 * handler checks the three fields on the device, then posts their MD5 hashes to passwordset.asp
 * through a Volley queue that this activity owns. A progress dialog with id 0, built in
 * onCreateDialog, is shown once the request is queued; the success or error listener then
 * dismisses it. The exit button blanks the stored user id in "mypref" and returns to Index with
 * the activities above it cleared, and onDestroy stops the queue.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.chengdu.eenterprise.R;

import java.util.HashMap;
import java.util.Map;

public class Setting_password extends Activity {
	
	private Button buttonOk;
	private EditText editOldpassword;
	private EditText newPassword1;
	private EditText newPassword2;
	private String userid;
	private RequestQueue mQueue;
	
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.setting_password);

		Intent startIntent = getIntent();
		// Read once here and later captured by getParams; getStringExtra returns null when the
		// extra is absent.
		userid = startIntent.getStringExtra("userid");
		// One queue per activity instance, stopped in onDestroy, so it lives exactly as long as
		// this screen.
		mQueue = Volley.newRequestQueue(this);
		
		final View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Setting_password.this.finish();
			}
		});
		
		View hotlinetel = this.findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call("4000000000");
			}
		});
		
		Button exit = (Button) findViewById(R.id.exit);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int curVersion = android.os.Build.VERSION.SDK_INT;
				// MODE_MULTI_PROCESS is chosen only above API level 8 (SDK_INT 9 or later);
				// earlier levels get MODE_PRIVATE.
				int preferenceMode = (curVersion > 8 ? MODE_MULTI_PROCESS : MODE_PRIVATE);
				SharedPreferences sp = Setting_password.this
						.getSharedPreferences("mypref", preferenceMode);
				SharedPreferences.Editor editor = sp.edit();
				// Logging out stores an empty string rather than removing the key, so "userid"
				// stays present with value "".
				editor.putString("userid", "");
				// commit writes synchronously, so the blank id is saved before Index is started.
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(Setting_password.this, Index.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing Index and finishes everything above
				// it in the stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Setting_password.this.finish();
			}
		});

		buttonOk = (Button) findViewById(R.id.ok);
		editOldpassword = (EditText) findViewById(R.id.oldpassword);
		newPassword1 = (EditText) findViewById(R.id.newpassword);
		newPassword2 = (EditText) findViewById(R.id.newpassword2);
		
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String oldpassword = editOldpassword.getText().toString();
				final String newpassword1 = newPassword1.getText().toString();
				final String newpassword2 = newPassword2.getText().toString();
				
				// Checks stop at the first failure: empty old password, then empty new password,
				// then mismatch. For example, new "b" with confirmation "" reaches the mismatch
				// toast, and no request is sent.
				if ( oldpassword.equals("")){
					Toast.makeText(Setting_password.this, "请输入原来密码!", Toast.LENGTH_LONG).show();
				}
				else if(newpassword1.equals("")){
					Toast.makeText(Setting_password.this, "请输入新密码!", Toast.LENGTH_LONG).show();
				}
				else if(!newpassword1.equals(newpassword2)){
					Toast.makeText(Setting_password.this, "两次输入密码不一样!", Toast.LENGTH_LONG).show();
				}
				else {
					// The three field values were copied into final strings above, so edits made
					// while the request is pending do not change what is sent.
					StringRequest stringRequest = new StringRequest(Request.Method.POST,HttpUtil.baseUrl+"passwordset.asp", 
								new Response.Listener() {
								@Override
									public void onResponse(Object response) {
											Log.d(LogTags.HTTP, response.toString());
											dismissDialog(0);
											
											// Only the exact body "success" closes the screen; any
											// other text, even with trailing whitespace, shows the
											// failure toast and keeps the form.
											if (response.toString().equals("success")){		
												Toast.makeText(Setting_password.this, "密码修改成功!", Toast.LENGTH_SHORT).show();
												finish();
											}
											else{
												Toast.makeText(Setting_password.this, "修改失败,请稍后再试!", Toast.LENGTH_SHORT).show();
											}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// Network and HTTP errors land here; the dialog closes and
										// the form stays filled for another try.
										dismissDialog(0);
										Toast.makeText(Setting_password.this, "网络有点儿不畅通哦，请稍后再试", Toast.LENGTH_SHORT).show();
										Log.w(LogTags.HTTP, error.toString(), error);
									}
								}
							){
                               // Volley calls this when building the POST body, which carries the
                               // user id and all three hashes, so both new-password hashes are
                               // sent even though they were already compared.
                               protected Map<String, String> getParams() throws AuthFailureError {  
        					          Log.d(LogTags.HTTP, "getparams launched");
                                      Map<String, String> map = new HashMap<String, String>();
              					      map.put("userid", userid);
                                      // Each field is hashed with ToolUtil.MD5Encode, so only the
                                      // hashes leave the device.
                                      String oldpasswordMD5 = ToolUtil.MD5Encode(oldpassword);
                                      String newpassword1MD5 = ToolUtil.MD5Encode(newpassword1);
                                      String newpassword2MD5 = ToolUtil.MD5Encode(newpassword2);
                                      map.put("oldpassword", oldpasswordMD5);
              					      map.put("newpassword1", newpassword1MD5);
              					      map.put("newpassword2", newpassword2MD5);
                                      return map;
                               }
                     }; 
                     mQueue.add(stringRequest); 
					// Shown just after queuing; exactly one of the two listeners runs and
					// dismisses it.
					showDialog(0);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	public void call(String phone) {
		// ACTION_CALL dials at once instead of opening the dialer, so the call-phone permission is
		// needed.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		Log.e("MyInstallTaskWeb=====>", phone);
		startActivity(intent);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets this same progress dialog; only id 0 is requested.
		return DialogUtil.getDialog(this, "修改密码", "正在验证登录信息...");
	}
}
