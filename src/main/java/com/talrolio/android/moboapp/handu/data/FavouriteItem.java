package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable favourite entry with item id, name, image, price and a Date.
 */
public class FavouriteItem implements Serializable {
	public String itemId;
	public String name;
	public String img;
	public float price;
	public Date date;
}
