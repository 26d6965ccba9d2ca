/*
 * Downloads a pushed web package zip and unpacks it on a worker thread, then stops itself and
 * reports the outcome. onCreate reads the package URL and id from PushUtil. onStartCommand either
 * reports success at once or starts the download. onDwonloadFinish stops the service and posts the
 * result to the Handler a bound client supplied through DownloadBinder.getService. The worker
 * thread and the service share push_url, push_id, downloadThread and mHandler.
 */
package com.talrolio.android.moboapp.handu.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.talrolio.android.moboapp.handu.utils.NetWorkUtils;
import com.talrolio.android.moboapp.handu.utils.PushUtil;
import com.talrolio.android.moboapp.utils.AppGlobal;
import com.talrolio.android.moboapp.utils.FileUtil;
import com.talrolio.android.moboapp.utils.NetUtil;
import com.talrolio.android.moboapp.utils.ZipUtil;

public class PushDownloadService extends Service {
	Thread downloadThread;
	String push_url = "";
	Handler mHandler;
	int push_id;

	@Override
	public IBinder onBind(Intent intent) {
		DownloadBinder binder = new DownloadBinder();
		return binder;
	}

	@Override
	public void onCreate() {
		PushUtil.initContext(this);
		push_url = PushUtil.getInstance().getPushUrl();
		push_id = PushUtil.getInstance().getShownId();
		super.onCreate();
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A non-null thread means this instance already started a download, so repeated start
		// requests do nothing.
		if (downloadThread == null) {
			if (PushUtil.checkEnvironment()) {
				onDwonloadFinish(true);
			} else {
				startDownloadThread();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void startDownloadThread() {
		// A thread is created only when NetWorkUtils reports type 1; otherwise nothing runs,
		// downloadThread stays null and no result is reported.
		if (new NetWorkUtils(this).getNewWorkType() == 1) {
			downloadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The unzip folder is emptied and recreated first. The zip id is recorded
						// only after the download and the folder id only after unzipping, so an
						// exception during unzip leaves the zip id updated but not the folder id.
						FileUtil.delFiles(AppGlobal.WEBPAG_UNZIP_PATH);
						FileUtil.makeDirPlus(AppGlobal.WEBPAG_UNZIP_PATH);
						NetUtil.downloadFile(push_url,
								AppGlobal.WEBPAG_ZIP_PATH);
						PushUtil.getInstance().setZipId(push_id);
						new ZipUtil().unZip(AppGlobal.WEBPAG_ZIP_PATH,
								AppGlobal.WEBPAG_UNZIP_PATH);
						PushUtil.getInstance().setUnZipFolderId(push_id);
						onDwonloadFinish(true);
					} catch (Exception e) {
						e.printStackTrace();
						onDwonloadFinish(false);
					}
				}
			});
			downloadThread.start();
		}
	}

	public void onDwonloadFinish(boolean success) {
		stopService(new Intent(PushDownloadService.this, PushDownloadService.class));
		// mHandler is set only once a client binds and calls getService; without that the result
		// is dropped. The message is sent from the worker thread but handled on the Handler's own
		// thread.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			// 2 = download finished, 1 = download failed
			msg.what = success ? 2 : 1;
			mHandler.sendMessage(msg);
		}
	}

	public class DownloadBinder extends Binder {
		public PushDownloadService getService(Handler pHandler) {
			mHandler = pHandler;
			return PushDownloadService.this;
		}
	}
}
