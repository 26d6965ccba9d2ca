/*
 * Serializable exchange or return line: ids, tags, amount, returnMoney, an integer changeOrReturn
 * code and reason.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;

public class ItemChanged implements Serializable {
	public String id;
	public String orderId;
	public String tags;
	public int changeAmount;
	public float returnMoney;
	public int changeOrReturn;
	public String reason;
	
}
