/*
 * Serializable line with goods and product ids, amount, price, name and tags.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;

public class ItemToChange implements Serializable{
	public String goodsId;
	public String productId;
	public int amount;
	public float price;
	public String goodsName;
	public String tags;
}
