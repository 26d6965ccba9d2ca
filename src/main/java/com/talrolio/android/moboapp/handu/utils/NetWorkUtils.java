/*
 * Wraps the system ConnectivityManager, fetched once in the constructor, to report whether the
 * active network is available and what its type is.
 */
package com.talrolio.android.moboapp.handu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {
	Context context;
	ConnectivityManager connect;
	public NetWorkUtils(Context context){
		this.context=context;
		connect=(ConnectivityManager) this.context.getSystemService(context.CONNECTIVITY_SERVICE);
	}
	
	public boolean getNetWorkStatus(){
		boolean status = false;
		NetworkInfo info = null;
		if(connect!=null){
			info = connect.getActiveNetworkInfo();
			if(info!=null){
				status = info.isAvailable();
			}
		}
		return status;
	}
	
	public int getNewWorkType(){
		// Returns -1 when there is no manager or no active network. Otherwise it returns the type
		// constant from ConnectivityManager, such as TYPE_WIFI.
		int status = -1;
		NetworkInfo info = null;

		if(connect!=null){
			info = connect.getActiveNetworkInfo();
			if(info!=null){
				status = info.getType();
			}
		}
		return status;
	}
}
