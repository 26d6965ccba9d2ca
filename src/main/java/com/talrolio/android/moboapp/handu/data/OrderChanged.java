/*
 * Serializable change request for one ordered product: ids, tags, name, amount, price as number
 * and text, freeAmount and its ItemChanged entries.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderChanged  implements Serializable {
	public String orderId;
	public String goodsId;
	public String productId;
	public String tags;
	public String goodsName;
	public int amount; 
	public float price; 
	public String priceStr; 
	public int freeAmount;
	
	public ArrayList<ItemChanged> itemChangedList;
}
