// Stand-in for Baidu map SDK v2's PopupClickListener: the type PopupOverlay takes (the app passes null).
package com.baidu.mapapi.map;

public interface PopupClickListener {
}
