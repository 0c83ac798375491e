// Stand-in for Baidu map SDK v2's MKAddrInfo (an address found from a point): only a type in MKSearchListener; never produced here.
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
