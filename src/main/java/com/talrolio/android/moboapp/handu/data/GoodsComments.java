/*
 * Serializable comment summary for one goods id: commentAmount, averageRate and a list of
 * DetailComment entries.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsComments implements Serializable {
	public String goodsId;
	public int commentAmount;
	public float averageRate;
	public ArrayList<DetailComment> commentList;
	
}
