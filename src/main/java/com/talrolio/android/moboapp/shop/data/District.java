/*
 * Serializable record of one district: its id, name and parent city id.
 */
package com.talrolio.android.moboapp.shop.data;

import java.io.Serializable;

//地区、县
public class District implements Serializable {
	public int did;
	public String dname;
	public int cid;//所在市ID
}
