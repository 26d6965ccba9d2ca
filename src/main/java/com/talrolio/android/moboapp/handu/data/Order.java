/*
 * Serializable order summary with id, payId code, total price, Date, a canComment flag and its
 * OrderItem lines. Each OrderItem holds item and product ids, image URL, amount, price, rate, name
 * and detail text.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Order implements Serializable{

	public class OrderItem implements Serializable{
		public String itemId;
		public String productId;
		public String imgUrl;
		public int amount;
		public float price;
		public int rate;
		public String name;
		public String detail;
	}
	public String orderId;
	public int payId;
	public float totalPrice;
	public Date date;
	public boolean canComment;
	public ArrayList<OrderItem> itemList;
}
