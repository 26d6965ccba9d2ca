/*
 * Shows a shopping home screen made of seven stacked WebView pages, of which one is visible at a
 * time. Indices 0–5 are swipeable pages and index 6 is the home page shown at start. Horizontal
 * swipes on the scroll view or any page, rotating-menu buttons and custom link schemes in page
 * HTML all go through switchToIndex. switchToIndex sets targetIndex, rotates the pages in through
 * resolveButtonClick, getRight or getLeft, and has initWebView build the page HTML on a worker
 * thread, which posts to webViewHandler to load it. Vertical scrolls seen by the GestureDetector
 * show or hide the bottom menu. The shared onAnimation flag blocks new page or menu animations
 * until the running one ends, and the animation end listeners also copy targetIndex into
 * currentIndex.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.UpdateInfo;
import com.talrolio.android.moboapp.handu.service.PushTimerService;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.handu.views.RotateView;
import com.talrolio.android.moboapp.handu.views.RotateViewUtil;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.shop.data.ChildSort;
import com.talrolio.android.moboapp.utils.AppApplication;
import com.talrolio.android.moboapp.utils.AppGlobal;
import com.cnzz.mobile.android.sdk.MobileProbe;

import java.util.ArrayList;

/**
 * Implements OnGestureListener so the detector built in initViews can report scrolls here; only
 * onScroll acts, and the other callbacks return false or do nothing.
 */
public class HanduMainActivity extends ShopBaseActivity implements
		GestureDetector.OnGestureListener {
	/**
	 * The three lists are parallel and indexed 0–6 in the order initViews adds them, with index 6
	 * the home page; isInited turns true for an index once webViewHandler has loaded that page's
	 * generated HTML.
	 */
	ArrayList<LinearLayout> layoutList = new ArrayList<LinearLayout>();
	ArrayList<WebView> webViewList = new ArrayList<WebView>();
	ArrayList<Boolean> isInited = new ArrayList<Boolean>();
	AppApplication app;

	LinearLayout contentLayout;
	/**
	 * Starts at 0, but showHome sets it to 6 at the end of initViews, so the home page is the
	 * first page seen.
	 */
	int currentIndex = 0;
	/**
	 * Page a switch is heading to; it must be set before resolveButtonClick, getRight or getLeft
	 * run, because they read it rather than taking a parameter.
	 */
	int targetIndex;

	/**
	 * Written by the menu animation end callbacks with the menu's new shown or hidden state.
	 */
	boolean isBottomShowed = true;
	/**
	 * Shared guard for page-rotation and bottom-menu animations: while true, swipes, menu page
	 * buttons, the home button and vertical scrolls start nothing new.
	 */
	boolean onAnimation = false;

	/**
	 * startX and beginY stay fixed at the down point, while startY moves with each ACTION_MOVE;
	 * maxLeft and maxRight keep the farthest x reached in the gesture.
	 */
	float startX;
	float startY;
	float beginY;
	float maxLeft;
	float maxRight;
	boolean outRange = false; // 判断是否划出
	/**
	 * Set during ACTION_MOVE once the finger is more than a third of the screen width left
	 * (outRangeLeft) or right (outRangeRight) of the down point; a swipe that went that far one
	 * way and was released the other way is then ignored, and all three flags reset on release or
	 * cancel.
	 */
	boolean outRangeLeft = false;
	boolean outRangeRight = false;
	TextView title;

	/**
	 * Receives the UpdateInfo that checkVersionUpdate posts in msg.obj; it is created on the main
	 * thread, so the dialog is built on the main thread.
	 */
	protected Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showUpdateDialog((UpdateInfo) msg.obj);
		}

	};

	/**
	 * The positive button hands u.Url to whatever app handles ACTION_VIEW for that URI; both
	 * buttons just dismiss the dialog otherwise.
	 */
	private void showUpdateDialog(final UpdateInfo u) {
		new AlertDialog.Builder(this)
				.setTitle("发现新版本")
				.setMessage(u.Description + "\n 您是否更新？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(u.Url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
						dialog.dismiss();
					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Added over the whole main frame in initViews; its button presses arrive in
	 * bottomMenuClickListener, and switchToIndex and resolveBottomAnimation drive its rotation and
	 * show or hide state.
	 */
	private RotateView bottomMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		ActivityName = "首页页面";
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Must come before every findViewById below, or those lookups find no views.
		setContentView(R.layout.handu_main_activity);

		FrameLayout mainFrameLayout = (FrameLayout) findViewById(R.id.handu_main_frame_layout);
		bottomMenu = new RotateView(this);

		bottomMenu.setOnRotateViewClickListener(bottomMenuClickListener);

		FrameLayout.LayoutParams bottomMenuLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);

		mainFrameLayout.addView(bottomMenu, bottomMenuLayoutParams);

		app = (AppApplication) getApplication();
		app.setIsLoggedIn();
		SharedPreferences sp = getSharedPreferences(
				AppGlobal.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Cleared on every view setup, so from this screen on the flag reads false.
		editor.putBoolean("isFirst", false);
		editor.commit();

		// One false entry per page (six pages plus home); initWebView uses these to decide whether
		// a page still needs its HTML.
		for (int i = 0; i < 7; i++) {
			isInited.add(false);
		}

		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_main_titlelayout);
		// Height scales with width at 70/480, e.g. a 720 px wide screen gives a 105 px title bar.
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				screenWidth * 70 / 480));
		titleLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.handu_main_title_back));
		// 开始标题部分
		title = (TextView) findViewById(R.id.handu_main_top_title);
		LinearLayout.MarginLayoutParams accountParams = new LinearLayout.MarginLayoutParams(
				screenWidth / 9, screenWidth / 9);
		accountParams.setMargins(0, 0, 15, 0);
		final ImageView sortButton = (ImageView) findViewById(R.id.handu_main_top_sortbutton);
		// Highlights on down and clears on cancel; on up it clears and opens the sort screen, and
		// returning true keeps the stream so the up event arrives.
		sortButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					sortButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP: {
					sortButton.setBackgroundDrawable(null);
					Intent intent = new Intent();
					intent.setClass(HanduMainActivity.this,
							HanduSortActivity.class);
					startActivity(intent);
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					sortButton.setBackgroundDrawable(null);
					break;
				}
				return true;
			}
		});
		// Square side of 70/480 of the screen width, matching the title bar height.
		sortButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth
				* 70 / 480, screenWidth * 70 / 480));
		sortButton.setPadding(5, 5, 5, 5);
		sortButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

		final ImageView searchButton = (ImageView) findViewById(R.id.handu_main_top_searchbutton);
		searchButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					searchButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP: {
					searchButton.setBackgroundDrawable(null);
					Intent intent = new Intent();
					intent.setClass(HanduMainActivity.this,
							HanduSearchActivity.class);
					startActivity(intent);
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					searchButton.setBackgroundDrawable(null);
					break;
				}
				return true;
			}
		});
		searchButton.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth * 70 / 480, screenWidth * 70 / 480));
		searchButton.setPadding(5, 5, 5, 5);
		searchButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

		contentLayout = (LinearLayout) findViewById(R.id.handu_main_contentlayout);

		// 设置网页加载布局
		LinearLayout layoutLayout1 = new LinearLayout(this);
		layoutLayout1.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		WebView wv1 = new WebView(this);

		LinearLayout layoutLayout2 = new LinearLayout(this);
		layoutLayout2.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		WebView wv2 = new WebView(this);

		LinearLayout layoutLayout3 = new LinearLayout(this);
		layoutLayout3.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		WebView wv3 = new WebView(this);

		LinearLayout layoutLayout4 = new LinearLayout(this);
		layoutLayout4.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		WebView wv4 = new WebView(this);

		LinearLayout layoutLayout5 = new LinearLayout(this);
		layoutLayout5.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		WebView wv5 = new WebView(this);

		LinearLayout layoutLayout6 = new LinearLayout(this);
		layoutLayout6.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		WebView wv6 = new WebView(this);

		LinearLayout homelayout = new LinearLayout(this);
		homelayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		WebView homeweb = new WebView(this);

		// The add order fixes the page indices used everywhere: layouts 1–6 become indices 0–5 and
		// the home layout becomes index 6, and webViewList below follows the same order.
		layoutList.add(layoutLayout1);
		layoutList.add(layoutLayout2);
		layoutList.add(layoutLayout3);
		layoutList.add(layoutLayout4);
		layoutList.add(layoutLayout5);
		layoutList.add(layoutLayout6);
		layoutList.add(homelayout);

		webViewList.add(wv1);
		webViewList.add(wv2);
		webViewList.add(wv3);
		webViewList.add(wv4);
		webViewList.add(wv5);
		webViewList.add(wv6);
		webViewList.add(homeweb);

		// 设置网页加载布局结束

		for (int i = 0; i < 7; i++) {
			webViewList.get(i).setLayoutParams(
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutList.get(i).addView(webViewList.get(i));

			webViewList.get(i).setWebChromeClient(new WebChromeClient() {

				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}
			});
			webViewList.get(i).getSettings().setJavaScriptEnabled(true);
			webViewList.get(i).loadUrl("file:///android_asset/default.html");

			webViewList.get(i).getSettings()
					.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webViewList.get(i).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			WebViewClient wvc = new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}

				// Every link click is logged to both analytics services first; returning true for
				// a recognised scheme stops the WebView from navigating, while any other URL
				// returns false and loads in the page itself.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						final String url) {
					boolean isShown = false;
					StatService.onEvent(null, "首页点击", url, 1);
					MobileProbe.onEvent(null, url, 1);
					// Prefix matching uses the lowercased URL and the id is cut from it too, so
					// "HanduClass: 12 " yields "12" and ids are always lowercase.
					if (url.toLowerCase().startsWith("handuclass:")) {
						isShown = true;
						String sortId = url.toLowerCase()
								.replace("handuclass:", "").trim();
						Log.d("WebShow", url.toLowerCase());

						// Stored in the field because resolveChildrenClick reads child rather than
						// taking an argument.
						child = new ChildSort();
						child.childSortId = sortId;
						child.childSortName = "";
						resolveChildrenClick();
					} else if (url.toLowerCase().startsWith("handuactivity:")) {
						isShown = true;
						final String activityId = url.toLowerCase().replace(
								"handuactivity:", "").trim();
						Intent intent = new Intent();
						intent.putExtra("topicId", activityId);
						intent.setClass(HanduMainActivity.this,
								HanduTopicActivity.class);
						startActivity(intent);
						// Opening the topic screen happens at once; the statistics call runs on
						// its own thread so it does not hold up the main thread.
						Thread statisticsThread = new Thread() {
							public void run() {
								super.run();
								HanduUtils.getInstance().statistics("activity",
										activityId, "访问活动专题",
										HanduMainActivity.this);
							}
						};
						statisticsThread.start();
					} else if (url.toLowerCase().startsWith("handudetail:")) {
						isShown = true;
						final String goodsId = url.toLowerCase().replace(
								"handudetail:", "").trim();
						Intent intent = new Intent();
						intent.setClass(HanduMainActivity.this,
								HanduDetailActivity.class);
						intent.putExtra("goodsId", goodsId);
						startActivity(intent);
					} else if (url.toLowerCase().contains("handurock")) { // 摇一摇按钮
						isShown = true;
						if (app.isLoggedIn) {
							Intent intent = new Intent();
							intent.setClass(HanduMainActivity.this,
									ShockEventActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(HanduMainActivity.this,
									HanduLoginActivity.class);
							Bundle bd = new Bundle();
							bd.putString("target", "shock");
							intent.putExtras(bd);
							startActivity(intent);
						}
					} else if (url.toLowerCase().startsWith("handubrand:")) {
						isShown = true;
						String brandIdStr = url.toLowerCase()
								.replace("handubrand:", "").trim();
						// Brand ids are 1-based: "handubrand:3" switches to page 2 and rotates the
						// menu to position 3; a non-numeric id makes parseInt throw
						// NumberFormatException.
						int brandId = Integer.parseInt(brandIdStr);
						switchToIndex(brandId - 1, true);
					}
					return isShown;
				}
			};

			webViewList.get(i).setWebViewClient(wvc);

		}

		// Only layout 0 starts visible, and showHome then hides it and shows the home layout.
		for (int i = 0; i < layoutList.size(); i++) {
			if (i != 0) {
				layoutList.get(i).setVisibility(View.GONE);
			}
			contentLayout.addView(layoutList.get(i));
		}

		final GestureDetector mygesture = new GestureDetector(this);
		final ScrollView sv = (ScrollView) findViewById(R.id.handu_main_scrollview);
		// One listener serves the scroll view and all seven WebViews; swipe switching is skipped
		// while home (6) is showing, but every event still reaches the gesture detector, so
		// vertical scrolls toggle the menu on any page.
		View.OnTouchListener l = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (currentIndex != 6) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						beginY = event.getY();
						startX = event.getX();
						startY = event.getY();
						maxLeft = startX;
						maxRight = startX;

						break;
					case MotionEvent.ACTION_MOVE:
						float dXMove = event.getX() - startX;
						float f = event.getY() - startY;
						startY = event.getY();
						if (event.getX() > maxRight) {
							maxRight = event.getX();
						}
						if (event.getX() < maxLeft) {
							maxLeft = event.getX();
						}
						// A third of the width, e.g. 160 px on a 480 px screen.
						if (dXMove > screenWidth / 3) {
							outRangeRight = true;
						}
						if (dXMove < -screenWidth / 3) {
							outRangeLeft = true;
						}

						break;
					// A swipe switches pages when horizontal travel exceeds width/5 and vertical
					// travel is below both width/5 and the horizontal travel, e.g. on 480 px a
					// release at dX 120, dY 30 passes (120 > 96, 30 < 96); pages wrap, so right
					// from 0 goes to 5 and left from 5 goes to 0.
					case MotionEvent.ACTION_UP:
						float dX = event.getX() - startX;
						float dY = event.getY() - beginY;
						if (dX > 1) {
							if (Math.abs(dY) < Math.abs(dX)
									&& Math.abs(dY) < screenWidth / 5
									&& !onAnimation && !outRange
									&& !outRangeLeft
									&& Math.abs(dX) > screenWidth / 5) { // 向右滑动，切换到上一页
								if (currentIndex > 0) {
									targetIndex = currentIndex - 1;
								} else {
									targetIndex = 5;
								}
								switchToIndex(targetIndex, true);
							}
						} else if (dX < -1) {
							if (Math.abs(dY) < Math.abs(dX)
									&& Math.abs(dY) < screenWidth / 5
									&& !onAnimation && !outRange
									&& !outRangeRight
									&& Math.abs(dX) > screenWidth / 5) { // 向左滑动，切换到下一页
								if (currentIndex < 5) {
									targetIndex = currentIndex + 1;
								} else {
									targetIndex = 0;
								}
								switchToIndex(targetIndex, true);
							}
						}
						currentIndex = targetIndex;

						outRange = false;
						outRangeRight = false;
						outRangeLeft = false;
						break;
					case MotionEvent.ACTION_CANCEL:
						outRange = false;
						outRangeRight = false;
						outRangeLeft = false;
						break;
					default:
						break;
					}
				}
				// Returning false after feeding the detector leaves the touched view to handle the
				// event too, so scrolling and link taps still work.
				mygesture.onTouchEvent(event);
				return false;
			}
		};

		sv.setOnTouchListener(l);

		for (int i = 0; i < 7; i++) {
			webViewList.get(i).setOnTouchListener(l);
		}

		// Home is shown before the update check posts anything to updateHandler and before the
		// push timer service starts.
		showHome();

		HanduUtils.getInstance().checkVersionUpdate(updateHandler);

		Intent serviceIntent = new Intent(this, PushTimerService.class);
		startService(serviceIntent);
	}

	private ChildSort child;
	/**
	 * buttonIndex 1–6 opens page buttonIndex-1 without rotating the menu; -2 opens account, -1
	 * opens the cart (both go through login when logged out), -3 shows home; 0 and any other value
	 * do nothing.
	 */
	private RotateViewUtil.OnRotateViewClickListener bottomMenuClickListener = new RotateViewUtil.OnRotateViewClickListener() {

		@Override
		public void onViewClicked(int buttonIndex) {
			System.out.println("OnRotateViewClickListener_Index" + buttonIndex);

			if (buttonIndex > 0) {
				if (!onAnimation) {
					switchToIndex(buttonIndex - 1, false);
				}
			} else if (buttonIndex == -2) { // 帐号
				StatService.onEvent(null, "首页按钮", "用户中心", 1);
				MobileProbe.onEvent(null, "首页按钮:用户中心", 1);
				if (app.isLoggedIn) { // 在登陆状态下
					Intent intent = new Intent();
					intent.setClass(HanduMainActivity.this,
							HanduAccountActivity.class);
					startActivity(intent);
				} else { // 在未登陆状态下
					Intent intent = new Intent();
					intent.setClass(HanduMainActivity.this,
							HanduLoginActivity.class);
					Bundle bd = new Bundle();
					bd.putString("target", "account");
					intent.putExtras(bd);
					startActivity(intent);
				}
			} else if (buttonIndex == -1) { // 购物车
				StatService.onEvent(null, "首页按钮", "购物车", 1);
				MobileProbe.onEvent(null, "首页按钮:购物车", 1);
				if (app.isLoggedIn) {
					Intent intent = new Intent();
					intent.setClass(HanduMainActivity.this,
							HanduCartActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(HanduMainActivity.this,
							HanduLoginActivity.class);
					Bundle bd = new Bundle();
					bd.putString("target", "cart");
					intent.putExtras(bd);
					startActivity(intent);
				}
			} else if (buttonIndex == -3) { // 首页图标
				if (!onAnimation) {
					StatService.onEvent(null, "首页按钮", "首页", 1);
					MobileProbe.onEvent(null, "首页按钮:首页", 1);
					showHome();
				}
			}
		}
	};
	/**
	 * When any message arrives, opens the item list for the stored child sort with the same extras
	 * as resolveChildrenClick; the message content is not read.
	 */
	private Handler startClassHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			bd.putString("action", "sort");
			bd.putSerializable("child", child);
			intent.setClass(HanduMainActivity.this, HanduItemListActivity.class);
			intent.putExtras(bd);
			startActivity(intent);
		}
	};

	/**
	 * Sends the current child field to the item list with action "sort", so child must be assigned
	 * before this is called.
	 */
	public void resolveChildrenClick() {
		Intent intent = new Intent();
		intent.setClass(this, HanduItemListActivity.class);
		Bundle bd = new Bundle();
		bd.putString("action", "sort");
		bd.putSerializable("child", child);
		intent.putExtras(bd);
		startActivity(intent);
	}

	/**
	 * msg.what is the page index that initWebView posted; each index maps to a brand id for
	 * getHtmlLocation, e.g. index 3 loads brand 1's file and index 6 loads brand 3's, and a brand
	 * event is logged.
	 */
	private Handler webViewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int brandId = 0;
			switch (msg.what) {
			case 0:
				brandId = 7;
				UploadCNZZbrand("SoNeed");
				break;
			case 1:
				brandId = 4;
				UploadCNZZbrand("Mini");
				break;
			case 2:
				brandId = 5;
				UploadCNZZbrand("AMH");
				break;
			case 3:
				brandId = 1;
				UploadCNZZbrand("HSTYLE");
				break;
			case 4:
				brandId = 2;
				UploadCNZZbrand("SouLine");
				break;
			case 5:
				brandId = 8;
				UploadCNZZbrand("niBbuns");
				break;
			case 6:
				brandId = 3;
				UploadCNZZbrand("HOME");
				break;
			}
			// Runs on the main thread, where WebView calls must happen; an index above 6 makes
			// webViewList.get throw.
			webViewList.get(msg.what).loadUrl(
					"File://"
							+ HanduShoppingUtils.getInstance().getHtmlLocation(
									brandId));
			// Marked only after the load is issued, so an initWebView call made while the worker
			// is still running starts another worker for the same page.
			isInited.set(msg.what, true);
		};
	};

	private void UploadCNZZbrand(String brand) {
		StatService.onEvent(this, "首页页面", brand, 1);
		MobileProbe.onEvent(this, "首页页面：" + brand, 1);
	}

	/**
	 * Pages load lazily: the first request builds the page's HTML on a worker thread between start
	 * and end timing events, then posts the index to webViewHandler, which loads it; later calls
	 * do nothing.
	 */
	private void initWebView(final int index) {
		if (isInited.get(index) == false) {
			Thread initThread = new Thread() {
				@Override
				public void run() {
					super.run();
					StatService
							.onEventStart(null, "首页加载时长", "HTML-begin");
					MobileProbe.onEventBegin(null, "首页加载时长");

					HanduShoppingUtils.getInstance().initIndexHtmls(index,
							HanduMainActivity.this);
					webViewHandler.sendEmptyMessage(index);

					StatService.onEventEnd(null, "首页加载时长",
							"HTML-begin");
					MobileProbe.onEventEnd(null, "首页加载时长");
				}
			};
			initThread.start();

		}
	}

	public void onLongPress(MotionEvent arg0) {
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * Does nothing during an animation; sets the title for pages 0–5 and leaves it for 6. A
	 * neighbour one step away goes through resolveContentAnimation; farther targets rotate here,
	 * and an equal index does nothing.
	 */
	private void resolveButtonClick() { // 该方法用来产生tab动画
		if (!onAnimation) {
			switch (targetIndex) {
			case 0:
				title.setText("AMH");
				break;
			case 1:
				title.setText("MiniZaru");
				break;
			case 2:
				title.setText("HSTYLE");
				break;
			case 3:
				title.setText("JEANSPOINT");
				break;
			case 4:
				title.setText("soLine");
				break;
			case 5:
				title.setText("niBBuns");
				break;

			}
			// Forward jump: the current page swings out to -30 degrees and the target swings in
			// from +30, both pivoting on (width/2, height*2), e.g. (240, 1600) on 480×800, so they
			// move like spokes of a wheel below the screen.
			if (targetIndex > currentIndex) {
				if ((targetIndex == currentIndex + 1)) {
					resolveContentAnimation();
				} else {
					onAnimation = true;
					Animation a1 = new RotateAnimation(0, -30, screenWidth / 2,
							screenHeight * 2);
					a1.setDuration(300);

					layoutList.get(currentIndex).setAnimation(a1);
					layoutList.get(currentIndex).setVisibility(View.GONE);

					Animation a2 = new RotateAnimation(30, 0, screenWidth / 2,
							screenHeight * 2);
					a2.setDuration(300);
					layoutList.get(targetIndex).setVisibility(View.VISIBLE);
					layoutList.get(targetIndex).setAnimation(a2);
					a2.start();
					a1.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Only a1 has a listener, so the page state is committed when the
							// outgoing or incoming 300 ms rotation that owns it ends.
							currentIndex = targetIndex;
							onAnimation = false;
						}

					});
					a1.start();

				}
			} else if (targetIndex < currentIndex) {
				if (targetIndex == currentIndex - 1) {
					resolveContentAnimation();
				} else {
					// Backward jump mirrors the forward one: the target swings in from -30 degrees
					// and the current page swings out to +30.
					Animation a1 = new RotateAnimation(-30, 0, screenWidth / 2,
							screenHeight * 2);
					a1.setDuration(300);

					layoutList.get(targetIndex).setAnimation(a1);
					layoutList.get(targetIndex).setVisibility(View.VISIBLE);

					Animation a2 = new RotateAnimation(0, 30, screenWidth / 2,
							screenHeight * 2);
					a2.setDuration(300);
					layoutList.get(currentIndex).setVisibility(View.GONE);
					layoutList.get(currentIndex).setAnimation(a2);
					a2.start();
					a1.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							currentIndex = targetIndex;
							onAnimation = false;
						}

					});
					a1.start();
				}
			}
		}
	}

	/**
	 * resolveButtonClick calls this only for targets one step away; a higher target rotates
	 * through getRight and a lower one through getLeft, and each path sets onAnimation first.
	 */
	private void resolveContentAnimation() {
		if (targetIndex == 0 && currentIndex == 5) {
			onAnimation = true;
			getLeft();
		}
		if (targetIndex == 5 && currentIndex == 0) {
			onAnimation = true;
			getRight();
		}
		if (targetIndex > currentIndex) {
			onAnimation = true;
			getRight();
		}
		if (targetIndex < currentIndex) {
			onAnimation = true;
			getLeft();
		}
	}

	/**
	 * Forward rotation: does nothing when the target is already current; otherwise it hides the
	 * current page while rotating it to -30 degrees, shows the target rotating in from +30, and
	 * clears onAnimation when a1 ends.
	 */
	private void getRight() {
		if (currentIndex != targetIndex) {
			switch (targetIndex) {
			case 0:
				title.setText("AMH");
				break;
			case 1:
				title.setText("MiniZaru");
				break;
			case 2:
				title.setText("HSTYLE");
				break;
			case 3:
				title.setText("JEANSPOINT");
				break;
			case 4:
				title.setText("\u7d20\u7f15");
				break;
			}
			Animation a1 = new RotateAnimation(0, -30, screenWidth / 2,
					screenHeight * 2);
			a1.setDuration(300);

			layoutList.get(currentIndex).setAnimation(a1);
			layoutList.get(currentIndex).setVisibility(View.GONE);

			Animation a2 = new RotateAnimation(30, 0, screenWidth / 2,
					screenHeight * 2);
			a2.setDuration(300);
			layoutList.get(targetIndex).setVisibility(View.VISIBLE);
			layoutList.get(targetIndex).setAnimation(a2);
			a2.start();
			a1.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					currentIndex = targetIndex;
					onAnimation = false;
				}

			});
			a1.start();
		}
	}

	/**
	 * Backward rotation, the mirror of getRight: the target comes in from -30 degrees and the
	 * current page leaves toward +30.
	 */
	private void getLeft() {
		if (currentIndex != targetIndex) {
			switch (targetIndex) {
			case 0:
				title.setText("AMH");
				break;
			case 1:
				title.setText("MiniZaru");
				break;
			case 2:
				title.setText("HSTYLE");
				break;
			case 3:
				title.setText("JEANSPOINT");
				break;
			case 4:
				title.setText("\u7d20\u7f15");
				break;
			case 5:
				title.setText("niBBuns");
				break;

			}
			Animation a1 = new RotateAnimation(-30, 0, screenWidth / 2,
					screenHeight * 2);
			a1.setDuration(300);

			layoutList.get(targetIndex).setAnimation(a1);
			layoutList.get(targetIndex).setVisibility(View.VISIBLE);

			Animation a2 = new RotateAnimation(0, 30, screenWidth / 2,
					screenHeight * 2);
			a2.setDuration(300);
			layoutList.get(currentIndex).setVisibility(View.GONE);
			layoutList.get(currentIndex).setAnimation(a2);
			a2.start();
			a1.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					currentIndex = targetIndex;
					onAnimation = false;
				}

			});
			a1.start();
		}
	}

	/**
	 * Back asks for confirmation instead of closing; on confirm it sends a close statistic on a
	 * worker thread, calls ExitUpload and finishes.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean x = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("确认退出韩都衣舍？")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Thread statisticsThread = new Thread() {
								public void run() {
									super.run();
									HanduUtils.getInstance().statistics(
											"close", "", "关闭应用",
											HanduMainActivity.this);
								}
							};
							statisticsThread.start();
							ExitUpload();
							finish();
						}
					})
					.setNegativeButton("返回",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();

			// Reporting the back key as handled keeps the base class from also acting on it.
			x = true;
		} else {
			x = super.onKeyUp(keyCode, event);
		}
		return x;
	}

	/**
	 * 退出的时候调用
	 */
	public void ExitUpload() {
		MobileProbe.onExit(this);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * The detector gives distanceY as previous y minus current y, so a negative value means the
	 * finger moved down and shows the menu; e.g. distanceX 5, distanceY -20 on a 480 px screen
	 * passes (20 > 5, 5 < 96). The onAnimation guard stops the repeated calls of one scroll from
	 * restarting it.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (distanceY < 0
				&& Math.abs(distanceY) > Math.abs(distanceX)
				&& Math.abs(distanceX) < (screenWidth / 5) && !onAnimation) { // 向下滑动
			resolveBottomAnimation(true);
		} else if (distanceY > 0
				&& Math.abs(distanceY) > Math.abs(distanceX)
				&& Math.abs(distanceX) < (screenWidth / 5) && !onAnimation) { // 向上滑动
			resolveBottomAnimation(false);
		}
		return false;
	}

	/**
	 * true shows the menu and false hides it; since onAnimation is shared, a running menu
	 * animation also blocks page switches until its end callback clears the flag.
	 */
	private void resolveBottomAnimation(boolean tag) {

		if (onAnimation == false) {
			if (tag == false) {
				onAnimation = true;
				bottomMenu.changeMenuState(false,
						new RotateView.AnimationEndListener() {
							@Override
							public void onAnimationEnd(boolean isShown) {
								onAnimation = false;
								isBottomShowed = false;
								System.out.println("isBottomShowed = false;");
							}
						});
			} else if (tag == true) {
				onAnimation = true;
				bottomMenu.changeMenuState(true, new RotateView.AnimationEndListener() {
					@Override
					public void onAnimationEnd(boolean isShown) {
						onAnimation = false;
						isBottomShowed = true;
						System.out.println("isBottomShowed = true;");
					}
				});
			}
		}
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * targetIndex is set first because resolveButtonClick reads it; while an animation runs no
	 * rotation happens, but the target and lazy HTML load still go through. Menu positions are
	 * 1-based, hence index + 1.
	 */
	private void switchToIndex(int index, boolean rotateMenu) {
		System.out.println(index + "switchToIndex()");
		targetIndex = index;
		resolveButtonClick();
		initWebView(index);

		if (rotateMenu) {
			bottomMenu.rotatePostion(index + 1);
		}
	}

	/**
	 * 展示首页
	 */
	private void showHome() {
		// Switches with no animation and updates currentIndex at once, leaving targetIndex and the
		// title as they were; the HTML load is requested first so it starts while the layout
		// swaps.
		initWebView(6);
		layoutList.get(currentIndex).setVisibility(View.GONE);
		layoutList.get(6).setVisibility(View.VISIBLE);
		currentIndex = 6;

	}
}
