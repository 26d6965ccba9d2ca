package com.talrolio.android.moboapp.module.login;

import android.content.Context;

import com.talrolio.android.moboapp.utils.AppApplication;
import com.talrolio.android.moboapp.utils.AppGlobal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Login, account check and register against the framework's own server, as CommentUtils talks to
 * it: a form POST to SERVER_COMMENT named by Action.
 */
public class LoginUtils {

	/**
	 * Only login needs this, to reach the application that keeps the key.
	 */
	private Context context;

	public LoginUtils(Context context) {
		this.context = context;
	}

	/**
	 * Logs in and stores the key the server gives.
	 * 
	 * @return whether the login succeeded
	 */
	public boolean login(String account, String password) {
		JSONObject result = post("Login", account, password);
		// Null stands for any failure: network error, a status other than 200, bad JSON or a
		// nonzero ResultCode. No key is stored then.
		if (result == null) {
			return false;
		}
		((AppApplication) context.getApplicationContext()).setUserKey(result
				.optString("Key"));
		// Also reached when the reply has no Key; optString then stores an empty string.
		return true;
	}

	/**
	 * @return whether the account is free to register
	 */
	public static boolean isAccountCanUse(String account) {
		// Password is null here. Any failure reads as the account not being free.
		return post("CheckAccount", account, null) != null;
	}

	/**
	 * @return whether the account was registered
	 */
	public static boolean register(String account, String password) {
		return post("Register", account, password) != null;
	}

	/**
	 * @return the reply, or null unless its ResultCode is 0
	 */
	private static JSONObject post(String action, String account, String password) {
		HttpPost httpRequest = new HttpPost(AppGlobal.SERVER_COMMENT);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Action", action));
		params.add(new BasicNameValuePair("Account", account));
		params.add(new BasicNameValuePair("Password", password));
		// Every action carries the app id.
		params.add(new BasicNameValuePair("AppId", AppGlobal.getAppId()));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			InputStream in = httpResponse.getEntity().getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			JSONObject jsonObj = new JSONObject(out.toString("UTF-8"));
			// A reply without a ResultCode counts as a failure, since the default is 1.
			return jsonObj.optInt("ResultCode", 1) == 0 ? jsonObj : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
