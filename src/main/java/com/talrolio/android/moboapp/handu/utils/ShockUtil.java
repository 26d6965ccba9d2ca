/*
 * Queries two server endpoints for a lucky-draw feature and turns their JSON replies into
 * ShockInfo objects. One shared instance, created lazily by getInstance together with the static
 * HanduUtils2 that issues requests, holds the Context that initContext stores and checkNetStatus
 * reads. For this reason initContext should run before either query can fall back on the network
 * check. checkDrawStatus fills Status and event details from the allow-check endpoint.
 * getDrawResult fills Result, Time_Left and prize fields from the prize endpoint. Both methods use
 * code 13 or 14 when no reply object comes back.
 */
package com.talrolio.android.moboapp.handu.utils;

import android.content.Context;

import com.talrolio.android.moboapp.handu.data.ShockInfo;
import com.talrolio.android.moboapp.utils.AppGlobal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShockUtil {
	static ShockUtil instance;
	public static final String URL_IS_ALLOW = "https://api.shop.example/api.php?method=luck_draw_update&func=is_allow_luck_draw&Key=";
	public static final String URL_DRAW_RESULT = "https://api.shop.example/api.php?method=luck_draw_update&func=luck_draw_prize&Key=";
	
	static HanduUtils2 handuService;
	
	Context mContext;
	
	/**
	 * Synchronized so concurrent first calls build one instance; if either static field is null,
	 * both are rebuilt together and the new instance holds no Context until initContext runs
	 * again.
	 */
	public synchronized static ShockUtil getInstance(){
		if(instance==null || handuService==null){
			instance = new ShockUtil();
			handuService = new HanduUtils2();
		}
			
		return instance;
	}
	
	public static void initContext(Context context){
		ShockUtil shockUtil = getInstance();
		shockUtil.mContext = context;
	}
	
	private ShockUtil(){
	}
	
	/**
	 * Reads the Context stored by initContext; the result only picks between codes 13 and 14 after
	 * a request returns nothing.
	 */
	public boolean checkNetStatus(){
		NetWorkUtils nwu = new NetWorkUtils(mContext);
		return nwu.getNetWorkStatus();
	}
	
	public ShockInfo checkDrawStatus(){
		ShockInfo info = new ShockInfo();
		// The user key is appended straight after the query string's trailing Key=, and a null
		// reply means no response object was obtained.
		JSONObject responseObject = handuService.getData(URL_IS_ALLOW + AppGlobal.USER_KEY);
		if(responseObject==null){
			// With no reply, Status becomes 13 if the network check reports connected and 14 if it
			// does not.
			if(checkNetStatus()){
				info.Status = 13;
			}else {
				info.Status = 14;
			}
		}else {
			try {
				info.Status = responseObject.optInt("Status");
				// Any nonzero NextEvent counts as true; a missing field reads as 0 and so as
				// false.
				info.NextEvent = responseObject.optInt("NextEvent")==0?false : true;
				info.CurrentTime_Left = responseObject.optInt("CurrentTime_Left");
				// Current-event details are parsed only for a nonzero Status, but the next-event
				// block below still runs when Status is 0.
				if(info.Status != 0){
					info.CurrentEventName =  responseObject.optString("CurrentEventName");
					info.CurrentEventDescription = responseObject.optString("CurrentEventDescription");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					info.CurrentEvent_Image = responseObject.optString("CurrentEvent_Image");
					info.CurrentEvent_Image_ID = responseObject.optInt("CurrentEvent_Image");
					String beginTime = responseObject.optString("CurrentBeginTime");
					String endTime = responseObject.optString("CurrentEndTime");
					
					// Both strings must match the pattern above; a mismatch throws, which the
					// catch turns into Status 13.
					info.CurrentBeginTime = sdf.parse(beginTime);
					info.CurrentEndTime = sdf.parse(endTime);
					JSONArray jsonCurrent_Prizes = responseObject.optJSONArray("CurrentEvent_Prizes");
					info.CurrentEvent_Prizes = new ArrayList<ShockInfo.PrizeInfo>();
					// Each array element becomes one PrizeInfo in server order, with missing
					// fields falling back to an empty string or 0.
					for(int i=0;i<jsonCurrent_Prizes.length();i++){
						ShockInfo.PrizeInfo prizeInfo = new ShockInfo.PrizeInfo();
						JSONObject jsonItem = jsonCurrent_Prizes.getJSONObject(i);
						prizeInfo.Prize_Name = jsonItem.optString("Prize_Name");
						prizeInfo.Prize_Total = jsonItem.optInt("Prize_Total");
						prizeInfo.Prize_Type = jsonItem.optInt("Prize_Type");
						info.CurrentEvent_Prizes.add(prizeInfo);
					}
					
				}
					if(info.NextEvent){
					info.NextEventName =  responseObject.optString("NextEventName");
					info.NextEventDescription = responseObject.optString("NextEventDescription");
					info.NextEvent_Image = responseObject.optString("NextEvent_Image");
					info.NextEvent_Image_ID = responseObject.optInt("NextEvent_Image");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String beginTime = responseObject.optString("NextBeginTime");
					String endTime = responseObject.optString("NextEndTime");
					
					info.NextBeginTime = sdf.parse(beginTime);
					info.NextEndTime = sdf.parse(endTime);
					JSONArray jsonnext_Prizes = responseObject.optJSONArray("NextEvent_Prizes");
					info.NextEvent_Prizes = new ArrayList<ShockInfo.PrizeInfo>();
					for(int i=0;i<jsonnext_Prizes.length();i++){
						ShockInfo.PrizeInfo prizeInfo = new ShockInfo.PrizeInfo();
						JSONObject jsonItem = jsonnext_Prizes.getJSONObject(i);
						prizeInfo.Prize_Name = jsonItem.optString("Prize_Name");
						prizeInfo.Prize_Total = jsonItem.optInt("Prize_Total");
						prizeInfo.Prize_Type = jsonItem.optInt("Prize_Type");
						info.NextEvent_Prizes.add(prizeInfo);
					}
					
				}
				} catch (Exception e) {
					// Any exception replaces the Status read earlier with 13, while fields already
					// filled stay on the returned object.
					info.Status = 13;
			}
		}
		return info;
	}
	
	public ShockInfo getDrawResult(){
		ShockInfo info = new ShockInfo();
		JSONObject responseObject = handuService.getData(URL_DRAW_RESULT + AppGlobal.USER_KEY);
		if(responseObject==null){
			if(checkNetStatus()){
				info.Result = 13;
			}else {
				info.Result = 14;
			}
		}else {
			try {
				info.Result = responseObject.optInt("Result");
				// The server count is reduced by one before storing, e.g. 3 becomes 2, and a
				// missing value yields -1.
				info.Time_Left = responseObject.optInt("Time_Left")-1;
				// Only Result 2 carries prize details; other values leave Prize_Describe and
				// Prize_Type unset.
				if(info.Result == 2){
					info.Prize_Describe = responseObject.optString("Prize_Describe");
					info.Prize_Type = responseObject.optInt("Prize_Type");
				}
			} catch (Exception e) {
				info.Result = 13;
				e.printStackTrace();
		}
	}	
		return info;
	}
	
}
