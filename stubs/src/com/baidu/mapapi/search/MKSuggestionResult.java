// Stand-in for Baidu map SDK v2's MKSuggestionResult (a keyword suggestion result): only a type in MKSearchListener; never produced here.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
