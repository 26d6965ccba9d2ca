/*
 * Serializable type with no fields, so its instances carry no data.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;

public class HtmlDate implements Serializable{
}
