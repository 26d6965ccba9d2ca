// Stand-in for the Alipay client's MobileSecurePayer. The Alipay app is a billing service and is
// not rebuilt: every payment is answered unpaid (resultStatus 6001, cancelled by the user),
// posted as the given message to the given handler, unless a test's own call has set another
// answer in nextResult.
package com.talrolio.android.moboapp.handu.alipay;

import android.content.Context;
import android.os.Handler;

public class MobileSecurePayer {

	public static final String UNPAID = "resultStatus={6001};memo={};result={}";
	public static String nextResult = UNPAID;

	public boolean pay(String orderInfo, Handler callback, int what, Context context) {
		String result = nextResult;
		// Each set answer serves one payment.
		nextResult = UNPAID;
		callback.obtainMessage(what, result).sendToTarget();
		return true;
	}
}
