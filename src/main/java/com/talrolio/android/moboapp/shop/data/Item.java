package com.talrolio.android.moboapp.shop.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

//商品数据
public class Item  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String itemId;//商品ID
	public String name;//商品标题
	public String img;//主界面图片URL
	public String text;//简要描述信息
	public String htmlUrl;//商品详情页面
	public int recentSelling;//近期销售数量
	public float marketPrice;//市场价格，将显示在商品原价上的
	/**
	 * This is the list price only; the price for a chosen option set comes from prices, e.g. 2100
	 * for "红&小&".
	 */
	public float price;//商品显示的单位价格。由于商品可能有各种参数如颜色等，主界面显示时只能显示受影响最小的那个可定价参数如颜色。
	public int amount;//购买商品数量
	
	//参数模块
	public String[] paramsNames;//参数的标题  如颜色、大小
	/**
	 * Each array lines up by index with paramsNames, so paramsValues.get(0) holds the values for
	 * paramsNames[0].
	 */
	public ArrayList<String[]> paramsValues;//每个参数下具体标签  如 {红色,蓝色},{大,小,中}
	public HashMap<String, String> params;//参数text显示的text   raw格式  红色&大&
	/**
	 * Keys join one value per parameter in paramsNames order, each followed by "&", e.g. "黑&大&"
	 * maps to 2300.
	 */
	public HashMap<String, Float> prices;//search和上面同样raw格式  value是 price			
}
