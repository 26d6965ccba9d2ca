// Stand-in for the Umeng social SDK's SocializeConfig: holds the platforms the share panel lists.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
	private boolean shareMail = true;

	public void setPlatforms(SHARE_MEDIA... media) {
		platforms.clear();
		platforms.addAll(Arrays.asList(media));
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}

	public void setShareMail(boolean shareMail) {
		this.shareMail = shareMail;
	}

	public boolean isShareMail() {
		return shareMail;
	}
}
