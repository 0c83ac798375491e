// Stand-in for Baidu map SDK v2's BMapManager: init succeeds, but no key is valid here, so the key
// check answers 300 (refused), posted to the main looper as the SDK answers later, never at once.
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String strKey, final MKGeneralListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPermissionState(300);
			}
		});
		return true;
	}
}
