/*
 * Shows the web page of the Item passed in the "item" extra, with the item's name as the title.
 * The base class calls initViews on the main thread once its background initData has run, and only
 * then are the WebView and buttons set up. Back, from the top-bar button or the hardware key,
 * steps through the WebView's history and leaves the activity only when there is no earlier page.
 * The cart button opens CartActivity.
 */
package com.talrolio.android.moboapp.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.shop.data.Item;

public class HtmlActivity extends ShopBaseActivity{

	
	WebView mWebView;
	Item item;
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    protected void initData() {
    	super.initData();
    }
    
	@Override
	protected void initViews() {
		super.initViews();
		
		setContentView(R.layout.shop_htmlactivity);
		
		final ImageView cartButton = (ImageView) findViewById(R.id.shop_html_top_cartbutton);
		// Down shows the pressed background, up clears it and opens the cart, and cancel clears it
		// without acting; returning true keeps the rest of the gesture coming to this listener.
		cartButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					cartButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					cartButton.setBackgroundDrawable(null);
					Intent intent = new Intent();
					intent.setClass(HtmlActivity.this, CartActivity.class);
					startActivity(intent);
					break;
				case MotionEvent.ACTION_CANCEL:
					cartButton.setBackgroundDrawable(null);
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		final ImageView backButton = (ImageView) findViewById(R.id.shop_html_top_backbutton);
		backButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);
					// Same history rule as onKeyDown: go back a page while one exists, otherwise
					// close the activity.
					if(mWebView.canGoBack()){
						mWebView.goBack();
					}else{
						finish();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundDrawable(null);
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		TextView title = (TextView) findViewById(R.id.shop_html_top_title);
		// The intent must carry an Item under "item"; its name sets the title and its htmlUrl is
		// the first page loaded.
		item = (Item) getIntent().getSerializableExtra("item");
		title.setText(item.name);
		
		mWebView = (WebView) findViewById(R.id.shop_html_webview);
		mWebView.setWebViewClient(new WebViewClient(){
			// Loads each followed link in this same WebView and returns true so the link is not
			// handed elsewhere, which keeps it in the history that back walks.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSet = mWebView.getSettings(); // 获取WebView属性集合；
		webSet.setJavaScriptEnabled(true); // 支持JAVASCRIPT脚本；
		mWebView.loadUrl(item.htmlUrl);
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode==KeyEvent.KEYCODE_BACK)&&(mWebView.canGoBack())){
			mWebView.goBack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
