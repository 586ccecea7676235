// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): how the map
// draws the user's location (the SDK's own spelling).
package com.baidu.mapapi.map;

public class MyLocationConfigeration {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}
}
