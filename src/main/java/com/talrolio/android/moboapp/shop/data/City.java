package com.talrolio.android.moboapp.shop.data;

import java.io.Serializable;

//市
public class City implements Serializable{
	/**
	 * A cid of -1 marks the "select a city" placeholder that PCDUtils.getCities puts first in
	 * every list.
	 */
	public int cid;//市ID
	public String cname;//市名称
	public String code;//邮编
	public int pid;//所在省ID
}
