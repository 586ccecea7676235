// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): no map is drawn;
// the map keeps its centre and the user's location and its MapView writes them out as text.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	private final MapView mMapView;
	private boolean mMyLocationEnabled;
	private MyLocationData mMyLocationData;
	private LatLng mCenter;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		mMapView.showStatus(this);
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
		mMapView.showStatus(this);
	}

	public MyLocationData getLocationData() {
		return mMyLocationData;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mCenter = update.target;
		mMapView.showStatus(this);
	}

	/** The centre that the last animateMapStatus moved to, or null. */
	public LatLng getCenter() {
		return mCenter;
	}
}
