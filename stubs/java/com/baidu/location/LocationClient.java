// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): there is
// no positioning here. The fix comes from a setting, the system properties baidu.location.lat,
// .lng, .province, .city and .addr (default: Panjin, Liaoning). start() and requestLocation()
// deliver it to the registered listeners on the main thread, and while started it repeats every
// scan span when that is 1000 ms or more.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = currentLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
			if (mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	static BDLocation currentLocation() {
		double lat = Double.parseDouble(System.getProperty("baidu.location.lat", "41.1199"));
		double lng = Double.parseDouble(System.getProperty("baidu.location.lng", "122.0707"));
		String province = System.getProperty("baidu.location.province", "辽宁省");
		String city = System.getProperty("baidu.location.city", "盘锦市");
		String addr = System.getProperty("baidu.location.addr", province + city + "兴隆台区");
		return new BDLocation(lat, lng, province, city, addr);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		requestLocation();
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** Reports a fix now (on the main thread) if the client is started. */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		mHandler.removeCallbacks(mReport);
		mHandler.post(mReport);
		return 0;
	}
}
