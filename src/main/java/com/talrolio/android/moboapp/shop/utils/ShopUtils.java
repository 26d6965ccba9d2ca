/*
 * Supplies category lists, item details, item lists and delivery addresses from one shared
 * instance. Child categories of "1" are cached in sortMaps after the first request, while items
 * and addresses are built anew on each call. Addresses take their region entries from the PCDUtils
 * lists. initSortMapsFromServer posts an AppId form and reads the JSON reply, decoding the body
 * through getString.
 */
package com.talrolio.android.moboapp.shop.utils;

import android.content.Context;

import com.talrolio.android.moboapp.shop.data.CustomerInfo;
import com.talrolio.android.moboapp.shop.data.Item;
import com.talrolio.android.moboapp.shop.data.Sort;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class ShopUtils {
	static ShopUtils instance;
	/**
	 * Maps a parent category id to its child sorts; getSortList fills it only for id "1".
	 */
	private HashMap<String, ArrayList<Sort>> sortMaps;
	
	private ShopUtils(){
		sortMaps = new HashMap<String,ArrayList<Sort>>();
	}
	
	public static ShopUtils getInstance(){
		if(instance == null)
		{
			instance = new ShopUtils();
			return instance;
		}else{
			return instance;
		}
	}
	
	//服务器数据的初始化
	public void initSortMapsFromServer(){
		HttpPost httpRequest =new HttpPost("");//上传参数url地址
		List <NameValuePair> params = new ArrayList <NameValuePair>(); 
		params.add(new BasicNameValuePair("AppId", "")); //可以添加多个对象
		try{
		    // Parameters go out form-encoded as UTF-8, and execute blocks the calling thread until
		    // the reply arrives.
		    HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);  
		    		httpRequest.setEntity(httpentity);
		    HttpClient httpClient =new DefaultHttpClient();
		    HttpResponse httpResponse = httpClient.execute(httpRequest);
		    if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
		    	
		    	InputStream is = httpResponse.getEntity().getContent();
		    	String str = getString(is, "UTF-8");
		    	//判断json字符串是否合法
		    	if(str == null || str.replaceAll(" ", "").equals("")){
		    		// Only plain spaces are stripped for this check, so a body of tabs or newlines
		    		// goes on to JSON parsing and fails into the catch.
		    		return;
		    	}
		    	
		        JSONObject jsonObject = new JSONObject(str);
		        if(jsonObject != null){
		        	// ResultCode falls back to 1 when the key is missing or cannot be read as a
		        	// number.
		        	int resultCode = jsonObject.optInt("ResultCode",1);
		        	if(resultCode == 0){
		        		
		        	}
		        	if(resultCode == 1){
		        		
		        	}
		        	if(resultCode == -1){
		        		
		        	}
		        }
		    }
		}catch (Exception e){
		    e.printStackTrace();
		}
		
	}
	
    	
	//根据父category的ID返回子分类列表，父分类标签id为null 返回主分类等
	public ArrayList<Sort> getSortList(String id){
		// Only null and "1" fill the list; any other id returns an empty list.
		ArrayList<Sort> list = new ArrayList<Sort>();
		
		if(id == null){
			// The top level is rebuilt on each call and not cached; sorts "1" and "2" are left
			// with null children.
			Sort sort1 = new Sort();
			sort1.sortId = "1";sort1.name = "电脑";
			ArrayList<String> children = new ArrayList<String>();
			children.add("c1");
			children.add("c2");
			Sort sort2 = new Sort();
			sort2.sortId = "2"; sort2.name = "手机";
			
			list.add(sort1);
			list.add(sort2);
		}
		else if(id.equals("1")){
			ArrayList<Sort> l = sortMaps.get("1");
			//本地没有缓存时生成数据并缓存
			if(l == null ){
				l = new ArrayList<Sort>();
				Sort sprt1 = new Sort();
				sprt1.sortId = "c1"; sprt1.name = "笔记本";
				Sort sprt2 = new Sort();
				sprt2.sortId = "c2"; sprt2.name = "台式机";
				
				// The list is cached before it is filled. Because the map holds the same object,
				// the two sorts added below appear in the cached entry, and later calls return it
				// at once.
				sortMaps.put("1", l);
				//模拟耗时加载
				for(int i = 0; i < 40000000;i++){
					// This loop runs 40,000,000 iterations, a cost paid only on the first request
					// for "1".
					int xx = i * 34534 / 2 + 1;
				}
				l.add(sprt1);l.add(sprt2);
				return l;
			}
			return l;
		}
		else if(id.equals("2")){
			
		}
		else if(id.equals("c1")){
			
		}
		else if(id.equals("c2")){
			
		}
		else if(id.equals("")){
			
		}
		return list;
	}
	
	//返回商品详细信息
	public Item getItem(String id){
		// Both items are rebuilt on every call. An id other than "1" or "2" returns a new Item
		// with null fields and zero prices, and a null id throws at id.equals.
		Item result = new Item();
		
		Item i1 = new Item (); Item i2 = new Item();
		
		i1.itemId = "1";
		i1.name = "联想Y480";
		i1.img = "http://c.hiphotos.baidu.com/album/s%3D585%3Bq%3D90/sign=28dd78337bf40ad111e4c7eb621760e2/9825bc315c6034a87c79f78acb13495409237625.jpg";
		i1.recentSelling = 3228;
		i1.marketPrice = 2388.f;
		i1.price = 2000.f;
		i1.text = "联想Y480的详细介绍。联想Y480的详细介绍。联想Y480的详细介绍。联想Y480的详细介绍。联想Y480的详细介绍。";
		i1.htmlUrl = "http://www.baidu.com";
		String[] paramsNames = {"颜色","尺寸"};
		i1.paramsNames = paramsNames;
		String[] red_black = {"红","黑"};
		String[] big_little = {"大","小"};
		i1.paramsValues = new ArrayList<String[]>();
		i1.paramsValues.add(red_black);
		i1.paramsValues.add(big_little);
		HashMap<String, String> params = new HashMap<String, String>();
		i1.params =params;
		
		HashMap<String, Float> prices = new HashMap<String, Float>();
		// Each key joins one value from each parameter row with "&" after each, e.g. 红 and 大 give
		// "红&大&", which maps to 2000.
		String redbig = red_black[0] + "&" + big_little[0] + "&";
		String redli = red_black[0] + "&" + big_little[1] + "&";
		String bigred = red_black[1] + "&" + big_little[0] + "&";
		String bigli = red_black[1] + "&" + big_little[1] + "&";
		
		prices.put(redbig, 2000.f);prices.put(redli, 2100.f);
		prices.put(bigred, 2300.f); prices.put(bigli, 2380.f);
		i1.prices = prices;
		
		// The second item sets no marketPrice or parameter data, so those stay 0 and null.
		i2.itemId = "2";
		i2.name = "华硕XXX";
		i2.img = "http://c.hiphotos.baidu.com/album/s%3D585%3Bq%3D90/sign=28dd78337bf40ad111e4c7eb621760e2/9825bc315c6034a87c79f78acb13495409237625.jpg";
		i2.recentSelling = 32;
		i2.price = 1000.f;
		i2.text = "华硕XXX的详细介绍。华硕XXX的详细介绍。华硕XXX的详细介绍。华硕XXX的详细介绍。华硕XXX的详细介绍。";
		i2.htmlUrl = "http://www.sina.com";
		
		if(id.equals("1"))
			result = i1;
		if(id.equals("2"))
			result = i2;
		
		return result;
	}
	
	//根据分类的id返回这个分类下物品列表
	public ArrayList<Item> getItemList(String catId){
		ArrayList<Item> result = new ArrayList<Item>();
		
		// Every catId gives the same two items, fetched through getItem.
		result.add(getItem("1"));
		result.add(getItem("2"));
		
		return result;
	}
	
	//返回用户所有收货地址信息列表
	public ArrayList<CustomerInfo> getCustomerInfoList(Context c, String usrId){
		ArrayList<CustomerInfo> result = new ArrayList<CustomerInfo>();
		
		CustomerInfo c1 = new CustomerInfo();
		c1.name = "张三";
		c1.tel = "13800000000";
		c1.address = "示例小区1-1";
		c1.code = "000000";
		PCDUtils p = new PCDUtils(c);
		
		// Index 0 of each PCDUtils list is the -1 placeholder, so get(1) takes the first real
		// entry. A list with too few entries throws IndexOutOfBoundsException.
		c1.province = p.getProvinces().get(1) ;
		c1.city = p.getCities(c1.province.pid).get(1);
		c1.district = p.getDistricts(c1.city.cid).get(1);
		
		CustomerInfo c2 = new CustomerInfo();
		c2.name = "李四";
		c2.tel = "13800000001";
		c2.address = "示例街道2号";
		c2.code = "000000";
		// get(3) takes the third real province, and its city and district again take the first
		// real match. Every call parses the XML once more.
		c2.province = p.getProvinces().get(3);
		c2.city = p.getCities(c2.province.pid).get(1);
		c2.district = p.getDistricts(c2.city.cid).get(1);
		
		result.add(c1); result.add(c2);
		
		return result;
	}
	
	//用户增加一条收货地址信息
	public void addCustomerInfo(CustomerInfo ci){
		
	}
	
	//用户删除一条收货地址信息
	public void deleteCustomerInfo(String contactId){
		
	}
	
	//用户更新一条收货地址信息
	public void updateCustomerInfo(CustomerInfo ci){
		
	}
	
    /**
     * Decodes the whole stream in 1000-char chunks until read returns -1. A null stream or any
     * read error yields null, which the caller treats as an empty reply.
     */
    private String getString(InputStream stream, String encoding){
        try {
            if (stream != null) {
                StringBuffer sb = new StringBuffer();
                InputStreamReader isr = new InputStreamReader(stream,encoding);
                char[] data = new char[1000];
                int len = 0;
                while ((len = isr.read(data)) > 0) {
                    sb.append(String.copyValueOf(data, 0, len));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
