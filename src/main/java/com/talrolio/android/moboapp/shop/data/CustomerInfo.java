package com.talrolio.android.moboapp.shop.data;

import java.io.Serializable;

public class CustomerInfo implements Serializable{
	//收货人名字
	public String name;
	//收货人电话号码，固定电话以-分割 如  020--88888888
	public String tel;
	//地址
	public String address;
	//邮政编码
	public String code;
	
	/**
	 * These are taken from the PCDUtils lists; index 0 of each list is a placeholder with id -1,
	 * not a real place.
	 */
	public Province province;//省
	public City city;//市
	public District district;//区县
}
