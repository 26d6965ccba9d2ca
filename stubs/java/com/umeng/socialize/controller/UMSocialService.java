// Stand-in for the Umeng social SDK's UMSocialService: openShare lists the configured platforms
// and the added custom platforms in a dialog; choosing a custom platform calls its listener, as
// the SDK does. Nothing is sent anywhere.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	private final String descriptor;
	private SocializeConfig config = new SocializeConfig();
	private final List<CustomPlatform> customPlatforms = new ArrayList<CustomPlatform>();
	private String shareContent;
	private UMImage shareImage;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public void setConfig(SocializeConfig config) {
		this.config = config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}

	void addCustomPlatform(CustomPlatform platform) {
		customPlatforms.add(platform);
	}

	public void openShare(Activity activity, boolean isDirectShare) {
		final List<SHARE_MEDIA> platforms = config.getPlatforms();
		String[] names = new String[platforms.size() + customPlatforms.size()];
		for (int i = 0; i < platforms.size(); i++) {
			names[i] = platforms.get(i).name();
		}
		for (int i = 0; i < customPlatforms.size(); i++) {
			names[platforms.size() + i] = customPlatforms.get(i).showWord;
		}
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing one of the configured platforms (SINA, DOUBAN, TENCENT) does nothing in
				// this stub, while the Umeng SDK goes on to share to that platform; only added
				// custom platforms react here.
				if (which >= platforms.size()) {
					CustomPlatform platform = customPlatforms.get(which - platforms.size());
					platform.clickListener.onClick(platform, descriptor, shareImage);
				}
			}
		}).show();
	}
}
