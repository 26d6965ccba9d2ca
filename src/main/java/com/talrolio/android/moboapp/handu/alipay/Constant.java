/*
 * Holds a single fixed server URL for the secure-pay service.
 */
package com.talrolio.android.moboapp.handu.alipay;

public class Constant {
	public static final String server_url = "https://msp.alipay.com/x.htm";	
}
