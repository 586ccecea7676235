// Stand-in for the Baidu map SDK's search (com.baidu.mapapi, not served by any registry): a city
// where a keyword was found, and how many places match there.
package com.baidu.mapapi.search.core;

public class CityInfo {
	public String city;
	public int num;
}
