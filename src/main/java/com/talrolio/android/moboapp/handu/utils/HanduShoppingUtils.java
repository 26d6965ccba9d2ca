/*
 * Wraps a JSON-over-HTTP shop API and a local storage area for downloaded home pages, handing
 * parsed results to callers as the app's data objects. Each API method builds a query URL,
 * carrying the session key in the Key parameter where one is sent, and calls getData,
 * getDataWithCache or both through getJSONString, which sends a conditional GET. A ResultCode of 0
 * in the response means success, and a missing code reads as 1. A single shared instance holds the
 * key, the registration session id, the ETag map and the storage directories, so register must run
 * before confirmRegister and a key must be set before any keyed call.
 */
package com.talrolio.android.moboapp.handu.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.talrolio.android.moboapp.handu.data.ChangeOrderTotal;
import com.talrolio.android.moboapp.handu.data.DeliverDetail;
import com.talrolio.android.moboapp.handu.data.DetailComment;
import com.talrolio.android.moboapp.handu.data.GoodsComments;
import com.talrolio.android.moboapp.handu.data.HanduCartItem;
import com.talrolio.android.moboapp.handu.data.HanduCartPriceInfo;
import com.talrolio.android.moboapp.handu.data.HanduGoods;
import com.talrolio.android.moboapp.handu.data.HanduReceiver;
import com.talrolio.android.moboapp.handu.data.ItemChanged;
import com.talrolio.android.moboapp.handu.data.Order;
import com.talrolio.android.moboapp.handu.data.OrderChanged;
import com.talrolio.android.moboapp.handu.data.Topic;
import com.talrolio.android.moboapp.utils.AppApplication;
import com.talrolio.android.moboapp.utils.NetUtil;
import com.talrolio.android.moboapp.utils.ZipUtil;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HanduShoppingUtils {
	
	/**
	 * Lazily created shared instance returned by getInstance; all callers share the key, sessionId
	 * and directory state held on it.
	 */
	static HanduShoppingUtils instance;
	
	/**
	 * Maps each requested URI to the ETag last returned for it, so getJSONString can send
	 * If-None-Match on repeat requests; getEtag treats a null or empty map as having no tags.
	 */
	private HashMap<URI, String> etagMap;//存放URI与eTag的对应关系.

	/**
	 * Session key placed in the Key parameter of most requests; confirmRegister assigns it here,
	 * while login only returns it, so callers must store a login result themselves.
	 */
	public String key = "";
	/**
	 * Set by register from the server's SessionId and sent back by confirmRegister, so the two
	 * calls must run in that order on the same instance.
	 */
	String sessionId;
	
	/**
	 * Root data directory on external storage, created once by the constructor; stays null when
	 * storage is not mounted.
	 */
	File handuDirectory;//数据目录
	File indexHtmlDirectory;//首页目录（里面还有以brandId为名字的目录）
	
	
	/**
	 * Sets the directories only when external storage is mounted, so on an unmounted card both
	 * directory fields remain null and the storage methods must check isSdCardMount before using
	 * them.
	 */
	private HanduShoppingUtils(){
		if(isSdCardMount()){
			String sdcard = getSDAppPath();
			handuDirectory = new File(sdcard+"/.shopdata");
			if(!handuDirectory.exists()){
				handuDirectory.mkdir();
			}
            
			indexHtmlDirectory = new File(sdcard+"/.shopdata/indexhtmls");
		}
	}
	
	/**
	 * Creates the instance on first call and returns the same object afterwards, so the
	 * constructor's storage check happens only once per process.
	 */
	public static HanduShoppingUtils getInstance()
	{
		if( instance == null )
		{
			instance = new HanduShoppingUtils();
		}
		
		return instance; 
	}
	
	/**
	 * 使用http请求登录
	 * */
	public String  login(String userAcount, String pw){
		// This local variable hides the field of the same name, so a successful login returns the
		// server's Key without changing the stored key; an empty string is returned on any
		// failure.
		String key = "";
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("UserName", userAcount));
		values.add(new BasicNameValuePair("PassWord", pw));
		String url = "http://api.shop.example/api.php?method=user&func=login&"+URLEncodedUtils.format(values, "UTF-8");
		JSONObject object = getData(url);
		if (object != null) {
			// optInt falls back to 1 when ResultCode is absent, so a reply without a code counts
			// as failure rather than success.
			int resultCode = object.optInt("ResultCode", 1);
			if (resultCode == 0) {
				key = object.optString("Key");
			}
		}
		return key;
	}
	
	/**
	 * 注册
	 * */
	public boolean register(String tel){
		// Requests a validation code for the phone number and keeps the returned SessionId for
		// confirmRegister; returns true only on ResultCode 0.
		boolean tag = false;
		JSONObject object = getData("http://api.shop.example/api.php?method=user&func=get_valid_code&Tel="+tel);
		if (object != null) {
			int resultCode = object.optInt("ResultCode", 1);
			if (resultCode == 0) {
				sessionId = object.optString("SessionId");
				tag = true;
			}
		}
		return tag;
	}
	
	
	/**
	 * 确认注册
	 * */
	public boolean confirmRegister(String tel, String code, String pw, AppApplication app){
		boolean tag = false;
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("Tel", tel));
		values.add(new BasicNameValuePair("Code", code));
		values.add(new BasicNameValuePair("PassWord", pw));
		// Sends the session id saved by register; if register has not succeeded first, the value
		// sent is whatever the field last held.
		values.add(new BasicNameValuePair("SessionId", sessionId));
		String url = "http://api.shop.example/api.php?method=user&func=reg&"+URLEncodedUtils.format(values, "UTF-8");
		JSONObject object = getData(url);
		if (object != null) {
			int resultCode = object.optInt("ResultCode", 1);
			if (resultCode == 0) {
				// On success both this instance and the application object receive the new key, so
				// later keyed calls and other app code see the same session.
				key = object.optString("Key");
				app.setUserKey(key);
				tag = true;
			}
		}
		return tag;
	}

	/*
	 * 获取首页需要的brandId
	 * */
	int brandId;
	/**
	 * 获取本地html首页路径,通过本地路径加载html页面需要用file://+所获得的路径
	 * 返回相应brandId的index.html路径
	 * **/
	public String getHtmlLocation(int brandId){
		String path = "";
		path = indexHtmlDirectory.toString()+brandId+"/"+"index.html";
		return path;
	}
	
	/**
	 * Maps the tab index to a brandId (index 0 gives 7, index 3 gives 1, and so on up to index 6);
	 * any other index leaves brandId at its previous value, which starts at 0. If the brand's
	 * folder exists it downloads only when the server date is newer than the saved one, otherwise
	 * it always downloads, unzips and saves the server date.
	 */
	public void initIndexHtmls(int index, Context context){
		switch (index) {
		case 0:
			brandId = 7;
			break;
		case 1:
			brandId = 4;
			break;
		case 2:
			brandId = 5;
			break;
		case 3:
			brandId = 1;
			break;
		case 4:
			brandId = 2;
			break;
		case 5:
			brandId = 8;
			break;
		case 6:
			brandId = 3;
			break;
		}
		// Only when storage is mounted; otherwise no request is made and nothing is downloaded.
		if(isSdCardMount()){
			
			//先判断该brandId的目录是否存在，存在则检查更新，否则执行下载逻辑
			File file = new File(indexHtmlDirectory.toString()+brandId);
			// An existing folder means a copy was unpacked before, so this branch compares dates
			// to decide whether to fetch again.
			if(file.exists()){
				//根据brandId去获取对应的index.html，判断是否更新，如果更新就先下载数据
				String url = "http://api.shop.example/api.php?method=index&func=get_index&Key="+key+"&BrandId="+brandId;
				Log.d("test background", url);
				JSONObject object = getData(url);
				if (object != null) {
					Log.d("test background", object.toString());
					int resultCode = object.optInt("ResultCode", 1);
					if (resultCode == 0) {
						Date newDate = new Date();
						String zipUrl = object.optString("Url");
						String dateStr = object.optString("Date");
						// The server's Date is expected as yyyy-MM-dd HH:mm:ss; on a parse failure
						// newDate keeps the current time set just above, which will normally be
						// after any saved date and so trigger a download.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							newDate = sdf.parse(dateStr);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						if(newDate == null){
							newDate = new Date();
						}
						HtmlDateManager hdm = new HtmlDateManager(context);
						Date oldDate = hdm.getDate(brandId);
						// A missing saved date (first run, or after a failed save) or a strictly
						// newer server date triggers the download; an equal date skips it.
						if(newDate == null || oldDate == null || newDate.after(oldDate)){
							File thisFile = new File(indexHtmlDirectory.toString()+brandId+".zip");
							try {
								NetUtil.downloadFile(zipUrl, thisFile.toString());
								ZipUtil zipUtil = new ZipUtil();
								zipUtil.unZip(indexHtmlDirectory.toString()+brandId+".zip", indexHtmlDirectory.toString()+brandId);
								// The date is saved only after both download and unzip succeed, so
								// a failure in either leaves the old date and the next call
								// retries.
								hdm.setDate(brandId, newDate);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
										
					}
				} 
				
			}else{
				//说明不存在，需要下载，下载完成后保存日期
				String url = "http://api.shop.example/api.php?method=index&func=get_index&Key="+key+"&BrandId="+brandId;
				Log.d("test", url);
				
				JSONObject object = getData(url);
				if (object != null) {
					Log.d("test", object.toString());
					int resultCode = object.optInt("ResultCode", 1);
					if (resultCode == 0) {
						Date newDate = new Date();
						String zipUrl = object.optString("Url");
						String dateStr = object.optString("Date");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							newDate = sdf.parse(dateStr);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The zip is written beside the brand folder and unpacked into a folder
						// named from the same directory string plus brandId.
						File thisFile = new File(indexHtmlDirectory.toString()+brandId+".zip");
						try {
							NetUtil.downloadFile(zipUrl, thisFile.toString());
							ZipUtil zipUtil = new ZipUtil();
							zipUtil.unZip(indexHtmlDirectory.toString()+brandId+".zip", indexHtmlDirectory.toString()+brandId);
							HtmlDateManager hdm = new HtmlDateManager(context);
							// A null from the parse failure above is passed on here unchanged,
							// unlike the update branch, which substitutes the current time.
							hdm.setDate(brandId, newDate);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
			}
		}
	}
	
	
	/**
	 * 获取专题数据，包括html与商品详情,传入在页面中解析得到的topicId
	 * */
	public Topic getTopicInfo(String topicId){
		// Always returns a Topic object; topicId, htmlContent and itemList are only filled when
		// the request succeeds with ResultCode 0.
		Topic result = new Topic();
		
		String url = "http://api.shop.example/api.php?method=topic&func=get_topic&TopicId="+topicId;
		JSONObject object = getData(url);
		if (object != null) {
			int resultCode = object.optInt("ResultCode", 1);
			if (resultCode == 0) {
				result.topicId = topicId;
				
				String htmlContent = object.optString("TopicInfo");
				
				// Turns escaped entities back into characters, then drops quotes that wrap tags,
				// so a value such as "<p>" with surrounding quotes becomes plain <p> and the text
				// can be loaded as HTML.
				htmlContent = htmlContent.replaceAll("&amp;", "&").replaceAll("&lt;", "<").
						replaceAll("&gt;", ">").replaceAll("&apos;", "'").replaceAll("&quot;", "\"")
						.replaceAll("\"<", "<").replaceAll(">\"", ">").replaceAll("<\\/div>", "</div>");
				result.htmlContent = htmlContent;
				JSONArray itemArray = object.optJSONArray("GoodsArray");
				if (itemArray != null && itemArray.length() > 0) {
					result.itemList = new ArrayList<HanduGoods>();
					for (int i = 0; i < itemArray.length(); i ++) {
						try {
							JSONObject item = itemArray.getJSONObject(i);
							
							HanduGoods goods = new HanduGoods();
							goods.goodsId = item.optString("GoodId");
							goods.goodsName = item.optString("GoodName");
							goods.price = (float)item.optDouble("Price");
							goods.marketPrice = (float)item.optDouble("MarketPrice");
							// OnSalePrice defaults to 0 when absent, while Price and MarketPrice
							// use optDouble's NaN default, which becomes NaN as a float.
							goods.salePrice = (float)item.optDouble("OnSalePrice",0);
							
							// Only the integer 1 marks the item as on sale; a missing field reads
							// as 0 and gives false.
							if(item.optInt("isOnSale") == 1){
								goods.isOnSale = true;
							}else {
								goods.isOnSale = false;
							}
							
							String image = item.optString("imageUrl");
							if(image.startsWith("http:")){
								goods.imgL = image;
								goods.imgM = image;
								goods.imgS = image;
							}else if(image.startsWith("images")){
								goods.imgL = "http://www.shop.example/"+item.optString("imageUrl");
								goods.imgM = "http://www.shop.example/"+item.optString("imageUrl");
								goods.imgS = "http://www.shop.example/"+item.optString("imageUrl");
							}else if(image.startsWith("www")){
								goods.imgL = "http://"+item.optString("imageUrl");
								goods.imgM = "http://"+item.optString("imageUrl");
								goods.imgS = "http://"+item.optString("imageUrl");
							}
											
							result.itemList.add(goods);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 添加商品入购物车,方法将返回服务器的ResultCode，0表示成功，请求失败时返回1
	 * */
	public int addToCart(String goodsId, String productId, int amount){
		// Starts at 1 so a failed or unparsable request reports failure; otherwise the server's
		// ResultCode is returned as-is.
		int result = 1;
		
		JSONObject params = new JSONObject();
		try {
			params.put("GoodsId", goodsId);
			params.put("ProductId", productId);
			params.put("Amount", amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("method", "cart"));
		values.add(new BasicNameValuePair("func","add_goods_cart"));
		values.add(new BasicNameValuePair("Key", key));
		// The cart item is sent as a JSON string inside one query parameter, and URLEncodedUtils
		// percent-encodes its braces and quotes.
		values.add(new BasicNameValuePair("CartItem", params.toString()));
		String url = "http://api.shop.example/api.php?"+URLEncodedUtils.format(values, "UTF-8");
		JSONObject object = getData(url);
		if (object != null) {
			int resultCode = object.optInt("ResultCode", 1);
			result = resultCode;
		}
		return result;
	}
	
	/**
	 * 获取购物车的总价格等信息
	 * */
		
	public HanduCartPriceInfo getCartPrice(ArrayList<HanduCartItem> list){
		// Returns an empty price object without any request when the list is null or empty.
		HanduCartPriceInfo result = new HanduCartPriceInfo();
		
		// No request is sent for an empty cart, so the caller receives the object's default
		// values.
		if(list == null || list.size() == 0){
			return result;
		}
		
		JSONArray objectsArray = new JSONArray();
		for(int i = 0; i < list.size(); i++){
			JSONObject item = new JSONObject();
			try {
				item.put("GoodsId", list.get(i).goodsId);
				item.put("ProductId", list.get(i).productId);
				item.put("Amount", list.get(i).amount);
				objectsArray.put(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("method", "order"));
		values.add(new BasicNameValuePair("func","get_goods_total"));
		values.add(new BasicNameValuePair("Key", key));
		values.add(new BasicNameValuePair("ObjectsArray", objectsArray.toString()));
		String url = "http://api.shop.example/api.php?"+URLEncodedUtils.format(values, "UTF-8");
		Log.d("test", url);
		JSONObject object = getData(url);
		if (object != null) {
			Log.d("teest", object.toString());
			int resultCode = object.optInt("ResultCode", 1);
			if (resultCode == 0) {
				float price = (float)object.optDouble("Price");
				int couponUseMode = object.optInt("couponUseMode");
				float discount = (float)object.optDouble("Discount");
				
				result.discount = discount;
				result.couponUseMode = couponUseMode;
				result.price = price;
				result.info = object.optString("Promotion");
				
				// An empty Promotion array arrives as the string [] and is cleared to an empty
				// string so it displays as nothing.
				if(result.info!= null && result.info.equals("[]")){
					result.info = "";
				}
				JSONArray goodsArray = object.optJSONArray("GoodsArray");
				if(goodsArray != null && goodsArray.length() > 0){
					// Builds a text of goods names from GoodsArray, starting with one space and
					// adding two spaces after each name, so names A and B give " A  B  "; it stays
					// at its default when the array is missing or empty.
					result.lackGoods = " ";
					for(int i = 0; i < goodsArray.length(); i++){
						try {
							JSONObject jo = goodsArray.getJSONObject(i);
							result.lackGoods+=jo.optString("GoodsName")+"  ";
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}else if(3 == resultCode){
				result.discount = -1;
				result.price = -1;
				result.info = "";
			}
		}
		return result;
	}
	
	/**
	 * 确认收货
	 * */
	public boolean confirmOrder(String orderId){
		boolean result = false;
		
		// Returns true only when the server confirms with ResultCode 0; a network failure and a
		// refusal both give false.
		String url = "http://api.shop.example/api.php?method=order&func=confirm_order_received&Key="+key+"&OrderID="+orderId;
		JSONObject object = getData(url);
		if (object != null) {
			int resultCode = object.optInt("ResultCode", 1);
			if (resultCode == 0) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * 取消订单
	 * */
	public boolean cancelOrder(String orderId){
		boolean result = false;
		
		String url = "http://api.shop.example/api.php?method=order&func=cancel_order&Key="+key+"&OrderID="+orderId;
		JSONObject object = getData(url);
		if (object != null) {
			int resultCode = object.optInt("ResultCode", 1);
			if (resultCode == 0) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * 查看物流信息
	 * */
	public DeliverDetail getDeliverDetail(String orderId){
		DeliverDetail result = new DeliverDetail();
		
		// The order id goes in a lower-case orderId parameter here, unlike OrderID in confirmOrder
		// and cancelOrder.
		String url = "http://api.shop.example/api.php?method=order&func=get_order_deliver&Key="+key+"&orderId="+orderId;
		Log.d("deliver test", url);
		JSONObject object = getData(url);
		if (object != null) {
			Log.d("deliver test", object.toString());
			int resultCode = object.optInt("ResultCode", 1);
			if (resultCode == 0) {
				JSONObject infoObject = object.optJSONObject("orderDeliverArray");
				
				result.orderId = orderId;
				// optString uses these Chinese fallback texts only when the key is missing; an
				// empty deliverId is replaced separately just below.
				result.companyName = infoObject.optString("deliverCompany", "无物流方式信息");
				result.deliverNum = infoObject.optString("deliverId", "无运单号信息");
				
				// An empty waybill string is replaced by the same fallback text used for a missing
				// key, so the display never shows a blank number.
				if(result.deliverNum.equals("")){
					result.deliverNum = "无运单号信息";
				}
				
				result.details = new ArrayList<DeliverDetail.DeliverItem>();
				JSONArray contentArray = infoObject.optJSONArray("contentArray");
				if(contentArray != null && contentArray.length() > 0){
					for(int i = 0; i < contentArray.length(); i++){
						String deleverdate =  "";
						String delevercontent = "";
						try {
							deleverdate = ((JSONObject)contentArray.get(i)).optString("date");
							delevercontent = ((JSONObject)contentArray.get(i)).optString("content");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// DeliverItem is an inner class, so each entry is created through the
						// result instance; an entry whose element cannot be read is still added,
						// with empty date and content.
						DeliverDetail.DeliverItem item = result.new DeliverItem(deleverdate, delevercontent);
						result.details.add(item);
					}
				}
			}
		}		
		return result;
	}
	
	/**
	 * 获取评论
	 * */
	public GoodsComments getComments(String goodsId, int page){
		// commentList is created before the request, so callers always get a non-null, possibly
		// empty, list.
		GoodsComments result = new GoodsComments();
		result.goodsId = goodsId;
		result.commentList = new ArrayList<DetailComment>();
		
		// Requests up to 100 comments for the given page; the full URL, including the page number,
		// is the cache key used by getDataWithCache.
		String url = "http://api.shop.example/api.php?method=comment&func=list_comments&Key="+key+"&GoodsId="+goodsId+"&pageNum="+page+"&pageCount=100";
		// Uses the cached path, so a repeat call can return the stored reply at once while a fresh
		// copy is fetched in the background.
		JSONObject object = getDataWithCache(url);
		if (object != null) {
			int resultCode = object.optInt("ResultCode", 1);
			if (resultCode == 0) {
				result.averageRate = (float)object.optDouble("AverageRate");
				JSONArray commentArray = object.optJSONArray("CommentArray");
				if(commentArray != null && commentArray.length() > 0){
					
					for(int i = 0; i < commentArray.length(); i++){
						JSONObject commentObject;
						try {
							commentObject = commentArray.getJSONObject(i);
							
							DetailComment comment = new DetailComment();
							comment.userName = commentObject.optString("UserName");
							comment.date = commentObject.optString("Date");
							comment.content = commentObject.optString("Content");
							comment.rate = commentObject.optInt("RateLevel");
							comment.tags = commentObject.optString("TagsString");
							
							result.commentList.add(comment);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}		
		return result;
	}

	/**
	 * 删除收藏夹中的商品
	 * */
	public boolean delFavourites(ArrayList<String> itemIdList){
		boolean result = false;		
		
		return result;
	}
	
	/**
	 * 获取购物车列表中的商品列表
	 * */
	public ArrayList<HanduCartItem> getCartList(){
		// Always returns a list, empty when the request fails or the cart has no items.
		ArrayList<HanduCartItem> result = new ArrayList<HanduCartItem>();
		
		String url = "http://api.shop.example/api.php?method=cart&func=get_cart_goods&Key="+key;
		JSONObject object = getData(url);
		if (object != null) {
			int resultCode = object.optInt("ResultCode", 1);
			if (resultCode == 0) {
				JSONArray itemListArray = object.optJSONArray("CartItemArray");
				
				if(itemListArray != null && itemListArray.length() > 0){
					for(int i = 0; i < itemListArray.length(); i++){
						JSONObject itemObject = null;
						try {
							itemObject = itemListArray.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An element that is not a JSON object is skipped rather than aborting the
						// whole list.
						if(itemObject != null){
							HanduCartItem item = new HanduCartItem();
							item.goodsId = itemObject.optString("GoodsId");
							item.goodsName = itemObject.optString("GoodName");
							item.productId = itemObject.optString("ProductId");
							item.amount = itemObject.optInt("Amount");
							item.price = (float)itemObject.optDouble("goods_price");
							// Removes one trailing space and then one trailing newline, so "red\n
							// " becomes "red\n" and then "red", while "red \n" only loses the
							// newline.
							String str = itemObject.optString("String");
							if(str.endsWith(" ")){
								str = str.substring(0, str.length()-1);
							}
							if(str.endsWith("\n")){
								str = str.substring(0, str.length()-1);
							}
							item.tags = str;
							
							// Only absolute http: URLs and relative images paths are handled; any
							// other form leaves imgUrl at its default.
							String imageUrl = itemObject.optString("imageUrl");
							if(imageUrl.startsWith("http:")){
								item.imgUrl = imageUrl;
							}else if(imageUrl.startsWith("images")){
								item.imgUrl = "http://www.shop.example/"+imageUrl;
							}
							
							result.add(item);
						}
					}
				}
			}
		}		
		return result;
	}
	
	/*
	 * 修改购物车中的数量,返回服务器的ResultCode，0表示成功，请求失败时返回2
	 * */
	public int changeCartItemAmount(String goodsId, String productId, int amount){
		// Three outcomes: 2 when no usable response came back, 1 when the response has no
		// ResultCode, otherwise the server's code.
		int result = 2;
		
		String url = "http://api.shop.example/api.php?method=cart&func=update_cart&Key="+key+"&GoodsId="+goodsId+"&ProductId="+productId+"&Amount="+amount;
		JSONObject object = getData(url);
		if (object != null) {
			result = object.optInt("ResultCode",1);
		}
		return result;
	}
	
	/**
	 * 删除购物车中的商品
	 * */
	public boolean deleteCartItemAmount(String goodsId, String productId){
		boolean result = false;
		
		String url = "http://api.shop.example/api.php?method=cart&func=delete_cart_goods&Key="+key+"&GoodsId="+goodsId+"&ProductId="+productId;
		
		JSONObject object = getData(url);
		if (object != null) {
			int resultCode = object.optInt("ResultCode", 1);
			if (resultCode == 0) {
				result = true;
			}
		}
		
		return result;
	}
	
	
	/**
	 * 获取默认的收货人信息
	 * */
	public HanduReceiver getDefaultReceiver(){
		// Returns null unless the server replies with ResultCode 0; on success every field is
		// copied from ReceiverInfo.
		HanduReceiver result = null;
		
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("method", "consignee"));
		values.add(new BasicNameValuePair("func","get_default_consignee"));
		values.add(new BasicNameValuePair("Key", key));
		String url = "http://api.shop.example/api.php?"+URLEncodedUtils.format(values, "UTF-8");
		
		JSONObject object = getData(url);
		if (object != null) {
			int resultCode = object.optInt("ResultCode", 1);
			System.out.println("默认收货人="+object.toString());
			if (resultCode == 0) {
				JSONObject itemObject = object.optJSONObject("ReceiverInfo");
				result = new HanduReceiver();
				result.receiverId = itemObject.optString("ReceiverInfoId");
				result.name = itemObject.optString("Name");
				result.tel = itemObject.optString("Tel");
				result.province = itemObject.optString("Province");
				result.city = itemObject.optString("City");
				result.district = itemObject.optString("District");
				result.address = itemObject.optString("Address");
			}
		}
		return result;
	}
	
	/**
	 * 提交评论
	 * */
	public boolean commintComment(String orderId, ArrayList<Order.OrderItem> itemList, ArrayList<String> strList){
		boolean result = false;
		
		JSONArray array = new JSONArray();
		if(itemList != null && itemList.size() > 0){
			for(int i = 0; i < itemList.size(); i++){
				JSONObject jo = new JSONObject();
				try {
					jo.put("GoodsId", itemList.get(i).itemId);
					jo.put("Rate", itemList.get(i).rate);
					// When strList is null or has fewer entries than itemList, the item gets a
					// fixed placeholder text, so item 3 with only two strings receives the
					// default.
					if(strList==null||strList.size() < (i+1)){
						jo.put("Content", "用户无评论");
					}else{
						jo.put("Content", strList.get(i));
					}			
					
					array.put(jo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("method", "comment"));
		values.add(new BasicNameValuePair("func","add_comment"));
		values.add(new BasicNameValuePair("Key", key));
		values.add(new BasicNameValuePair("OrderId", orderId));
		values.add(new BasicNameValuePair("CommentArray", array.toString()));
		// The comment array is JSON-encoded into one query parameter; if itemList is null or empty
		// the request is still sent, carrying an empty array.
		String url = "http://api.shop.example/api.php?"+URLEncodedUtils.format(values, "UTF-8");
		JSONObject object = getData(url);
		if (object != null) {
			int resultCode = object.optInt("ResultCode", 1);
			if(resultCode == 0){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 申请(其实就是提交订单)换货
	 * */
	public boolean appplyChange(String orderId, String goodsId, String productId, String targetProductId, int amount, String reason){
		// Sends an exchange request naming both the current ProductId and the target ProductId;
		// success is ResultCode 0.
		boolean result = false;
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();		
		values.add(new BasicNameValuePair("method", "goods"));
		values.add(new BasicNameValuePair("func","change_good"));
		values.add(new BasicNameValuePair("Key", key));
		values.add(new BasicNameValuePair("GoodsId", goodsId));
		values.add(new BasicNameValuePair("ProductId", productId));
		values.add(new BasicNameValuePair("Reason", reason));
		// The amount is sent as its decimal string under the Number parameter.
		values.add(new BasicNameValuePair("Number", String.valueOf(amount)));
		values.add(new BasicNameValuePair("OrderId", orderId));
		values.add(new BasicNameValuePair("TargetProductId", targetProductId));
		String url = "http://api.shop.example/api.php?"+URLEncodedUtils.format(values, "UTF-8");
		Log.d("test", url);
		JSONObject object = getData(url);
		if (object != null) {
			Log.d("test", object.toString());
		}
		if (object != null) {
			int resultCode = object.optInt("ResultCode", 1);
			if(resultCode == 0){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 申请(其实就是提交订单)退货
	 * */
	public boolean appplyReturn(String orderId, String goodsId, String productId, int amount, String reason){
		boolean result = false;
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();		
		values.add(new BasicNameValuePair("method", "goods"));
		values.add(new BasicNameValuePair("func","return_good"));
		values.add(new BasicNameValuePair("Key", key));
		values.add(new BasicNameValuePair("GoodsId", goodsId));
		values.add(new BasicNameValuePair("ProductId", productId));
		values.add(new BasicNameValuePair("Reason", reason));
		values.add(new BasicNameValuePair("Number", String.valueOf(amount)));
		values.add(new BasicNameValuePair("OrderId", orderId));
		String url = "http://api.shop.example/api.php?"+URLEncodedUtils.format(values, "UTF-8");
		Log.d("test", url);
		JSONObject object = getData(url);
		if (object != null) {
			Log.d("test", object.toString());
		}
		if (object != null) {
			int resultCode = object.optInt("ResultCode", 1);
			if(resultCode == 0){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 提交申请
	 * */
	public boolean submitApply(String orderId){
		boolean result = false;
		// Submits the pending exchange or return form for the order; success is ResultCode 0.
		String url = "http://api.shop.example/api.php?method=goods&func=order_form_submit&OrderId="+orderId+"&Key="+key;
		Log.d("test", url);
		JSONObject object = getData(url);
		if (object != null) {
			Log.d("test", object.toString());
		}
		if (object != null) {
			int resultCode = object.optInt("ResultCode", 1);
			if(resultCode == 0){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 取消换货
	 * */
	public boolean cancelChange(String orderId, String id){
		boolean result = false;
		// Cancels one exchange entry, identified by Id within the order, with success reported as
		// ResultCode 0.
		String url = "http://api.shop.example/api.php?method=goods&func=cancel_goods&OrderId="+orderId+"&Key="+key+"&Id="+id;
		Log.d("test", url);
		JSONObject object = getData(url);
		if (object != null) {
			Log.d("test", object.toString());
		}
		if (object != null) {
			int resultCode = object.optInt("ResultCode", 1);
			if(resultCode == 0){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 查看换货订单的情况
	 * */
	public ArrayList<OrderChanged> getChangeOrderDetail(String orderId){
		// Each Order_detail entry becomes an OrderChanged object with a nested list built from its
		// Return_goods array.
		ArrayList<OrderChanged> result = new ArrayList<OrderChanged>();
		String url = "http://api.shop.example/api.php?method=goods&func=return_detail&OrderId="+orderId+"&Key="+key;
		Log.d("test", url);
		JSONObject object = getData(url);
		if (object != null) {
			Log.d("test", object.toString());
		}
		if (object != null) {
			
			int resultCode = object.optInt("ResultCode", 1);
			if(resultCode == 0){
				JSONArray objectArray = object.optJSONArray("Order_detail");
				if(objectArray != null && objectArray.length() > 0){
					for(int j = 0; j < objectArray.length(); j++){
						try {
							JSONObject orderObject = objectArray.getJSONObject(j);
							if(orderObject != null){
								OrderChanged oc = new OrderChanged();
								oc.goodsId = orderObject.optString("GoodId");
								oc.priceStr = orderObject.optString("Price");//订单的商品价格
								oc.goodsName = orderObject.optString("GoodName");
								oc.productId = orderObject.optString("ProductId");
								oc.freeAmount = orderObject.optInt("Free_number");
								oc.amount = orderObject.optInt("Amount");
								oc.tags = orderObject.optString("Tags");
								oc.orderId = orderId;
								
								// itemChangedList is only assigned when Return_goods is present
								// and non-empty.
								JSONArray itemArray = orderObject.optJSONArray("Return_goods");
								if(itemArray != null && itemArray.length() > 0){
									oc.itemChangedList = new ArrayList<ItemChanged>();
									for(int i = 0; i < itemArray.length(); i++){
										// getJSONObject throws on a non-object element, and the
										// catch below sits outside this loop, so one bad return
										// entry drops the whole OrderChanged it belongs to.
										JSONObject returnObject = itemArray.getJSONObject(i);
										if(returnObject != null){
											ItemChanged item = new ItemChanged();
											item.id = returnObject.optString("Id");//返回值ID
					                        item.orderId = returnObject.optString("Order_id");//订单编号
					                        item.changeAmount = returnObject.optInt("Count");//调整数量
					                        item.returnMoney = (float)returnObject.optDouble("Return_money");//返回的钱数
					                        item.reason = returnObject.optString("Reason");//原因
					                        item.changeOrReturn = returnObject.optInt("Is_change");
					                        // Newlines are removed from the tags so they display
					                        // on one line.
					                        item.tags = returnObject.optString("Tags").replaceAll("\n","");
											oc.itemChangedList.add(item);
										}
									}
								}
								result.add(oc);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 获取换货,退款的订单列表
	 * */
	public ChangeOrderTotal getChangeTotal(){
		// Reads two lists from one reply: order ids eligible for change and summaries of orders
		// already changed.
		ChangeOrderTotal result = new ChangeOrderTotal();
		
		String url = "http://api.shop.example/api.php?method=goods&func=order_list&Key="+key;
		Log.d("test", url);
		JSONObject object = getData(url);
		if (object != null) {
			Log.d("test", object.toString());
		}
		if (object != null) {
			int resultCode = object.optInt("ResultCode", 1);
			if(resultCode == 0){
				JSONArray orderToChangeArray = object.optJSONArray("OrderToChangeArray");
				if(orderToChangeArray != null && orderToChangeArray.length() > 0){
					// Each list field is only assigned here when its array is present and
					// non-empty.
					result.orderIdList = new ArrayList<String>();
					for(int i = 0; i < orderToChangeArray.length(); i++){
						try {
							JSONObject itemObject = orderToChangeArray.getJSONObject(i);
							result.orderIdList.add(itemObject.optString("OrderId"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				
				JSONArray orderChangedArray = object.optJSONArray("OrderChangedArray");
				if(orderChangedArray != null && orderChangedArray.length() > 0){
					result.orderChangedList = new ArrayList<ChangeOrderTotal.OrderChangedBrief>();
					for(int i = 0; i < orderChangedArray.length(); i++){
						try {
							JSONObject itemObject = orderChangedArray.getJSONObject(i);
							// OrderChangedBrief is an inner class, so each summary is created
							// through the result instance.
							ChangeOrderTotal.OrderChangedBrief item = result.new OrderChangedBrief();
							item.orderId = itemObject.optString("OrderId");
							item.status = itemObject.optString("Status");
							String dateStr = itemObject.optString("Date");
							// A date that fails to parse is logged and left unassigned here, but
							// the summary is still added with its id and status.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								item.date = sdf.parse(dateStr);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							result.orderChangedList.add(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return result;
	}
	
	
	/**
	 * optString gives an empty string for a missing key, and parsing that throws, so a missing
	 * key, a null object or an unparsable value all give null.
	 */
	private JSONArray getChildArray(JSONObject object, String key) {
		JSONArray result = null;
		if (null != object) {
			try {
				String content = object.optString(key);
				result = getDataArray(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Parses a JSON array from text, returning null when parsing fails.
	 */
	private JSONArray getDataArray(String content) {
		JSONArray array = null;
		try {
			array = new JSONArray(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Object counterpart of getChildArray, returning null for a null object, a missing key or an
	 * unparsable value.
	 */
	private JSONObject getChild(JSONObject object, String key) {
		JSONObject result = null;
		if (null != object) {
			try {
				String content = object.optString(key);
				result = getDataInfo(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Parses a JSON object from text, returning null when parsing fails.
	 */
	private JSONObject getDataInfo(String content) {
		JSONObject object = null;
		try {
			object = new JSONObject(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	
	
	/**
	 * 获取JSON数据
	 */
	public JSONObject getData(String url) {
		
		try {
			String content = getJSONString(url);
			// null (request error or unexpected status), an empty body and the 304 marker all
			// yield null, so a not-modified reply is treated as having no data.
			if(content!= null && (!"".equals(content)) && !"304".equals(content))
				return new JSONObject(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取带缓存的服务器返回数据信息的JSON串
	 */
	public JSONObject getDataWithCache(final String url){
				
		// The cache is keyed by the full request URL, so each parameter combination is stored
		// separately.
		String localStr = SerializableUtils.getInstance().getData(url);
		JSONObject object = null;
		
		// With a non-empty cached reply the method answers from cache at once and only refreshes
		// it in the background.
		if(localStr != null && !localStr.equals("")){
			try {
				// The refreshed content is written to the cache but not returned, so the caller
				// sees it only on a later call.
				Thread thread = new Thread(){
					@Override
					public void run(){
						super.run();
						String content = getJSONString(url);
						SerializableUtils.getInstance().writeData(url, content);
					}
				};
				thread.start();
				//上面的线程中去获取新数据并写缓存，这里先返回缓存的数据
				
				object = new JSONObject(localStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			try {
				// Without a cached copy the fetch runs on the calling thread, the result is
				// written to the cache, and only a usable body is parsed and returned.
				String content = getJSONString(url);
				SerializableUtils.getInstance().writeData(url, content);//写缓存
				if(content != null && (!"".equals(content)) && !"304".equals(content)){
					return new JSONObject(content);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return object;
	}
	
	/**
	 * 通过url得JSONString，内部已经添加了带Etag参数。
	 * */
	private String getJSONString(String url){
		// A new client with its own timeouts is built for each request, so no connection state is
		// shared between calls.
		HttpGet httpGet = new HttpGet(url);
		
        BasicHttpParams httpParams = new BasicHttpParams();
        // Allows 5000 ms to connect and 15000 ms of silence while reading before the request fails
        // with an exception, which leads to a null return.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 15000);
        HttpClient client = new DefaultHttpClient(httpParams);
        
		try {
			URI uri = httpGet.getURI();
			// When an ETag is stored for this exact URI it is sent as If-None-Match, letting the
			// server answer 304 instead of resending the body.
			String ifNoneMatch = getEtag(uri);//获取一个已经存好的已访问过uri返回的eTag
			if (ifNoneMatch != null) {
				httpGet.addHeader("If-None-Match", ifNoneMatch);//为http请求添加相关eTag
			}
			
			HttpResponse response = client.execute(httpGet);
			
			// Only a 200 reply yields a body; its Etag header, if present, is recorded for the
			// next request to the same URI.
			if(response.getStatusLine().getStatusCode() == 200){
				InputStream is = response.getEntity().getContent();
				
				Header header =	response.getFirstHeader("Etag");  
				if (header != null) {
				    String eTag = response.getFirstHeader("Etag").getValue();//取出返回的eTag。
			        saveEtag(uri, eTag);//用hashMap存放他们的对应关系
				}
				
				return getString(is, "UTF-8");
			}else if(response.getStatusLine().getStatusCode() == 304){
				return "304";
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached for any status other than 200 or 304 and after a caught exception.
		return null;
	}
	
	
	/**
	 * 将输入流按照指定编码转化为字符串
	 */
	private String getString(InputStream is, String encoding) {
		try {
			if (is != null) {
				StringBuffer sb = new StringBuffer();
				InputStreamReader isr = new InputStreamReader(is, encoding);
				// Reads in chunks of up to 1000 characters and appends only the count actually
				// read.
				char[] data = new char[1000];
				int len = 0;
				// read returns -1 at end of stream, which ends the loop; a null stream or a read
				// error gives null.
				while (true) {
					len = isr.read(data);
					if (len > 0) {
						sb.append(String.copyValueOf(data, 0, len));
					} else {
						break;
					}
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据给定的URI，取得相应的eTag
	 * */
	public String getEtag(URI uri){
		// Returns null when no tag is held for the URI, and getJSONString then sends an
		// unconditional request.
		String result = null;
		if(etagMap != null && etagMap.size() > 0){
			result = etagMap.get(uri);
		}
		return result;
	}
	/**
	 * 用hashMap保存eTag与uri的对应关系
	 * */
	public void saveEtag(URI uri, String eTag) {
		// Stores the pair only when both URI and tag are non-null.
		boolean str = (uri != null)&(eTag != null);
		if (str) {
			etagMap.put(uri, eTag);
		}
	}

	private static boolean isSdCardMount() {
		// Compares the external storage state with MEDIA_MOUNTED; any other state, such as removed
		// or read-only, counts as not mounted.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		return sdCardExist;
	}
	
	/**
	 * Returns the root path of external storage; in the shown code it is only called after
	 * isSdCardMount has returned true.
	 */
	private static String getSDAppPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
		}
		return sdDir.toString();
	}

}
