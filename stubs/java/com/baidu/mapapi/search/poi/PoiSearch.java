// Stand-in for the Baidu map SDK's place search (com.baidu.mapapi, not served by any registry):
// no service is asked. searchInCity looks in a small built-in list of places for those whose name
// or address holds the keyword, in the given city ("盘锦" matches "盘锦市"), and delivers the page
// asked for to the listener on the main thread. When the city has none but other cities do, the
// result is AMBIGUOUS_KEYWORD with those cities.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
	/** name, address, city, latitude, longitude */
	private static final String[][] PLACES = {
			{ "盘锦站", "双台子区车站街", "盘锦市", "41.1931", "122.0560" },
			{ "盘锦北站", "兴隆台区高铁北站路", "盘锦市", "41.2189", "122.0774" },
			{ "盘锦市人民政府", "兴隆台区市府大街", "盘锦市", "41.1197", "122.0707" },
			{ "盘锦市中心医院", "兴隆台区惠宾街", "盘锦市", "41.1248", "122.0688" },
			{ "兴隆大家庭购物中心", "兴隆台区兴隆台街", "盘锦市", "41.1226", "122.0821" },
			{ "盘锦万达广场", "兴隆台区泰山路", "盘锦市", "41.1102", "122.0634" },
			{ "盘锦市图书馆", "兴隆台区市府大街", "盘锦市", "41.1176", "122.0730" },
			{ "辽河油田公园", "兴隆台区石油大街", "盘锦市", "41.1300", "122.0750" },
			{ "双台子区人民政府", "双台子区双兴路", "盘锦市", "41.1910", "122.0390" },
			{ "大洼区人民政府", "大洼区大洼街", "盘锦市", "41.0020", "122.0820" },
			{ "红海滩风景廊道", "大洼区赵圈河镇", "盘锦市", "40.8800", "121.9700" },
			{ "盘山县人民政府", "盘山县太平街", "盘锦市", "41.2430", "121.9970" },
			{ "沈阳站", "和平区胜利南街", "沈阳市", "41.7946", "123.3958" },
			{ "大连站", "中山区长江路", "大连市", "38.9256", "121.6320" },
	};

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener mListener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	private static boolean sameCity(String a, String b) {
		return a != null && b != null && !b.isEmpty() && (a.contains(b) || b.contains(a));
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult result = new PoiResult();
		List<PoiInfo> inCity = new ArrayList<PoiInfo>();
		Map<String, CityInfo> elsewhere = new LinkedHashMap<String, CityInfo>();
		String keyword = option.keyword;
		for (String[] p : PLACES) {
			if (keyword == null || keyword.isEmpty() || !(p[0].contains(keyword) || p[1].contains(keyword))) {
				continue;
			}
			if (sameCity(p[2], option.city)) {
				PoiInfo info = new PoiInfo();
				info.name = p[0];
				info.address = p[1];
				info.city = p[2];
				info.location = new LatLng(Double.parseDouble(p[3]), Double.parseDouble(p[4]));
				inCity.add(info);
			} else {
				CityInfo city = elsewhere.get(p[2]);
				if (city == null) {
					city = new CityInfo();
					city.city = p[2];
					elsewhere.put(p[2], city);
				}
				city.num++;
			}
		}
		int from = option.pageNum * option.pageCapacity;
		if (from >= 0 && from < inCity.size()) {
			result.allPoi.addAll(inCity.subList(from, Math.min(from + option.pageCapacity, inCity.size())));
			result.error = SearchResult.ERRORNO.NO_ERROR;
		} else if (inCity.isEmpty() && !elsewhere.isEmpty()) {
			result.suggestCityList.addAll(elsewhere.values());
			result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
		} else {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
