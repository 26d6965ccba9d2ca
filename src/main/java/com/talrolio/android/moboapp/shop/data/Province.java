/*
 * Serializable record of one province, holding its display name and id.
 */
package com.talrolio.android.moboapp.shop.data;

import java.io.Serializable;

//省
public class Province implements Serializable{
	public String pname;//省名称
	public int pid;//省ID
}
