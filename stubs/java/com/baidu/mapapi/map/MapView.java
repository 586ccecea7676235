// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): a plain view in
// place of the map. It shows as text the centre and the user's location that its BaiduMap holds.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
	private final BaiduMap mMap = new BaiduMap(this);
	private TextView mStatusView;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setBackgroundColor(0xFFE8E4D8);
		mStatusView = new TextView(getContext());
		mStatusView.setTextColor(0xFF333333);
		addView(mStatusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	void showStatus(BaiduMap map) {
		StringBuilder text = new StringBuilder();
		if (map.getCenter() != null) {
			text.append(map.getCenter().latitude).append(", ").append(map.getCenter().longitude);
		}
		MyLocationData me = map.getLocationData();
		if (map.isMyLocationEnabled() && me != null) {
			text.append(text.length() > 0 ? "\n" : "").append("● ").append(me.latitude).append(", ").append(me.longitude);
		}
		mStatusView.setText(text);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
