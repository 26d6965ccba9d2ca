/*
 * Serializable comment tied to a goods id: image URL, comment id, rate, tag text, content, name
 * and Date.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;
import java.util.Date;

public class MyComment implements Serializable {
	public String imgUrl;
	public String commentId;
	public String goodsId;
	public int rate;
	public String tagStr;
	public String content;
	public String name;
	public Date date;
}
