/*
 * Fixed settings for the payment service: partner and seller ids, an RSA private key, the
 * service's RSA public key and the plugin package file name.
 */
package com.talrolio.android.moboapp.handu.alipay;

public class PartnerConfig {

	public static final String PARTNER = "YOUR_PARTNER_ID";
	
	public static final String SELLER = "YOUR_SELLER_ID";
	
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	
	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFTw3KbWBZlG7sde+tZb4lpdcD/3EhbHEB29QBu3bnPZDJmd24v5C+LymptcnUqQjmcDgiXv5nUZsEt4wpV/ZMiDlbmKVCnJApUTImnLH9JeSJuUCDp3gBwM009cfiK215MmTOvRz+M4hza/IcaCetvNbCDQVBF69HrFtbQSAmSQIDAQAB";
	
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk"; 
}
