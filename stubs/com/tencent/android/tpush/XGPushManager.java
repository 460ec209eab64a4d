// Stand-in for Tencent XG push (com.tencent.android.tpush): registering gives the device a token, kept in prefs.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {

	static final String PREFS = "xg_push";

	public static void registerPush(Context context) {
		if (XGPushConfig.getToken(context) == null) {
			String token = UUID.randomUUID().toString().replace("-", "");
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token).commit();
		}
		XGPushConfig.log("registered, token " + XGPushConfig.getToken(context));
	}
}
