/*
 * Serializable tree node: its template, type, child ids (the links that form the tree), parameters
 * and data source entries.
 */
package com.talrolio.android.moboapp.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Node implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String nodeId;
	public String templetId;
	public String nodeTypeId;
	public ArrayList<String> childNodeIdList;
	public HashMap<String, Object> params;
	public ArrayList<HashMap<String, Object>> dataSourcesList;
	
	public String dataSourceId;
}
