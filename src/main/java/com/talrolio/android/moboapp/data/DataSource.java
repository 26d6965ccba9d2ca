/*
 * Serializable reference to a data source by id and index, with a map of extra parameters.
 */
package com.talrolio.android.moboapp.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 数据源
 * */

public class DataSource implements Serializable {

	private static final long serialVersionUID = 1L;

	public String dataSourceId;
	// 索引
	public int index;
	// 参数
	public HashMap<String, Object> params;
}
