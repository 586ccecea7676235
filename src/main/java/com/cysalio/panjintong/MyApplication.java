/*
 * Holds the app-wide LocationClient. On each location fix it saves the city and province to shared
 * preferences, then passes the fix to the one registered listener. setLocationListener replaces
 * any previous listener, and null stops forwarding.
 */
package com.cysalio.panjintong;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lorvitro.utils.SharePrefereceHelper;

/**
 * 应用入口：持有全局的百度定位客户端，并把定位结果转给当前界面
 */
public class MyApplication extends Application {
	public LocationClient mLocationClient;
	private OnLocationChangedListener mLocationListener;

	public interface OnLocationChangedListener {
		void locationChanged(BDLocation location);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Null fixes are dropped before anything is stored. A null city or province leaves
				// the previously saved value in place.
				if (location == null)
					return;
				SharePrefereceHelper sp = SharePrefereceHelper.getInstance(MyApplication.this);
				if (location.getCity() != null)
					sp.setLocCity(location.getCity());
				if (location.getProvince() != null)
					sp.setLocProvince(location.getProvince());
				if (mLocationListener != null)
					mLocationListener.locationChanged(location);
			}
		});
	}

	public void setLocationListener(OnLocationChangedListener listener) {
		mLocationListener = listener;
	}
}
