/*
 * Started service that, when created, asks PushUtil for the push state on a background thread and
 * passes it to pushInfoHandler when its Type is not 0. It then waits ten seconds and stops itself;
 * it cannot be bound because onBind returns null.
 */
package com.talrolio.android.moboapp.handu.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talrolio.android.moboapp.handu.data.PushInfo;
import com.talrolio.android.moboapp.handu.utils.PushUtil;

public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		PushUtil.initContext(PushService.this);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				PushInfo info;
				try {
					info = PushUtil.getInstance().checkPushState();
					if(info.Type!=0){
						PushUtil.getInstance().pushInfoHandler(info);
					}
				Thread.sleep(10000);
				stopService(new Intent(PushService.this, PushService.class));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
		super.onCreate();
	}
}
