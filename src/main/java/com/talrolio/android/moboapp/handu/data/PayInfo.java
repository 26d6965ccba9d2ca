/*
 * Serializable payment order: AlixPay.getOrderInfo() joins its fields into the order string, and
 * alipay() appends sign and sign_type.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;

public class PayInfo implements Serializable {
	
	public String orderId;
	public String partner;
	public String seller;
	public String out_trade_no;
	public String subject;
	public String body;
	/**
	 * AlixPay formats this with two decimals before sending.
	 */
	public float total_fee;
	public String notify_url;
	
	public String sign;
	public String sign_type;
	
	public String web_url;
}
