/*
 * Serializable cart price result with price, lackGoods text, discount and info; couponUseMode
 * holds USE_COUPON_BOTH (0) or USE_COUPON_SINGLE (1).
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;

public class HanduCartPriceInfo implements Serializable {
	public float price;
	public String lackGoods;
	public int couponUseMode;
    public static final int USE_COUPON_BOTH = 0;
    public static final int USE_COUPON_SINGLE = 1;
    public float discount;
	public String info;
	public class goods{
		public String goodsName;
		public boolean isInStore;
		
	}
	
}
