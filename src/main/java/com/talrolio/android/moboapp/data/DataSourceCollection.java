/*
 * Serializable data source: its id plus a list of rows, each row a map of field names to values.
 */
package com.talrolio.android.moboapp.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据源集合
 * */
public class DataSourceCollection implements Serializable {

	private static final long serialVersionUID = 1L;
	public String dataSourceId;
	public ArrayList<HashMap<String,Object>> content;
}
