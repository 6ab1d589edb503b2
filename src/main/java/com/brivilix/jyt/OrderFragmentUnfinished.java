/*
 * Shows the user's unfinished orders as a list and opens a detail screen for the order that is
 * tapped. It reuses the OrderFragment flow and picks the unfinished-order endpoint before the base
 * setup runs. updateDatas turns each JSON order in jsonArray into a row map in listViewDatas,
 * setAdapter binds those maps to the row layout, and the click listener reads the same maps by
 * position. The row adapter adds a red marker to orders whose status is awaiting review.
 */
package com.brivilix.jyt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.chengdu.eenterprise.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragmentUnfinished extends OrderFragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already in place while the superclass's
		// onCreate runs.
		aspFile = aspFileUnfinished;
		super.onCreate(savedInstanceState);
	}
	
	
	
	@Override
	protected void setAdapter() {
		Context context = getActivity();
		// With no context or no orders, the list keeps whatever adapter it had. Keys in the from
		// array map position by position onto the view ids, and img holds a drawable resource id
		// for the image view.
		if(context!=null&&jsonArray!=null&&jsonArray.length()>0){
            simpleAdapter = new ThisAdapter(context, listViewDatas,
					R.layout.listview_in_myorder_unfinished, 
					new String[] { "date","which","address","type","img","status"},
					new int[] { 
					R.id.listview_date_in_fragmentmyorder_unfinished,
					R.id.listview_which_in_fragmentmyorder_unfinished,
					R.id.listview_address_in_fragmentmyorder_unfinished,
					R.id.listview_type_in_fragmentmyorder_unfinished,
					R.id.listview_img_in_fragmentmyorder_unfinished,
					R.id.listview_status_in_fragmentmyorder_unfinished});
			lv.setAdapter(simpleAdapter);
	    }
	}
	@Override
	protected void updateDatas() {
        // The list is cleared in place rather than replaced, so an adapter already holding this
        // list sees the new rows.
        if(this.listViewDatas == null){
        	this.listViewDatas = new ArrayList<Map<String, Object>>();
        }else{
        	this.listViewDatas.clear();
        }
        
        if(jsonArray!=null){
        	JSONObject jso;
        	Map<String, Object> map;
        	int size = jsonArray.length();
        	if(size>0){
        		for(int i=0;i<size;i++){
        			try {
        				jso =jsonArray.getJSONObject(i);
        				map = new HashMap<String, Object>();
        				map.put("date", jso.getString("installDate"));
        				
        				// A masterType of "0" marks a request for an installer; any other value is
        				// shown as a project-manager request with its own icon.
        				if(jso.getString("masterType").equals("0")){
        					map.put("which", "(找安装师傅)");
        					map.put("img", R.drawable.master_norim);
        					map.put("status", jso.getString("orderDetailStatus"));
        				}else{
        					map.put("which", "(找项目经理)");
        					map.put("img", R.drawable.projectmanager_norim);
        					map.put("status", jso.getString("orderDetailStatus"));
        				}
        				map.put("address", jso.getString("installAddress"));
        				map.put("type", jso.getString("installType"));
        				map.put("orderNo", jso.getString("orderNo"));
        				// Stored as the raw JSON value, not a string; the click listener converts
        				// it with toString.
        				map.put("orderStatus", jso.get("orderStatus"));
        				this.listViewDatas.add(map);
					} catch (JSONException e) {
						Toast.makeText(getActivity(), "服务器响应异常,请稍后再试!", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
    			}
        	}
    	}
	}

	@Override
	protected void setListViewListener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position indexes listViewDatas directly, so row order must match the list built
				// in updateDatas.
				Map<String, Object> map = listViewDatas.get(position);
				String orderNo = map.get("orderNo").toString();
				String orderStatus = map.get("orderStatus").toString();
				Log.d(LogTags.MY_ORDER, "orderNo="+orderNo);
				Intent intent = new Intent();
				intent.setClass(getActivity(), OrderUnfinishedDetail.class);
				intent.putExtra("orderNo", orderNo);//将订单号传递到下一个界面
				intent.putExtra("userid", userid);
				intent.putExtra("orderStatus", orderStatus);
				startActivity(intent);
			}
		});
		
	}
	
	private class ThisAdapter extends SimpleAdapter{
		public ThisAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			View redpoint = view.findViewById(R.id.listview_redpoint);
			// The marker is hidden explicitly for other rows because a recycled convertView may
			// still show it from an earlier row.
			if(listViewDatas.get(position).get("status").toString().contains("待审核")){
				redpoint.setVisibility(View.VISIBLE);
			}else{
				redpoint.setVisibility(View.GONE);
			}
			return view;
		}
		
	}
}
