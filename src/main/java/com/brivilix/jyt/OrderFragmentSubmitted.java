/*
 * Lists orders the user has published that are still open to applicants, with a red point on rows
 * that have unseen applications. It sets aspFile to the published-orders script before the base
 * onCreate runs and turns each JSON order into a row map. The rows are bound through ThisAdapter,
 * which sets the red point for each row. Each row keeps orderType so the base click handler can
 * choose the single-task or multi-task detail screen.
 */
package com.brivilix.jyt;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.chengdu.eenterprise.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragmentSubmitted extends OrderFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		aspFile = aspFileSubmitted;
		super.onCreate(savedInstanceState);
	}
	
	protected void setAdapter(){
		Context activity = getActivity(); 
		if (activity == null) {
			return;
		}
		// An empty or missing array leaves the list bound to its old adapter.
		if(jsonArray != null && jsonArray.length() > 0){
		     simpleAdapter = new ThisAdapter(
		    		 activity,
		    		 listViewDatas,R.layout.listview_in_myorder,
		    		 new String[]{
		    	    "date","which","address","type","img","redpoint","howmany","howmany2"
		    	},
		    	     new int[]{
		    	    R.id.listview_date_in_fragmentmyorder,
		    	    R.id.listview_which_in_fragmentmyorder,
		    	    R.id.listview_address_in_fragmentmyorder, 
		    	    R.id.listview_type_in_fragmentmyorder,
		    	    R.id.listview_img_in_fragmentmyorder,
		    	    R.id.listview_redpoint_in_fragmentmyorder,  
		    	    R.id.listview_howmany_in_fragmentmyorder,		    	    
		    	    R.id.listview_howmany2_in_fragmentmyorder
		    	    
			});
		    lv.setAdapter(simpleAdapter);
		}
	}
	
	/**
	 * Extends SimpleAdapter only to switch the red point on or off; all text binding is left to
	 * the base getView.
	 */
	private class ThisAdapter extends SimpleAdapter{
        public ThisAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base call binds all eight keys first, so the red point also shows applyseeCount
			// as text before its visibility is set.
			View view = super.getView(position, convertView, parent);
			TextView tv = (TextView) view.findViewById(R.id.listview_redpoint_in_fragmentmyorder);
			// The value is the string from getString, so only the exact text "0" hides the point;
			// "00" or " 0" would still show it.
			if(listViewDatas.get(position).get("redpoint").equals("0")){
				tv.setVisibility(View.INVISIBLE);  //为0时隐藏红点
			}else{
			    tv.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}
	
	@Override
	protected void updateDatas(){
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
				
				m.put("date",jso.getString("installDate"));//安装时间
				// masterType "0" gives the installer label and icon and any other value the
				// project manager ones; howmany holds the applicant count and howmany2 the suffix,
				// for example "3" and "名师傅回应".
				if(jso.getString("masterType").equals("0")){
				   m.put("which","(找安装师傅)");
				   m.put("img",R.drawable.master_norim);
				   m.put("howmany2", "名师傅回应");
				}
				else{
				   m.put("which","(找项目经理)");
				   m.put("img",R.drawable.projectmanager_norim);
				   m.put("howmany2", "名经理回应");
				}
					
				m.put("redpoint", jso.getString("applyseeCount"));//为0时隐藏红点
				m.put("howmany", jso.getString("applyCount"));
				m.put("address", jso.getString("installAddress"));
				m.put("type", jso.getString("installType"));
				m.put("orderNo", jso.getString("orderNo"));
				// Read by OrderFragment's click listener: "1" opens OrderSubmittedDetail and
				// anything else opens OrderSubmittedMultiTaskDetail.
				m.put("orderType", jso.getString("orderType"));
				
				// A row with a missing key throws before this add, so it is skipped after a toast
				// while the loop goes on.
				listViewDatas.add(m);
			} catch (JSONException e) {
				Toast.makeText(getActivity(), "服务器响应异常,请稍后再试!", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}
}
