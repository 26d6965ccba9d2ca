/*
 * Serializable delivery option: method name and id, price and an integer payMethod code.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;

public class Freight implements Serializable {
	public String deliverMethodName;
	public String deliverMethodId;
	public float price;
	public int payMethod;
}
