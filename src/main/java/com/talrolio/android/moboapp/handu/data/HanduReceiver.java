/*
 * Serializable delivery address: receiver id and name, province, city, district, street address,
 * phone and a default flag.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;

public class HanduReceiver implements Serializable {
	public String receiverId;
	public String name;
	public String province;
	public String city;
	public String district;
	public String address;
	public String tel;
	public boolean isDefault;
	
}
