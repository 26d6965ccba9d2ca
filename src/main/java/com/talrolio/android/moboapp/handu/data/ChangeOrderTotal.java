/*
 * Serializable holder for order ids and, per changed order, an OrderChangedBrief with its id, Date
 * and status text.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ChangeOrderTotal implements Serializable{
	public ArrayList<String> orderIdList;
	public ArrayList<OrderChangedBrief> orderChangedList;
	public class OrderChangedBrief implements Serializable{
		public String orderId;
		public Date date;
		public String status;
	}
}
