// Stand-in for the Baidu map SDK (not served): no map drawing, a text showing it is a map stand-in and its BaiduMap's state.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapView extends TextView {
	// fixed scale: degrees of latitude and longitude per pixel; north is up
	public static final double DEGREES_PER_PIXEL = 0.0001;
	static final float MARKER_REACH_PX = 30;

	private final BaiduMap map = new BaiduMap(this);
	private final Handler handler = new Handler();
	private boolean paused;
	private boolean pressDone;
	private float downX, downY;
	private final Runnable longPress = new Runnable() {
		public void run() {
			pressDone = true;
			map.longClick(downX - getWidth() / 2f, downY - getHeight() / 2f);
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
		setTextColor(Color.DKGRAY);
		showState();
	}

	public BaiduMap getMap() {
		return map;
	}

	// the stand-in has no zoom controls to show
	public void showZoomControls(boolean show) {
	}

	public void onPause() {
		paused = true;
		handler.removeCallbacks(longPress);
	}

	public void onResume() {
		paused = false;
	}

	public void onDestroy() {
		onPause();
		map.clear();
	}

	static LatLng latLngAt(LatLng center, float dx, float dy) {
		return new LatLng(center.latitude - dy * DEGREES_PER_PIXEL, center.longitude + dx * DEGREES_PER_PIXEL);
	}

	static double pxX(LatLng p, LatLng center) {
		return (p.longitude - center.longitude) / DEGREES_PER_PIXEL;
	}

	static double pxY(LatLng p, LatLng center) {
		return (center.latitude - p.latitude) / DEGREES_PER_PIXEL;
	}

	/**
	 * Nothing is drawn: icons and the my-location configuration are ignored, where the SDK renders
	 * them on the map.
	 */
	void showState() {
		StringBuilder s = new StringBuilder("地图（替身）\n中心 ").append(format(map.center.latitude, map.center.longitude))
				.append("\n标记 ").append(map.markers.size()).append(" 个");
		MyLocationData my = map.myLocationData;
		if (map.myLocationEnabled && my != null)
			s.append("\n我的位置 ").append(format(my.latitude, my.longitude)).append(" ±").append(Math.round(my.accuracy)).append("米");
		setText(s);
	}

	private static String format(double lat, double lon) {
		return String.format(Locale.US, "%.5f, %.5f", lat, lon);
	}

	// a tap reaches a marker or the map; a press held for the long-press timeout reaches the long-click listener
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (paused)
			return false;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			downY = e.getY();
			pressDone = false;
			handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.hypot(e.getX() - downX, e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				pressDone = true;
				handler.removeCallbacks(longPress);
			}
			break;
		case MotionEvent.ACTION_UP:
			handler.removeCallbacks(longPress);
			if (!pressDone)
				map.click(downX - getWidth() / 2f, downY - getHeight() / 2f);
			pressDone = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			pressDone = true;
			handler.removeCallbacks(longPress);
			break;
		}
		return true;
	}
}
