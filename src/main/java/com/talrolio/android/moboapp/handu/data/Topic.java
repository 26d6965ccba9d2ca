/*
 * Serializable holder pairing a topic id and HTML content with a list of goods.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Topic implements Serializable {
	public String topicId;
	public String htmlContent;
	public ArrayList<HanduGoods> itemList;
}
