/*
 * Serializable cart line: goods and product ids, amount, price, goods name, tag text and image
 * URL.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;

public class HanduCartItem implements Serializable{
	public String goodsId;
	public String productId;
    public int amount;
    public float price;
    public String goodsName;
    public String tags;
    public String imgUrl;
}
