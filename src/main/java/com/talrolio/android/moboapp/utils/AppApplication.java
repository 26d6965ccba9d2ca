/*
 * Keeps the logged-in user's key on the application object and persists it under the "key" entry
 * of the shared preferences file named in AppGlobal. setUserKey writes the key and then calls
 * setIsLoggedIn, which rereads it from preferences and copies it into AppGlobal.USER_KEY and into
 * the two Handu helper singletons. The session id and cookie are held only in memory.
 */
package com.talrolio.android.moboapp.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;

import org.apache.http.cookie.Cookie;

public class AppApplication extends Application {

	private String userKey;
	private String sessionId;
	private Cookie cookie;
	public boolean isLoggedIn;

	/**
	 * 设置用户是否登录
	 */
	public void setIsLoggedIn() {
		// Reloads from preferences first, so the flag follows the stored key rather than the
		// field; a missing entry yields the default and counts as logged out.
		readUserKey();
		if (userKey == null || userKey.length() == 0) {
			isLoggedIn = false;
			AppGlobal.USER_KEY = "";
		} else {
			isLoggedIn = true;
			AppGlobal.USER_KEY = userKey;
			
			HanduUtils.getInstance().key = userKey;
			HanduShoppingUtils.getInstance().key = userKey;
		}
	}
	
	/**
	 * 设置userkey
	 * @param key
	 */
	public void setUserKey(String key){
		userKey = key;
		SharedPreferences sp  = getSharedPreferences(AppGlobal.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("key", key);
		editor.commit();
		// commit() writes synchronously, so setIsLoggedIn reads back the key stored just above.
		setIsLoggedIn();
		
		HanduUtils.getInstance().key = key;
		HanduShoppingUtils.getInstance().key = key;
	}
	
	/**
	 * 读取userkey
	 */
	public void readUserKey(){
		SharedPreferences sp  = getSharedPreferences(AppGlobal.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		String key = sp.getString("key", "");
		userKey = key;
	}
	
	/**
	 * 清除userkey
	 */
	public void clearUserKey(){
		SharedPreferences sp  = getSharedPreferences(AppGlobal.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("key");
		editor.commit();
		// Only the stored entry and the field are cleared; isLoggedIn, AppGlobal.USER_KEY and the
		// helper keys keep their old values until setIsLoggedIn runs again.
		userKey = null;
	}
	

	public String getUserKey() {
		return userKey;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Cookie getCookie() {
		return cookie;
	}

	public void setCookie(Cookie cookie) {
		this.cookie = cookie;
	}

	public boolean isLoggedIn() {
		return true;
	}

	public void setLoggedIn(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}

}
