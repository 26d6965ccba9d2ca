/*
 * Serializable record of a goods id with name, image, price and a Date.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;
import java.util.Date;

public class HistoryRecord implements Serializable {
	public String goodsId;
	public String goodsName;
	public String img;
	public float price;
	public Date date;
}
