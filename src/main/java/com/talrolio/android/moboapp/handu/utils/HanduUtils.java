/*
 * Wraps a JSON-over-HTTP shop API, fetching over GET and mapping each reply into the app's data
 * objects. Each public method builds a URL on api.php from a method/func pair, the shared key
 * field and its own arguments, then fetches it through getData, getData2, getDataWithCache or
 * getHtmlWithCache. A reply is read only when its result code is 0; otherwise list methods return
 * empty lists, boolean methods false, and object methods a blank object or null. Every fetch ends
 * in getJSONString, which sends If-None-Match from the per-URI ETag map and turns a 304 status
 * into the literal text "304", which the callers treat as no data. The single instance comes from
 * getInstance, and its key must be set before account calls so the server sees who is asking;
 * every call except checkVersionUpdate blocks the calling thread for up to the network timeouts.
 */
package com.talrolio.android.moboapp.handu.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talrolio.android.moboapp.handu.data.Coupon;
import com.talrolio.android.moboapp.handu.data.FavouriteItem;
import com.talrolio.android.moboapp.handu.data.Freight;
import com.talrolio.android.moboapp.handu.data.HanduCartItem;
import com.talrolio.android.moboapp.handu.data.HanduGoods;
import com.talrolio.android.moboapp.handu.data.HanduReceiver;
import com.talrolio.android.moboapp.handu.data.MyComment;
import com.talrolio.android.moboapp.handu.data.Order;
import com.talrolio.android.moboapp.handu.data.OrderDetail;
import com.talrolio.android.moboapp.handu.data.PayInfo;
import com.talrolio.android.moboapp.handu.data.UpdateInfo;
import com.talrolio.android.moboapp.handu.data.UserInfo;
import com.talrolio.android.moboapp.shop.data.ChildSort;
import com.talrolio.android.moboapp.shop.data.Sort;
import com.talrolio.android.moboapp.utils.AppGlobal;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

/**
 * Holds the session key and base address read by every request builder; constructing it also
 * prepares a hidden folder on external storage when that storage is mounted.
 */
public class HanduUtils {
    
    /**
     * Ends with "platformId=" so checkVersionUpdate can append the current platformId value
     * directly to form the full request.
     */
    public static final String UPDATE_URL = "http://api.shop.example/api.php?method=app&func=get_platfrom_version_info&ClientType=0&platformId=";
    
    /**
     * Mutable static that is sent as platform_id by statistics and appended to UPDATE_URL;
     * changing it affects every later request that reads it.
     */
    public static String platformId = "google_play";
    
    public static String getplatformId() {
        return platformId;
    }
    
    /**
     * Built on the first getInstance call and reused afterwards, so the key and ETag map are
     * shared by all callers.
     */
    static HanduUtils instance;
    
    /**
     * Session key put into nearly every request. When it is null or empty, statistics reports the
     * caller as a guest. Methods that concatenate the URL by hand insert it as is, while those
     * that go through URLEncodedUtils percent-encode it.
     */
    public String key = "";
    
    /**
     * Base for every request except bindingAccount, which builds its own https address, and
     * checkVersionUpdate, which uses UPDATE_URL; every path appended to it starts with api.php.
     */
    String HttpAddress = "http://api.shop.example/";

    /**
     * Maps each request URI to the last ETag header the server sent for it; getJSONString reads it
     * through getEtag and fills it through saveEtag, and getEtag answers null while the map is
     * null or empty.
     */
    private HashMap<URI, String> etagMap;

    /**
     * Hidden .handu folder under the external storage root; stays null when storage is not mounted
     * at construction time.
     */
    File handuDirectory;

    /**
     * Path of indexhtmls inside .handu; the constructor only builds the File object and does not
     * create the folder, and it stays null when storage is not mounted.
     */
    File indexHtmlDirectory;

    /**
     * Returns the shared instance, creating it on first use so the constructor's storage setup
     * runs once.
     */
    public static HanduUtils getInstance() {
        if (instance == null) {
            instance = new HanduUtils();
        }
        return instance;
    }

    /**
     * mkdir creates just the last level, so it relies on the storage root already existing; its
     * boolean result is ignored, and the folder may still be absent after this runs.
     */
    private HanduUtils() {
        if (isSdCardMount()) {
            String sdcard = getSDAppPath();
            handuDirectory = new File(sdcard + "/.handu");
            if (!handuDirectory.exists()) {
                handuDirectory.mkdir();
            }
            indexHtmlDirectory = new File(sdcard + "/.handu/indexhtmls");
        }
    }
    
    /**
     * Reports one user action to the statistics endpoint. The reply is only logged and nothing is
     * returned, so callers cannot tell whether the action was recorded.
     */
    public void statistics(String actionStr, String otherId, String info, Context pContext) {
        ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("method", "statistics"));
        values.add(new BasicNameValuePair("func", "add_action"));
        values.add(new BasicNameValuePair("action", actionStr));
        values.add(new BasicNameValuePair("Key", key));
        // A null or empty key marks the action as coming from a guest (Is_guest=1); any other key
        // is sent as a logged-in user (Is_guest=0).
        if (key != null && !key.equals("")) {
            values.add(new BasicNameValuePair("Is_guest", "0"));
        } else {
            values.add(new BasicNameValuePair("Is_guest", "1"));
        }
        values.add(new BasicNameValuePair("Other_id", otherId));
        values.add(new BasicNameValuePair("info", info));
        values.add(new BasicNameValuePair("platform_id", platformId));
        // URLEncodedUtils.format percent-encodes every name and value as UTF-8 and joins them with
        // &, so free text in actionStr or info cannot break the query string.
        String url = HttpAddress + "api.php?" + URLEncodedUtils.format(values, "UTF-8");
        Log.d("test statistics", url);
        JSONObject object = getData(url);
        if (object != null) {
            Log.d("test statistics", object.toString());
            // The result code is read and then discarded; success and failure end the same way.
            object.optInt("ResultCode", 1);
        }
    }

    /**
     * Goes through the cache, so the returned data can be the previously stored reply while a
     * background thread refreshes it. On failure, or a nonzero code, the UserInfo keeps its
     * default field values rather than being null.
     */
    public UserInfo getUserInfo() {
        UserInfo result = new UserInfo();
        String url = HttpAddress + "api.php?method=user&func=get_user_info&Key=" + key;
        Log.d("test", "url=" + url);
        JSONObject object = getDataWithCache(url);
        if (object != null) {
            Log.d("test", object.toString());
            // A missing ResultCode counts as 1, so only an explicit 0 from the server is accepted
            // as success.
            int resultCode = object.optInt("ResultCode", 1);
            if (resultCode == 0) {
                result.userName = object.optString("UserName");
                result.vipLevel = object.optInt("VipLevel");
                result.vipName = object.optString("VipName");
                // A missing, empty or blank VipName is replaced with the display label "无级别" (no
                // level).
                if (result.vipName == null || result.vipName.trim().equals("")) {
                    result.vipName = "无级别";
                }
                result.accountKind = object.optInt("AccountKind");
                result.previousScore = object.optInt("PreviousScore");
                result.nextScore = object.optInt("NextScore");
                result.currentScore = object.optInt("CurrentScore");
            }
        }
        return result;
    }

    /**
     * Loads the user's delivery addresses and returns them with the default address first; an
     * empty list means a failed request, a nonzero code or no addresses at all.
     */
    public ArrayList<HanduReceiver> getReceiverList(Context c) {
        ArrayList<HanduReceiver> result = new ArrayList<HanduReceiver>();
        String url = HttpAddress + "api.php?method=consignee&func=get_consignee&Key=" + key;
        JSONObject object = getData(url);
        if (object != null) {
            int resultCode = object.optInt("ResultCode", 1);
            if (resultCode == 0) {
                // The addresses come back under the CommentArray key, which is what the parser
                // must read here.
                JSONArray objectArray = object.optJSONArray("CommentArray");
                if (objectArray != null && objectArray.length() > 0) {
                    for (int i = 0; i < objectArray.length(); i++) {
                        // A malformed entry is skipped and the loop continues with the next one,
                        // so one bad entry doesn't drop the whole list.
                        try {
                            JSONObject receiverObject = objectArray.getJSONObject(i);
                            HanduReceiver receiver = new HanduReceiver();
                            receiver.receiverId = receiverObject.optString("ReceiverInfoId");
                            receiver.name = receiverObject.optString("Name");
                            receiver.tel = receiverObject.optString("Tel");
                            receiver.province = receiverObject.optString("Province");
                            receiver.city = receiverObject.optString("City");
                            receiver.district = receiverObject.optString("District");
                            receiver.address = receiverObject.optString("Address");

                            // Only Default == 1 marks the default; a missing field reads as 0 and
                            // so as not default.
                            if (receiverObject.optInt("Default") == 1) {
                                receiver.isDefault = true;
                            } else {
                                receiver.isDefault = false;
                            }
                            result.add(receiver);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Moves each default receiver to the front. Example: [A, B*, C] becomes [B*, A, C] when i
        // is 1. Removing at i and inserting at 0 leaves the positions after i unchanged, so the
        // scan stays correct; with several defaults, [A, B*, C*] becomes [C*, B*, A], so the last
        // one found ends up first.
        if (result.size() > 1) {
            for (int i = 1; i < result.size(); i++) {
                HanduReceiver thisReceiver = result.get(i);
                if (thisReceiver.isDefault) {
                    result.remove(i);
                    result.add(0, thisReceiver);
                }
            }
        }
        return result;
    }

    /**
     * Deletes one address by id; receiverId is appended without URL encoding, and true comes back
     * only for ResultCode 0.
     */
    public boolean deleteReceiver(String receiverId) {
        boolean result = false;
        String url = HttpAddress + "api.php?method=consignee&func=delete_consignee&Key=" + key + "&ReceiverInfoId=" + receiverId;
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
     * Asks the server to make this address the default; callers need to reload the list with
     * getReceiverList to see the new order, since nothing local changes here.
     */
    public boolean setDefaultReceiver(String receiverId) {
        boolean result = false;
        String url = HttpAddress + "api.php?method=consignee&func=set_default_consignee&Key=" + key + "&ReceiverInfoId="
                + receiverId;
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
     * Serialises the address as one JSON object passed as the single ReceiverInfo query parameter;
     * PostNum is always sent as "0" whatever the receiver holds.
     */
    public boolean addReceiver(HanduReceiver receiver) {
        boolean result = false;
        JSONObject receiverObject = new JSONObject();
        try {
            receiverObject.put("Name", receiver.name);
            receiverObject.put("Tel", receiver.tel);
            receiverObject.put("PostNum", "0");
            receiverObject.put("Province", receiver.province);
            receiverObject.put("City", receiver.city);
            receiverObject.put("District", receiver.district);
            receiverObject.put("Address", receiver.address);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("method", "consignee"));
        values.add(new BasicNameValuePair("func", "add_consignee"));
        values.add(new BasicNameValuePair("Key", key));
        values.add(new BasicNameValuePair("ReceiverInfo", receiverObject.toString()));
        String url = HttpAddress + "api.php?" + URLEncodedUtils.format(values, "UTF-8");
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
     * Same request shape as addReceiver, but it also sends ReceiverInfoID so the server's
     * update_consignee knows which stored address to overwrite.
     */
    public boolean editReceiver(HanduReceiver receiver) {
        boolean result = false;
        JSONObject receiverObject = new JSONObject();
        try {
            receiverObject.put("ReceiverInfoID", receiver.receiverId);
            receiverObject.put("Name", receiver.name);
            receiverObject.put("Tel", receiver.tel);
            receiverObject.put("PostNum", "0");
            receiverObject.put("Province", receiver.province);
            receiverObject.put("City", receiver.city);
            receiverObject.put("District", receiver.district);
            receiverObject.put("Address", receiver.address);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("method", "consignee"));
        values.add(new BasicNameValuePair("func", "update_consignee"));
        values.add(new BasicNameValuePair("Key", key));
        values.add(new BasicNameValuePair("ReceiverInfo", receiverObject.toString()));
        String url = HttpAddress + "api.php?" + URLEncodedUtils.format(values, "UTF-8");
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
     * Lists the user's coupons; entries that fail to parse are skipped, and an empty list covers
     * both failure and having no coupons.
     */
    public ArrayList<Coupon> getCouponList() {
        ArrayList<Coupon> result = new ArrayList<Coupon>();
        String url = HttpAddress + "api.php?method=bonus&func=list_user_bonus&Key=" + key;
        Log.d("test", "url=" + url);
        JSONObject object = getData(url);
        if (object != null) {
            Log.d("test", object.toString());
            int resultCode = object.optInt("ResultCode", 1);
            if (resultCode == 0) {
                JSONArray couponJSONArray = object.optJSONArray("CouponArray");
                if (couponJSONArray != null && couponJSONArray.length() > 0) {
                    for (int i = 0; i < couponJSONArray.length(); i++) {
                        try {
                            JSONObject couponObject = couponJSONArray.getJSONObject(i);
                            Coupon coupon = new Coupon();
                            coupon.status = couponObject.optInt("Status");
                            coupon.couponId = couponObject.optString("CouponId");
                            coupon.name = couponObject.optString("CouponName");
                            String dateString = couponObject.optString("EndDate");
                            // A new formatter is built per entry. EndDate must match yyyy-MM-dd
                            // HH:mm:ss exactly; otherwise endDate stays unset but the coupon is
                            // still added.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                coupon.endDate = sdf.parse(dateString);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // optDouble returns NaN when the field is missing, so startPrice and
                            // value become NaN, not 0, for such entries.
                            coupon.startPrice = (float) couponObject.optDouble("RangeStart");
                            coupon.value = (float) couponObject.optDouble("Value");
                            coupon.kindCode = couponObject.optInt("Kind");
                            result.add(coupon);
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
     * return value of success is 0, failure reported by the server is 1, no response is 2.
     * @param couponNum coupon code to add
     * @return result code as described above
     */
    public int addCoupon(String couponNum) {
        // Starts at 2 so a null reply, from a network failure, an empty body or a 304, falls
        // through as the no-response code.
        int result = 2;
        String url = HttpAddress + "api.php?method=bonus&func=add_user_bonus&Key=" + key + "&Code=" + couponNum;
        Log.d("coupon test", "url="+url);
        JSONObject object = getData(url);
        if (object != null) {
            Log.d("coupon test", object.toString());
            // A missing ResultCode defaults to 1, and any nonzero code maps to the server-failure
            // result 1.
            int resultCode = object.optInt("ResultCode", 1);
            if (resultCode == 0) {
                result = 0;
            } else {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Lists the comments the user has written; each entry keeps its goods id, text, date, rating
     * and the goods' name and image.
     */
    public ArrayList<MyComment> getMyComment() {
        ArrayList<MyComment> result = new ArrayList<MyComment>();
        String url = HttpAddress + "api.php?method=comment&func=get_comment&Key=" + key;
        Log.d("test", "url=" + url);
        JSONObject object = getData(url);
        if (object != null) {
            Log.d("test", object.toString());
            int resultCode = object.optInt("ResultCode", 1);
            if (resultCode == 0) {
                JSONArray commentJSONArray = object.optJSONArray("CommentArray");
                if (commentJSONArray != null && commentJSONArray.length() > 0) {
                    for (int i = 0; i < commentJSONArray.length(); i++) {
                        try {
                            JSONObject commentObject = commentJSONArray.getJSONObject(i);
                            MyComment comment = new MyComment();
                            comment.commentId = commentObject.optString("CommentId");
                            comment.goodsId = commentObject.optString("GoodsId");
                            comment.content = commentObject.optString("Content");
                            // A Date that does not parse as yyyy-MM-dd HH:mm:ss leaves date unset
                            // while the comment is still added.
                            String dateString = commentObject.optString("Date");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                comment.date = sdf.parse(dateString);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            comment.imgUrl = commentObject.optString("ItemImageUrl");
                            comment.name = commentObject.optString("ItemName");
                            comment.rate = commentObject.optInt("Rate");
                            result.add(comment);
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
     * Deletes several comments in one request; a null or empty id list returns false without
     * contacting the server.
     */
    public boolean deleteComment(ArrayList<String> commentIdList) {
        boolean result = false;
        if (commentIdList != null && commentIdList.size() != 0) {
            int size = commentIdList.size();
            StringBuilder builder = new StringBuilder();
            // Joins the ids into a bracketed, comma-separated literal without quoting them; ids
            // "7" and "9" become [7,9], and a single id "7" becomes [7].
            builder.append("[");
            for (int i = 0; i < size; i++) {
                builder.append(commentIdList.get(i));
                if (i < size - 1) {
                    builder.append(",");
                }
            }
            builder.append("]");
            ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("method", "comment"));
            values.add(new BasicNameValuePair("func", "delete_comment"));
            values.add(new BasicNameValuePair("Key", key));
            values.add(new BasicNameValuePair("CommentIdArray", builder.toString()));
            String url = HttpAddress + "api.php?" + URLEncodedUtils.format(values, "UTF-8");
            JSONObject object = getData(url);
            if (object != null) {
                int resultCode = object.optInt("ResultCode", 1);
                if (resultCode == 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Lists favourite goods. Each entry's image path is normalised the same way the other goods
     * parsers do it, and entries that fail to parse are skipped.
     */
    public ArrayList<FavouriteItem> getFavouriteItems() {
        ArrayList<FavouriteItem> result = new ArrayList<FavouriteItem>();
        String url = HttpAddress + "api.php?method=collection&func=list_collections&Key=" + key;
        JSONObject object = getData(url);
        if (object != null) {
            int resultCode = object.optInt("ResultCode", 1);
            if (resultCode == 0) {
                JSONArray objectArray = object.optJSONArray("ItemArray");
                if (objectArray != null && objectArray.length() > 0) {
                    for (int i = 0; i < objectArray.length(); i++) {
                        try {
                            JSONObject itemObject = objectArray.getJSONObject(i);
                            FavouriteItem item = new FavouriteItem();
                            item.itemId = itemObject.optString("ItemID");
                            item.name = itemObject.optString("ItemName");
                            // A missing Price yields NaN through optDouble, not 0.
                            item.price = (float) itemObject.optDouble("Price");
                            String imageUrl = itemObject.optString("imageUrl");
                            // Absolute http: URLs are kept, relative paths starting with images
                            // get the site prefix, and anything else, including https: or an empty
                            // string, leaves img unset.
                            if (imageUrl.startsWith("http:")) {
                                item.img = imageUrl;
                            } else if (imageUrl.startsWith("images")) {
                                item.img = "http://www.shop.example/" + imageUrl;
                            }
                            String dateString = itemObject.optString("Date");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                item.date = sdf.parse(dateString);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            result.add(item);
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
     * Removes several favourites in one request, sending the ids as an unquoted bracketed list
     * such as [12,15]; a null or empty list returns false without a request.
     */
    public boolean delFavourites(ArrayList<String> itemIdList) {
        boolean result = false;
        if (itemIdList != null && itemIdList.size() != 0) {
            int size = itemIdList.size();
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            for (int i = 0; i < size; i++) {
                builder.append(itemIdList.get(i));
                if (i < size - 1) {
                    builder.append(",");
                }
            }
            builder.append("]");
            ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("method", "collection"));
            values.add(new BasicNameValuePair("func", "del_collection"));
            values.add(new BasicNameValuePair("Key", key));
            values.add(new BasicNameValuePair("GoodsIdArray", builder.toString()));
            String url = HttpAddress + "api.php?" + URLEncodedUtils.format(values, "UTF-8");
            JSONObject object = getData(url);
            if (object != null) {
                int resultCode = object.optInt("ResultCode", 1);
                if (resultCode == 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * @param goodsId id of the goods to add
     * @return success is 0, server result code 1 is 1, otherwise 2
     */
    public int addToFavourites(String goodsId) {
        // Unlike addCoupon, only ResultCode 1 maps to 1 here; a missing code also reads as 1,
        // while any other nonzero code stays 2, the same as no reply.
        int result = 2;
        String url = HttpAddress + "api.php?method=collection&func=add_collection&Key=" + key + "&GoodsId=" + goodsId;
        JSONObject object = getData(url);
        if (object != null) {
            int resultCode = object.optInt("ResultCode", 1);
            if (resultCode == 0) {
                result = 0;
            } else if (1 == resultCode) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Loads the category tree through the cache. Each Sort gets a first child that reuses the
     * parent's own id and is named "全部" (all) plus the parent's name, followed by the server's
     * sub-classes in reply order.
     */
    public ArrayList<Sort> getSortList(int brandCode) {
        ArrayList<Sort> result = new ArrayList<Sort>();
        String url = HttpAddress + "api.php?method=goods&func=list_category&Key=" + key;
        Log.d("UrlTest", url);
        JSONObject object = getDataWithCache(url);
        if (object != null) {
            int resultCode = object.optInt("ResultCode", 1);
            if (resultCode == 0) {
                JSONArray classArray = object.optJSONArray("ClassArray");
                if (classArray != null && classArray.length() > 0) {
                    for (int i = 0; i < classArray.length(); i++) {
                        try {
                            JSONObject classObject = classArray.getJSONObject(i);
                            Sort sort = new Sort();
                            sort.imgUrl = classObject.optString("imageUrl");
                            sort.sortId = classObject.optString("classId");
                            sort.name = classObject.optString("className");
                            JSONArray childArray = classObject.optJSONArray("SubClassArray");
                            ArrayList<ChildSort> children = new ArrayList<ChildSort>();
                            ChildSort allSort = new ChildSort();
                            allSort.childSortId = sort.sortId;
                            allSort.childSortName = "全部"+sort.name;
                            children.add(allSort);
                            if (childArray != null && childArray.length() > 0) {
                                for (int j = 0; j < childArray.length(); j++) {
                                    // A failure reading a child throws out to the outer catch,
                                    // which drops the whole category, not just that child.
                                    JSONObject childObject = childArray.getJSONObject(j);
                                    if (childObject != null) {
                                        ChildSort child = new ChildSort();
                                        child.childSortId = childObject.optString("classId");
                                        child.childSortName = childObject.optString("className");
                                        children.add(child);
                                    }
                                }
                            }
                            sort.children = children;
                            result.add(sort);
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
     * Loads one goods item's full detail. On failure a blank HanduGoods is returned, so callers
     * must check its fields rather than compare with null.
     */
    public HanduGoods getGoods(String goodsId) {
        HanduGoods result = new HanduGoods();
        String url = HttpAddress + "api.php?method=goods&func=get_goods_detail&Key=" + key + "&GoodsId=" + goodsId;
        Log.d("url", url);
        JSONObject object = getData(url);
        if (object != null) {
            Log.d("test", object.toString());
            int resultCode = object.optInt("ResultCode", 1);
            if (resultCode == 0) {
                result.goodsId = object.optString("GoodsId");
                result.goodsName = object.optString("ItemName");
                result.price = (float) object.optDouble("Price");
                result.marketPrice = (float) object.optDouble("MarketPrice");
                result.salePrice = (float) object.optDouble("OnSalePrice");
                result.rankPrice = (float) object.optDouble("RankPrice");
                // The share thumbnail follows the usual image rule: http: kept, images prefixed
                // with the site address, anything else left unset.
                String imageShareUrl = object.optString("GoodsThumb");
                if (imageShareUrl.startsWith("http:")) {
                    result.shareImgUrl = imageShareUrl;
                } else if (imageShareUrl.startsWith("images")) {
                    result.shareImgUrl = "http://www.shop.example/" + imageShareUrl;
                }
                result.sizeInfoHtml = object.optString("SizeInfo");
                result.webSiteUrl = object.optString("WebSiteURL");
                // A sale price of exactly 0 means not on sale. optDouble without a default gives
                // NaN for a missing OnSalePrice, and NaN is not 0, so such goods come out as on
                // sale.
                if (result.salePrice == 0) {
                    result.isOnSale = false;
                } else {
                    result.isOnSale = true;
                }
                result.promotionsList = new ArrayList<String>();
                result.imgUrlList = new ArrayList<String>();
                // Images holds the normal-size pictures; entries that are neither http: nor images
                // paths are silently dropped, so the list can be shorter than the array.
                JSONArray urlArray = object.optJSONArray("Images");
                if (urlArray != null && urlArray.length() > 0) {
                    for (int i = 0; i < urlArray.length(); i++) {
                        try {
                            String imageUrl = urlArray.get(i).toString();
                            if (imageUrl.startsWith("http:")) {
                                result.imgUrlList.add(urlArray.get(i).toString());
                            } else if (imageUrl.startsWith("images")) {
                                result.imgUrlList.add("http://www.shop.example/" + imageUrl);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                result.imgLargeUrlList = new ArrayList<String>();
                // OrgImages holds the large pictures, filtered by the same http:/images rule into
                // a separate list.
                JSONArray urlLargeArray = object.optJSONArray("OrgImages");
                if (urlLargeArray != null && urlLargeArray.length() > 0) {
                    for (int i = 0; i < urlLargeArray.length(); i++) {
                        try {
                            String imageUrl = urlLargeArray.get(i).toString();
                            if (imageUrl.startsWith("http:")) {
                                result.imgLargeUrlList.add(urlLargeArray.get(i).toString());
                            } else if (imageUrl.startsWith("images")) {
                                result.imgLargeUrlList.add("http://www.shop.example/" + imageUrl);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                result.tagList = new ArrayList<HanduGoods.Tag>();
                result.productList = new ArrayList<HanduGoods.Product>();
                // getJSONArray throws when TagsArray is missing, and the catch below then leaves
                // tagList and productList empty; a failure partway keeps the products parsed
                // before it.
                try {
                    JSONArray productJSONArray = object.getJSONArray("TagsArray");
                    if (productJSONArray != null && productJSONArray.length() > 0) {
                        for (int i = 0; i < productJSONArray.length(); i++) {
                            JSONObject productObject = productJSONArray.getJSONObject(i);
                            // Product is an inner class, so each instance is created through the
                            // goods object it belongs to.
                            HanduGoods.Product product = result.new Product();
                            product.productId = productObject.optString("ProductId");
                            product.price = (float) productObject.optDouble("price");
                            // An isInStock of 0, or a missing field, means in stock; any other
                            // value means out of stock.
                            if (productObject.optInt("isInStock") == 0) {
                                product.isInStock = true;
                            } else {
                                product.isInStock = false;
                            }
                            if (productObject.optInt("isInStock") == 0) {
                                product.isInStock = true;
                            } else {
                                product.isInStock = false;
                            }
                            JSONArray attrArray = productObject.optJSONArray("AttrArray");
                            // Per-product map from attribute name to value, for example {color:
                            // red, size: M}, which identifies which variant this product id is.
                            HashMap<String, String> tagValues = new HashMap<String, String>();
                            if (attrArray != null && attrArray.length() > 0) {
                                for (int j = 0; j < attrArray.length(); j++) {
                                    JSONObject attr = attrArray.getJSONObject(j);
                                    String tagName = attr.optString("name");
                                    String tagValue = attr.optString("value");
                                    tagValues.put(tagName, tagValue);
                                    // Meanwhile tagList gathers, across all products, each
                                    // distinct name with its distinct values in first-seen order.
                                    // Example: products (red, M) and (blue, M) give color=[red,
                                    // blue] and size=[M].
                                    if  (!isTagNameExists(result.tagList, tagName)) {
                                        HanduGoods.Tag tag = result.new Tag();
                                        tag.tagName = attr.optString("name");
                                        tag.tagValues = new ArrayList<String>();
                                        tag.tagValues.add(tagValue);
                                        result.tagList.add(tag);
                                    } else if (!isTagValueExists(result.tagList, tagName, tagValue)){
                                        if (result.tagList != null && result.tagList.size() > 0) {
                                            for (int m = 0; m<result.tagList.size(); m++) {
                                                if (result.tagList.get(m).tagName.equals(tagName)) {
                                                    result.tagList.get(m).tagValues.add(tagValue);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            
                            product.tagValues = tagValues;
                            result.productList.add(product);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    
    /**
     * Linear search for a tag whose name equals the given one exactly, case-sensitively; a null or
     * empty list gives false.
     */
    private boolean isTagNameExists(ArrayList<HanduGoods.Tag> tagList, String tagName) {
        boolean result = false;
        if (tagList != null && tagList.size() > 0) {
            for(int i = 0; i < tagList.size(); i++) {
                if (tagList.get(i).tagName.equals(tagName)) {
                    return true;
                }
            }
        }
        return result;
    }
    
    /**
     * True when any tag with that name already lists the value. The break only leaves the inner
     * loop, so the remaining tags are still scanned, which doesn't change the answer.
     */
    private boolean isTagValueExists(ArrayList<HanduGoods.Tag> tagList, String name, String value) {
        boolean result = false;
        if (tagList != null && tagList.size() > 0) {
            for(int i = 0; i < tagList.size(); i++) {
                if (tagList.get(i).tagName.equals(name)) {
                    ArrayList<String> tagValues = tagList.get(i).tagValues;
                    if (tagValues != null && tagValues.size() > 0) {
                        for (int j = 0; j < tagValues.size(); j++) {
                            if (tagValues.get(j).equals(value)) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the stored HTML for this goods id if one exists, otherwise fetches it once; unlike
     * getDataWithCache, a cache hit never triggers a refresh.
     */
    public String getHTMLData(String goodsId) {
        String url = HttpAddress + "api.php?method=goods&func=get_goods_detail_html&Key=" + key + "&GoodsId=" + goodsId;
        return getHtmlWithCache(url);
    }

    /**
     * Lists one page of goods in a category, ten per page, with selectMode passed as the
     * sequencing sort code; the reply is cached per exact URL, so each page and sort order has its
     * own entry.
     */
    public ArrayList<HanduGoods> getItemList(String sortId, int selectMode, int pageNum) {
        ArrayList<HanduGoods> result = new ArrayList<HanduGoods>();
        String url = HttpAddress + "api.php?method=goods&func=list_goods&Key=" + key + "&sequencing=" + selectMode
                + "&getTags=0&ClassId=" + sortId + "&pageNum=" + pageNum + "&pageCount=10";
        JSONObject object = getDataWithCache(url);
        if (object != null) {
            int resultCode = object.optInt("ResultCode", 1);
            if (resultCode == 0) {
                JSONArray itemArray = object.optJSONArray("ItemArray");
                if (itemArray != null && itemArray.length() > 0) {
                    for (int i = 0; i < itemArray.length(); i++) {
                        try {
                            JSONObject item = itemArray.getJSONObject(i);
                            if (item != null) {
                                HanduGoods goods = new HanduGoods();
                                goods.goodsId = item.optString("GoodsId");
                                goods.goodsName = item.optString("GoodsName");
                                goods.price = (float) item.optDouble("Price");
                                goods.marketPrice = (float) item.optDouble("MarketPrice");
                                // The 0 default makes a missing OnSalePrice count as not on sale
                                // here, unlike getGoods.
                                goods.salePrice = (float) item.optDouble("OnSalePrice", 0);
                                if (goods.salePrice == 0) {
                                    goods.isOnSale = false;
                                } else {
                                    goods.isOnSale = true;
                                }
                                String image = item.optString("imageUrl");
                                // All three image sizes get the same URL, because the list reply
                                // carries only one image path.
                                if (image.startsWith("http:")) {
                                    goods.imgL = image;
                                    goods.imgM = image;
                                    goods.imgS = image;
                                } else if (image.startsWith("images")) {
                                    goods.imgL = "http://www.shop.example/" + item.optString("imageUrl");
                                    goods.imgM = "http://www.shop.example/" + item.optString("imageUrl");
                                    goods.imgS = "http://www.shop.example/" + item.optString("imageUrl");
                                }
                                result.add(goods);
                            }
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
     * Same parsing as getItemList, but the keyword goes through URLEncodedUtils, so spaces and
     * non-ASCII text are percent-encoded as UTF-8; the paging parameters here are named PageNum
     * and PageAmount.
     */
    public ArrayList<HanduGoods> search(String keyword, int selectMode, int pageNum) {
        ArrayList<HanduGoods> result = new ArrayList<HanduGoods>();
        
        ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("method", "goods"));
        values.add(new BasicNameValuePair("func", "search"));
        values.add(new BasicNameValuePair("Key", key));
        values.add(new BasicNameValuePair("sequencing", String.valueOf(selectMode)));
        values.add(new BasicNameValuePair("PageNum", String.valueOf(pageNum)));
        values.add(new BasicNameValuePair("PageAmount", String.valueOf(10)));
        values.add(new BasicNameValuePair("Keyword", keyword));
        String url = HttpAddress + "api.php?" + URLEncodedUtils.format(values, "UTF-8");
        
        JSONObject object = getDataWithCache(url);
        if (object != null) {
            int resultCode = object.optInt("ResultCode", 1);
            if (resultCode == 0) {
                JSONArray itemArray = object.optJSONArray("ItemArray");
                if (itemArray != null && itemArray.length() > 0) {
                    for (int i = 0; i < itemArray.length(); i++) {
                        try {
                            JSONObject item = itemArray.getJSONObject(i);
                            if (item != null) {
                                HanduGoods goods = new HanduGoods();
                                goods.goodsId = item.optString("GoodsId");
                                goods.goodsName = item.optString("GoodsName");
                                goods.price = (float) item.optDouble("Price");
                                goods.marketPrice = (float) item.optDouble("MarketPrice");
                                goods.salePrice = (float) item.optDouble("OnSalePrice", 0);
                                if (goods.salePrice == 0) {
                                    goods.isOnSale = false;
                                } else {
                                    goods.isOnSale = true;
                                }
                                String image = item.optString("imageUrl");
                                if (image.startsWith("http:")) {
                                    goods.imgL = image;
                                    goods.imgM = image;
                                    goods.imgS = image;
                                } else if (image.startsWith("images")) {
                                    goods.imgL = "http://www.shop.example/" + item.optString("imageUrl");
                                    goods.imgM = "http://www.shop.example/" + item.optString("imageUrl");
                                    goods.imgS = "http://www.shop.example/" + item.optString("imageUrl");
                                }
                                result.add(goods);
                            }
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
     * Asks the server to start payment for an existing order and returns the pay data, or null
     * unless the result code is 0.
     */
    public PayInfo mySubmitOrder(String orderId, int payId) {
        PayInfo result = null;
        ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("method", "order"));
        values.add(new BasicNameValuePair("func", "add_unpay_order"));
        values.add(new BasicNameValuePair("Key", key));
        values.add(new BasicNameValuePair("OrderId", orderId));
        values.add(new BasicNameValuePair("payCode", payId + ""));
        String url = HttpAddress + "api.php?" + URLEncodedUtils.format(values, "UTF-8");
        System.out.println(values.toString());
        Log.d("test1", url);
        // Uses getData2, which parses only the text between the outermost braces of the reply.
        JSONObject object = getData2(url);
        if (object != null) {
            Log.d("test1", object.toString());
            // No default is given, so a missing ResultCode reads as 0 and is treated as success.
            int resultCode = object.optInt("ResultCode");
            if (resultCode == 0) {
                result = new PayInfo();
                result.orderId = object.optString("orderId");
                Log.d("WEB_URL", object.toString());
                // pay code 1 returns a web pay URL, others return signed pay parameters
                if (payId == 1) {
                    result.web_url = object.optString("PayParam");
                } else {
                    // For every pay code other than 1, PayParam must be an object; if it is not,
                    // the PayInfo keeps only orderId.
                    JSONObject itemObject = object.optJSONObject("PayParam");
                    if (itemObject != null) {
                        result.partner = itemObject.optString("partner");
                        result.seller = itemObject.optString("seller");
                        result.out_trade_no = itemObject.optString("out_trade_no");
                        result.subject = itemObject.optString("subject");
                        result.body = itemObject.optString("body");
                        result.total_fee = (float) itemObject.optDouble("total_fee");
                        result.notify_url = itemObject.optString("notify_url");
                        result.sign_type = itemObject.optString("sign_type");
                        result.sign = itemObject.optString("sign");
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取订单列表
     * 
     * @param orderKind 订单种类
     * @return 订单列表数据
     */
    public ArrayList<Order> getOrderList(int orderKind) {
        // Lists orders of one kind, each with its line items; orders that fail to parse are
        // skipped, and an empty list covers both failure and having none.
        ArrayList<Order> result = new ArrayList<Order>();
        String url = HttpAddress + "api.php?method=order&func=get_order_list&Key=" + key + "&OrderKind="
                + orderKind;
        Log.d("url", url);
        JSONObject object = getData(url);
        if (object != null) {
            Log.d("url", object.toString());
            int resultCode = object.optInt("ResultCode", 1);
            if (resultCode == 0) {
                JSONArray resultArray = object.optJSONArray("orderInfoArray");
                if (resultArray != null && resultArray.length() > 0) {
                    for (int i = 0; i < resultArray.length(); i++) {
                        try {
                            JSONObject resultObject = resultArray.getJSONObject(i);
                            Order item = new Order();
                            item.orderId = resultObject.optString("OrderId");
                            item.totalPrice = (float) resultObject.optDouble("TotalPrice");
                            item.payId = resultObject.optInt("PayId");
                            // isComment 0 means the order can still be commented on; a missing
                            // field defaults to 1, meaning it cannot.
                            if (resultObject.optInt("isComment", 1) == 0) {
                                item.canComment = true;
                            } else {
                                item.canComment = false;
                            }
                            String dateString = resultObject.optString("Date");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                item.date = sdf.parse(dateString);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            item.itemList = new ArrayList<Order.OrderItem>();
                            JSONArray itemArray = resultObject.optJSONArray("ItemArray");
                            if (itemArray != null && itemArray.length() > 0) {
                                for (int j = 0; j < itemArray.length(); j++) {
                                    // A failure on one line item throws to the outer catch,
                                    // dropping the whole order rather than only that item.
                                    JSONObject orderItemObject = itemArray.getJSONObject(j);
                                    Order.OrderItem oi = item.new OrderItem();
                                    oi.itemId = orderItemObject.optString("GoodsId");
                                    oi.name = orderItemObject.optString("Name");
                                    oi.amount = orderItemObject.optInt("Amount");
                                    String imageUrl = orderItemObject.optString("ImageUrl");
                                    if (imageUrl.startsWith("http:")) {
                                        oi.imgUrl = imageUrl;
                                    } else if (imageUrl.startsWith("images")) {
                                        oi.imgUrl = "http://www.shop.example/" + imageUrl;
                                    }
                                    oi.price = (float) orderItemObject.optDouble("Price");
                                    oi.detail = orderItemObject.optString("detail");
                                    item.itemList.add(oi);
                                }
                            }
                            result.add(item);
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
     * Loads one order's full detail; on failure the blank OrderDetail is returned, so callers
     * check its fields rather than null.
     */
    public OrderDetail getOrderDetail(String orderId) {
        OrderDetail result = new OrderDetail();
        String url = HttpAddress + "api.php?method=order&func=get_order_info&Key=" + key + "&orderId=" + orderId;
        Log.d("OrderDetail", url);
        JSONObject object = getData(url);
        if (object != null) {
            int resultCode = object.optInt("ResultCode", 1);
            if (resultCode == 0) {
                JSONObject infoObject = object.optJSONObject("orderInfoItem");
                result.receiverId = infoObject.optString("ReceiverID");
                result.statusCode = infoObject.optInt("status");
                // Status codes 0 to 4 map to the labels cancelled, unpaid, paid, completed and
                // returned; any other code leaves statusStr unset.
                switch (result.statusCode) {
                    case 0:
                        result.statusStr = "已取消";
                        break;
                    case 1:
                        result.statusStr = "未支付";
                        break;
                    case 2:
                        result.statusStr = "已支付";
                        break;
                    case 3:
                        result.statusStr = "已完成";
                        break;
                    case 4:
                        result.statusStr = "已退货";
                        break;

                    default:
                        break;
                }
                result.payMeasureCode = infoObject.optInt("payMeasure");
                // Pay measure 0 is online payment and 1 is cash on delivery; other codes leave
                // payMeasureStr unset.
                switch (result.payMeasureCode) {
                    case 0:
                        result.payMeasureStr = "在线支付";
                        break;
                    case 1:
                        result.payMeasureStr = "货到付款";
                        break;

                    default:
                        break;
                }
                result.orderId = infoObject.optString("orderId");
                result.deliverMeasure = infoObject.optString("deliverMeasure");
                String dateString = infoObject.optString("date");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    result.date = sdf.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                result.orderRemark = infoObject.optString("orderRemark");
                result.receiverName = infoObject.optString("ReceiverName");
                result.receiverTel = infoObject.optString("ReceiverTel");
                result.address = infoObject.optString("ReceiverAddress");
                JSONArray itemArray = infoObject.optJSONArray("ItemArray");
                // itemList is only assigned when the reply lists at least one item.
                if (itemArray != null && itemArray.length() > 0) {
                    result.itemList = new ArrayList<OrderDetail.ItemInOrder>();
                    for (int i = 0; i < itemArray.length(); i++) {
                        try {
                            JSONObject itemObject = itemArray.getJSONObject(i);
                            OrderDetail.ItemInOrder item = result.new ItemInOrder();
                            item.itemId = itemObject.optString("GoodsId");
                            item.name = itemObject.optString("Name");
                            item.amount = itemObject.optInt("Amount");
                            item.price = (float) itemObject.optDouble("Price");
                            item.detail = itemObject.optString("detail");
                            String imageUrl = itemObject.optString("ImageUrl");
                            if (imageUrl.startsWith("http:")) {
                                item.imgUrl = imageUrl;
                            } else if (imageUrl.startsWith("images")) {
                                item.imgUrl = "http://www.shop.example/" + imageUrl;
                            }
                            result.itemList.add(item);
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
     * Returns five order counts in fixed order: invalid, unpaid, paid, finished, returned. On
     * failure the list is empty, so callers must check its size before indexing.
     */
    public ArrayList<Integer> getOrderAmount() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        String url = HttpAddress + "api.php?method=order&func=get_order_count&Key=" + key;
        Log.d("url", url);
        JSONObject object = getData(url);
        if (object != null) {
            Log.d("test", object.toString());
            int resultCode = object.optInt("ResultCode", 1);
            if (resultCode == 0) {
                JSONObject amountsObject = object.optJSONObject("Result");
                // Each count defaults to 0 when its field is missing, so a successful reply always
                // yields exactly five entries.
                result.add(amountsObject.optInt("AmountInValid", 0));
                result.add(amountsObject.optInt("AmountUnpayed", 0));
                result.add(amountsObject.optInt("AmountPayed", 0));
                result.add(amountsObject.optInt("AmountFinished", 0));
                result.add(amountsObject.optInt("AmountReturned", 0));
            }
        }
        return result;
    }

    /**
     * Loads third-party login URLs keyed by platform id, through the cache, so a stored list is
     * returned while a refresh runs in the background.
     */
    public HashMap<Integer, String> getThirdLoginURL() {
        HashMap<Integer, String> result = new HashMap<Integer, String>();
        String url = HttpAddress + "api.php?method=user&func=get_oauth_url";
        JSONObject object = getDataWithCache(url);
        if (object != null) {
            // Reads the lowercase resultCode with no default, so a missing code counts as success.
            int resultCode = object.optInt("resultCode");
            if (resultCode == 0) {
                JSONArray itemList = object.optJSONArray("URLArray");
                if (itemList != null && itemList.length() > 0) {
                    for (int i = 0; i < itemList.length(); i++) {
                        try {
                            JSONObject item = itemList.getJSONObject(i);
                            if (item != null) {
                                // This local platformId hides the static field of the same name
                                // inside the loop; a later entry with the same id replaces the
                                // earlier URL in the map.
                                Integer platformId = item.optInt("PlatformId");
                                String platformURL = item.optString("URL");
                                System.out.println(platformURL);
                                result.put(platformId, platformURL);
                                Log.i("URL", platformURL);
                            }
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
     * Binds a third-party session to a shop account and returns the new session key, or null on
     * failure. It does not assign key itself, so the caller has to store the result.
     */
    public String bindingAccount(String sessionId, String userName, String password, int accountKind) {
        String result = null;
        ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("method", "user"));
        values.add(new BasicNameValuePair("func", "binding"));
        values.add(new BasicNameValuePair("SessionId", sessionId));
        values.add(new BasicNameValuePair("UserName", userName));
        values.add(new BasicNameValuePair("Password", password));
        values.add(new BasicNameValuePair("AccountKind", accountKind + ""));
        // The password is sent over HTTPS, which the API serves as it does for the shake calls.
        String url = "https://api.shop.example/api.php?" + URLEncodedUtils.format(values, "UTF-8");
        JSONObject object = getData(url);
        if (object != null) {
            // Lowercase resultCode with no default: a missing code counts as success, and Key then
            // reads as an empty string if absent.
            int resultCode = object.optInt("resultCode");
            if (resultCode == 0) {
                result = object.optString("Key");
            }
        }

        return result;
    }

    /**
     * Asks the server for the delivery options and their prices for the given cart and address; an
     * empty list means failure or no options.
     */
    public ArrayList<Freight> getFreight(String receiverId, ArrayList<HanduCartItem> goods) {
        ArrayList<Freight> result = new ArrayList<Freight>();
        // Cart items become a JSON array of {GoodsId, ProductId, Amount} objects, sent as the
        // single GoodsArray parameter.
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < goods.size(); i++) {
                JSONObject child = new JSONObject();
                HanduCartItem good = goods.get(i);
                child.put("GoodsId", good.goodsId);
                child.put("ProductId", good.productId);
                child.put("Amount", good.amount);
                array.put(i, child);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("method", "order"));
        values.add(new BasicNameValuePair("func", "list_shipping"));
        values.add(new BasicNameValuePair("Key", key));
        values.add(new BasicNameValuePair("GoodsArray", array.toString()));
        values.add(new BasicNameValuePair("ReceiverInfoId", receiverId));
        String url = HttpAddress + "api.php?" + URLEncodedUtils.format(values, "UTF-8");
        System.out.println(values.toString());
        Log.d("test", url);
        JSONObject object = getData(url);
        Log.d("test-value", object + "<<<<<<<<<<<<<<<<<,");
        if (object != null) {
            int resultCode = object.optInt("ResultCode", 1);
            if (resultCode == 0) {
                JSONArray itemListArray = object.optJSONArray("deliverPrices");
                System.out.println(String.valueOf(itemListArray));
                if (itemListArray != null && itemListArray.length() > 0) {
                    for (int i = 0; i < itemListArray.length(); i++) {
                        try {
                            itemListArray.getJSONObject(i);
                            JSONObject itemObject = itemListArray.getJSONObject(i);
                            if (itemObject != null) {
                                Freight freight = new Freight();
                                freight.deliverMethodId = itemObject.optString("deliverMethodId");
                                freight.deliverMethodName = itemObject.optString("deliverMethodName");
                                // PayMethod is kept as the server's raw integer code for this
                                // delivery option.
                                freight.payMethod = itemObject.optInt("PayMethod");
                                freight.price = (float) itemObject.optDouble("Price");
                                result.add(freight);
                            }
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
     * 提交订单
     * 
     * @param receiverId 收货人信息ID（必填）
     * @param goods 物品列表（必填）
     * @param couponId 优惠券ID，可为空
     * @param bonusId 红包ID，可为空
     * @param deliverMethodId 配送方式ID
     * @param payMethod 支付方式码
     * @param isFromCart 是否从购物车购买
     * @param remark 订单备注
     * @return 订单信息
     */
    public Order submitOrder(String receiverId, ArrayList<HanduCartItem> goods, String couponId, String bonusId,
            String deliverMethodId, int payMethod, boolean isFromCart, String remark) {
        // Null is returned unless the server accepts the order with result code 0.
        Order result = null;
        JSONArray array = new JSONArray();
        // Builds the same GoodsArray shape as getFreight, so both requests describe the cart
        // identically.
        try {
            for (int i = 0; i < goods.size(); i++) {
                JSONObject child = new JSONObject();
                HanduCartItem good = goods.get(i);
                child.put("GoodsId", good.goodsId);
                child.put("ProductId", good.productId);
                child.put("Amount", good.amount);
                array.put(i, child);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("method", "order"));
        values.add(new BasicNameValuePair("func", "add_order"));
        values.add(new BasicNameValuePair("Key", key));
        values.add(new BasicNameValuePair("GoodsArray", array.toString()));
        values.add(new BasicNameValuePair("ReceiverInfoId", receiverId));
        values.add(new BasicNameValuePair("PayMeasure", payMethod + ""));
        values.add(new BasicNameValuePair("deliverMethodId", deliverMethodId));
        values.add(new BasicNameValuePair("Remark", remark));
        if (isFromCart) {
            values.add(new BasicNameValuePair("DirectPay", "1"));
        } else {
            values.add(new BasicNameValuePair("DirectPay", "0"));
        }
        // A null or blank bonus or coupon id leaves its parameter out of the request entirely
        // rather than sending it empty.
        if (bonusId != null && !"".equals(bonusId.trim())) {
            values.add(new BasicNameValuePair("Bonus", bonusId));
        }
        if (couponId != null && !"".equals(couponId.trim())){
            values.add(new BasicNameValuePair("CouponId", couponId));
        }
        String url2 = HttpAddress + "api.php?" + URLEncodedUtils.format(values, "UTF-8");
        String url = url2;
        Log.d("submitOrder_URl", url);
        JSONObject object = getData(url);
        Log.d("submitOrder_Value", String.valueOf(object));
        if (object != null) {
            // No default is given, so a missing ResultCode reads as 0 and counts as success.
            int resultCode = object.optInt("ResultCode");
            if (resultCode == 0) {
                result = new Order();
                result.orderId = object.optString("orderId");
                // Only orderId and TotalPrice are filled from the reply; the other Order fields
                // keep their defaults.
                result.totalPrice = (float) object.optDouble("TotalPrice");
            }
        }
        return result;
    }

    /**
     * Parses text as a JSON array, logging the failure and returning null when the text is not
     * one.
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
     * Returns null for a failed request, an empty body, the 304 marker or text that is not a JSON
     * object; every error is logged, never thrown.
     */
    public JSONObject getData(String url) {
        try {
            String content = getJSONString(url);
            if (content != null && !"".equals(content) && !"304".equals(content)) {
                return new JSONObject(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Parses only the substring from the first '{' to the last '}', so cb({"a":1}); becomes
     * {"a":1}. If either brace is missing, substring gets a bad index and throws, which is caught
     * and gives null.
     */
    public JSONObject getData2(String url) {
        try {
            String content = getJSONString(url);
            if (content != null && !"".equals(content) && !"304".equals(content)) {
                return new JSONObject(content.substring(content.indexOf('{'), content.lastIndexOf('}') + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keyed by the exact URL string. With stored text it returns that at once and starts a thread
     * that refetches and overwrites the stored copy, so fresh data shows up only on a later call.
     * With nothing stored it fetches synchronously, stores the reply and parses it.
     */
    public JSONObject getDataWithCache(final String url) {
        JSONObject object = null;
        String localStr = SerializableUtils.getInstance().getData(url);
        if (localStr != null && !localStr.equals("")) {
            try {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        String content = getJSONString(url);
                        // Stores whatever getJSONString returned, with no check for the 304 marker
                        // or null.
                        SerializableUtils.getInstance().writeData(url, content);
                    }
                };
                thread.start();
                // If the stored text is not valid JSON, the exception is caught and null is
                // returned, although the background refresh has already been started.
                object = new JSONObject(localStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                String content = getJSONString(url);
                // The reply is stored before it is checked, so the next call takes the cached
                // branch whatever was stored.
                SerializableUtils.getInstance().writeData(url, content);
                if (content != null && !"".equals(content) && !"304".equals(content)) {
                    return new JSONObject(content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }
    
    /**
     * A stored copy is returned as it is and never refreshed here; only a cache miss goes to the
     * network.
     */
    public String getHtmlWithCache(final String url) {
        String localStr = SerializableUtils.getInstance().getData(url);
        if (localStr == null || localStr.equals("")) {
            try {
                String content = getJSONString(url);
                SerializableUtils.getInstance().writeData(url, content);
                if (content != null && !"".equals(content) && !"304".equals(content)) {
                    localStr = content;
                    return localStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on a failed, empty or 304 fetch, so the method returns null.
            localStr = null;
        }
        return localStr;
    }

    /**
     * Runs on its own thread. It posts a Message whose obj is the UpdateInfo only when the
     * server's VersionCode exceeds AppGlobal.versionCode; no message means up to date or a failed
     * check.
     */
    public void checkVersionUpdate(final Handler pHandler) {
         Thread checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UpdateInfo info = new UpdateInfo();
                    JSONObject updateJson = getData(UPDATE_URL+platformId);
                    // When getData returns null, toString throws a NullPointerException, which the
                    // catch below absorbs, so a failed check is silent.
                    Log.d("UPDATE", updateJson.toString());
                    info.Url = updateJson.optString("Url");
                    info.Description = updateJson.optString("Description");
                    info.VersionCode = updateJson.optInt("VersionCode");
                    if (info.VersionCode > AppGlobal.versionCode) {
                        Message msg = new Message();
                        msg.obj = info;
                        pHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        checkThread.start();
    }

    /**
     * Performs one GET with a 5-second connect timeout and a 15-second read timeout, using a new
     * client per call.
     */
    private String getJSONString(String url) {
        HttpGet httpGet = new HttpGet(url);
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 15000);
        HttpClient client = new DefaultHttpClient(httpParams);
        try {
            URI uri = httpGet.getURI();
            // Sends the stored ETag as If-None-Match so an unchanged resource can come back as 304
            // without a body.
            String ifNoneMatch = getEtag(uri);
            if (ifNoneMatch != null) {
                httpGet.addHeader("If-None-Match", ifNoneMatch);
            }
            HttpResponse response = client.execute(httpGet);
            // Only 200 yields a body; 304 yields the marker "304"; any other status or any
            // exception yields null.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = response.getEntity().getContent();
                // HttpClient matches header names case-insensitively, so an ETag header sent in
                // any letter case is found.
                Header header = response.getFirstHeader("Etag");
                if (header != null) {
                    String eTag = response.getFirstHeader("Etag").getValue();
                    saveEtag(uri, eTag);
                }

                return getString(is, "UTF-8");
            } else if (response.getStatusLine().getStatusCode() == 304) {
                return "304";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the whole stream with the given charset in 1000-character chunks until read returns
     * -1; it returns null when the stream is null or reading fails.
     */
    private String getString(InputStream is, String encoding) {
        if (is != null) {
            try {
                StringBuffer sb = new StringBuffer();
                InputStreamReader isr = new InputStreamReader(is, encoding);
                char[] data = new char[1000];
                int len;
                while ((len = isr.read(data)) > 0) {
                    sb.append(String.copyValueOf(data, 0, len));
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the ETag saved for this exact URI, or null when none was saved.
     */
    public String getEtag(URI uri) {
        String result = null;

        if (etagMap != null && etagMap.size() > 0) {
            result = etagMap.get(uri);
        }

        return result;
    }

    /**
     * Ignores a null uri or tag; a new tag for a URI replaces the previous one.
     */
    public void saveEtag(URI uri, String eTag) {
        if (uri != null && eTag != null) {
            etagMap.put(uri, eTag);
        }
    }

    /**
     * 判断sdcard是否被挂载
     */
    private static boolean isSdCardMount() {
        // Compares the storage state with MEDIA_MOUNTED, so read-only or absent storage counts as
        // not mounted.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
        return sdCardExist;
    }

    /**
     * 获取SD path
     */
    private static String getSDAppPath() {
        File sdDir = null;
        // 判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            // Returns the external storage root, which the constructor uses as the base for the
            // .handu folder.
            sdDir = Environment.getExternalStorageDirectory();
            return sdDir.toString();
        }
        return sdDir.toString();
    }
}
