/*
 * Serializable goods record with image URLs in three sizes plus lists, several prices, a sale
 * flag, promotions, size info HTML, share and site URLs and a comment count. Tag lists the values
 * one option can take; Product gives one purchasable combination, mapping tag names to values,
 * with its own price and stock flag.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class HanduGoods implements Serializable {
	/**
	 * Inner non-static classes keep a reference to the enclosing HanduGoods, which is serialized
	 * along with them.
	 */
	public class Tag implements Serializable{
		public String tagName;
		public ArrayList<String> tagValues;
	}
	public class Product implements Serializable{
		public String productId;
		public float price;
		public boolean isInStock;
		public HashMap<String,String> tagValues;
	}
	public String goodsId;
	public String imgS;
	public String imgM;
	public String imgL;
	public ArrayList<String> imgUrlList;
	public ArrayList<String> imgLargeUrlList;
	public String goodsName;
	public ArrayList<String> promotionsList;
	public float salePrice;
	public float price;
	public float marketPrice;
	public float rankPrice;
	public boolean isOnSale;
	public ArrayList<Tag> tagList;
	public ArrayList<Product> productList;
	
	public String sizeInfoHtml;
	public String shareImgUrl;
	public String webSiteUrl;
	public int commentCount;
}
