// Stand-in for CNZZ's analytics SDK (com.cnzz.mobile.android.sdk.MobileProbe): the calls the app
// makes are accepted and nothing is sent.
package com.cnzz.mobile.android.sdk;

import android.content.Context;

public class MobileProbe {

	public static void onResume(Context context, String pageName) {
	}

	public static void onPause(Context context, String pageName) {
	}

	public static void onEvent(Context context, String eventId, long count) {
	}

	public static void onEventBegin(Context context, String eventId) {
	}

	public static void onEventEnd(Context context, String eventId) {
	}

	public static void onExit(Context context) {
	}
}
