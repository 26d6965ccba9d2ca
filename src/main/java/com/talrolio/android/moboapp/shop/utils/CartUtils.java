/*
 * Keeps the shopping cart as one in-memory list of Item objects, shared by every caller of
 * getInstance. Items are stored by reference, found and removed by itemId, and their amount field
 * is edited in place. The cart lasts only as long as the process.
 */
package com.talrolio.android.moboapp.shop.utils;

import android.content.Context;

import com.talrolio.android.moboapp.shop.data.Item;

import java.util.ArrayList;

public class CartUtils {
	private static CartUtils instance;
	private ArrayList<Item> list;
	private Context c;
	private CartUtils(){
		list = new ArrayList<Item>();
	}
	
	/**
	 * The instance is created on the first call, and every later call returns that same object and
	 * list.
	 */
	public static CartUtils getInstance(){
		if(instance == null){
			instance = new CartUtils();
		}
		return instance;
	}
	
	//加入商品
	public boolean add(Item item, int amount){
		// The caller's Item object is stored and its amount is overwritten. For example, add(item
		// "1", 2) on an empty cart sets amount to 2 and returns true. A second add for "1" returns
		// false and leaves the amount at 2.
		boolean result = false;
		if(amount == 0)
			return result;
		if(isItemExist(item.itemId)){
			
		}else{
			item.amount = amount;
			list.add(item);
			result = true;
		}
		return result;
	}

	
	//删除商品
	public boolean delete(String id){
		//没有数据则返回失败
		boolean result = false;
		if(list.size() > 0){
			
		}else
			return result;
		
		for(int i = 0; i < list.size();i++){
			if(id.equals(list.get(i).itemId)){
				list.remove(i);
				result = true;
			}
		}
		return result;
		}
	
	//判断购物车是否存在id这个商品
	public boolean isItemExist(String id){
		boolean result = false;
		if(list.size() > 0){
		
		}else 
			return result;
		
		for(int i = 0; i < list.size();i++){
			if(id.equals(list.get(i).itemId)){
				return true;
			}
		}

		return result;
	}
	//改变购物车中商品数量
	public boolean changeAmount(String id, int amount){
		boolean result = false;
		// Only zero is rejected, so a negative amount is stored as given.
		if(amount == 0)
			return result;
		if(list.size() > 0){
			
		}else
			return result;
		for(int i = 0; i < list.size(); i++){
			if(id.equals(list.get(i).itemId)){
				list.get(i).amount = amount;
				result = true;
				return result;
			}
		}
		return result;
	}
	//返回购物车列表
	public ArrayList<Item> getList(){
		// Returns the live list, so changes the caller makes alter the cart directly.
		return list;
	}
}
