package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;

/**
 * Serializable single comment: user name, date as text, numeric rate, tags and content.
 */
public class DetailComment implements Serializable {
	public String userName;
	public String date;
	public int rate;
	public String tags;
	public String content;
}
