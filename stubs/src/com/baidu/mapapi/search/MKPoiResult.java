// Stand-in for Baidu map SDK v2's MKPoiResult (a place search result): only a type in MKSearchListener; never produced here.
package com.baidu.mapapi.search;

public class MKPoiResult {
}
