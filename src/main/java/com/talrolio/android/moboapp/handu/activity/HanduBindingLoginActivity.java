/*
 * Screen that binds the current session to a shop account, either by registering a new
 * phone-number login or by signing in with an existing one. initData reads the session id from the
 * launching intent and caches the application object, then initViews builds a title bar, two tab
 * buttons and the two forms made by getNewLayout and getOldLayout, showing only one form at a
 * time. Each form checks its input on the UI thread, then calls HanduUtils.bindingAccount on a new
 * background thread and posts the returned key to handler. The handler runs on the main thread and
 * either stores the key in AppApplication and closes the screen, or shows a failure toast.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.AppApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Relies on ShopBaseActivity for screenWidth and ActivityName and overrides its initData and
 * initViews hooks rather than doing setup in onCreate.
 */
public class HanduBindingLoginActivity extends ShopBaseActivity{
	
	/**
	 * These two values serve both as the account kind sent to bindingAccount and as Message.what,
	 * so they must stay equal to the handler's case labels.
	 */
	private static final int OLD_ACCOUNT = 0;
	private static final int NEW_ACCOUNT = 1;
	
	private Button oldButton;
	private Button newButton;
	
	/**
	 * Passed unchanged to every bindingAccount call; it is null if the intent carried no
	 * "sessionId" extra.
	 */
	private String sessionId;
	
	private int accountKind_new = NEW_ACCOUNT; // 1 表示新的用户名密码
	private int accountKind_old = OLD_ACCOUNT; // 0 表示老的用户名密码
	private AppApplication app;
	
	/**
	 * Created while the activity is being constructed on the main thread, so the no-argument
	 * Handler binds to the main looper; background threads post here so that toasts and finish()
	 * run on the UI thread.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Both branches treat a null or empty key as failure and keep the screen open so the
			// user can retry; any other key logs the user in and finishes.
			switch(msg.what){
			case OLD_ACCOUNT :
				String okey = (String)msg.obj;
				if(okey ==null || "".equals(okey)){
					Toast.makeText(HanduBindingLoginActivity.this, "绑定失败，请重试", Toast.LENGTH_LONG).show();
				}else{
					// Login state and key go into the shared Application object, so later screens
					// can read them after this one finishes; app must already be set by initData.
					app.setLoggedIn(true);
					app.setUserKey(okey);
					finish();
				}
				break;
			case NEW_ACCOUNT :
				String nkey = (String)msg.obj;
				if(nkey ==null || "".equals(nkey)){
					Toast.makeText(HanduBindingLoginActivity.this, "绑定失败，请重试", Toast.LENGTH_LONG).show();
				}else{
					app.setLoggedIn(true);
					app.setUserKey(nkey);
					System.out.println("Binding Sucess");
					finish();
				}
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		ActivityName="账号绑定页 ";
		// Read once here and captured later by the binding threads, so it must be present before
		// any form is submitted.
		sessionId = getIntent().getStringExtra("sessionId");
		app = (AppApplication)getApplication();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.handu_binding_login_activity);
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_binding_login_titlelayout);
		// The title bar height scales with screen width on a 480-pixel baseline using integer
		// math, for example 480 gives 70 and 1080 gives 75600/480, which truncates to 157.
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,(int)(screenWidth*70/480)));
		final ImageView backButton = (ImageView) findViewById(R.id.handu_binding_login_backbutton);
		// Returns true for every event so the view keeps receiving the gesture. DOWN shows a
		// pressed background, CANCEL clears it, and UP clears it and closes the screen.
		backButton.setOnTouchListener(new OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					backButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundDrawable(null);
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);
					finish();
					break;
				}
				return true;
			}
		});
		backButton.setLayoutParams(new LinearLayout.LayoutParams((int)(screenWidth*70/480), (int)(screenWidth*70/480)));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);
		
		// Given the same size and padding as the back button, which keeps the title bar symmetric.
		ImageView spaceButton = (ImageView) findViewById(R.id.handu_binding_login_top_searchbutton);
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams((int)(screenWidth*70/480), (int)(screenWidth*70/480)));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);
		
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.handu_binding_login_contentlayout);
		contentLayout.setPadding(0, 0, 0, 15);
		final LinearLayout newLayout = getNewLayout();
		final LinearLayout oldLayout = getOldLayout();
		// The new-account form starts visible. This matches the initial styling, where newButton
		// has the selected background with white text and oldButton has the unselected one.
		oldLayout.setVisibility(View.GONE);
		
		LinearLayout topLayout = new LinearLayout(this);
		topLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Each tab is half the screen wide, so the two buttons side by side fill the row.
		ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(screenWidth/2,LayoutParams.WRAP_CONTENT);
		p.leftMargin = 0;
		newButton = new Button(this);
		newButton.setText("创建新用户绑定");
		newButton.setLayoutParams(new LinearLayout.LayoutParams(p));
		newButton.setBackgroundResource(R.drawable.handu_coupon_button2);
		newButton.setTextColor(Color.WHITE);
		// The tab switches on ACTION_DOWN and consumes every event, so no click listener fires.
		// Touching the active tab again just reapplies the same state.
		newButton.setOnTouchListener(new OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					newLayout.setVisibility(View.VISIBLE);
					oldLayout.setVisibility(View.GONE);
					// oldButton is assigned only further down in initViews, which is safe because
					// this listener cannot run until the layout is built and shown.
					oldButton.setBackgroundResource(R.drawable.handu_coupon_button1);
					oldButton.setTextColor(Color.BLACK);
					newButton.setBackgroundResource(R.drawable.handu_coupon_button2);
					newButton.setTextColor(Color.WHITE);
					break;
				}
				return true;
			}
			
		});
		
		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(screenWidth/2,LayoutParams.WRAP_CONTENT);
		mp.leftMargin = 0;
		oldButton = new Button(this);
		oldButton.setText("已有旧账号绑定");
		oldButton.setLayoutParams(new LinearLayout.LayoutParams(mp));
		oldButton.setBackgroundResource(R.drawable.handu_coupon_button1);
		// Mirror image of the new-account tab: it shows the old form, hides the new one and swaps
		// the selected and unselected styling.
		oldButton.setOnTouchListener(new OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					newLayout.setVisibility(View.GONE);
					oldLayout.setVisibility(View.VISIBLE);
					oldButton.setBackgroundResource(R.drawable.handu_coupon_button2);
					oldButton.setTextColor(Color.WHITE);
					newButton.setBackgroundResource(R.drawable.handu_coupon_button1);
					newButton.setTextColor(Color.BLACK);
					break;
				}
				return true;
			}
			
		});
		
		topLayout.addView(newButton);
		topLayout.addView(oldButton);
		contentLayout.addView(topLayout);
		// Both forms are added to the content area, and only their visibility changes, so the text
		// typed in each survives switching tabs.
		contentLayout.addView(newLayout);
		contentLayout.addView(oldLayout);
	}
	
	@SuppressWarnings("deprecation")
	private LinearLayout getNewLayout(){
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(this);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		tv.setTextSize(13);
		tv.setPadding(15, 15, 15, 15);
		tv.setTextColor(getResources().getColor(R.color.background_grey));
		tv.setText("因为您是第一次登陆，请创建新用户进行绑定，以后您可以使用任意一种方式进行登陆");
		
		LinearLayout emailLayout = new LinearLayout(this);
		emailLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		emailLayout.setOrientation(LinearLayout.HORIZONTAL);
		emailLayout.setPadding(20, 15, 20, 15);
		TextView tvEmail = new TextView(this);
		tvEmail.setTextSize(15);
		tvEmail.setText("手机号:");
		tvEmail.setTextColor(Color.BLACK);
		final EditText etEmail = new EditText(this);
		// The input width is the screen width minus the row's 20-pixel left and right padding.
		etEmail.setLayoutParams(new LinearLayout.LayoutParams(screenWidth-40, LayoutParams.WRAP_CONTENT));
		// Color value 0 is fully transparent, which removes the default EditText background.
		etEmail.setBackgroundColor(0);
		etEmail.setTextColor(Color.BLACK);
		etEmail.setTextSize(15);
		etEmail.setSingleLine(true);
		etEmail.setGravity(Gravity.BOTTOM);
		etEmail.setInputType(InputType.TYPE_CLASS_TEXT);
		emailLayout.addView(tvEmail);
		emailLayout.addView(etEmail);
		
		LinearLayout passwordLayout = new LinearLayout(this);
		passwordLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		passwordLayout.setOrientation(LinearLayout.HORIZONTAL);
		passwordLayout.setPadding(20, 15, 20, 15);
		TextView tvPassword = new TextView(this);
		tvPassword.setTextSize(15);
		tvPassword.setText("密码:");
		tvPassword.setTextColor(Color.BLACK);
		final EditText etPassWord = new EditText(this);
		etPassWord.setLayoutParams(new LinearLayout.LayoutParams(screenWidth-40, LayoutParams.WRAP_CONTENT));
		etPassWord.setBackgroundColor(0);
		etPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
		etPassWord.setTextColor(Color.BLACK);
		etPassWord.setTextSize(15);
		etPassWord.setSingleLine(true);
		etPassWord.setGravity(Gravity.BOTTOM);
		passwordLayout.addView(tvPassword);
		passwordLayout.addView(etPassWord);
		
		LinearLayout passwordAgainLayout = new LinearLayout(this);
		passwordAgainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		passwordAgainLayout.setOrientation(LinearLayout.HORIZONTAL);
		passwordAgainLayout.setPadding(20, 15, 20, 15);
		TextView tvPasswordAgain = new TextView(this);
		tvPasswordAgain.setTextSize(15);
		tvPasswordAgain.setText("确认密码:");
		tvPasswordAgain.setTextColor(Color.BLACK);
		final EditText etPasswordAgain = new EditText(this);
		etPasswordAgain.setLayoutParams(new LinearLayout.LayoutParams(screenWidth-40, LayoutParams.WRAP_CONTENT));
		etPasswordAgain.setBackgroundColor(0);
		etPasswordAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
		etPasswordAgain.setTextColor(Color.BLACK);
		etPasswordAgain.setTextSize(15);
		etPasswordAgain.setSingleLine(true);
		etPasswordAgain.setGravity(Gravity.BOTTOM);
		etPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPasswordAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		// The transformation method is applied again after the input type is set, so the password
		// characters stay masked whatever setInputType did to it.
		etPassWord.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
		etPassWord.setRawInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordAgainLayout.addView(tvPasswordAgain);
		passwordAgainLayout.addView(etPasswordAgain);
		
		Button button = new Button(this);
		button.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2,screenWidth/8));
		button.setText("注册并绑定账号");
		button.setBackgroundResource(R.drawable.button_blue);
		button.setTextColor(Color.WHITE);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		button.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				// The checks run in order and stop at the first failure: empty phone, bad phone
				// format, empty password, then password mismatch.
				final String email = etEmail.getText().toString();
				final String password = etPassWord.getText().toString();
				final String confirmPwd=etPasswordAgain.getText().toString();
				// trim() is used only for the emptiness test, so "  " counts as empty. The raw
				// text still goes to emailMatch, so " 13812345678" fails the format check.
				if("".equals(email.trim())){
					Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_LONG).show();
				}else if(!emailMatch(email)){
					Toast.makeText(getApplicationContext(), "手机号格式不正确", Toast.LENGTH_LONG).show();
				}else if("".equals(password.trim())){
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_LONG).show();
				}else if(!password.equals(confirmPwd)){
					Toast.makeText(getApplicationContext(), "输入密码不一致", Toast.LENGTH_LONG).show();
				}else{
					// The network call runs off the UI thread. Every valid tap starts its own
					// thread, and the result comes back only through handler.
					new Thread(){

						@Override
						public void run() {
							// confirmPwd equals password by this point, so either value could be
							// sent; the password is not trimmed.
							String key = HanduUtils.getInstance().bindingAccount(sessionId,email,confirmPwd,accountKind_new);	
							Message message=new Message();
							// Set to NEW_ACCOUNT (1) so the handler picks the matching case.
							message.what=accountKind_new;
							message.obj=key;
							handler.sendMessage(message);
						}
						
					}.start();
				}
			}
			
		});
		
		layout.addView(tv);
		layout.addView(emailLayout);
		layout.addView(passwordLayout);
		layout.addView(passwordAgainLayout);
		layout.addView(button);
		return layout;
	}
	
	@SuppressWarnings("deprecation")
	private LinearLayout getOldLayout(){
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(this);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		tv.setTextSize(13);
		tv.setPadding(15, 15, 15, 15);
		tv.setTextColor(getResources().getColor(R.color.background_grey));
		tv.setText("因为您是第一次登陆，请绑定商城账号，以后您可以使用任意一种方式进行登陆");
		
		LinearLayout emailLayout = new LinearLayout(this);
		emailLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		emailLayout.setOrientation(LinearLayout.HORIZONTAL);
		emailLayout.setPadding(20, 15, 20, 15);
		TextView tvEmail = new TextView(this);
		tvEmail.setTextSize(15);
		tvEmail.setText("手机号:");
		tvEmail.setTextColor(Color.BLACK);
		final EditText etEmail = new EditText(this);
		etEmail.setLayoutParams(new LinearLayout.LayoutParams(screenWidth-40, LayoutParams.WRAP_CONTENT));
		etEmail.setBackgroundColor(0);
		etEmail.setTextColor(Color.BLACK);
		etEmail.setTextSize(15);
		etEmail.setSingleLine(true);
		etEmail.setGravity(Gravity.BOTTOM);
		etEmail.setInputType(InputType.TYPE_CLASS_TEXT);
		emailLayout.addView(tvEmail);
		emailLayout.addView(etEmail);
		
		LinearLayout passwordLayout = new LinearLayout(this);
		passwordLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		passwordLayout.setOrientation(LinearLayout.HORIZONTAL);
		passwordLayout.setPadding(20, 15, 20, 15);
		TextView tvPassword = new TextView(this);
		tvPassword.setTextSize(15);
		tvPassword.setText("密码:");
		tvPassword.setTextColor(Color.BLACK);
		final EditText etPassWord = new EditText(this);
		etPassWord.setLayoutParams(new LinearLayout.LayoutParams(screenWidth-40, LayoutParams.WRAP_CONTENT));
		etPassWord.setBackgroundColor(0);
		etPassWord.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPassWord.setTextColor(Color.BLACK);
		etPassWord.setTextSize(15);
		etPassWord.setSingleLine(true);
		etPassWord.setGravity(Gravity.BOTTOM);
		// This call replaces the input type set a few lines above, so the password class and
		// variation here are the ones that apply.
		etPassWord.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
		etPassWord.setRawInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordLayout.addView(tvPassword);
		passwordLayout.addView(etPassWord);
		
		Button button = new Button(this);
		button.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2,screenWidth/8));
		button.setText("绑定我的账号");
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		button.setBackgroundResource(R.drawable.button_blue);
		button.setTextColor(Color.WHITE);
		button.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				final String email = etEmail.getText().toString();
				final String password = etPassWord.getText().toString();
				// Same checks as the registration form, minus the password confirmation step.
				if("".equals(email.trim())){
					Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_LONG).show();
				}else if(!emailMatch(email)){
					Toast.makeText(getApplicationContext(), "手机号格式不正确", Toast.LENGTH_LONG).show();
				}else if("".equals(password.trim())){
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_LONG).show();
				}else{
					new Thread(){

						@Override
						public void run() {
							// The password is sent exactly as typed, including any leading or
							// trailing spaces, since trim() was used only to test for emptiness.
							String key = HanduUtils.getInstance().bindingAccount(sessionId,email,password,accountKind_old);
							Message message=new Message();
							// OLD_ACCOUNT (0) routes the result to the handler's first case.
							message.what=accountKind_old;
							message.obj=key;
							handler.sendMessage(message);
						}
						
					}.start();
				}
			}
			
		});
		
		layout.addView(tv);
		layout.addView(emailLayout);
		layout.addView(passwordLayout);
		layout.addView(button);
		
		return layout;
	}
	/**
	 * Despite its name, this validates an 11-digit mobile number. The whole string must match,
	 * with no surrounding spaces, and the pattern is compiled again on each call.
	 */
	private boolean emailMatch(String email){
			// Three prefixes are accepted, each followed by exactly eight digits. 13 may be
			// followed by any digit, 15 by any digit except 4, and 18 by 0 or 5 to 9. For example,
			// 13812345678 and 18912345678 match, while 15412345678 and 18112345678 do not.
			Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");  
			Matcher m = p.matcher(email);  
			return m.matches();
	}
	
}
