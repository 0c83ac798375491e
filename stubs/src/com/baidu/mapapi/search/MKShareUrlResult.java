// Stand-in for Baidu map SDK v2's MKShareUrlResult (a share-link result): only a type in MKSearchListener; never produced here.
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
