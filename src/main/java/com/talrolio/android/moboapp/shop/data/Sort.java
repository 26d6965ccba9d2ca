/*
 * Serializable top-level category with its name, id, image URL and a list of child categories.
 */
package com.talrolio.android.moboapp.shop.data;

import java.io.Serializable;
import java.util.ArrayList;

//主分类
public class Sort implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;//主分类标签名
	public String sortId;//主分类标签Id:动态拼接的id,防止重复
	public ArrayList<ChildSort> children;
	public String imgUrl;//图片url
}
