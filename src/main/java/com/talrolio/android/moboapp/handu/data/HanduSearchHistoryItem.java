/*
 * Serializable search history entry holding the search text and its Date.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;
import java.util.Date;

public class HanduSearchHistoryItem implements Serializable {
	public String content;
	public Date date;
}
