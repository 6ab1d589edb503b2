/*
 * Base for the order-list fragments: each subclass picks which server script aspFile names, and
 * this class fetches it off the main thread, parses the reply and hands it to the subclass.
 * onCreateView calls getDataFromHttp, which makes a new handler and runnable; the runnable starts
 * a PostThread that sends the server reply back as a message. handleMessage sorts the reply into
 * the "-1" no-orders case, the "-2" no-match case, or a JSON array that updateDatas turns into
 * listViewDatas and setAdapter binds. searchOrders runs the fetch again with a search string, and
 * onDestroy stops the retry loop.
 */
package com.brivilix.jyt;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.chengdu.eenterprise.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class OrderFragment extends Fragment {
	protected String aspFileSubmitted = "releasedOrder.asp";
	protected String aspFileUnfinished = "unfinishedOrder.asp";
	protected String aspFileFinished = "finishedOrder.asp";
	
	/**
	 * A subclass must set this in onCreate, which Android runs before onCreateView starts the
	 * first request.
	 */
	protected String aspFile = null;
	protected JSONArray jsonArray;
    
    protected ListView lv;
	/**
	 * Filled by the subclass's updateDatas; the click handler below reads orderNo and orderType
	 * from each map.
	 */
	protected List<Map<String, Object>> listViewDatas;
	protected SimpleAdapter simpleAdapter;
	
	/**
	 * Replaced on every getDataFromHttp call; each PostThread keeps the one current when it was
	 * made, which lets handleMessage drop replies to older requests.
	 */
	private Handler handler = null;
	private Runnable runnable = null;
	
	protected String userid = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.orderfragment,null);
		lv = (ListView) v.findViewById(R.id.listview_in_fragment);
		userid = getActivity().getIntent().getStringExtra("userid");
		getDataFromHttp(aspFile, null);
		setListViewListener();
        return v;
	}
	
	protected void setListViewListener(){
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				String orderNo = listViewDatas.get(position).get("orderNo").toString();   
                Log.d(LogTags.MY_ORDER,"orderNo="+orderNo);
                
                Intent i = new Intent();
				// orderType "1" opens the single-task detail screen; any other value opens the
				// multi-task one.
				if (listViewDatas.get(position).get("orderType").toString().equals("1") )
                   i.setClass(getActivity(), OrderSubmittedDetail.class);
				else
					i.setClass(getActivity(), OrderSubmittedMultiTaskDetail.class);
                i.putExtra("orderNo", orderNo);
                i.putExtra("userid", userid);
                startActivity(i);              
			}
		});
	}	
	protected abstract void updateDatas();
	protected abstract void setAdapter();
	
	public void searchOrders(String searchStr){
		getDataFromHttp(aspFile, searchStr);
	}
	// 使用handler、message、Thread进行异步调用		
		public void getDataFromHttp(final String aspFile, final String searchStr) {		
		Log.d(LogTags.MY_ORDER,"getdatafromhttp launched");		
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A later request (a search) has replaced this one, so its reply is dropped.
				if (this != handler) return;
				if (msg.what == 1) { 
				    // A reply can arrive after the fragment is detached, when getActivity returns
				    // null; it is then dropped.
				    Context activity = getActivity(); 
				    if (activity == null) return;
					try {
						if (msg.obj != null) {
							Log.d(LogTags.MY_ORDER,msg.obj.toString());
							 // ("-1") 已无订单可进行显示
							if (msg.obj.toString().equals("-1")) {
								// The empty-orders message depends on which script was asked; an
								// aspFile matching none of the three shows no message.
								if(aspFile.equals(aspFileSubmitted))
									Toast.makeText(activity,"亲，您目前还没有已发布的订单", Toast.LENGTH_LONG).show();
								else if(aspFile.equals(aspFileFinished))
									Toast.makeText(activity,"亲，您目前还没有已完成的订单", Toast.LENGTH_LONG).show();
								else if(aspFile.equals(aspFileUnfinished))
									Toast.makeText(activity,"亲，您目前还没有施工中的订单", Toast.LENGTH_LONG).show();
							}
							//("-2") 没有符合查询要求的单号
							else if (msg.obj.toString().equals("-2")) {  
								Toast.makeText(activity, "亲，没有符合您要求的订单，可修改条件后重新查找", Toast.LENGTH_LONG).show();
								// Clearing the shared list and binding again empties the view when
								// an earlier result exists.
								if(listViewDatas != null)
								listViewDatas.clear();
								setAdapter();					
							} 
							else {      
								Log.d(LogTags.MY_ORDER,msg.obj.toString());
								jsonArray = new JSONArray(msg.obj.toString());
							    updateDatas();    
								// The adapter is built once and afterwards only told that
								// listViewDatas changed, since updateDatas refills the same list
								// object.
								if(simpleAdapter == null)
									setAdapter();
								if(simpleAdapter != null)
                      		     simpleAdapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						Toast.makeText(activity, "服务器响应异常,请稍后再试!", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				} else {
					// Any failure resends after 1 second, with no limit while the fragment lives.
					if (runnable != null) postDelayed(runnable, 1000); 
				}
			}
		};

		// Each runnable carries its own searchStr, so a retry repeats the same query; a null
		// searchStr asks for the full list.
		runnable = new Runnable() {
			@Override
			public void run() {
				new Thread(new PostThread(searchStr)).start(); 
			}
		};
		handler.post(runnable);
	}
	
	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);
		runnable = null;
		super.onDestroy();
	}

	/**
	 * Passed as a Runnable to a new Thread. The request runs off the main thread and the result
	 * returns through the handler that was current when it was made.
	 */
	private class PostThread extends Thread {
        private String searchStr;
		private Handler handler = OrderFragment.this.handler; // 发出请求时的handler
		public PostThread(String searchStr){
			this.searchStr = searchStr;
		}
		/**
		 * userid is always sent; a search adds searchStr and action=search. The URL uses the
		 * fragment's aspFile field, not the parameter of getDataFromHttp.
		 */
		public String query() throws Exception {
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("userid", userid);
			if(searchStr != null){
				Log.d(LogTags.MY_ORDER,searchStr);
				rawParams.put("searchStr", searchStr);
				rawParams.put("action", "search");
			}
				
			String url = HttpUtil.baseUrl + aspFile;
			return HttpUtil.postRequest(url, rawParams); 
		}
        
		@Override
		public void run() {
			// what=1 carries the reply text; any exception in the request gives what=2 with an
			// empty string, which makes the handler retry.
			Message msg = new Message();
			try {
				String result = query(); 
				msg.what = 1;
				msg.obj = result;
			} catch (Exception e) {
				msg.what = 2;
				msg.obj = "";
				e.printStackTrace();
			}
            // Sending to the captured handler rather than the field makes a reply to a replaced
            // request fail the this != handler check.
            handler.sendMessage(msg);
		}
	}
}
