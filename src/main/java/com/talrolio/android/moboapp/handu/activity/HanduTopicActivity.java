/*
 * Shows a promotion topic, looked up by the "topicId" extra: an optional HTML body in a WebView,
 * followed by the topic's goods. The goods list grows ten at a time through the "more" button.
 * currentList tracks what has been shown, and getMore appends the next slice as a new block under
 * the earlier ones. Goods links inside the HTML and taps on goods rows open HanduDetailActivity.
 * When isFromPush is set, both the back button and the back key start HanduMainActivity before
 * finishing.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.HanduGoods;
import com.talrolio.android.moboapp.handu.data.Topic;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.ImageUtils;
import com.talrolio.android.moboapp.views.ImageViewWithBorder;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HanduTopicActivity extends ShopBaseActivity {

	/**
	 * Null when the lookup returns nothing; initViews checks for that before using it.
	 */
	Topic topic;

	// 布局
	LinearLayout contentLayout;
	TextView moreButton;

	// 当前显示的商品列表
	ArrayList<HanduGoods> currentList;

	/**
	 * Read from the launching intent in initData.
	 */
	boolean isFromPush = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initData() {
		super.initData();
		ActivityName = "活动专题页";

		Intent intent = getIntent();
		topic = HanduShoppingUtils.getInstance().getTopicInfo(
				intent.getStringExtra("topicId"));

		isFromPush = getIntent().getBooleanExtra("isFromPush", false);

	}

	@Override
	protected void initViews() {
		super.initViews();

		setContentView(R.layout.handu_topic_activity);

		final ImageView backButton = (ImageView) findViewById(R.id.handu_topic_backbutton);
		// DOWN shows the pressed state and CANCEL only clears it. On UP, a screen launched from a
		// push goes to HanduMainActivity first, so leaving it still lands in the app.
		backButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);
					if (isFromPush) {
						Intent intent = new Intent();
						intent.setClass(HanduTopicActivity.this,
								HanduMainActivity.class);
						startActivity(intent);
						finish();
					} else {
						finish();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundDrawable(null);
					break;
				}
				return true;
			}
		});
		backButton.setLayoutParams(new LayoutParams(
				(screenWidth * 70 / 480), (screenWidth * 70 / 480)));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);

		ImageView spaceButton = (ImageView) findViewById(R.id.handu_topic_top_searchbutton);
		// Sized to match the back button; no listener is set on it here.
		spaceButton.setLayoutParams(new LayoutParams(
				(screenWidth * 70 / 480), (screenWidth * 70 / 480)));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);

		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_topic_titlelayout);
		titleLayout.setLayoutParams(new LayoutParams(screenWidth,
				(screenWidth * 70 / 480)));
		moreButton = (TextView) findViewById(R.id.handu_topic_more);
		// The "more" bar is one fifth of the screen width tall, e.g. 96 px at 480 px wide.
		moreButton.setLayoutParams(new LayoutParams(screenWidth,
				(screenWidth / 5)));

		moreButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moreButton.setBackgroundColor(Color.LTGRAY);
					break;
				case MotionEvent.ACTION_UP:
					moreButton.setBackgroundColor(Color.TRANSPARENT);
					getMore();

					break;
				case MotionEvent.ACTION_CANCEL:
					moreButton.setBackgroundColor(Color.TRANSPARENT);
					break;
				}
				return true;
			}
		});

		contentLayout = (LinearLayout) findViewById(R.id.handu_topic_contentlayout);

		// The WebView is added only when the HTML body is longer than one character.
		if (topic != null && topic.htmlContent != null
				&& topic.htmlContent.length() > 1) {
			contentLayout.addView(getWebView());
		}

		currentList = new ArrayList<HanduGoods>();

		if (topic == null) { // 没有内容就不显示更多
			moreButton.setVisibility(View.INVISIBLE);
		} else if (topic.itemList == null) {
			moreButton.setVisibility(View.INVISIBLE);
		} else if (topic.itemList.size() == 0) {
			moreButton.setVisibility(View.INVISIBLE);
		} else {

			// With more than ten goods, only the first ten are shown now and the button stays
			// visible. For 25 goods, rows 0–9 appear here.
			if (topic.itemList.size() > 10) { // 取前十条,剩下的加载更多
				for (int i = 0; i < 10; i++) {
					currentList.add(topic.itemList.get(i));
				}
				contentLayout.addView(getListLayout(currentList));
			} else { // 全加载
				// GONE also frees the button's space. currentList now refers to the topic's own
				// list rather than a copy.
				moreButton.setVisibility(View.GONE);
				currentList = topic.itemList;
				contentLayout.addView(getListLayout(currentList));
			}

		}

	}

	/**
	 * Each call adds the next ten goods, or the remainder, as a new block. With 25 goods and 10
	 * shown, 20 < 25, so rows 10–19 are added. On the next call 30 < 25 fails, so rows 20–24 are
	 * added and the button hides. With exactly 20 goods, the first call hides it.
	 */
	private void getMore() {
		int totalSize = topic.itemList.size();
		int currentSize = currentList.size();
		if (currentSize + 10 < totalSize) {
			ArrayList<HanduGoods> tempList = new ArrayList<HanduGoods>();
			for (int i = currentSize; i < currentSize + 10; i++) {
				tempList.add(topic.itemList.get(i));
			}
			contentLayout.addView(getListLayout(tempList));
			currentList.addAll(tempList);
		} else {
			ArrayList<HanduGoods> tempList = new ArrayList<HanduGoods>();
			for (int i = currentSize; i < totalSize; i++) {
				tempList.add(topic.itemList.get(i));
			}
			contentLayout.addView(getListLayout(tempList));
			currentList.addAll(tempList);
			moreButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 将专题的HTML内容显示在WebView中
	 */
	@SuppressLint("NewApi")
	private WebView getWebView() {
		// Reads topic.htmlContent, so it is called only after initViews has checked that topic is
		// non-null.
		WebView wv = new WebView(this);
		WebViewClient client = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link with the goods-page prefix and a ".html" suffix has both stripped to get
				// a goods id, which opens HanduDetailActivity. Returning true stops the WebView
				// from loading it, even when the id turns out empty. Any other URL gets the
				// default handling.
				boolean result = false;
				if (url.startsWith("http://www.shop.example/goods-")
						&& url.endsWith(".html")) {
					String urlStr = url.toLowerCase()
							.replaceAll("http://www.shop.example/goods-", "")
							.replaceAll(".html", "");
					if (urlStr.length() > 0) {
						Intent intent = new Intent();
						intent.setClass(HanduTopicActivity.this,
								HanduDetailActivity.class);
						intent.putExtra("goodsId", urlStr);
						startActivity(intent);
					}

					result = true;
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}

				return result;
			}

		};

		wv.setWebViewClient(client);
		wv.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN); // 条目自动适应宽度

		// Loads content zoomed out to fit the screen width.
		wv.getSettings().setLoadWithOverviewMode(true);
		// The HTML is loaded from the string with an empty base URL, not fetched from a page
		// address.
		wv.loadDataWithBaseURL("", topic.htmlContent, "text/html", "utf-8", null);
		wv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		return wv;
	}

	/**
	 * 得到商品列表的layout
	 * 
	 * @param list
	 */
	private LinearLayout getListLayout(ArrayList<HanduGoods> list) {
		// Each batch gets its own vertical container, so getMore can append below earlier batches
		// without rebuilding them.
		LinearLayout result = new LinearLayout(this);
		result.setLayoutParams(new LayoutParams(screenWidth,
				LayoutParams.WRAP_CONTENT));
		result.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < list.size(); i++) {
			result.addView(getListView(list.get(i)));
		}
		return result;

	}

	/**
	 * 获取商品列表的ListItemView
	 * 
	 * @param item
	 */
	private LinearLayout getListView(final HanduGoods item) {
		// A row is a quarter of the width plus 20 px, which fits the square image and the 10 px
		// top and bottom padding: 140 px at 480 wide.
		LinearLayout result = new LinearLayout(this);
		result.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				(screenWidth / 4 + 20)));
		result.setOrientation(LinearLayout.HORIZONTAL);
		result.setPadding(10, 10, 10, 10);

		FrameLayout frame = new FrameLayout(this);
		frame.setLayoutParams(new LayoutParams((screenWidth / 4),
				(screenWidth / 4)));

		ImageView iv = new ImageViewWithBorder(this);
		iv.setLayoutParams(new FrameLayout.LayoutParams((screenWidth / 4),
				(screenWidth / 4)));
		iv.setScaleType(ScaleType.FIT_XY);
		ImageUtils imageUtils = ImageUtils.getInstance(this);
		imageUtils.setBitmapToImageView(item.imgS, iv, true);
		frame.addView(iv);

		// A FrameLayout stacks children at its top-left by default, so the sale tag sits over the
		// image's corner.
		if (item.isOnSale) {
			ImageView saleTag = new ImageView(this);
			saleTag.setLayoutParams(new FrameLayout.LayoutParams(
					(screenWidth / 11), (screenWidth / 11)));
			saleTag.setScaleType(ScaleType.FIT_XY);
			saleTag.setImageResource(R.drawable.handu_onsale_left);
			frame.addView(saleTag);
		}

		LinearLayout textLayout = new LinearLayout(this);
		// Zero width with weight 1 fills what the image leaves. The height is 21/68 of the width,
		// e.g. 480*21/68 = 148 px.
		textLayout.setLayoutParams(new LayoutParams(0,
				(screenWidth * 21 / 68), 1));
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setPadding(15, 0, 10, 5);

		TextView nameText = new TextView(this);
		nameText.setTextColor(getResources().getColor(
				R.color.handu_goodlist_word1));
		nameText.setTextSize(14);
		nameText.setText(item.goodsName);
		nameText.setPadding(0, 0, 0, 3);

		TextView price = new TextView(this);
		price.setTextColor(getResources().getColor(
				R.color.handu_goodlist_wordred));
		price.setTextSize(14);
		price.setText("特惠价： ¥ " + getPriceString(item.price));
		price.setPadding(0, 0, 0, 3);

		TextView priceText = new TextView(this);
		priceText.setTextColor(getResources().getColor(
				R.color.handu_goodlist_wordred));
		priceText.setTextSize(14);
		priceText.setText("促销价 ： ¥ " + getPriceString(item.salePrice));
		priceText.setPadding(0, 0, 0, 3);

		TextView marketPriceText = new TextView(this);
		marketPriceText.setTextColor(getResources().getColor(
				R.color.handu_goodlist_word2));
		marketPriceText.setTextSize(14);
		marketPriceText.setText("市场价 ： ¥ " + getPriceString(item.marketPrice));
		marketPriceText.setPadding(0, 0, 0, 3);

		textLayout.addView(nameText);

		// Goods on sale show the sale price, and others show the regular price. The market price
		// is always shown.
		if (item.isOnSale) {
			textLayout.addView(priceText);
		} else {
			textLayout.addView(price);
		}
		textLayout.addView(marketPriceText);

		result.addView(frame);
		result.addView(textLayout);

		// The whole row is clickable and opens the detail screen for this item's goodsId.
		result.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HanduTopicActivity.this,
						HanduDetailActivity.class);
				intent.putExtra("goodsId", item.goodsId);
				startActivity(intent);
			}
		});

		return result;

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFromPush) {
				Intent intent = new Intent();
				intent.setClass(HanduTopicActivity.this, HanduMainActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 * "##0.00" keeps at least one integer digit and exactly two decimals: 12.3 becomes "12.30" and
	 * 0 becomes "0.00".
	 */
	private String getPriceString(float price) {
		String result = new String();
		DecimalFormat fnum = new DecimalFormat("##0.00");

		result = fnum.format(price);
		return result;
	}

	/**
	 * Whenever this handler processes any message, it makes the "more" button visible again.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			moreButton.setVisibility(View.VISIBLE);
		}
	};

}
