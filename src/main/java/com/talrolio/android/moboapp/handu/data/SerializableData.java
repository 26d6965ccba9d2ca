/*
 * Serializable pair of a content string and a URL.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;

public class SerializableData implements Serializable {
	public String content;
	public String url;
}
