package com.brivilix.jyt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chengdu.eenterprise.R;
import com.brivilix.tools.http.PostDatasThread;

import java.util.HashMap;
import java.util.Map;

public class Register extends Activity{
	//手机号码、用户名、密码、企业名称、验证码
	private EditText cellphone,username,password,companyname,code;
	//获取验证码按钮、注册按钮
	private Button getCode,register;
	//是否同意服务协议
	private CheckBox isAgree;
	//获取验证码线程
	private Handler getCodeHandler;
	private Runnable getCodeRunnable;
	//注册线程
	private Handler registerHandler;
	private Runnable registerRunnable;
	//获取验证码服务器端asp页面
	private String aspFileGetCode="code.asp";
	//注册服务器端asp页面
	private String aspFileRegister="register.asp";
	//存放60秒不能再次获取验证码
	private boolean mCanGetCode;
	private long mGetCodeTime;
	private int mDeltaTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.register);
		
		mCanGetCode=true;
		mGetCodeTime=0;
		mDeltaTime=60*1000;
				
		//初始化后退按钮
		initBackButton();
		//初始化呼叫热线
		initHotline();
		//初始化各个组件
		initComponents();
	}
	
	/**
	 * 初始化各个组件
	 */
	private void initComponents(){
	
		initCellphone();
		username=(EditText)findViewById(R.id.username);
		password=(EditText)findViewById(R.id.password);
		companyname=(EditText)findViewById(R.id.companyname);
		
		initCode();
		initProtocol();
		initRegister();
	}
	
	/**
	 * 自动获取手机号码（1）
	 */
	private void initCellphone(){
		
		cellphone=(EditText)findViewById(R.id.cellphone);
		
		TelephonyManager tm = (TelephonyManager)Register.this.getSystemService(Context.TELEPHONY_SERVICE); 
		String num = tm.getLine1Number();
		if(num!=null){
			//中国的手机号码前3位是+86
			if(num.startsWith("+86")){
				//去掉前3位
				String realNum=num.substring(3);
				cellphone.setText(realNum);
			}else{
				cellphone.setText(num);
			}
		}
		
	}
	
	/**
	 * 初始化获取短信验证码(3,4)
	 */
	private void initCode(){
		code=(EditText)findViewById(R.id.code);
		getCode=(Button)findViewById(R.id.getcode);
		getCode.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getCode();
			}
			
		});
	}
	
	/**
	 * 初始化同意服务协议(5)
	 */
	private void initProtocol(){
		
		isAgree=(CheckBox)findViewById(R.id.isagree);
		TextView userProtocol=(TextView)findViewById(R.id.userprotocol);
		
		userProtocol.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//跳转到服务协议
				Intent intent=new Intent();
				intent.setClass(Register.this, UserProtocol.class);
				startActivity(intent);
			}
			
		});
		
	}
	
	/**
	 * 初始化注册按钮(6)
	 */
	private void initRegister(){
		register=(Button)findViewById(R.id.register);
		register.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				register();
			}
			
		});
	}
	
	/**
	 * 获取短信验证码
	 */
	private void getCode(){
		
		if(cellphone.getText()!=null && cellphone.getText().length()!=11){
			Toast.makeText(this, "亲，您的手机号码似乎不正确哦，我们没法给您发送短信", Toast.LENGTH_SHORT).show();
			return;
		}
		
		//首先设置线程处理器，处理服务器回应情况
		getCodeHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				//请求正确并且服务器回应
				if(msg.what==1){
					if("ok".equals(msg.obj.toString())){
						Toast.makeText(Register.this, "亲，服务器已经给您发送短信了哦，请注意查看收件箱", Toast.LENGTH_SHORT).show();
						cellphone.setFocusable(false);
						cellphone.setEnabled(false);
						//设置60秒内无法重新获取验证码
						mCanGetCode=false;
						mGetCodeTime=System.currentTimeMillis();
						
						//mDeltaTime毫秒后设置为可以获取验证码
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								mCanGetCode=true;
							}
						}, mDeltaTime);
					}else if("repeat".equals(msg.obj.toString())){
						Toast.makeText(Register.this, "亲，服务器已经给您发送过短信了哦，请不要重复提交", Toast.LENGTH_SHORT).show();
					}
				}else{//请求错误或服务器未回应，给出提示，保持可以继续点击获取验证码
					Toast.makeText(Register.this, "亲，您的网络似乎有点儿问题哦，请重新点击获取验证码", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		//设置服务器端运行线程
		getCodeRunnable=new Runnable(){
			
			@Override
			public void run() {
				//设置提交的手机号
				Map<String,String> datas=new HashMap<String,String>();
				datas.put("phoneNo", cellphone.getText().toString());
				
				//开启服务器处理线程
				new Thread(new PostDatasThread(datas,aspFileGetCode,getCodeHandler)).start();
			}
		};
		
		//如果mCanGetCode为true，则运行
		if(mCanGetCode){
			//handler处理线程
			getCodeHandler.post(getCodeRunnable);
		}else{
			long currentTime=System.currentTimeMillis();
			long currentDeltaTime=(currentTime-mGetCodeTime)/1000;
			Toast.makeText(this, "亲，"+(mDeltaTime/1000-currentDeltaTime)+"秒后才能再次获取验证码哦", Toast.LENGTH_SHORT).show();
		}

	}
		
	/**
	 * 注册按钮(7)
	 */
	private void register(){
		
		final String cellphoneData=cellphone.getText().toString();
		if(cellphoneData==null || cellphoneData.length()!=11){
			Toast.makeText(this, "亲，请填入正确的手机号并获取验证码哦", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String usernameData=username.getText().toString();
		if(usernameData==null || usernameData.length()<1){
			Toast.makeText(this, "亲，企业帐号是您的登录名，没有企业帐号您是无法登录的哦", Toast.LENGTH_SHORT).show();
			return;
		}
	
		String passwordData=password.getText().toString();
		if(passwordData==null || passwordData.length()<6){
			Toast.makeText(this, "亲，密码必须是大于6位的整数或英文字符哦", Toast.LENGTH_SHORT).show();
			return;
		}
		//密码加密
		final String passwordMD5=ToolUtil.MD5Encode(passwordData);
		
		
		final String companynameData=companyname.getText().toString();
		if(companynameData==null || companynameData.length()<1){
			Toast.makeText(this, "亲，企业名字可是非常重要哦，否则师傅们没法收到您发的订单", Toast.LENGTH_SHORT).show();
			return;
		}
	
		
		//获取验证码
		final String codeData=code.getText().toString();
		if(codeData==null || codeData.length()!=4){
			Toast.makeText(this, "亲，请输入服务器给您发送的四位数验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		//是否同意服务协议
		if(!isAgree.isChecked()){
			Toast.makeText(this, "亲，如果您不同意我们的《E用户服务协议》，我们是没法为您服务的", Toast.LENGTH_SHORT).show();
			return;
		}
		
		//已经可以开始注册了
		//首先设置线程处理器，处理服务器回应情况
		registerHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				//请求正确并且服务器回应
				if(msg.what==1 && msg.obj!=null){
					if(msg.obj.toString().equals("success")){
						Toast.makeText(Register.this, "注册成功！请耐心等待我们的工作人员为您审核，审核通过后我们会以短信形式告知您！", Toast.LENGTH_LONG).show();
						
						//返回注册的用户名并关闭页面
						Intent data=new Intent();
						data.putExtra("username", usernameData);
						setResult(1,data);   
						finish();
					}else if(msg.obj.toString().equals("-1")){
						Toast.makeText(Register.this, "亲，您输入的企业帐号已经被注册了，请您更改帐号再进行注册", Toast.LENGTH_SHORT).show();
					}else if(msg.obj.toString().equals("-2")){
						Toast.makeText(Register.this, "亲，您的验证码与服务器给您发送的不匹配哦", Toast.LENGTH_SHORT).show();
					}else if(msg.obj.toString().equals("-3")){
						Toast.makeText(Register.this, "亲，服务器没有给您的手机发送过验证码哦", Toast.LENGTH_SHORT).show();
					}
				}else{//请求错误或服务器未回应，给出提示，保持可以继续点击提交按钮
					Toast.makeText(Register.this, "亲，您的网络有点儿问题哦，请检查网络连接后再重新提交", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		//设置服务器端运行线程
		registerRunnable=new Runnable(){
			
			@Override
			public void run() {
				//设置提交的用户名、企业名、手机号等信息
				Map<String,String> datas=new HashMap<String,String>();
				datas.put("phoneNo", cellphoneData);
				datas.put("username", usernameData);
				datas.put("password", passwordMD5);
				datas.put("companyname", companynameData);
				datas.put("code", codeData);
				//开启服务器处理线程
				new Thread(new PostDatasThread(datas,aspFileRegister,registerHandler)).start();
			}
		};
		
		//handler处理线程
		registerHandler.post(registerRunnable);
		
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
	
	/**
	 * 初始化呼叫热线
	 */
	private void initHotline(){
		
		View hotlinetel=findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				call("4000000000");
			}
		});
		
	} 
	
	// 定义一个call方法供点击时候调用
	public void call(String phone) {
		// 创建意图对象
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		Log.e("MyInstallTaskWeb=====>", phone);
		// 开启意图
		startActivity(intent);
	}
	
}
