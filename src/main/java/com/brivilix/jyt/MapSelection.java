/*
 * Lets the user pick an address with its coordinates, city and province, and returns them to the
 * calling activity. The launching intent supplies the starting address, coordinates, city,
 * province and user id. From there the user can run paged point-of-interest searches in the chosen
 * city, long-press the map to reverse-geocode a point, tap a list row, or switch city through a
 * city picker. Each path rewrites the shared current-position fields, and tapping the
 * current-address view sends those fields back with result code 1. At start, a history request
 * posts the user id to a server script and fills the list from the JSON reply, reposting every
 * second until a message with what equal to 1 arrives.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapLongClickListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.chengdu.eenterprise.R;
import com.brivilix.citylist.CitySelectionActivity;
import com.brivilix.tools.http.PostDatasThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the intent extras read in initDatas and returns its choice through selectAndBack with
 * the same extra keys, so a result can be passed straight back in on a later launch.
 */
public class MapSelection extends Activity {
	//city button, "next page" footer button
	private Button cityBT,listViewNextPage;
	private AutoCompleteTextView searchTV;
	private ImageView searchBT;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView currentAddressTV;
	private ListView addressListView;
	//POI search within a city
	private PoiSearch mPoiSearch = null;
	//suggestion entries for the search box
	private ArrayAdapter<String> sugAdapter = null;
	//suggestion search
	private SuggestionSearch mSuggestionSearch;
	//current result page
	private int load_Index = 0;
	//results per page
	private int capacityOfListView = 10;
	//list view data
	private List<Map<String,Object>> listViewDatas;
	/**
	 * Built once and afterwards only notified, so it keeps showing listViewDatas only while that
	 * field stays the same list instance.
	 */
	private SimpleAdapter simpleAdapter;
	//markers on the map
	private Marker mMarker;
	/**
	 * Blue marker for a tapped search result, separate from mMarker, the long-press marker; both
	 * are set to null whenever the map is cleared, so the next selection adds a fresh overlay.
	 */
	private Marker mPoiMarker;
	
	//marker icons
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	BitmapDescriptor bd_blue = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_blue);
	//current location information
	private LatLng currentLatLng;
	/**
	 * Current selection, shared by every selection path and read by selectAndBack when the user
	 * confirms.
	 */
	private String currentAddressString;
	private String currentCity,currentProvince;
	/**
	 * Assigned in getHistoryFromHttp and released in freeResource; runnable also gates the retry
	 * in handleMessage.
	 */
	private Handler handler = null;
	private Runnable runnable = null;
	//server script
	private String aspFile = "mapSelection.asp";
	private String userid ="";
	/**
	 * Holds the last parsed history reply; only handleMessage reads it.
	 */
	private JSONArray jsonArray;
	//list item marker icons
	private int[] marks={R.drawable.icon_marka,R.drawable.icon_markb,R.drawable.icon_markc,R.drawable.icon_markd,R.drawable.icon_marke,R.drawable.icon_markf
	,R.drawable.icon_markg,R.drawable.icon_markh,R.drawable.icon_marki,R.drawable.icon_markj
	};

	/**
	 * The init order matters: views must be found before use, initDatas must set currentLatLng and
	 * currentCity before the map and search setup read them, and the list setup runs last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapselection);
		initBackButton();
		initHotlineTel();
		initComponents();
		initDatas();
		initMapView();
		initSearchComponent();
		initAddressListView();
	}
	//initialize the views
	private void initComponents(){
		cityBT = (Button) findViewById(R.id.city_bt);
        searchTV = (AutoCompleteTextView) findViewById(R.id.search_actv);
        searchBT = (ImageView) findViewById(R.id.search_iv);
        currentAddressTV = (TextView) findViewById(R.id.currentaddress_tv);
        mMapView = (MapView) findViewById(R.id.mapview);
        addressListView = (ListView) findViewById(R.id.listview_address);
	}
	
	//read the data passed in the intent
	private void initDatas(){
		// The lat and lon extras must be present and hold decimal text, because Double.parseDouble
		// throws on null or unparsable input.
		currentAddressString = getIntent().getStringExtra("position");
		currentLatLng = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),Double.parseDouble(getIntent().getStringExtra("lon")));
		currentCity = getIntent().getStringExtra("selectCity");
		currentProvince = getIntent().getStringExtra("province");
		userid=getIntent().getStringExtra("userid");
	}
	//initialize the search components
	private void initSearchComponent(){
		cityBT.setText(currentCity);
		//search from the keyboard
		searchTV.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any other editor action is ignored; returning false leaves the keyboard's
				// default handling in place.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					load_Index = 0;
					searchAction(load_Index);
				}
				return false;
			}
		});
		//search button
		searchBT.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				load_Index = 0;
				searchAction(load_Index);
			}
		});
		//switch city
		cityBT.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MapSelection.this, CitySelectionActivity.class);
				// Request code 1; onActivityResult switches on the result code, not on this
				// request code.
				startActivityForResult(intent,1);
			}
		});
		//the search itself is started in searchAction()
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener(){

			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
			}

			@Override
			public void onGetPoiResult(PoiResult poiResult) {
				// A not-found reply shows a long toast and stops; any error other than NO_ERROR
				// matches neither branch and leaves the map and list unchanged.
				if(poiResult==null||poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND){
					Toast.makeText(MapSelection.this, "\u672a\u627e\u5230\u7ed3\u679c\uff0c\u8bf7\u68c0\u67e5\u60a8\u8f93\u5165\u7684\u5730\u5740\u6216\u6269\u5927\u641c\u7d22\u8303\u56f4"
							, Toast.LENGTH_LONG).show();
					return;
				}
				if(poiResult.error == SearchResult.ERRORNO.NO_ERROR){
					// Removes every overlay on the map, the selection markers too, before the new
					// results are drawn.
					mBaiduMap.clear();
					mMarker = null;
					mPoiMarker = null;
					// onPoiClick indexes listViewDatas with the overlay's index, which works
					// because the rows below are built from getAllPoi in the same order.
					PoiOverlay overlay = new PoiOverlay(mBaiduMap){
						@Override
						public boolean onPoiClick(int index) {
							super.onPoiClick(index);
							Map<String,Object> dataMap = listViewDatas.get(index);
							// Selecting a result updates only the coordinates and address; city
							// and province keep their current values.
							currentLatLng = (LatLng) dataMap.get("latlng");
							mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLatLng));
							currentAddressString = (String) dataMap.get("address");
							currentAddressTV.setText(currentAddressString);
			                if (mPoiMarker == null) {
					            OverlayOptions oo = new  MarkerOptions()
			                                    .position(currentLatLng)
			                                    .icon(bd_blue)
			                                    .zIndex(9)
			                                    .draggable(true);
			                    mPoiMarker = (Marker) mBaiduMap.addOverlay(oo);
					        } else {
					            mPoiMarker.setPosition(currentLatLng);
					        }
							return true;
						}
					};
					// Routes taps on result markers to onPoiClick above.
					mBaiduMap.setOnMarkerClickListener(overlay);
					overlay.setData(poiResult);
					overlay.addToMap();
					overlay.zoomToSpan();
					// Clears the list, so history rows or the previous page are replaced by this
					// page's results.
					initListViewDatas();
					
					List<PoiInfo> poiInfos = poiResult.getAllPoi();
					for(int i=0;i<poiInfos.size();i++){
						PoiInfo poiInfo = poiInfos.get(i);
						Map<String,Object> map = new HashMap<String,Object>();
						// Row i gets the i-th letter icon; with pages of capacityOfListView = 10,
						// indexes run 0 to 9, matching the ten entries of marks.
						map.put("mark", marks[i]);
						map.put("address", poiInfo.address);
						map.put("latlng", poiInfo.location);
						// City and province come from the current fields, not from the result
						// itself.
						map.put("city", currentCity);
						map.put("province", currentProvince);
						listViewDatas.add(map);
					}
					setAdapter();
					int totalNum = poiResult.getTotalPoiNum();
					int totalPage = poiResult.getTotalPageNum();
					// The hint appears only for the first page and only when more than 50 results
					// exist in total; for example 120 results on page 0 shows it, and later pages
					// never do.
					if(load_Index == 0 && totalNum > 50){
						Toast.makeText(MapSelection.this,"\u5171\u6709"+totalNum+"\u6761\u7ed3\u679c\uff0c\u60a8\u53ef\u4ee5\u7f29\u5c0f\u67e5\u627e\u8303\u56f4\u540e\u91cd\u65b0\u67e5\u627e"
								, Toast.LENGTH_SHORT).show();
					}
					// Pages are numbered from zero, so a further page exists while load_Index + 1 is
					// below totalPage.
					if(load_Index + 1 < totalPage){
						// For example, with totalPage 3, load_Index 1 gives 2 < 3 and shows the
						// button, while load_Index 2 hides it.
						listViewNextPage.setVisibility(View.VISIBLE);
					}else{
						listViewNextPage.setVisibility(View.GONE);
					}
					return;
				}
			}
			
		});
		sugAdapter = new ArrayAdapter<String>(MapSelection.this,android.R.layout.simple_dropdown_item_1line);
		searchTV.setAdapter(sugAdapter);
		//suggestion search instance
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener(){
			@Override
			public void onGetSuggestionResult(SuggestionResult res) {
				// A null reply or missing suggestion list keeps the previous dropdown entries.
				if(res==null || res.getAllSuggestions() == null){
					return;
				}
				// Each reply replaces the whole dropdown; entries with a null key are skipped.
				sugAdapter.clear();
				for(SuggestionInfo info: res.getAllSuggestions()){
					if(info.key!=null)
						sugAdapter.add(info.key);
				}
				sugAdapter.notifyDataSetChanged();
			}
			
		});
		//request suggestions as the text changes
		searchTV.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				
				// Empty text sends no request, so the last suggestions stay in the adapter.
				if(cs.length()>0){
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
							.keyword(cs.toString()).city(currentCity));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void initMapView(){
		// The map starts centered on the coordinates from the intent; initMyLocation then shows
		// the same point as the location dot.
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		//center the map on the current position
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentLatLng);
		mBaiduMap.animateMapStatus(u);
		initMyLocation();
		initMapListener();
	}
	
	//show my location on the map
	private void initMyLocation(){
		mBaiduMap.setMyLocationEnabled(true);
		// NORMAL mode, no direction arrow, and a null icon, so the map's default location icon is
		// used.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(LocationMode.NORMAL, false, null));
		MyLocationData locData = new MyLocationData.Builder()
		.latitude(currentLatLng.latitude).longitude(currentLatLng.longitude)
		.accuracy(Float.parseFloat(((MainApplication) getApplication()).getLocationInformation().get("radius")))
		.build();  
		mBaiduMap.setMyLocationData(locData);

	}
	
	//long click on the map selects an address
	private void initMapListener(){
	mBaiduMap.setOnMapLongClickListener(new OnMapLongClickListener(){
		@Override
		public void onMapLongClick(LatLng point) {
			// A new GeoCoder is created for each long press and destroyed once it answers. If the
			// lookup fails, the previous selection and marker stay as they were.
			final GeoCoder mGeoCoder = GeoCoder.newInstance();
			mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener(){
				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
				}
				//reverse geocoding of the clicked point
				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					// On success the whole selection, city and province included, is replaced by
					// what the reverse lookup reports.
					if(result!=null&&result.error==SearchResult.ERRORNO.NO_ERROR){
						currentLatLng = result.getLocation();
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLatLng));
						currentAddressString = result.getAddress();
						currentAddressTV.setText(currentAddressString);
						//set the province
						currentProvince = result.getAddressDetail().province;
						//get the city
						currentCity = result.getAddressDetail().city;
						cityBT.setText(currentCity);
				        // One red marker is reused and moved on later long presses; after a search
				        // clears the map it is null again, so a new one is added.
				        if (mMarker == null) {
				            OverlayOptions oo = new  MarkerOptions()
				                                    .position(currentLatLng)
				                                    .icon(bd)
				                                    .zIndex(9)
				                                    .draggable(true);
				            mMarker = (Marker) mBaiduMap.addOverlay(oo);
				        } else {
				            mMarker.setPosition(currentLatLng);
				        }
					}else{
						Toast.makeText(MapSelection.this, "\u62b1\u6b49\uff0c\u5730\u5740\u672a\u80fd\u627e\u5230\uff0c\u8bf7\u5728\u5730\u56fe\u4e0a\u957f\u6309\u91cd\u65b0\u9009\u62e9\u5730\u5740", Toast.LENGTH_SHORT).show();
					}
					// Destroyed on both outcomes, so each lookup's GeoCoder lives only until its
					// single reply.
					mGeoCoder.destroy();
				}
				
			});
			mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
		}
		
	});
	
	
	mBaiduMap.setOnMapClickListener(new OnMapClickListener(){
		@Override
		public void onMapClick(LatLng point) {
		}

		@Override
		public boolean onMapPoiClick(MapPoi poi) {
			// Returning false leaves taps on the map's own labels unhandled by this screen.
			return false;
		}
	});
	
}
	
	
	private void initBackButton(){
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}
	
	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no data.
	 */
	public void onBack() {  		
		finish();
	}  

	@Override
	protected void onPause() {
		// Forwards the lifecycle to the MapView, which needs these calls to pause and resume its
		// rendering.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		freeResource();
		super.onDestroy();
	}
	
	/**
	 * Shuts down location display and the map before releasing the searches; removing callbacks
	 * drops a pending retry, and clearing runnable stops handleMessage from posting another.
	 */
	private void freeResource(){
		//close my location
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		bd.recycle();
		mSuggestionSearch.destroy();
		mPoiSearch.destroy();
		mMapView = null;
		//stop retrying the history request
		handler.removeCallbacks(runnable);
		runnable = null;
	}

	
	//search by city and keyword
	private void searchAction(int pageNum){
		// Uses the search box text and currentCity as they are now; pageNum is zero-based, and new
		// searches pass 0 after resetting load_Index.
		mPoiSearch.searchInCity(new PoiCitySearchOption()
			.city(currentCity).keyword(searchTV.getText().toString())
			.pageCapacity(capacityOfListView).pageNum(pageNum)
			);
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		// Called after a search so the soft keyboard no longer covers the results.
		if(imm.isActive()){
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	//receive the selected city and move the map there
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 1 is handled; any other code, whatever the request, leaves the city
		// unchanged.
		switch(resultCode){
		case 1:
			// cityBT shows the picked name at once; updateCurrentPosition may overwrite it later
			// with the name the reverse lookup reports.
			currentCity = intent.getStringExtra("city");
			cityBT.setText(currentCity);
			final GeoCoder mGeoCoder = GeoCoder.newInstance();
			mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener(){

				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
					if(result!=null&&result.error == SearchResult.ERRORNO.NO_ERROR){
						// Forward geocoding finds the city's coordinates; updateCurrentPosition
						// then reverse-geocodes them to fill in the address, city and province.
						updateCurrentPosition(result.getLocation());
						// The map moves right away while the reverse lookup is still pending.
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
					}
					mGeoCoder.destroy();
				}

				@Override
				public void onGetReverseGeoCodeResult(
						ReverseGeoCodeResult result) {
				}
				
			});
			// The city name serves as both address and city, so the lookup resolves to a point
			// inside that city.
			mGeoCoder.geocode(new GeoCodeOption().address(currentCity).city(currentCity));
			break;
	
		}
	}
	
	//update the current address after switching city
	private void updateCurrentPosition(LatLng mLatLng){
		// Second step of the city switch; failure keeps the earlier selection but cityBT already
		// shows the new city name.
		final GeoCoder mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener(){
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if(result!=null&&result.error == SearchResult.ERRORNO.NO_ERROR){
					currentLatLng = result.getLocation();
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLatLng));
					currentAddressString = result.getAddress();
					currentAddressTV.setText(currentAddressString);
					//set the province
					currentProvince = result.getAddressDetail().province;
					//get the city
					currentCity = result.getAddressDetail().city;
					cityBT.setText(currentCity);
				}else{
					Toast.makeText(MapSelection.this, "\u62b1\u6b49\uff0c\u5730\u5740\u672a\u80fd\u627e\u5230\uff0c\u8bf7\u5728\u5730\u56fe\u4e0a\u957f\u6309\u91cd\u65b0\u9009\u62e9\u5730\u5740", Toast.LENGTH_SHORT).show();
				}
				mGeoCoder.destroy();
			}
		});
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng));
	}
	
	

	/**
	 * Shows the starting address, then prepares the footer, the empty list and the history request
	 * before listening for row taps.
	 */
	private void initAddressListView(){
		currentAddressTV.setText(currentAddressString);
		// The footer is added before any adapter is set, which older ListView versions require.
		initNextAndPrevious();
		initListViewDatas();
		// The request runs in the background; rows appear when the handler gets the reply.
		getHistoryFromHttp();
		setListViewListener();
	}
	//"next page" footer button of the list view
	private void initNextAndPrevious(){
		listViewNextPage = new Button(this);
		listViewNextPage.setBackgroundColor(Color.WHITE);
		listViewNextPage.setText("\u4e0b\u4e00\u9875");
		listViewNextPage.setTextSize(16);
		listViewNextPage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// load_Index is incremented before the request, so onGetPoiResult sees the page
				// just asked for; after page 0, one click requests page 1.
				mPoiSearch.searchInCity(new PoiCitySearchOption()
				.city(currentCity).keyword(searchTV.getText().toString())
				.pageCapacity(capacityOfListView).pageNum(++load_Index)
				);
			}
		});
		addressListView.addFooterView(listViewNextPage);
		// Stays hidden until a search result reports further pages.
		listViewNextPage.setVisibility(View.GONE);
	}
	/**
	 * The handler treats what == 1 as a reply and any other value as a failed attempt, after which
	 * it reposts the same request one second later.
	 */
	private void getHistoryFromHttp(){
		//posts the request, retrying every second until a result arrives or the screen is destroyed
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if(msg.what==1){
					try{
						// A null reply or the text "-1" means no history, and the list stays as it
						// is.
						if(msg.obj!=null&&!msg.obj.toString().equals("-1")){
							jsonArray = new JSONArray(msg.obj.toString());
							int length = jsonArray.length();
							if(length>0){
								for(int i=0;i<length;i++){
									// A bad entry is logged and skipped while the remaining
									// entries still load.
									try{
										JSONObject jso = jsonArray.getJSONObject(i);
										Map<String,Object> map = new HashMap<String,Object>();
										map.put("mark", marks[i]);
										map.put("address", jso.get("address"));
										// lat and lon are read through toString, so both numbers
										// and numeric strings are accepted.
										map.put("latlng", new LatLng(Double.parseDouble(jso.get("lat").toString()),Double.parseDouble(jso.get("lon").toString())));
										map.put("city",jso.get("city"));
										map.put("province", jso.get("province"));
										listViewDatas.add(map);
									}catch (JSONException e){ 
										e.printStackTrace();
									}
								}
							}
							// Runs even for an empty array, so the adapter is created and the list
							// is bound either way.
							setAdapter();
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				else{
					// runnable is assigned before the first post, so every retry reuses the same
					// request, until onDestroy clears it.
					if(runnable!=null){
						postDelayed(runnable, 1000);
					}
				}
			}
		};
		runnable = new Runnable(){
			public void run(){
				Map<String,String> map=new HashMap<String, String>();
				map.put("userid",userid);
				// The request runs on a new thread and hands the handler back to PostDatasThread,
				// so replies come back through handleMessage on this handler's thread.
				new Thread(new PostDatasThread(map,aspFile,handler)).start();
			}
		};
		// The first attempt is queued at once; later attempts happen only through the retry in
		// handleMessage.
		handler.post(runnable);
	}
	
	
	/**
	 * Clears in place rather than creating a new list, because simpleAdapter keeps a reference to
	 * this instance.
	 */
	private void initListViewDatas(){
		if(listViewDatas==null){
			listViewDatas=new ArrayList<Map<String,Object>>();
		}else{
			listViewDatas.clear();
		}
	}
	
	/**
	 * The first call binds the adapter to listViewDatas; later calls only tell it the list
	 * changed.
	 */
	private void setAdapter(){
		if(simpleAdapter==null){
			simpleAdapter = new SimpleAdapter(
	        		MapSelection.this,listViewDatas,R.layout.listview_mapselection,
			new String[] {"mark","address"}, new int[] {R.id.mark,R.id.address});
			addressListView.setAdapter(simpleAdapter);
		}else {
			simpleAdapter.notifyDataSetChanged();
		}
	}
	
	private void setListViewListener(){
		addressListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Data rows come before the footer, so position indexes listViewDatas directly.
				Map<String,Object> map = listViewDatas.get(position);
				currentLatLng = (LatLng)map.get("latlng");
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(currentLatLng));
				currentAddressString = (String)map.get("address");
				currentAddressTV.setText(currentAddressString);
				// The casts require the history reply to give province and city as JSON strings;
				// search rows already store strings.
				currentProvince = (String)map.get("province");
				currentCity = (String)map.get("city");
				cityBT.setText(currentCity);
			}
			
		});
		
	}
	
	
	
	/**
	 * Only the current-address view acts: it sends the current selection back to the caller.
	 */
	public void onClick(View v){
		switch(v.getId()){
		case R.id.currentaddress_tv:{
			selectAndBack(currentAddressTV,Double.toString(currentLatLng.latitude),Double.toString(currentLatLng.longitude));
			break;
		}
		default:
			break;
		}
	}

	
	/**
	 * Uses the same extra keys that initDatas reads and result code 1, then closes the screen.
	 */
	private void selectAndBack(TextView tv,String lat,String lon){
		Intent intentBack = new Intent();
		intentBack.putExtra("position", currentAddressString);
		intentBack.putExtra("lat",lat);
		intentBack.putExtra("lon",lon);
		intentBack.putExtra("selectCity", currentCity);
		intentBack.putExtra("province", currentProvince);
		// Logs the returned city and province under the location tag.
		Log.d(LogTags.RELATED_TO_LOCATION,intentBack.getStringExtra("selectCity")+","+intentBack.getStringExtra("province"));
		setResult(1,intentBack);
		finish();
	}
	
	
	private void initHotlineTel(){
		View hotlinetel = findViewById(R.id.hotline);
		hotlinetel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Dials a fixed hotline number through call.
				call("4000000000");
			}
		});
	}
	
	public void call(String phone){
		// ACTION_CALL starts the call without a dialer confirmation, which Android allows only
		// when the app holds the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		Log.e("MyInstallTaskWeb=====>",phone);
		startActivity(intent);
		}

}
