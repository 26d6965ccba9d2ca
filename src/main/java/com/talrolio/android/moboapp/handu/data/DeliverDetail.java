package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;
import java.util.ArrayList;

public class DeliverDetail implements Serializable{
	public String orderId;
	public String companyName;
	public String deliverNum;
	public ArrayList<DeliverItem> details;
	
	/**
	 * Serializable, so a DeliverDetail with non-empty details can be serialized.
	 */
	public class DeliverItem implements Serializable{
		/**
		 * Parameter order is date first, then info.
		 */
		public DeliverItem(String d,String i){info= i;date = d;}
		public String info;
		public String date;
	}
}
