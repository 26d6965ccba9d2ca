/*
 * Builds a login screen with a username/password form, a register button and two third-party login
 * rows. The password path runs HanduShoppingUtils.login on a worker thread, then posts the outcome
 * to loginHandler (what 0 = success, 1 = failure). On success the handler stores the key in the
 * application and may open a follow-up screen named by the "target" extra. Tapping a third-party
 * row replaces the form with a WebView. Its WebViewClient watches for URLs that start with fixed
 * prefixes, takes the key or session id that follows the last '?', and closes the screen. The key
 * field and the progress dialog pd are shared between the worker threads, the handlers and the web
 * callbacks.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.handu.utils.NetWorkUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.AppApplication;

import java.io.File;
import java.util.Map;

public class HanduLoginActivity extends ShopBaseActivity {

	/**
	 * Third-party login URLs from HanduUtils, looked up by index: entry 0 belongs to the first row
	 * and entry 1 to the second row.
	 */
	private Map<Integer, String> map;
	/**
	 * Written on the login worker thread before message 0 is sent, and read by loginHandler when
	 * it handles that message.
	 */
	private String key;
	private LinearLayout contentLayout;
	/**
	 * Shared by the password login (shown on click, dismissed in loginHandler) and by WebView page
	 * loads (shown on page start, dismissed on page finish).
	 */
	private ProgressDialog pd;
	private boolean remember = true;
	private AppApplication app;
	/**
	 * Starts as an empty string, so the success-path comparisons in loginHandler match nothing
	 * when no "target" extra was given.
	 */
	String target = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		ActivityName = "登录页面";
		map = HanduUtils.getInstance().getThirdLoginURL();
		app = (AppApplication) getApplication();
		// Extras are absent when the screen is started without them; target then keeps its
		// default.
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			target = bd.getString("target");
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		// The layout must be set before the findViewById calls below can resolve views.
		setContentView(R.layout.handu_login_activity);
		pd = new ProgressDialog(this);
		// title
		LinearLayout titleLayout = (LinearLayout) this
				.findViewById(R.id.handu_login_titlelayout);
		// The title bar height is scaled to 70/480 of the screen width, so a 720 px wide screen
		// gets a 105 px bar.
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				screenWidth * 70 / 480));

		final ImageView backButton = (ImageView) this
				.findViewById(R.id.handu_login_backbutton);
		// Returns true so the view keeps receiving the gesture. Press shows a highlight, release
		// clears it and closes the screen, and cancel only clears it.
		backButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);
					HanduLoginActivity.this.finish();
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundDrawable(null);
					break;
				}

				return true;
			}
		});
		backButton.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth * 70 / 480, screenWidth * 70 / 480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);

		// Sized like the back button but given no listener, so it only fills the other side of the
		// title bar.
		ImageView spaceButton = (ImageView) this
				.findViewById(R.id.handu_login_top_searchbutton);
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth * 70 / 480, screenWidth * 70 / 480));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);

		contentLayout = (LinearLayout) this
				.findViewById(R.id.handu_login_contentlayout);
		contentLayout.setPadding(20, 15, 20, 15);

		final EditText inputNameView = new EditText(this);
		// The width of screenWidth - 40 matches the 20 px left and right padding set on
		// contentLayout.
		inputNameView.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth - 40, LayoutParams.WRAP_CONTENT));
		inputNameView.setBackgroundColor(Color.TRANSPARENT);
		inputNameView.setHint("用户名");
		inputNameView.setTextColor(Color.BLACK);
		inputNameView.setTextSize(18);
		inputNameView.setSingleLine(true);
		inputNameView.setGravity(Gravity.BOTTOM);
		inputNameView.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		View line1 = new View(this);
		line1.setBackgroundColor(Color.GRAY);
		line1.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 2));

		final EditText inputPwView = new EditText(this);
		inputPwView.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth - 40, LayoutParams.WRAP_CONTENT));
		inputPwView.setBackgroundColor(Color.TRANSPARENT);
		inputPwView.setHint("密码");
		inputPwView.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		inputPwView.setTextColor(Color.BLACK);
		inputPwView.setTextSize(18);
		inputPwView.setSingleLine(true);
		inputPwView.setGravity(Gravity.BOTTOM);
		inputPwView.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		// The input type is set several times, and these two calls decide the final value: text
		// class plus password variation. The transformation method above is what masks the typed
		// characters.
		inputPwView.setInputType(EditorInfo.TYPE_CLASS_TEXT
				| EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		inputPwView.setRawInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
				| EditorInfo.TYPE_CLASS_TEXT);
		View line2 = new View(this);
		line2.setBackgroundColor(Color.GRAY);
		line2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 2));

		contentLayout.addView(inputNameView);
		contentLayout.addView(line1);
		contentLayout.addView(inputPwView);
		contentLayout.addView(line2);

		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setPadding(0, 35, 0, 30);
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);

		Button loginButton = new Button(this);
		loginButton.setText("登 录");
		loginButton.setBackgroundResource(R.drawable.button_blue);
		// Zero width with weight 1 makes the register and login buttons split the row equally.
		// Their height is 1/8 of the width, for example 60 px on a 480 px screen.
		loginButton.setLayoutParams(new LinearLayout.LayoutParams(0,
				screenWidth / 8, 1));
		loginButton.setTextSize(16);
		loginButton.setTextColor(Color.WHITE);
		
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shown before the worker starts; loginHandler dismisses it for both outcomes.
				pd.show();
				Thread loginThread = new Thread() {

					@Override
					public void run() {
						super.run();
						// The network call runs off the main thread, and its result comes back
						// only through loginHandler messages.
						key = HanduShoppingUtils.getInstance().login(
								inputNameView.getText().toString(),
								inputPwView.getText().toString());
						// Only a non-null key longer than one character counts as success; null,
						// empty or one-character results send failure message 1.
						if ((key != null) && (key.length() > 1)) {
							loginHandler.sendEmptyMessage(0);
							// Statistics are reported on a separate thread after the success
							// message is queued, so reporting does not hold up the handler.
							Thread statisticsThread = new Thread(){
								@Override
								public void run() {
									super.run();
									HanduUtils.getInstance().statistics("login","", "用户登录", HanduLoginActivity.this);
								}
							};
							statisticsThread.start();
						} else {
							loginHandler.sendEmptyMessage(1);
						}
					}
				};

				loginThread.start();
			}
		});

		View space = new View(this);
		space.setLayoutParams(new LinearLayout.LayoutParams(5, 30));

		Button registerButton = new Button(this);
		registerButton.setText("注 册");
		registerButton.setBackgroundResource(R.drawable.button_yellow);
		registerButton.setLayoutParams(new LinearLayout.LayoutParams(0,
				screenWidth / 8, 1));
		registerButton.setTextSize(16);
		registerButton.setTextColor(Color.WHITE);
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(HanduLoginActivity.this,
						HanduRegisterActivity.class);
				startActivity(intent);

			}
		});

		// Added in this order, so register sits on the left and login on the right, with the 5 px
		// spacer between them.
		buttonLayout.addView(registerButton);
		buttonLayout.addView(space);
		buttonLayout.addView(loginButton);
		contentLayout.addView(buttonLayout);

		final LinearLayout firstLayout = new LinearLayout(this);
		firstLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, screenWidth / 8 + 10));
		firstLayout.setOrientation(LinearLayout.HORIZONTAL);
		firstLayout.setPadding(20, 5, 20, 5);
		firstLayout.setBackgroundResource(R.drawable.handu_login2);
		View.OnTouchListener qqListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					firstLayout.setBackgroundResource(R.drawable.handu_login1);
					break;
				case MotionEvent.ACTION_UP:
					firstLayout.setBackgroundResource(R.drawable.handu_login2);
					// Releasing the row replaces the whole form with a WebView loading map entry
					// 0.
					setLoginLayout(map.get(0));
					break;
				case MotionEvent.ACTION_CANCEL:
					firstLayout.setBackgroundResource(R.drawable.handu_login2);
					break;
				}
				return true;
			}
		};
		firstLayout.setOnTouchListener(qqListener);
		ImageView iconQQ = new ImageView(this);
		iconQQ.setScaleType(ScaleType.FIT_XY);
		iconQQ.setImageResource(R.drawable.qq);
		iconQQ.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 8,
				screenWidth / 8));

		TextView textQQ = new TextView(this);
		textQQ.setTextColor(Color.BLACK);
		textQQ.setTextSize(14);
		textQQ.setLayoutParams(new LinearLayout.LayoutParams(0,
				screenWidth / 8, 1));
		textQQ.setText("使用QQ账号登录");
		textQQ.setGravity(Gravity.CENTER_VERTICAL);
		textQQ.setPadding(8, 0, 0, 0);

		firstLayout.addView(iconQQ);
		firstLayout.addView(textQQ);
		contentLayout.addView(firstLayout);

		final LinearLayout secondLayout = new LinearLayout(this);
		secondLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, screenWidth / 8 + 10));
		secondLayout.setOrientation(LinearLayout.HORIZONTAL);
		secondLayout.setPadding(20, 5, 20, 5);
		secondLayout.setBackgroundResource(R.drawable.handu_login2);
		View.OnTouchListener sinaListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					secondLayout.setBackgroundResource(R.drawable.handu_login1);
					break;
				case MotionEvent.ACTION_UP:
					secondLayout.setBackgroundResource(R.drawable.handu_login2);
					// Same pattern as the first row, but it loads map entry 1.
					setLoginLayout(map.get(1));
					break;
				case MotionEvent.ACTION_CANCEL:
					secondLayout.setBackgroundResource(R.drawable.handu_login2);
					break;
				}
				return true;
			}
		};
		secondLayout.setOnTouchListener(sinaListener);
		ImageView iconSina = new ImageView(this);
		iconSina.setScaleType(ScaleType.FIT_XY);
		iconSina.setImageResource(R.drawable.sina);
		iconSina.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 8,
				screenWidth / 8));

		TextView textSina = new TextView(this);
		textSina.setTextColor(Color.BLACK);
		textSina.setTextSize(14);
		textSina.setLayoutParams(new LinearLayout.LayoutParams(0,
				screenWidth / 8, 1));
		textSina.setText("使用新浪微博账号登录");
		textSina.setGravity(Gravity.CENTER_VERTICAL);
		textSina.setPadding(8, 0, 0, 0);

		secondLayout.addView(iconSina);
		secondLayout.addView(textSina);

		View space2 = new View(this);
		space2.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				screenWidth / 20));
		// The first row was already added right after the buttons; this spacer of width/20 goes
		// between it and the second row.
		contentLayout.addView(space2);
		contentLayout.addView(secondLayout);
	}

	/**
	 * Created while the activity is constructed, so messages are handled on the main thread, where
	 * UI and dialogs can be touched.
	 */
	Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			switch (msg.what) {
			case 0:
				app.setUserKey(key);
				Intent intent = new Intent();
				// The checks are separate ifs on one intent. An unknown or empty target starts
				// nothing, and the screen just finishes back to its caller.
				if (target.equals("shock")) {
					intent.setClass(HanduLoginActivity.this,
							ShockEventActivity.class);
					startActivity(intent);
				}
				if (target.equals("account")) {
					intent.setClass(HanduLoginActivity.this,
							HanduAccountActivity.class);
					startActivity(intent);
				}
				if(target.equals("cart")){
					intent.setClass(HanduLoginActivity.this, HanduCartActivity.class);
					startActivity(intent);
				}
				HanduLoginActivity.this.finish();
				break;
			case 1:
				// Failure is passed on to a second handler, which picks the error text.
				showErrorDialogHandler.sendEmptyMessage(0);
				break;
			}
		}
	};

	Handler showErrorDialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NetWorkUtils nwu = new NetWorkUtils(HanduLoginActivity.this);
			// With a network connection the failure is reported as a wrong username or password;
			// without one, the error texts from resources are shown.
			if (nwu.getNetWorkStatus()) {
				new AlertDialog.Builder(HanduLoginActivity.this)
						.setTitle("登录").setMessage("用户名或密码错误").show();
			} else {
				new AlertDialog.Builder(HanduLoginActivity.this)
						.setTitle(
								HanduLoginActivity.this.getResources()
										.getString(R.string.error))
						.setMessage(
								HanduLoginActivity.this.getResources()
										.getString(R.string.net_errormessage))
						.show();
			}
		}
	};

	/**
	 * Deletes the contents of dir depth-first and returns how many files and folders were removed.
	 * Each subfolder is emptied before its own delete is tried, since a directory must be empty to
	 * be deleted. For example, one file plus a subfolder holding one file returns 3. Any exception
	 * stops the walk of that folder and returns the count so far. A null or non-directory argument
	 * returns 0.
	 */
	private int clearCacheFolder(File dir, long numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					if (child.delete()) {
						deletedFiles++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	private void setLoginLayout(String url) {
		// Removes the form, buttons and rows so the WebView takes the whole content area.
		contentLayout.removeAllViews();
		
		WebViewClient client = new WebViewClient() {
			/**
			 * 防止加载网页时调起系统浏览器
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True only when the URL was handled here; false lets the WebView load the page
				// itself.
				boolean flag = false;
				Log.d("login", "LoginURL requested");
				if (url.startsWith("http://url/?Key")) {
					String key = url.substring(url.lastIndexOf("?") + 1,
							url.length());
					Log.d("key", "KEY received");
					app.setUserKey(key);
					app.setLoggedIn(true);
					Thread statisticsThread = new Thread(){
						@Override
						public void run() {
							super.run();
							HanduUtils.getInstance().statistics("login","", "用户登录", HanduLoginActivity.this);
						}
					};
					statisticsThread.start();
					// Clears the WebView cache and all cookies so a later web login starts without
					// the previous session.
					view.clearCache(true);
					CookieManager cm = CookieManager.getInstance();
					cm.removeAllCookie();
					HanduLoginActivity.this.finish();
					flag = true;
				} else if (url.startsWith("http://url/?sessionId")) {
					Thread statisticsThread = new Thread(){
						@Override
						public void run() {
							super.run();
							HanduUtils.getInstance().statistics("login","", "用户登录", HanduLoginActivity.this);
						}
					};
					statisticsThread.start();
					String sessionId = url.substring(url.lastIndexOf("?") + 1,
							url.length());
					System.out.println("SessionId received");
					app.setSessionId(sessionId);

					Intent intent = new Intent();
					intent.setClass(HanduLoginActivity.this,
							HanduBindingLoginActivity.class);
					intent.putExtra("sessionId", sessionId);
					startActivity(intent);
					CookieManager cm = CookieManager.getInstance();
					cm.removeAllCookie();
					HanduLoginActivity.this.finish();
					flag = true;
				}
				return flag;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("login", "LoginURL started");
				if (url.startsWith("http://url/?Key")) {
					String key = url.substring(url.lastIndexOf("?") + 1,
							url.length());
					Log.d("key", "KEY received");
					app.setUserKey(key);
					app.setLoggedIn(true);
					Thread statisticsThread = new Thread(){
						@Override
						public void run() {
							super.run();
							HanduUtils.getInstance().statistics("login","", "用户登录", HanduLoginActivity.this);
						}
					};
					statisticsThread.start();
					view.clearCache(true);
					CookieManager cm = CookieManager.getInstance();
					cm.removeAllCookie();
					HanduLoginActivity.this.finish();
				} else if (url.startsWith("http://url/?sessionId")) {
					Thread statisticsThread = new Thread(){
						@Override
						public void run() {
							super.run();
							HanduUtils.getInstance().statistics("login","", "用户登录", HanduLoginActivity.this);
						}
					};
					statisticsThread.start();
					String sessionId = url.substring(url.lastIndexOf("?") + 1,
							url.length());
					System.out.println("SessionId received");
					app.setSessionId(sessionId);

					Intent intent = new Intent();
					intent.setClass(HanduLoginActivity.this,
							HanduBindingLoginActivity.class);
					intent.putExtra("sessionId", sessionId);
					startActivity(intent);
					view.clearCache(true);
					CookieManager cm = CookieManager.getInstance();
					cm.removeAllCookie();
					HanduLoginActivity.this.finish();
				} else {
					// Any other URL is an ordinary page, so the shared dialog is shown as a
					// loading indicator and exceptions from show are ignored.
					pd.setTitle("Loading..");
					try {
						pd.show();
					} catch (Exception e) {

					}
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				try {
					// Dismissed after every page finishes. Failures are only printed, so a page
					// end after the screen closes does not crash.
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPageFinished(view, url);
			}

		};
		WebView wv = new WebView(this);
		wv.setWebViewClient(client);
		wv.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		wv.getSettings().setSupportZoom(true);
		// Caching is turned off and JavaScript is enabled for the login pages.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.requestFocus();
		// The load starts before the view is added to contentLayout; both happen in the same call
		// on the main thread.
		wv.loadUrl(url);
		contentLayout.addView(wv);
	}

}
