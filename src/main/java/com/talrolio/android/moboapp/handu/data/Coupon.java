/*
 * Serializable coupon with id, name, value, start and end dates, startPrice, and integer status
 * and kind codes.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;
import java.util.Date;

public class Coupon implements Serializable {
	public String couponId;
	public String name;
	public float value;
	public Date startDate;
	public Date endDate;
	public float startPrice;
	public int status;
	public int kindCode;
}
