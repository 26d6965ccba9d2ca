// Stand-in for the Umeng social SDK's CustomPlatform: a platform the app adds to the share panel,
// with its name, icon and the listener that runs when it is chosen.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners.OnCustomPlatformClickListener;

public class CustomPlatform {

	public final String showWord;
	public final int icon;
	public final OnCustomPlatformClickListener clickListener;

	public CustomPlatform(String showWord, int icon, OnCustomPlatformClickListener clickListener) {
		this.showWord = showWord;
		this.icon = icon;
		this.clickListener = clickListener;
	}
}
