/*
 * Serializable full order record: id, code, Date, status as code and text, and a remark. It also
 * holds receiver name, address parts, phone and id, the delivery method text and the pay method as
 * code and text. Its ItemInOrder lines each carry item id, image, name, detail, amount, price and
 * remark.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class OrderDetail implements Serializable {
	public String orderId;
	public String code;
	public Date date;
	public int statusCode;
	public String statusStr;
	public String orderRemark;
	
	public String receiverName;
	public String province;
	public String city;
	public String district;
	public String address;
	public String receiverTel;
	
	public String receiverId;
	
	
	public String deliverMeasure;
	
	public int payMeasureCode;
	public String payMeasureStr;
	
	public ArrayList<ItemInOrder> itemList;
	/**
	 * Serializable, so an OrderDetail with items can be serialized.
	 */
	public class ItemInOrder implements Serializable {
		public String itemId;
		public String imgUrl;
		public String name;
		public String detail;
		public int amount;
		public float price;
		public String remark;
	}
}
