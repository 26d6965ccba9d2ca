/*
 * Push message with Type, Title, Attench and ID, whose JSON key names and Type values are the
 * constants here. The Type values are: none 0, URL 1, sort 2, goods 3 and shock 4.
 */
package com.talrolio.android.moboapp.handu.data;

public class PushInfo {
	public static final int PUSHTYPE_URL = 1;
    public static final int PUSHTYPE_SORT = 2;
    public static final int PUSHTYPE_GOODS = 3;
    public static final int PUSHTYPE_SHOCK = 4;
    public static final int PUSHTYPE_NONE = 0;
    public static final String JSONKEY_TITLE = "Title";
    public static final String JSONKEY_TYPE = "Type";
    public static final String JSONKEY_ATTENCH = "Attench";
    public static final String JSONKEY_ID = "ID";
    
    public int Type;
    /**
     * Title and Attench start as empty strings rather than null.
     */
    public String Title = "";
    public String Attench = "";
    public int ID;
}
