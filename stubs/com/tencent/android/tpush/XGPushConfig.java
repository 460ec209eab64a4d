// Stand-in for Tencent XG push (com.tencent.android.tpush), which no registry serves: the config calls the app makes.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {

	static boolean debug;

	public static void enableDebug(Context context, boolean debug) {
		XGPushConfig.debug = debug;
	}

	/** The token registerPush gave this device, or null before it registered. */
	public static String getToken(Context context) {
		return context.getSharedPreferences(XGPushManager.PREFS, Context.MODE_PRIVATE).getString("token", null);
	}

	static void log(String msg) {
		if (debug) {
			Log.d("XGPush", msg);
		}
	}
}
