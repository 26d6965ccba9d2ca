/*
 * Serializable holder for one child category's display name and id.
 */
package com.talrolio.android.moboapp.shop.data;

import java.io.Serializable;

//子分类
public class ChildSort implements Serializable  {
	public String childSortName;//子分类标签名  
	public String childSortId;//子分类标签id:动态拼接的id，防止重复
}
