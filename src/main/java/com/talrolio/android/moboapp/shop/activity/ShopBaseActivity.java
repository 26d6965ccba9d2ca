/*
 * Base for the shop screens: onCreate shows a centered spinner and runs initData on a worker
 * thread, then posts a message so that handler calls initViews on the main thread. Subclasses put
 * slow loading in initData and view building in initViews, and refresh repeats the same sequence.
 * If external storage is not mounted, at creation or on any resume, a dialog is shown instead, and
 * closing it ends the process. Resume and pause are reported to the two analytics SDKs under
 * ActivityName.
 */
package com.talrolio.android.moboapp.shop.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;
import com.cnzz.mobile.android.sdk.MobileProbe;

public class ShopBaseActivity extends Activity {
	/**
	 * Page name passed to MobileProbe on each resume and pause.
	 */
	public String ActivityName = "base";
	protected int screenWidth;
	protected int screenHeight;
	/**
	 * Created with the activity on the main thread, so its messages run there; any message
	 * triggers initViews.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initViews();
		}
	};
	/**
	 * Any message sent here calls refresh, which rebuilds the screen from freshly loaded data.
	 */
	protected Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refresh();
		}
	};
	protected Thread refreshThread;
	protected Dialog sdcardDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdcardDialog = new AlertDialog.Builder(ShopBaseActivity.this).setTitle("晨光服饰").setMessage("SD卡加载错误.请在SD卡可用的状态下使用晨光服饰客户端").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sdcardDialog.dismiss();
			}
		}).create();
		// closing the dialog ends the whole app
		sdcardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		// Without storage nothing loads: there is no spinner, no worker thread and no content,
		// only the dialog.
		if(!isSdCardMount()){
			sdcardDialog.show();
		}else{
		LinearLayout layout = new LinearLayout(ShopBaseActivity.this);
		layout.setGravity(Gravity.CENTER);
		ProgressBar pb = new ProgressBar(ShopBaseActivity.this);
		layout.addView(pb);
		setContentView(layout);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

	
		refreshThread = new Thread() {
			@Override
			public void run() {
				super.run();
				initData();
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		refreshThread.start();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(ShopBaseActivity.this, ActivityName);
		StatService.onResume(ShopBaseActivity.this);
		if(!isSdCardMount()){
			sdcardDialog.show();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(ShopBaseActivity.this, ActivityName);
		StatService.onPause(ShopBaseActivity.this);
	}
	protected boolean isSdCardMount() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		return sdCardExist;
	}
	/**
	 * Runs on a worker thread, so overrides must not touch views.
	 */
	protected void initData(){
		
	}
	/**
	 * Runs on the main thread, only after initData has returned.
	 */
	protected void initViews() {

	}


	protected void refresh() {
		LinearLayout layout = new LinearLayout(ShopBaseActivity.this);
		layout.setGravity(Gravity.CENTER);
		ProgressBar pb = new ProgressBar(ShopBaseActivity.this);
		layout.addView(pb);
		setContentView(layout);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		Thread refreshThisThread = new Thread() {
			@Override
			public void run() {
				super.run();
				initData();
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		refreshThisThread.start();
	}

}
