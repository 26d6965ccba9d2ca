/*
 * Shows a full-screen WebView of a locally unpacked web page and turns custom link schemes into
 * app navigation. onCreate refreshes the login flag, builds the WebView with a progress dialog,
 * then either loads the page at once or starts and binds PushDownloadService, handing mHandler to
 * it through the binder. mHandler closes the progress dialog on every message, loads the page on 2
 * and shows a failure toast on 1. shouldOverrideUrlLoading intercepts handuclass:, handuactivity:,
 * handudetail: and handurock links and opens the matching screen; every other URL loads in the
 * WebView.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrolio.android.moboapp.handu.service.PushDownloadService;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.handu.utils.PushUtil;
import com.talrolio.android.moboapp.shop.data.ChildSort;
import com.talrolio.android.moboapp.shop.data.Sort;
import com.talrolio.android.moboapp.utils.AppApplication;
import com.talrolio.android.moboapp.utils.AppGlobal;

import java.util.ArrayList;

public class WebViewActivity extends Activity implements ServiceConnection {
	private ProgressDialog progressDialog;
	private PushDownloadService.DownloadBinder binder;
	private Service mService;
	private WebView mWebView;
	public void shotDownloadFailInfo() {
		Toast.makeText(this, "下载失败，没有网络或sd卡不可用", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The callback returns false, so Handler's own handleMessage also runs afterwards. Any
	 * message, including codes other than 1 and 2, dismisses the progress dialog.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(progressDialog!=null)
			{
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 2:
				// 下载/解压数据成功，加载网页
				loadWebPage();
				break;
			case 1:
				shotDownloadFailInfo();
				break;
			}

			return false;
		}

	});
	/**
	 * The lookup thread writes this just before it posts to startClassHandler, which reads it on
	 * the main thread to build the item-list intent.
	 */
	private ChildSort child;
	private Handler startClassHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			bd.putString("action", "sort");
			bd.putSerializable("child", child);
			intent.setClass(WebViewActivity.this, HanduItemListActivity.class);
			intent.putExtras(bd);
			startActivity(intent);
		}
	};
	AppApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(AppApplication) this.getApplication();
		//判断用户是否登录
		app.setIsLoggedIn();
		initUI();
		startService();
	}

	void initUI() {
		mWebView = new WebView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		WebViewClient wvc = new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//开发者标注handuclass  startswith:  <a href="handuclass:1001">正版软件</a>  这时应该转到这个分类
				boolean result = true;
				// The whole URL is lowercased before matching, so the extracted ids are lowercase
				// too. For example, "handuclass:1001" gives sortId "1001", which must equal
				// childSortId exactly.
				if (url.toLowerCase().startsWith("handuclass:")) {
					final String sortId = url.toLowerCase().replace("handuclass:", "").trim();
					// The sort list is fetched on a worker thread. The inner break stops at the
					// first matching child within one sort, but the outer loop keeps scanning the
					// remaining sorts.
					Thread classThread=new Thread(){
						public void run() {
							super.run();
							ArrayList<Sort> list = HanduUtils.getInstance().getSortList(0);
							if (list != null && list.size() > 0) {
								for (int i = 0; i < list.size(); i++) {
									ArrayList<ChildSort> children = list.get(i).children;
									if (children != null && children.size() > 0) {
										for (int j = 0; j < children.size(); j++) {
											if (children.get(j).childSortId.equals(sortId)) {
												child = children.get(j);
												startClassHandler.sendEmptyMessage(0);
												break;
											}
										}
									}
								}
							}
						};
					};
					classThread.start();
					
				} else
					if(url.toLowerCase().startsWith("handuactivity:")){
					//开发者标注  <a href="handuactivity:2001">有奖征集</a>  这时候应该转到这个话题
					
					String activityId=url.toLowerCase().replace("handuactivity:", "").trim();
					Intent intent=new Intent();
					intent.putExtra("topicId", activityId);
					intent.setClass(WebViewActivity.this, HanduTopicActivity.class);
					startActivity(intent);
					
				}else if(url.toLowerCase().startsWith("handudetail:")){
					//转到商品详情
					
					String goodsId=url.toLowerCase().replace("handudetail:", "").trim();
					Intent intent=new Intent();
					intent.setClass(WebViewActivity.this, HanduDetailActivity.class);
					intent.putExtra("goodsId", goodsId);
					startActivity(intent);
					
				}else if(url.toLowerCase().contains("handurock")){
					// 转到摇一摇活动
					if(app.isLoggedIn){
						//用户已经登录了，直接转到摇一摇活动
						Intent intent=new Intent();
						intent.setClass(WebViewActivity.this, ShockEventActivity.class);
						startActivity(intent);
					}else{
						//转到用户登录界面
						Intent intent=new Intent();
						intent.setClass(WebViewActivity.this, HanduLoginActivity.class);
						Bundle bd=new Bundle();
						bd.putString("target", "shock");
						intent.putExtras(bd);
						startActivity(intent);
					}
					
				} else {
					// Returning false lets the WebView load the URL itself; true means the app has
					// already handled it.
					result = false;
				}

				return result;
			}
		};
		
		mWebView.setWebViewClient(wvc);
		addContentView(mWebView, params);
		//提示
		progressDialog=ProgressDialog.show(this, "请稍后", "下载中");
		progressDialog.setCancelable(true);

	}
	public void startService() {
		
		// When the environment check fails, the download service is started and bound and reports
		// back through mHandler. Otherwise the page loads at once.
		PushUtil.initContext(this);
		if (!PushUtil.checkEnvironment()) {
			
			Intent intent = new Intent().setClass(this, PushDownloadService.class);
			this.startService(intent);
			this.bindService(intent, this, BIND_AUTO_CREATE);
		} else {
			mHandler.sendEmptyMessage(2);
		}
		

	}
	public void loadWebPage(){
		mWebView.loadUrl("file://" + AppGlobal.WEBPAG_UNZIP_ENTENCE_PATH);
	}
	public void downloadFail(){
		
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		try {
			// getService receives mHandler so the service can post its messages to it. Any
			// exception from the cast or from getService is ignored, leaving binder or mService
			// unset.
			binder = (PushDownloadService.DownloadBinder) service;
			mService = binder.getService(mHandler);

		} catch (Exception e) {

		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
