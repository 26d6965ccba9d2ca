// Stand-in for the Alipay client's MobileSecurePayHelper: the Alipay app counts as installed.
package com.talrolio.android.moboapp.handu.alipay;

import android.content.Context;

public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Context context) {
	}

	public boolean detectMobile_sp() {
		return true;
	}
}
