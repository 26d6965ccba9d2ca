/*
 * Shows one product, looked up by the goodsId intent extra, and records it in browsing history and
 * a view statistic. From this screen the user picks variant tags and a quantity, then adds to
 * cart, buys now, adds to favourites or shares. initData loads the goods into item, which
 * initViews and every layout builder then read; initViews builds the header and the four tab
 * buttons and calls setBriefLayout straight away. The brief, detail, comment and size tabs are
 * each built the first time they are shown, guarded by a boolean flag, and after that only
 * switched by visibility. Network work runs on plain threads that report back through the Handler
 * fields, which run their code on the thread that created them.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.GoodsComments;
import com.talrolio.android.moboapp.handu.data.HanduCartItem;
import com.talrolio.android.moboapp.handu.data.HanduCartPriceInfo;
import com.talrolio.android.moboapp.handu.data.HanduGoods;
import com.talrolio.android.moboapp.handu.data.HanduGoods.Product;
import com.talrolio.android.moboapp.handu.data.HanduGoods.Tag;
import com.talrolio.android.moboapp.handu.data.HistoryRecord;
import com.talrolio.android.moboapp.handu.utils.HanduHistoryUtils;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.handu.utils.NetWorkUtils;
import com.talrolio.android.moboapp.handu.views.AlwaysMarqueeTextView;
import com.talrolio.android.moboapp.handu.views.GalleryFlow;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.shop.views.AddToCartDialogFailed;
import com.talrolio.android.moboapp.shop.views.AddToCartDialogSuccess;
import com.talrolio.android.moboapp.utils.AppApplication;
import com.talrolio.android.moboapp.utils.ImageUtils;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.controller.listener.SocializeListeners.OnCustomPlatformClickListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Product detail screen for one item, with four tabs: brief, detail HTML, comments and size chart.
 * Each tab's content is built lazily the first time it is shown and then only toggled by
 * visibility.
 */
public class HanduDetailActivity extends ShopBaseActivity {


	/**
	 * scrollView wraps the brief tab and commentScrollView the comment tab; each tab builder makes
	 * its own container visible and hides the other three, so exactly one tab shows after any
	 * builder runs.
	 */
	ScrollView scrollView;
	ScrollView commentScrollView;
	Dialog addFavouriteDialog;
	Dialog addToCartDialog;
	Dialog addFavouriteFailedDialog;
	Dialog addFavouriteSuccessDialog;
	Dialog chooseTagsDialog;
	/**
	 * Null until the first comment fetch has stored a result; the comment tab click uses null to
	 * decide whether to start that fetch or build from what is already here.
	 */
	GoodsComments comments;
	/**
	 * setBriefLayout creates only one of price and salePrice, depending on item.isOnSale, and
	 * resolveChoose writes the variant price into the same one by checking the same flag.
	 */
	TextView price;
	/**
	 * Displays amount; the minus and plus handlers update both together so the shown number and
	 * the value sent to the cart stay equal.
	 */
	TextView amountShow;
	ProgressBar pb;
	ImageView favouriteButton;
	/**
	 * The goods being shown, set by initData; initViews and all the layout builders read its
	 * fields, so it has to be set before they run.
	 */
	HanduGoods item;
	/**
	 * HTML for the detail tab; null means it has not been fetched, which makes the detail tab
	 * click start the fetch thread.
	 */
	String data;
	AppApplication app;
	private LinearLayout ll_viewArea;
	private LinearLayout.LayoutParams parm;
	TextView titleTextView;
	WebView wv;
	WebViewClient client;

	LinearLayout contentLayout;
	LinearLayout commentContentlayout;
	LinearLayout sizeInfoLayout;
	LinearLayout webviewLayout;
	/**
	 * Each flag is set once its tab's views are added, so later tab clicks only change visibility
	 * instead of adding a second copy of the views.
	 */
	boolean isBriefSetted = false;
	boolean isWebViewSetted = false;
	boolean isCommentSetted = false;
	boolean isSizeSetted = false;
	/**
	 * Quantity for add to cart and buy now, starting at 1 and kept within 1 to 100 by the minus
	 * and plus touch handlers.
	 */
	int amount = 1;
	HanduCartPriceInfo priceInfo;
	/**
	 * Variant picked through resolveChoose; add to cart and buy now show chooseTagsDialog instead
	 * of acting while it is null or its productId is null or empty.
	 */
	HanduGoods.Product targetProduct;
	UMSocialService controller;
	/**
	 * One list per tag row, in the order of item.tagList, each holding that row's tag views in the
	 * order of its values, so textViewLists.get(i).get(j) shows tagList.get(i).tagValues.get(j).
	 */
	ArrayList<ArrayList<TextView>> textViewLists;
	/**
	 * The values picked in the first and second tag rows; with two tags resolveChoose looks up a
	 * product only once both are non-null.
	 */
	String tagValue0;
	String tagValue1;
	ArrayList<String> tagValues;
	/**
	 * Shown while buy now fetches the cart price, and dismissed on every branch of that thread.
	 */
	ProgressDialog progressDialog;
	/**
	 * Loaded with item.shareImgUrl in initViews so that its bitmap can be attached when the share
	 * button is released.
	 */
	ImageView shareImageView;
	TextView salePrice;
	float startX,startY;
	/**
	 * Read from the isFromPush extra; when true, both the back button and the back key open
	 * HanduMainActivity before finishing.
	 */
	boolean isFromPush = false;
	/**
	 * Picks the message by NetWorkUtils.getNetWorkStatus: a server error text when it reports
	 * true, a network error text otherwise. The favourite thread sends to it when the result is 2.
	 */
	Handler showErrorDialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			NetWorkUtils nwu = new NetWorkUtils(HanduDetailActivity.this);
			if (nwu.getNetWorkStatus()) {
				new AlertDialog.Builder(HanduDetailActivity.this).setTitle(getResources().getString(R.string.error)).setMessage(getResources().getString(R.string.server_errormessage)).show();
			} else {
				new AlertDialog.Builder(HanduDetailActivity.this).setTitle(getResources().getString(R.string.error)).setMessage(getResources().getString(R.string.net_errormessage)).show();
			}
		}
	};

	
	AddToCartDialogFailed addToCartDialogFailed;
	AddToCartDialogSuccess addToCartDialogSuccess;
	/**
	 * msg.what is a result code: 0 to 3 come unchanged from HanduShoppingUtils.addToCart, and 4 is
	 * sent by buy now when the price lookup returns a negative price. Any other code shows no
	 * dialog.
	 */
	Handler cartDialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				//加入购物车成功
				new AlertDialog.Builder(HanduDetailActivity.this).setTitle("加入购物车成功").setMessage("商品已加入到购物车中").setNegativeButton("继续购物", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Continue shopping closes this detail screen.
						finish();
					}
				}).setPositiveButton("查看购物车", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// View cart opens HanduCartActivity and leaves this screen on the stack.
						Intent intent = new Intent();
						intent.setClass(HanduDetailActivity.this, HanduCartActivity.class);
						startActivity(intent);
					}
				}).show();
				break;

			case 1:
				//商品不在销售中或不单独销售
				new AlertDialog.Builder(HanduDetailActivity.this).setTitle("加入购物车失败").setMessage("商品不在销售中或不单独销售").show();
				break;
			case 2:
				//账户验证失败
				new AlertDialog.Builder(HanduDetailActivity.this).setTitle("加入购物车失败").setMessage("账户验证失败，请重新登陆").show();
				break;
			case 3:
				//商品库存不足
				new AlertDialog.Builder(HanduDetailActivity.this).setTitle("加入购物车失败").setMessage("商品库存不足").show();
				break;
			case 4:
				//商品库存不足
				new AlertDialog.Builder(HanduDetailActivity.this).setTitle("立即购买失败").setMessage("商品库存不足").show();
				break;
			}
		}
	};

	/**
	 * Code 0 is a newly added favourite and 1 shows the dialog saying it is already a favourite;
	 * in both cases the favourite icon is set to its filled image.
	 */
	Handler addFavouriteHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				//成功
				addFavouriteSuccessDialog.show();
				favouriteButton.setImageResource(R.drawable.handu_detail_favourite2);
				break;
			case 1:
				//失败
				addFavouriteFailedDialog.show();
				favouriteButton.setImageResource(R.drawable.handu_detail_favourite2);
				break;
			}
		}
	};

	/**
	 * Runs once the comment thread has stored comments: hides the spinner and builds the comment
	 * tab, which still works when comments is null or empty.
	 */
	Handler getCommentsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pb.setVisibility(View.GONE);
			setCommentLayout();
		}
	};

	/**
	 * Runs once the HTML thread has stored data: hides the spinner and builds the detail tab from
	 * it.
	 */
	Handler getDataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			pb.setVisibility(View.GONE);
			setDetailLayout();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initData() {
		super.initData();
		ActivityName = "加入购物车 ";
		// The goods comes from the HanduUtils singleton by the goodsId extra; a null result skips
		// both the history record and the statistic.
		String goodsId = getIntent().getStringExtra("goodsId");
		isFromPush = getIntent().getBooleanExtra("isFromPush", false) ;
		item = HanduUtils.getInstance().getGoods(goodsId);
		if (item != null) {
			HistoryRecord historyItem = new HistoryRecord();
			historyItem.date = new Date();
			historyItem.goodsId = item.goodsId;
			historyItem.goodsName = item.goodsName;
			historyItem.price = item.price;
			// The first thumbnail becomes the history image; a null or empty list leaves img
			// unset.
			if (item.imgUrlList != null && item.imgUrlList.size() > 0) {
				historyItem.img = item.imgUrlList.get(0);
			}
			HanduHistoryUtils.getInstance(this).addHistory(historyItem);
			// The statistics call runs on its own thread so it does not hold up screen setup on
			// the UI thread.
			Thread statisticsThread = new Thread() {

				@Override
				public void run() {
					super.run();
					HanduUtils.getInstance().statistics("product", item.goodsId, "商品浏览", HanduDetailActivity.this);
				}
			};
			statisticsThread.start();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.handu_detail_activity);

		app = (AppApplication) getApplication();
		// Called before any of the touch handlers below read app.isLoggedIn.
		app.setIsLoggedIn();

		titleTextView = (TextView) findViewById(R.id.handu_detail_top_title);
		// item is read without a check here and throughout the views, so initData must have found
		// the goods for this screen to open.
		titleTextView.setText(item.goodsName);

		// These progress dialogs are created once and reused; the worker threads dismiss them when
		// their call returns.
		addFavouriteDialog = new ProgressDialog(this);
		addFavouriteDialog.setTitle("正在加入收藏夹");

		addToCartDialog = new ProgressDialog(this);
		addToCartDialog.setTitle("正在加入购物车");

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在处理");

		shareImageView = new ImageView(this);
		// The share image is requested here, early, so that it has time to arrive before share is
		// tapped.
		ImageUtils.getInstance(this).setBitmapToImageView(item.shareImgUrl, shareImageView, false);

		addFavouriteSuccessDialog = new AlertDialog.Builder(this).setTitle("成功加入收藏夹").setPositiveButton("查看收藏", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(HanduDetailActivity.this, HanduFavoritesActivity.class);
				startActivity(intent);
				addFavouriteSuccessDialog.dismiss();
			}

		}).setNegativeButton("返回", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				addFavouriteSuccessDialog.dismiss();
			}

		}).create();
		// Shown for favourite result 1, which the server returns when the goods is already in the
		// favourites list.
		addFavouriteFailedDialog = new AlertDialog.Builder(this).setTitle("这件商品已经在收藏夹中").setPositiveButton("查看收藏", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(HanduDetailActivity.this, HanduFavoritesActivity.class);
				startActivity(intent);
				addFavouriteSuccessDialog.dismiss();
			}
		}).setNegativeButton("返回", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				addFavouriteSuccessDialog.dismiss();
			}
		}).create();

		// Shown by add to cart and buy now when no complete variant has been picked yet.
		chooseTagsDialog = new AlertDialog.Builder(this).setTitle("请选择商品的颜色尺寸等信息").setNegativeButton("返回", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				chooseTagsDialog.dismiss();
			}
		}).create();

		addToCartDialogFailed = new AddToCartDialogFailed(this);
		addToCartDialogSuccess = new AddToCartDialogSuccess(this);

		contentLayout = (LinearLayout) findViewById(R.id.handu_detail_contentlayout);
		commentContentlayout = (LinearLayout) findViewById(R.id.handu_detail_comment_contentlayout);
		webviewLayout = (LinearLayout) findViewById(R.id.handu_detail_webviewlayout);
		// Only the brief tab is visible at start; the other containers stay GONE until their tab
		// is clicked.
		webviewLayout.setVisibility(View.GONE);
		sizeInfoLayout = (LinearLayout) findViewById(R.id.handu_detail_sizeinfolayout);
		sizeInfoLayout.setVisibility(View.GONE);
		pb = (ProgressBar) findViewById(R.id.handu_detail_pb);
		pb.setVisibility(View.GONE);
		scrollView = (ScrollView) findViewById(R.id.handu_detail_scrollview);
		commentScrollView = (ScrollView) findViewById(R.id.handu_detailcomment_scrollview);
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_detail_titlelayout);
		// Header height scales with width from a 480-pixel design: a 480-wide screen gives 70 and
		// a 720-wide one gives 105. The back and cart buttons below use the same square size.
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 70 / 480));

		final ImageView backButton = (ImageView) findViewById(R.id.handu_detail_backbutton);

		// Highlight on DOWN, act on UP, clear on CANCEL; returning true claims the gesture, which
		// is what makes the later UP arrive here.
		backButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_MOVE:

					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);
					// Opened from a push, the screen starts the main screen before finishing so
					// the user lands there rather than just closing this one.
					if(isFromPush){
						Intent intent = new Intent();
						intent.setClass(HanduDetailActivity.this, HanduMainActivity.class);
						startActivity(intent);
						finish();
					}else{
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

		backButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 70 / 480, screenWidth * 70 / 480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);

		final ImageView cartButton = (ImageView) findViewById(R.id.handu_detail_top_cartbutton);

		cartButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					cartButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_MOVE:

					break;
				case MotionEvent.ACTION_UP:
					cartButton.setBackgroundDrawable(null);
					// Logged in goes straight to the cart; otherwise the login screen opens with
					// target "cart" in its extras.
					if (app.isLoggedIn) {
						Intent intent = new Intent();
						intent.setClass(HanduDetailActivity.this, HanduCartActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(HanduDetailActivity.this, HanduLoginActivity.class);
						Bundle bd = new Bundle();
						bd.putString("target", "cart");
						intent.putExtras(bd);
						startActivity(intent);
					}

					break;
				case MotionEvent.ACTION_CANCEL:
					cartButton.setBackgroundDrawable(null);
					break;
				}
				return true;
			}
		});

		cartButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 70 / 480, screenWidth * 70 / 480));
		cartButton.setPadding(5, 5, 5, 5);
		cartButton.setScaleType(ScaleType.CENTER_CROP);

		final TextView briefText = (TextView) findViewById(R.id.handu_detail_briefbutton);
		final TextView detailText = (TextView) findViewById(R.id.handu_detail_detailbutton);
		final TextView commentText = (TextView) findViewById(R.id.handu_detail_commentbutton);
		final TextView sizeText = (TextView) findViewById(R.id.handu_detail_sizebutton);

		// With no size chart, the size tab and its divider are hidden, so setSizeLayout can't be
		// reached from the UI.
		if (item.sizeInfoHtml == null || item.sizeInfoHtml.equals("")) {
			sizeText.setVisibility(View.GONE);
			ImageView iv = (ImageView) findViewById(R.id.handu_detail_sizeline);
			iv.setVisibility(View.GONE);
		}

		// Each tab button is a quarter of the width so four fit across, and the height is a
		// seventh of the width; the same params object is shared by all four.
		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(screenWidth / 4, screenWidth / 7);
		briefText.setLayoutParams(bottomParams);
		detailText.setLayoutParams(bottomParams);
		commentText.setLayoutParams(bottomParams);
		sizeText.setLayoutParams(bottomParams);
		briefText.setGravity(Gravity.CENTER);
		detailText.setGravity(Gravity.CENTER);
		commentText.setGravity(Gravity.CENTER);
		sizeText.setGravity(Gravity.CENTER);
		briefText.setText("产品简介");
		briefText.setTextColor(Color.WHITE);
		briefText.setTextSize(16);
		// Brief tab: highlight its label, dim the others, and show or build the brief content.
		briefText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				briefText.setTextColor(Color.WHITE);
				sizeText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
				detailText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
				commentText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
				setBriefLayout();
			}
		});

		detailText.setText("宝贝详情");
		detailText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
		detailText.setTextSize(16);
		detailText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				detailText.setTextColor(Color.WHITE);
				sizeText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
				briefText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
				commentText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
				commentScrollView.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				// The HTML is fetched only once; later clicks go straight to setDetailLayout. The
				// spinner stays up until getDataHandler hides it.
				if (data == null) {
					// 这里是获取html代码的线程
					pb.setVisibility(View.VISIBLE);
					Thread getHTMLDataThread = new Thread() {

						@Override
						public void run() {
							super.run();
							data = HanduUtils.getInstance().getHTMLData(item.goodsId);
							getDataHandler.sendEmptyMessage(0);
						}
					};
					getHTMLDataThread.start();
				} else {
					setDetailLayout();
				}

			}
		});

		commentText.setText("商品评价");
		commentText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
		commentText.setTextSize(16);
		// Comment tab: containers are hidden first, so only the spinner shows while the comment
		// fetch runs.
		commentText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				webviewLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				sizeInfoLayout.setVisibility(View.GONE);
				commentText.setTextColor(Color.WHITE);
				sizeText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
				detailText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
				briefText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
				if (comments != null) {
					setCommentLayout();
				} else {
					// 这里是获取评论的线程
					pb.setVisibility(View.VISIBLE);
					Thread getCommentsThread = new Thread() {

						@Override
						public void run() {
							super.run();
							// Only page 1 of the comments is requested.
							comments = HanduShoppingUtils.getInstance().getComments(item.goodsId, 1);
							getCommentsHandler.sendEmptyMessage(0);
						}
					};
					getCommentsThread.start();
				}
			}
		});

		sizeText.setText("商品尺码");
		sizeText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
		sizeText.setTextSize(16);
		sizeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sizeText.setTextColor(Color.WHITE);
				commentText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
				detailText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
				briefText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
				setSizeLayout();
			}
		});

		// Both lists must exist before setBriefLayout, which fills textViewLists with the tag
		// views the loop below styles.
		tagValues = new ArrayList<String>();
		textViewLists = new ArrayList<ArrayList<TextView>>();
		setBriefLayout();

		// Styles every tag view and wires its click. The row index goes into the view's tag so
		// setChooseToNormal resets only that row, the clicked view gets the handu_tag2 background,
		// and resolveChoose(i, j) updates product, price and availability. chooseI and chooseJ are
		// final copies so the listener can capture them.
		for (int i = 0; i < textViewLists.size(); i++) {
			for (int j = 0; j < textViewLists.get(i).size(); j++) {
				final int chooseI = i;
				final int chooseJ = j;
				TextView tv = textViewLists.get(i).get(j);
				tv.setTextSize(16);
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundResource(R.drawable.handu_tag1);
				tv.setTag(i);
				tv.setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
				tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 11));
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						setChooseToNormal((Integer) v.getTag());
						v.setBackgroundResource(R.drawable.handu_tag2);
						resolveChoose(chooseI, chooseJ);
					}
				});

			}
		}

		ArrayList<Tag> tagList = item.tagList;
		Product p;

		// With exactly one tag, values with no matching product or no stock are disabled and
		// painted red from the start; with two tags, availability is worked out only after a value
		// is picked.
		if (tagList != null && tagList.size() == 1 && tagList.get(0).tagValues != null) {
			for (int i = 0; i < tagList.get(0).tagValues.size(); i++) {
				p = getSingleTagProduct(tagList.get(0).tagValues.get(i));
				if (p == null || !p.isInStock) {
					textViewLists.get(0).get(i).setEnabled(false);
					textViewLists.get(0).get(i).setTextColor(Color.RED);
					textViewLists.get(0).get(i).setBackgroundResource(R.drawable.handu_tag3);
				}
			}
		}

	}

	/**
	 * Records the value picked in row chooseI and, once the variant is complete, stores
	 * targetProduct and repaints the price. With two tags, each value in the other row is enabled
	 * or disabled by whether it pairs with the new pick as an in-stock product. Example: colours
	 * red and blue, sizes S and M, only red-S in stock; picking red enables S and disables M.
	 */
	private void resolveChoose(int chooseI, int chooseJ) {

		ArrayList<Tag> tagList = item.tagList;
		String tagValue = tagList.get(chooseI).tagValues.get(chooseJ);
		Product p;
		String salePriceStr;
		String priceString;

		// One tag: the value alone names the product, so targetProduct is set at once, but the
		// price text is not rewritten.
		if (tagList.size() == 1) {
			tagValue0 = tagValue;
			p = getSingleTagProduct(tagValue);
			targetProduct = p;
			// setChooseToNormal has just restored the normal look for all of row 0, so values
			// without stock are painted red again here.
			if (tagList.get(0).tagValues != null) {
				for (int i = 0; i < tagList.get(0).tagValues.size(); i++) {
					p = getSingleTagProduct(tagList.get(0).tagValues.get(i));
					if (p == null || !p.isInStock) {
						textViewLists.get(0).get(i).setEnabled(false);
						textViewLists.get(0).get(i).setTextColor(Color.RED);
						textViewLists.get(0).get(i).setBackgroundResource(R.drawable.handu_tag3);
					}
				}
			}
		} else {
			if (chooseI == 0) {
				tagValue0 = tagValue;
				// Both rows now have a value, so the product and its price can be resolved.
				if (tagValue1 != null) {
					p = getTwoTagProduct(tagValue0, tagValue1);
					targetProduct = p;
					if (item.isOnSale) {
						salePriceStr = "促销价: <font color=\"#FF0000\">¥ " + getPriceString(targetProduct.price) + "</font>";
						salePrice.setText(Html.fromHtml(salePriceStr));
					} else {
						priceString = "特惠价: <font color=\"#FF0000\">¥ " + getPriceString(targetProduct.price) + "</font>";
						price.setText(Html.fromHtml(priceString));
					}
					// Other values in row 0 that don't pair with the current second value as an
					// in-stock product are disabled; chooseJ itself is skipped so it keeps its
					// selected look.
					for (int i = 0; i < tagList.get(0).tagValues.size(); i++) {
						if (i != chooseJ) {
							p = getTwoTagProduct(tagList.get(0).tagValues.get(i), tagValue1);
							if (p == null || !p.isInStock) {
								textViewLists.get(0).get(i).setEnabled(false);
								textViewLists.get(0).get(i).setTextColor(Color.RED);
								textViewLists.get(0).get(i).setBackgroundResource(R.drawable.handu_tag3);
							}
						}
					}
				}
				// Row 1 is recomputed against the new first value whether or not a second value
				// exists yet.
				for (int i = 0; i < tagList.get(1).tagValues.size(); i++) {
					p = getTwoTagProduct(tagValue0, tagList.get(1).tagValues.get(i));
					if (p != null && p.isInStock) {
						// The currently picked second value is left as it is to keep its selected
						// background. Every other value that pairs with the new first value as an
						// in-stock product is re-enabled in the normal style, which undoes
						// disabling from an earlier first pick.
						if (tagValue1 != null && textViewLists.get(1).get(i).getText().equals(tagValue1)) {

						} else {
							textViewLists.get(1).get(i).setEnabled(true);
							textViewLists.get(1).get(i).setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
							textViewLists.get(1).get(i).setBackgroundResource(R.drawable.handu_tag1);
						}
					} else {
						textViewLists.get(1).get(i).setEnabled(false);
						textViewLists.get(1).get(i).setTextColor(Color.RED);
						textViewLists.get(1).get(i).setBackgroundResource(R.drawable.handu_tag3);
					}
				}

			} else if (chooseI == 1) {
				tagValue1 = tagValue;
				if (tagValue0 != null) {
					p = getTwoTagProduct(tagValue0, tagValue1);
					targetProduct = p;
					if (item.isOnSale) {
						salePriceStr = "促销价: <font color=\"#FF0000\">¥ " + getPriceString(targetProduct.price) + "</font>";
						salePrice.setText(Html.fromHtml(salePriceStr));
					} else {
						priceString = "特惠价: <font color=\"#FF0000\">¥ " + getPriceString(targetProduct.price) + "</font>";
						price.setText(Html.fromHtml(priceString));
					}
					for (int i = 0; i < tagList.get(1).tagValues.size(); i++) {
						if (i != chooseJ) {
							p = getTwoTagProduct(tagValue0, tagList.get(1).tagValues.get(i));
							if (p == null || !p.isInStock) {
								textViewLists.get(1).get(i).setEnabled(false);
								textViewLists.get(1).get(i).setTextColor(Color.RED);
								textViewLists.get(1).get(i).setBackgroundResource(R.drawable.handu_tag3);
							}
						}
					}
				}
				for (int i = 0; i < tagList.get(0).tagValues.size(); i++) {
					p = getTwoTagProduct(tagList.get(0).tagValues.get(i), tagValue1);
					if (p != null && p.isInStock) {
						if (tagValue0 != null && textViewLists.get(0).get(i).getText().equals(tagValue0)) {

						} else {
							textViewLists.get(0).get(i).setEnabled(true);
							textViewLists.get(0).get(i).setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
							textViewLists.get(0).get(i).setBackgroundResource(R.drawable.handu_tag1);
						}
					} else {
						textViewLists.get(0).get(i).setEnabled(false);
						textViewLists.get(0).get(i).setTextColor(Color.RED);
						textViewLists.get(0).get(i).setBackgroundResource(R.drawable.handu_tag3);
					}
				}
			}
		}

	}

	/**
	 * Linear search of item.productList for the first product whose value under the first tag's
	 * name equals tagValue; returns null when no product matches.
	 */
	private Product getSingleTagProduct(String tagValue) {
		Product result = null;
		ArrayList<Product> productList = item.productList;
		Product p;
		HashMap<String, String> map;
		for (int i = 0; i < productList.size(); i++) {
			p = productList.get(i);
			map = p.tagValues;
			if (map.get(item.tagList.get(0).tagName).equals(tagValue)) {
				result = p;
				break;
			}
		}
		return result;
	}

	/**
	 * Same search as getSingleTagProduct, but both the first and the second tag's values must
	 * match; null when no product has that pair.
	 */
	private Product getTwoTagProduct(String tagValue0, String tagValue1) {
		Product result = null;
		ArrayList<Product> productList = item.productList;
		Product p;
		HashMap<String, String> map;
		for (int i = 0; i < productList.size(); i++) {
			p = productList.get(i);
			map = p.tagValues;
			if (map.get(item.tagList.get(0).tagName).equals(tagValue0) && map.get(item.tagList.get(1).tagName).equals(tagValue1)) {
				result = p;
				break;
			}
		}
		return result;
	}

	/**
	 * Restores the normal background, colour and size on every view in one row, including disabled
	 * ones. It does not touch the enabled state, so callers repaint unavailable values afterwards.
	 */
	private void setChooseToNormal(int index) {
		TextView tv;
		for (int j = 0; j < textViewLists.get(index).size(); j++) {
			tv = textViewLists.get(index).get(j);
			tv.setBackgroundResource(R.drawable.handu_tag1);
			tv.setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
			tv.setTextSize(16);
		}

	}

	/**
	 * Gallery adapter over image URLs; a null list gives a count of zero and a null item.
	 */
	private class ImageAdapter extends BaseAdapter {
		ArrayList<String> urlList;
		Context context;

		public ImageAdapter(Context context, ArrayList<String> urlList) {
			this.urlList = urlList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return urlList == null ? 0 : urlList.size();
		}

		@Override
		public Object getItem(int position) {
			return urlList == null ? null : urlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new ImageView is made for every position, with no reuse of convertView. It shows
			// default_image before ImageUtils is asked to load the URL into it.
			ImageView iv = new ImageView(context);

			iv.setImageResource(R.drawable.default_image);

			// The square side is the gallery height minus 20: on a 480-wide screen 480 * 377 / 802
			// = 225, so each image is 205 pixels.
			iv.setLayoutParams(new Gallery.LayoutParams(screenWidth * 377 / 802 - 20, screenWidth * 377 / 802 - 20));
			iv.setScaleType(ScaleType.FIT_XY);
			iv.setTag(urlList.get(position));
			ImageUtils imageUtils = ImageUtils.getInstance(HanduDetailActivity.this);
			imageUtils.setBitmapToImageView(urlList.get(position), iv, true);

			return iv;
		}

	}

	/**
	 * Always switches to the brief tab; the first call also builds the gallery, prices, tag rows,
	 * quantity controls and the cart and buy buttons into contentLayout, and fills textViewLists
	 * on the way.
	 */
	private void setBriefLayout() {

		webviewLayout.setVisibility(View.GONE);
		sizeInfoLayout.setVisibility(View.GONE);
		commentScrollView.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);

		if (!isBriefSetted) {
			Gallery gallery = new GalleryFlow(HanduDetailActivity.this);
			gallery.setBackgroundResource(R.drawable.handu_detail_images_back);
			gallery.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 377 / 802));
			gallery.setPadding(0, 0, 0, 10);

			ImageAdapter adapter = new ImageAdapter(HanduDetailActivity.this, item.imgUrlList);
			gallery.setAdapter(adapter);
			gallery.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String url;
					// The large image is used only when the large list has the same size as the
					// thumbnail list, so that the position indexes the same picture; otherwise the
					// thumbnail URL is shown.
					if (item.imgLargeUrlList != null && item.imgLargeUrlList.size() == item.imgUrlList.size()) {
						url = item.imgLargeUrlList.get(position);
					} else {
						url = item.imgUrlList.get(position);
					}
					// Current display metrics and the screen size go to ImageDialog to size the
					// enlarged image.
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					ImageDialog dialog = new ImageDialog(HanduDetailActivity.this, url, screenWidth, screenHeight, dm);
					dialog.setTitle(item.goodsName);
					dialog.show();
				}
			});
			contentLayout.addView(gallery);
			
			
			
			// Two one-pixel lines in different colours form the divider under the gallery.
			View lineView1 = new View(this);
			lineView1.setBackgroundColor(getResources().getColor(R.color.handu_detail_line1));
			lineView1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
			contentLayout.addView(lineView1);
			
			View lineView2 = new View(this);
			lineView2.setBackgroundColor(getResources().getColor(R.color.handu_detail_line2));
			lineView2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
			contentLayout.addView(lineView2);

			LinearLayout briefLayout = new LinearLayout(this);
			briefLayout.setOrientation(LinearLayout.VERTICAL);
			briefLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			briefLayout.setPadding(10, 10, 10, 10);
			briefLayout.setBackgroundColor(getResources().getColor(R.color.handu_detail_backgray));

			// Each promotion line is a marquee; a repeat limit of -1 keeps it scrolling without
			// end.
			ArrayList<String> strList = item.promotionsList;
			if (strList != null && strList.size() > 0) {
				for (int i = 0; i < strList.size(); i++) {
					AlwaysMarqueeTextView tv = new AlwaysMarqueeTextView(this);
					tv.setEllipsize(TruncateAt.MARQUEE);
					tv.setMarqueeRepeatLimit(-1);
					tv.setText(strList.get(i));
					tv.setTextSize(14);
					tv.setTextColor(getResources().getColor(R.color.handu_detail_orange));
					briefLayout.addView(tv);
				}
			}

			// The market price is always shown, without the coloured markup used for the selling
			// price.
			TextView marketPrice = new TextView(this);
			marketPrice.setText("市场价: ¥ " + getPriceString(item.marketPrice));
			marketPrice.setTextSize(14);
			marketPrice.setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
			briefLayout.addView(marketPrice);
			if (item.isOnSale) {
				salePrice = new TextView(this);
				String salePriceStr = "促销价: <font color=\"#FF0000\">¥ " + getPriceString(item.salePrice) + "</font>";
				salePrice.setText(Html.fromHtml(salePriceStr));
				salePrice.setTextSize(18);
				salePrice.setTextColor(Color.RED);
				briefLayout.addView(salePrice);
				
				// A member price shows only when it is positive and below the sale price: sale
				// 99.00 with rank 89.00 shows it, while rank 0 or 120 does not.
				if(item.rankPrice >0 && item.rankPrice < item.salePrice){
					TextView rankPriceTextView = new TextView(this);
					String rankPriceStr = "会员价: <font color=\"#FF0000\">¥ " + getPriceString(item.rankPrice) + "</font>";
					rankPriceTextView.setText(Html.fromHtml(rankPriceStr));
					rankPriceTextView.setTextSize(18);
					rankPriceTextView.setTextColor(Color.RED);
					briefLayout.addView(rankPriceTextView);
				}
				
			} else {
				price = new TextView(this);
				String priceString = "特惠价: <font color=\"#FF0000\">¥ " + getPriceString(item.price) + "</font>";
				price.setText(Html.fromHtml(priceString));
				price.setTextSize(18);
				price.setTextColor(Color.RED);
				briefLayout.addView(price);
				
				// The same member-price rule, compared against the regular price when the item is
				// not on sale.
				if(item.rankPrice >0 && item.rankPrice < item.price){
					TextView rankPriceTextView = new TextView(this);
					String rankPriceStr = "会员价: <font color=\"#FF0000\">¥ " + getPriceString(item.rankPrice) + "</font>";
					rankPriceTextView.setText(Html.fromHtml(rankPriceStr));
					rankPriceTextView.setTextSize(18);
					rankPriceTextView.setTextColor(Color.RED);
					briefLayout.addView(rankPriceTextView);
				}
				
			}

			LinearLayout tagsLayout = new LinearLayout(this);
			tagsLayout.setOrientation(LinearLayout.VERTICAL);
			tagsLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			tagsLayout.setPadding(0, 20, 0, 10);
			// With no tags, no tag rows are added and textViewLists stays empty, so the tag click
			// loop in initViews does nothing.
			if (item.tagList != null && item.tagList.size() > 0) {
				for (int i = 0; i < item.tagList.size(); i++) {
					LinearLayout layout = new LinearLayout(this);
					layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
					layout.setOrientation(LinearLayout.HORIZONTAL);
					TextView tagName = new TextView(this);
					tagName.setText(item.tagList.get(i).tagName);
					tagName.setTextSize(14);
					tagName.setTextColor(getResources().getColor(R.color.handu_goodlist_word1));

					ArrayList<String> values = item.tagList.get(i).tagValues;

					ArrayList<TextView> tagList = new ArrayList<TextView>();
					LinearLayout textLayout = new LinearLayout(this);
					textLayout.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
					textLayout.setOrientation(LinearLayout.VERTICAL);

					// Values are laid out three per row with 15-pixel spacers, so 7 values give
					// rows of 3, 3 and 1. Views go into tagList in value order, which keeps the
					// index match that resolveChoose relies on.
					for (int j = 0; j < values.size(); j += 3) {
						LinearLayout lineLayout = new LinearLayout(this);
						lineLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
						lineLayout.setOrientation(LinearLayout.HORIZONTAL);
						lineLayout.setPadding(15, 3, 15, 3);

						TextView tag1 = new TextView(this);
						tag1.setText(values.get(j));
						tag1.setTextColor(Color.BLACK);
						tag1.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 11));
						tag1.setGravity(Gravity.CENTER_HORIZONTAL);
						tagList.add(tag1);
						lineLayout.addView(tag1);
						View v = new View(this);
						v.setLayoutParams(new LinearLayout.LayoutParams(15, screenWidth / 11));
						lineLayout.addView(v);
						if ((j + 1) < values.size()) {
							TextView tag2 = new TextView(this);
							tag2.setText(values.get(j + 1));
							tag2.setTextColor(Color.BLACK);
							tag2.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 11));
							tag2.setGravity(Gravity.CENTER_HORIZONTAL);
							tagList.add(tag2);
							lineLayout.addView(tag2);
						}
						v = new View(this);
						v.setLayoutParams(new LinearLayout.LayoutParams(15, screenWidth / 11));
						lineLayout.addView(v);
						if ((j + 2) < values.size()) {
							TextView tag3 = new TextView(this);
							tag3.setText(values.get(j + 2));
							tag3.setTextColor(Color.BLACK);
							tag3.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 11));
							tag3.setGravity(Gravity.CENTER_HORIZONTAL);
							tagList.add(tag3);
							lineLayout.addView(tag3);
						}
						v = new View(this);
						v.setLayoutParams(new LinearLayout.LayoutParams(15, screenWidth / 11));
						lineLayout.addView(v);

						textLayout.addView(lineLayout);
					}

					// Added once per tag, in tag order, so the outer index of textViewLists
					// matches the tag index.
					textViewLists.add(tagList);
					layout.addView(tagName);
					layout.addView(textLayout);
					tagsLayout.addView(layout);
				}
				briefLayout.addView(tagsLayout);
			}

			LinearLayout amountLayout = new LinearLayout(this);
			amountLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			amountLayout.setOrientation(LinearLayout.HORIZONTAL);
			amountLayout.setPadding(0, 10, 0, 25);

			TextView amountText = new TextView(this);
			amountText.setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
			amountText.setTextSize(14);
			amountText.setText("数量");
			amountText.setPadding(0, 0, 5, 0);

			// One square size, an eighth of the width with 5-pixel side margins, shared by minus,
			// the amount box, plus, share and favourite.
			MarginLayoutParams mp = new MarginLayoutParams(screenWidth / 8, screenWidth / 8);
			mp.setMargins(5, 0, 5, 0);
			LayoutParams p = new LinearLayout.LayoutParams(mp);

			final ImageView minus = new ImageView(this);
			minus.setLayoutParams(p);
			minus.setScaleType(ScaleType.FIT_XY);
			minus.setImageResource(R.drawable.handu_detail_amountminus);
			minus.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						minus.setImageResource(R.drawable.handu_detail_amountminus2);
						break;
					case MotionEvent.ACTION_MOVE:

						break;
					case MotionEvent.ACTION_UP:
						minus.setImageResource(R.drawable.handu_detail_amountminus);
						// Pressing minus at 1 leaves the amount at 1.
						if (amount > 1) {
							amount--;
							amountShow.setText(String.valueOf(amount));
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						minus.setImageResource(R.drawable.handu_detail_amountminus);
						break;
					}
					return true;
				}
			});

			amountShow = new TextView(this);
			amountShow.setBackgroundResource(R.drawable.handu_detail_amountback);
			amountShow.setLayoutParams(p);
			amountShow.setGravity(Gravity.CENTER);
			amountShow.setText("1");
			amountShow.setTextSize(16);
			amountShow.setTextColor(Color.BLACK);

			final ImageView plus = new ImageView(this);
			plus.setLayoutParams(p);
			plus.setScaleType(ScaleType.FIT_XY);
			plus.setImageResource(R.drawable.handu_detail_amountplus);
			plus.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						plus.setImageResource(R.drawable.handu_detail_amountplus2);
						break;
					case MotionEvent.ACTION_MOVE:

						break;
					case MotionEvent.ACTION_UP:
						plus.setImageResource(R.drawable.handu_detail_amountplus);
						// Pressing plus at 100 leaves the amount at 100.
						if (amount < 100) {
							amount++;
							amountShow.setText(String.valueOf(amount));
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						plus.setImageResource(R.drawable.handu_detail_amountplus);
						break;
					}

					return true;
				}

			});

			favouriteButton = new ImageView(this);
			favouriteButton.setLayoutParams(p);
			favouriteButton.setImageResource(R.drawable.handu_detail_favourite1);
			favouriteButton.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						favouriteButton.setImageResource(R.drawable.handu_detail_favourite2);
						break;
					case MotionEvent.ACTION_MOVE:

						break;
					case MotionEvent.ACTION_UP:
						favouriteButton.setImageResource(R.drawable.handu_detail_favourite1);
						// Not logged in opens the login screen without a target and adds nothing.
						if (app.isLoggedIn) {
							addFavouriteDialog.show();
							Thread thread = new Thread() {

								@Override
								public void run() {
									super.run();
									// Result 0 means added and 1 means already a favourite, both
									// handled by addFavouriteHandler; 2 goes to the error dialog
									// handler. Any other value sends no message.
									int flag = HanduUtils.getInstance().addToFavourites(item.goodsId);
									if (flag == 0) {
										addFavouriteDialog.dismiss();
										addFavouriteHandler.sendEmptyMessage(0);
									} else if (1 == flag) {
										addFavouriteDialog.dismiss();
										addFavouriteHandler.sendEmptyMessage(1);
									} else if (2 == flag) {
										addFavouriteDialog.dismiss();
										showErrorDialogHandler.sendEmptyMessage(0);
									}
								}
							};
							thread.start();
						} else {
							Intent intent = new Intent();
							intent.setClass(HanduDetailActivity.this, HanduLoginActivity.class);
							startActivity(intent);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						favouriteButton.setImageResource(R.drawable.handu_detail_favourite1);
						break;
					}
					return true;
				}
			});

			final ImageView shareButton = new ImageView(this);
			shareButton.setLayoutParams(p);
			shareButton.setImageResource(R.drawable.handu_detail_share1);
			shareButton.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						shareButton.setImageResource(R.drawable.handu_detail_share2);
						break;
					case MotionEvent.ACTION_MOVE:

						break;
					case MotionEvent.ACTION_UP:
						shareButton.setImageResource(R.drawable.handu_detail_share1);
						// The share statistic is sent on its own thread, apart from the share
						// panel below.
						Thread statisticsThread = new Thread() {

							@Override
							public void run() {
								super.run();
								HanduUtils.getInstance().statistics("share", item.goodsId, "分享", HanduDetailActivity.this);
							}
						};
						statisticsThread.start();

						// The share panel is set up anew on every release: three listed platforms,
						// no mail sharing, and two chat entries added below.
						SocializeConfig socializeConfig = new SocializeConfig();
						socializeConfig.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT);
						socializeConfig.setShareMail(false);

						controller = UMServiceFactory.getUMSocialService("weixin", RequestType.SOCIAL);
						controller.setConfig(socializeConfig);
						// The share text carries the goods name and its webSiteUrl.
						controller.setShareContent("我在示例商城发现了宝贝【" + item.goodsName + "】，快来看看吧：" + item.webSiteUrl);
						// If shareImageView has no drawable yet, getDrawable returns null and the
						// call throws NullPointerException, which is caught so sharing goes on
						// without an image.
						try {
							controller.setShareImage(new UMImage(HanduDetailActivity.this, ((BitmapDrawable) shareImageView.getDrawable()).getBitmap()));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						UMWXHandler.WX_APPID = "YOUR_WX_APPID";
						UMWXHandler.CONTENT_URL = "http://www.shop.example";
						UMWXHandler umwxHandler = UMServiceFactory.getUMWXHandler(HanduDetailActivity.this);
						// The two custom entries differ in their boolean argument and in the title
						// each sets on CONTENT_TITLE when clicked.
						umwxHandler.addWXCustomPlatform(controller, "微信", R.drawable.weixin_icon, false,  new OnCustomPlatformClickListener() {
						    @Override
						    public void onClick(CustomPlatform customPlatform, String shareToken, UMediaObject shareMedia) {
						    	UMWXHandler.CONTENT_TITLE = "分享到微信";
						    }
						});
						umwxHandler.addWXCustomPlatform(controller, "朋友圈", R.drawable.wxcircel, true,  new OnCustomPlatformClickListener() {
						    @Override
						    public void onClick(CustomPlatform customPlatform, String shareToken, UMediaObject shareMedia) {
						    	UMWXHandler.CONTENT_TITLE = "分享到微信朋友圈";
						    }
						});
						
						controller.openShare(HanduDetailActivity.this, false);
						break;
					case MotionEvent.ACTION_CANCEL:
						shareButton.setImageResource(R.drawable.handu_detail_share1);
						break;
					}

					return true;
				}

			});

			amountLayout.addView(amountText);
			amountLayout.addView(minus);
			amountLayout.addView(amountShow);
			amountLayout.addView(plus);

			View v = new View(this);
			v.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 16, screenWidth / 16));
			amountLayout.addView(v);
			amountLayout.addView(shareButton);
			amountLayout.addView(favouriteButton);
			briefLayout.addView(amountLayout);

			MarginLayoutParams margin = new MarginLayoutParams(screenWidth / 4, screenWidth / 9);
			margin.setMargins(screenWidth / 12 - 10, 0, screenWidth / 12, 0);
			ImageView line = new ImageView(this);
			line.setLayoutParams(new LinearLayout.LayoutParams(-1, 2));
			line.setScaleType(ScaleType.FIT_XY);
			line.setImageResource(R.drawable.handu_account_line_horizontal);
			briefLayout.addView(line);

			LinearLayout buttonLayout2 = new LinearLayout(this);
			buttonLayout2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			buttonLayout2.setOrientation(LinearLayout.HORIZONTAL);
			buttonLayout2.setPadding(0, 10, 0, 10);
			buttonLayout2.setGravity(Gravity.LEFT);

			// Each of the two buttons is two fifths of the width and a seventh of the width high.
			MarginLayoutParams margin2 = new MarginLayoutParams(screenWidth * 2 / 5, screenWidth / 7);
			margin2.setMargins(screenWidth / 20 - 10, 0, screenWidth / 20, 0);
			Button addToCartButton = new Button(this);
			addToCartButton.setBackgroundResource(R.drawable.handu_detail_redbutton);
			addToCartButton.setTextColor(Color.WHITE);
			addToCartButton.setTextSize(14);
			addToCartButton.setText("加入购物车");
			addToCartButton.setPadding(0, 0, 0, 0);
			addToCartButton.setGravity(Gravity.CENTER);
			addToCartButton.setLayoutParams(new LinearLayout.LayoutParams(margin2));
			addToCartButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (app.isLoggedIn) {
						// A variant with a non-empty productId is needed before adding; amount is
						// read when the thread runs.
						if (targetProduct == null || targetProduct.productId == null || targetProduct.productId.length() <= 0) {
							chooseTagsDialog.show();
						} else {
							addToCartDialog.show();
							Thread thread = new Thread() {

								@Override
								public void run() {
									super.run();
									// The result code goes unchanged to cartDialogHandler, which
									// maps 0 to 3 to its dialogs.
									int result = HanduShoppingUtils.getInstance().addToCart(item.goodsId, targetProduct.productId, amount);
									addToCartDialog.dismiss();
									cartDialogHandler.sendEmptyMessage(result);
								}
							};
							thread.start();
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(HanduDetailActivity.this, HanduLoginActivity.class);
						startActivity(intent);
					}

				}

			});

			Button buyButton = new Button(this);
			buyButton.setBackgroundResource(R.drawable.button_yellow);
			buyButton.setTextColor(Color.WHITE);
			buyButton.setTextSize(14);
			buyButton.setText("立即购买");
			buyButton.setPadding(0, 0, 0, 0);
			buyButton.setGravity(Gravity.CENTER);
			buyButton.setLayoutParams(new LinearLayout.LayoutParams(margin2));
			buyButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Buy now needs a complete variant just like add to cart, but checks login
					// inside the thread instead of before it.
					if (targetProduct == null || targetProduct.productId == null || targetProduct.productId.length() <= 0) {
						chooseTagsDialog.show();
					} else {
						progressDialog.show();
						Thread getPriceThread = new Thread() {

							@Override
							public void run() {
								super.run();
								if (app.isLoggedIn) {
									ArrayList<HanduCartItem> list = new ArrayList<HanduCartItem>();
									// This local item shadows the field of the same name, so the
									// goods fields are reached through
									// HanduDetailActivity.this.item.
									HanduCartItem item = new HanduCartItem();
									item.goodsId = HanduDetailActivity.this.item.goodsId;
									item.amount = amount;
									item.productId = targetProduct.productId;
									list.add(item);

									// The price is fetched for a one-entry list holding this
									// variant and amount before the order screen opens.
									priceInfo = HanduShoppingUtils.getInstance().getCartPrice(list);
									// A negative price is treated as failure and shows message 4,
									// the out-of-stock dialog for buy now.
									if (priceInfo.price < 0) {
										progressDialog.dismiss();
										cartDialogHandler.sendEmptyMessage(4);
									} else {
										progressDialog.dismiss();
										Intent intent = new Intent();
										Bundle bd = new Bundle();
										// A fresh item list is built for the order screen, taking
										// name and unit price from the goods and targetProduct;
										// isFromCart is false for an order started here.
										ArrayList<HanduCartItem> itemList = new ArrayList<HanduCartItem>();
										HanduCartItem cartItem = new HanduCartItem();
										cartItem.amount = amount;
										cartItem.goodsId = HanduDetailActivity.this.item.goodsId;
										cartItem.goodsName = HanduDetailActivity.this.item.goodsName;
										cartItem.price = targetProduct.price;
										cartItem.productId = targetProduct.productId;
										itemList.add(cartItem);
										bd.putSerializable("itemList", itemList);
										bd.putSerializable("priceInfo", priceInfo);
										bd.putBoolean("isFromCart", false);
										intent.putExtras(bd);
										intent.setClass(HanduDetailActivity.this, HanduOrderDetailsActivity.class);
										startActivity(intent);
									}

								} else {
									progressDialog.dismiss();
									Intent intent = new Intent();
									intent.setClass(HanduDetailActivity.this, HanduLoginActivity.class);
									startActivity(intent);
								}
							}
						};
						getPriceThread.start();
					}
				}
			});

			buttonLayout2.addView(addToCartButton);
			buttonLayout2.addView(buyButton);
			briefLayout.addView(buttonLayout2);

			contentLayout.addView(briefLayout);

			// Set only at the end, so a later call skips all of the building above and only
			// changes visibility.
			isBriefSetted = true;

		}

	}

	/**
	 * Switches to the detail tab; on the first call it builds a WebView from data, so callers make
	 * sure data has been fetched before calling.
	 */
	private void setDetailLayout() {

		scrollView.setVisibility(View.GONE);
		webviewLayout.setVisibility(View.VISIBLE);
		sizeInfoLayout.setVisibility(View.GONE);
		commentScrollView.setVisibility(View.GONE);

		if (!isWebViewSetted) {
			client = new WebViewClient();
			wv = new WebView(HanduDetailActivity.this);
			wv.setWebViewClient(client);

			Log.d("SSSSSSSSSSSSSSSSS", data + "");

			// Loads the fetched HTML with an empty base URL.
			wv.loadDataWithBaseURL("", data, "text/html", "utf-8", null);
			wv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, -1));
			wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			wv.setHorizontalScrollBarEnabled(false);
			// The initial zoom fits a page about 1100 pixels wide: a 480-wide screen gives 48000 /
			// 1100 = 43 percent and a 720-wide one gives 65.
			int percent = (int) (screenWidth * 100 / 1100);
			wv.setInitialScale(percent);
			wv.setHorizontalScrollbarOverlay(true);
			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setDefaultTextEncodingName("UTF-8");
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setUseWideViewPort(true);

			webviewLayout.addView(wv);

			isWebViewSetted = true;
		}

	}

	/**
	 * Switches to the comment tab; on the first call it builds a gallery, the divider and one
	 * block per comment, or a single no-comments line.
	 */
	private void setCommentLayout() {
		scrollView.setVisibility(View.GONE);
		webviewLayout.setVisibility(View.GONE);
		sizeInfoLayout.setVisibility(View.GONE);
		commentScrollView.setVisibility(View.VISIBLE);
		if (!isCommentSetted) {

			Gallery gallery = new GalleryFlow(HanduDetailActivity.this);
			gallery.setBackgroundResource(R.drawable.handu_detail_images_back);
			gallery.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 377 / 802));
			gallery.setPadding(0, 0, 0, 10);

			ImageAdapter adapter = new ImageAdapter(HanduDetailActivity.this, item.imgUrlList);
			gallery.setAdapter(adapter);
			gallery.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Unlike the brief tab, this gallery always opens the thumbnail URL.
					String url = item.imgUrlList.get(position);
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					ImageDialog dialog = new ImageDialog(HanduDetailActivity.this, url, screenWidth, screenHeight, dm);
					dialog.setTitle(item.goodsName);
					dialog.show();
				}
			});
			commentContentlayout.addView(gallery);
			
			View lineView1 = new View(this);
			lineView1.setBackgroundColor(getResources().getColor(R.color.handu_detail_line1));
			lineView1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
			commentContentlayout.addView(lineView1);
			
			
			View lineView2 = new View(this);
			lineView2.setBackgroundColor(getResources().getColor(R.color.handu_detail_line2));
			lineView2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
			commentContentlayout.addView(lineView2);
			

			LinearLayout commentLayout = new LinearLayout(this);
			commentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			commentLayout.setOrientation(LinearLayout.VERTICAL);

			// Each comment block shows its tags and the masked user name, then the content, then
			// the stars and date, then a line.
			if (comments != null && comments.commentList != null && comments.commentList.size() != 0) {
				for (int i = 0; i < comments.commentList.size(); i++) {
					// 这里的每一个都是item
					LinearLayout layout = new LinearLayout(this);
					layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setPadding(10, 15, 10, 0);

					LinearLayout topLayout = new LinearLayout(this);
					topLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
					topLayout.setOrientation(LinearLayout.HORIZONTAL);

					TextView strText = new TextView(this);
					strText.setTextSize(12);
					strText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
					strText.setText(comments.commentList.get(i).tags);
					strText.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));

					TextView userText = new TextView(this);
					userText.setTextSize(12);
					userText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
					String userName = comments.commentList.get(i).userName;
					// 用 *** 隐藏用户名的中间部分
					int startIndex = 1;
					int endIndex = 1;
					int length = userName.length();
					// The middle of the user name is replaced with "***". Five characters keep the
					// first 1 and the last 2 ("abcde" becomes "a***de"), eight keep the first 1 and
					// the last 4 ("abcdefgh" becomes "a***efgh"). Twelve characters keep the first 3
					// and the last 6.
					if (length >= 4 && length < 6) {
						startIndex = 1;
						endIndex = length - 2;
					} else if (length >= 6 && length < 10) {
						startIndex = 1;
						endIndex = length - 4;
					} else if (length >= 10) {
						startIndex = 3;
						endIndex = length - 6;
					}

					String userStr = userName.substring(0, startIndex) + "***" + userName.substring(endIndex, length);
					userText.setText(userStr);
					topLayout.addView(strText);
					topLayout.addView(userText);

					TextView commentTextView = new TextView(this);
					commentTextView.setTextSize(14);
					commentTextView.setTextColor(Color.BLACK);
					commentTextView.setText(comments.commentList.get(i).content);

					LinearLayout bottomLayout = new LinearLayout(this);
					bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
					bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
					LayoutParams lp = new LinearLayout.LayoutParams(screenWidth / 26, screenWidth / 26);
					// One full star per whole rating point from 1 to 5: a rate of 3 shows three
					// stars, below 1 shows none, and anything above 5 still stops at five.
					for (int j = 1; j <= 5; j++) {
						if (comments.commentList.get(i).rate >= j) {
							ImageView iv = new ImageView(this);
							iv.setLayoutParams(lp);
							iv.setScaleType(ScaleType.FIT_XY);
							iv.setImageResource(R.drawable.handu_star_full);
							bottomLayout.addView(iv);
						}
					}
					TextView dateText = new TextView(this);
					dateText.setTextSize(12);
					dateText.setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
					dateText.setText(comments.commentList.get(i).date);
					// Weight 1 with zero width makes the date fill what is left after the stars,
					// and it is right-aligned.
					dateText.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
					dateText.setGravity(Gravity.RIGHT);

					bottomLayout.addView(dateText);

					ImageView line = new ImageView(this);
					line.setLayoutParams(new LinearLayout.LayoutParams(-1, 2));
					line.setScaleType(ScaleType.FIT_XY);
					line.setImageResource(R.drawable.handu_account_line_horizontal);
					layout.addView(topLayout);
					layout.addView(commentTextView);
					layout.addView(bottomLayout);
					layout.addView(line);
					commentLayout.addView(layout);
				}

			} else {
				// "此款商品暂无评论。" 样式的界面
				TextView tv = new TextView(this);
				tv.setTextSize(16);
				tv.setText("此款商品暂无评论。");
				tv.setTextColor(Color.BLACK);
				commentLayout.addView(tv);

			}

			commentContentlayout.addView(commentLayout);
			isCommentSetted = true;

		}

	}

	/**
	 * The WebView is created once, guarded by isSizeSetted. It reuses client from the
	 * detail tab, which is null if that tab was never opened.
	 */
	private void setSizeLayout() {
		scrollView.setVisibility(View.GONE);
		webviewLayout.setVisibility(View.GONE);
		sizeInfoLayout.setVisibility(View.VISIBLE);
		commentScrollView.setVisibility(View.GONE);

		if (isSizeSetted) {
			return;
		}
		WebView sizeWv = new WebView(HanduDetailActivity.this);
		sizeWv.setWebViewClient(client);

		// The size chart HTML comes straight from item.sizeInfoHtml, which initViews checked is
		// non-empty before leaving the size tab visible.
		sizeWv.loadDataWithBaseURL("", item.sizeInfoHtml, "text/html", "utf-8", null);
		sizeWv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, -1));
		sizeWv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		sizeWv.setHorizontalScrollBarEnabled(false);
		int percent = (int) (screenWidth * 100 / 1100);
		sizeWv.setHorizontalScrollbarOverlay(true);
		sizeWv.getSettings().setSupportZoom(true);
		sizeWv.getSettings().setDefaultTextEncodingName("UTF-8");
		sizeWv.getSettings().setBuiltInZoomControls(true);
		sizeWv.getSettings().setJavaScriptEnabled(true);
		sizeWv.getSettings().setUseWideViewPort(true);

		sizeInfoLayout.addView(sizeWv);
		isSizeSetted = true;
	}

	/**
	 * Formats with two decimals and at least one integer digit: 5 gives "5.00", 0.5 gives "0.50",
	 * 1234.5 gives "1234.50". The decimal separator follows the default locale.
	 */
	private String getPriceString(float price) {
		String result = new String();
		DecimalFormat fnum = new DecimalFormat("##0.00");
		result = fnum.format(price);
		return result;

	}

	/**
	 * The back key does the same as the back button: opened from a push, it starts the main
	 * screen, then finishes.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:

			if(isFromPush){
				Intent intent = new Intent();
				intent.setClass(this, HanduMainActivity.class);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
			handled = true;
			break;

		}
		if (handled) {
			return handled;
		} else {
			// Keys other than back go to the base class's handling.
			return super.onKeyUp(keyCode, event);
		}
	}

}
