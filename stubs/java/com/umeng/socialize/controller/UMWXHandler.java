// Stand-in for the Umeng social SDK's UMWXHandler: adds WeChat and Moments as custom platforms of
// a share service. Nothing is sent to WeChat.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.controller.listener.SocializeListeners.OnCustomPlatformClickListener;

public class UMWXHandler {

	public static String WX_APPID;
	public static String CONTENT_URL;
	public static String CONTENT_TITLE;

	UMWXHandler(Context context) {
	}

	public void addWXCustomPlatform(UMSocialService service, String showWord, int icon,
			boolean isCircle, OnCustomPlatformClickListener listener) {
		service.addCustomPlatform(new CustomPlatform(showWord, icon, listener));
	}
}
