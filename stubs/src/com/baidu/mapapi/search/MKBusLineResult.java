// Stand-in for Baidu map SDK v2's MKBusLineResult (a bus line result): only a type in MKSearchListener; never produced here.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
