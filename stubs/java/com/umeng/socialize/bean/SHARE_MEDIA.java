// Stand-in for the Umeng social SDK's SHARE_MEDIA: the platforms the app configures.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, DOUBAN, TENCENT
}
