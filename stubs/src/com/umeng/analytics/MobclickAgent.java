// Stand-in for Umeng analytics' MobclickAgent: usage counting is not sent anywhere; calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
