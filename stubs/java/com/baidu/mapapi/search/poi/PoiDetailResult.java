// Stand-in for the Baidu map SDK's search (com.baidu.mapapi, not served by any registry): the
// details of one place. The stand-in never looks details up.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
