/*
 * Lists orders whose installation is complete. It sets aspFile to the finished-orders script
 * before the base onCreate runs, and maps each JSON order to a row with date, role label, icon,
 * address, type and a done status. The rows are bound to the unfinished-order row layout. Tapping
 * a row opens OrderFinishedDetail instead of the base class's detail screens.
 */
package com.brivilix.jyt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.chengdu.eenterprise.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragmentFinished extends OrderFragment {	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		aspFile = aspFileFinished;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setAdapter(){
		Context activity = getActivity(); 
		if (activity == null) {
			return;
		}
		// With no parsed orders no adapter is made, so the list keeps whatever it showed last.
		if(jsonArray != null && jsonArray.length() > 0){
		     simpleAdapter = new SimpleAdapter(activity,
		     listViewDatas,R.layout.listview_in_myorder_unfinished,
		     new String[]{"date","which","address","type","img","status"},
		     new int[]{
    			   R.id.listview_date_in_fragmentmyorder_unfinished,
		    	    R.id.listview_which_in_fragmentmyorder_unfinished,		    	   
		    	    R.id.listview_address_in_fragmentmyorder_unfinished, 
		    	    R.id.listview_type_in_fragmentmyorder_unfinished,
		    	    R.id.listview_img_in_fragmentmyorder_unfinished,
		    	    R.id.listview_status_in_fragmentmyorder_unfinished
			});
		    lv.setAdapter(simpleAdapter);
		}
	}
	
	@Override
	protected void updateDatas(){
		// The same list object is reused, so an existing adapter sees the new rows after
		// notifyDataSetChanged.
		if(listViewDatas == null){
			listViewDatas = new ArrayList<Map<String, Object>>();
		}else{
			listViewDatas.clear();
		}
		
		if(jsonArray == null){
			return;
		}
		int length = jsonArray.length();
		if(length <= 0){
			return;
		}
		
		for(int i = 0; i < length; i++){
			try {
				JSONObject jso = jsonArray.getJSONObject(i);
				Map<String, Object> m = new HashMap<String, Object>();
				
				m.put("date",jso.getString("installDate"));
				// masterType "0" marks an installer and any other value a project manager; for
				// masterName "X" and type "0" the status becomes "X师傅已完成安装".
				if(jso.getString("masterType").equals("0")){
				   m.put("which","(找安装师傅)");
				   m.put("img",R.drawable.master_norim);
				   m.put("status", jso.getString("masterName")+"师傅已完成安装");
				}
				else{
				   m.put("which","(找项目经理)");
				   m.put("img",R.drawable.projectmanager_norim);
				   m.put("status", jso.getString("masterName")+"经理已完成安装");
				}
				m.put("address", jso.getString("installAddress"));
				m.put("type", jso.getString("installType"));
				m.put("orderNo", jso.getString("orderNo"));
				// The add runs only after every key was read, so a row missing a key is left out,
				// a toast shows, and later rows still load.
				listViewDatas.add(m);
			} catch (JSONException e) {
				Toast.makeText(getActivity(), "服务器响应异常,请稍后再试!", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void setListViewListener(){
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				String orderNo = listViewDatas.get(position).get("orderNo").toString();   
                Log.d(LogTags.MY_ORDER,"orderNo="+orderNo);
                Intent i = new Intent();
                // Only orderNo and userid are passed; OrderFinishedDetail also reads orderStatus,
                // which it then gets as null from here.
                i.setClass(getActivity(), OrderFinishedDetail.class);
                i.putExtra("orderNo", orderNo);
                i.putExtra("userid", userid);
                startActivity(i);              
			}
		});
	}
}
