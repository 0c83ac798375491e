// Stand-in for Baidu map SDK v2's Overlay: the base type of the layers a MapView keeps.
package com.baidu.mapapi.map;

public class Overlay {
}
