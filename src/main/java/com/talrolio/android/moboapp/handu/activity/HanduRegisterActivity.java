/*
 * Builds a phone-number registration screen in code inside the inflated layout, with number,
 * password, confirm-password and SMS-code fields plus two buttons. The code button checks the
 * number, then a worker thread asks HanduShoppingUtils to send a code. The register button checks
 * the code and passwords, then a worker thread calls confirmRegister. The worker threads post
 * SUCC_ or ERROR_ codes to actionHandler, which dismisses the shared progress dialog and reacts on
 * the main thread. A successful code request starts a once-per-second Timer task that posts to
 * secondsHandler, which counts the code button down from 60 and then enables it again.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.handu.utils.NetWorkUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.AppApplication;

import java.util.Timer;
import java.util.TimerTask;

public class HanduRegisterActivity extends ShopBaseActivity {
	LinearLayout contentLayout;
	EditText nameInput,pwInput,confirmPwInput,codeInput;
	Dialog progressDialog;
	/**
	 * Values of Message.what that the worker threads send to actionHandler, one for each outcome
	 * of the two requests.
	 */
	final static int SUCC_GETCODE = 0,ERROR_GETCODE=1,
			SUCC_REGISTER=2,ERROR_REGISTER = 3;
	
	Button getCodeButton;
	
	/**
	 * Runs each countdown task on the Timer's own thread. The task only posts to secondsHandler,
	 * so the button text always changes on the main thread.
	 */
	Timer timer = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			secondsHandler.sendEmptyMessage(0);
		}
	};
	
	AppApplication app;
	
	/**
	 * Seconds still shown on the code button. actionHandler sets it to 60, and only secondsHandler
	 * decrements it.
	 */
	int secondsLeft;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void initData() {
		super.initData();
		ActivityName = "用户注册页";
		
		
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		// The layout must be set before the findViewById calls below, or those lookups return
		// null.
		setContentView(R.layout.handu_register_activity);
		
		
		contentLayout = (LinearLayout) findViewById(R.id.handu_register_contentlayout);
		// One progress dialog is shared by both requests, and every message that reaches
		// actionHandler dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在处理");
		app = (AppApplication) getApplication();
		final ImageView backButton = (ImageView) findViewById(R.id.handu_register_backbutton);
		backButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for every event keeps the rest of the gesture coming to this
				// listener. Only a completed press (ACTION_UP) closes the screen, while
				// ACTION_CANCEL just clears the pressed background.
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					backButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);
					finish();
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundDrawable(null);
					break;
				}
				return true;
			}
		});
		// A square button sized as 70 px on a 480 px-wide screen and scaled to the real width: on
		// a 720 px screen it is 720*70/480 = 105.
		backButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*70/480, screenWidth*70/480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);
		
		// Gets the same size and padding as the back button, but no listener is attached here.
		ImageView spaceButton = (ImageView) findViewById(R.id.handu_register_top_searchbutton);
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*70/480, screenWidth*70/480));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);
		
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_register_titlelayout);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, 
				screenWidth*70/480));
		
		nameInput = new EditText(this);
		pwInput = new EditText(this);
		confirmPwInput = new EditText(this);
		codeInput = new EditText(this);
		nameInput.setBackgroundColor(Color.TRANSPARENT);
		pwInput.setBackgroundColor(Color.TRANSPARENT);
		confirmPwInput.setBackgroundColor(Color.TRANSPARENT);
		codeInput.setBackgroundColor(Color.TRANSPARENT);
		nameInput.setInputType(InputType.TYPE_NULL);
		
		// All four inputs share this one params object: height screenWidth/8, side margins
		// screenWidth/6 and 25 px above each. On a 720 px screen that is 90 and 120.
		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
				LayoutParams.FILL_PARENT, screenWidth/8);
		mp.setMargins(screenWidth/6, 25, screenWidth/6, 0);
		ViewGroup.LayoutParams p =new LinearLayout.LayoutParams(mp);
		nameInput.setLayoutParams(p);
		pwInput.setLayoutParams(p);
		confirmPwInput.setLayoutParams(p);
		codeInput.setLayoutParams(p);
		nameInput.setHint("手机号码");
		pwInput.setHint("密码");
		confirmPwInput.setHint("确认密码");
		codeInput.setHint("输入验证码");
		nameInput.setSingleLine(true);
		pwInput.setSingleLine(true);
		confirmPwInput.setSingleLine(true);
		codeInput.setSingleLine(true);
		pwInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		confirmPwInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirmPwInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		nameInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		nameInput.setRawInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		confirmPwInput.setRawInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		
		
		
		// Divider params are 2 px tall and inset by screenWidth/5 on each side, a little narrower
		// than the inputs' screenWidth/6 margins (144 against 120 on 720 px).
		ViewGroup.MarginLayoutParams mp2 = new ViewGroup.MarginLayoutParams(
				LayoutParams.FILL_PARENT, 2);
		mp2.setMargins(screenWidth/5, 0, screenWidth/5, 0);
		p =new LinearLayout.LayoutParams(mp2);
				
		
		// Each input gets its own divider object, because a View can have only one parent.
		View line = new View(this);
		line.setBackgroundColor(getResources().getColor(R.color.handu_line));
		line.setLayoutParams(p);
		
		View line1 = new View(this);
		line1.setBackgroundColor(getResources().getColor(R.color.handu_line));
		line1.setLayoutParams(p);
		
		View line2 = new View(this);
		line2.setBackgroundColor(getResources().getColor(R.color.handu_line));
		line2.setLayoutParams(p);
		
		View line3 = new View(this);
		line3.setBackgroundColor(getResources().getColor(R.color.handu_line));
		line3.setLayoutParams(p);
		
		contentLayout.addView(nameInput);
		contentLayout.addView(line);
		contentLayout.addView(pwInput);
		contentLayout.addView(line1);
		contentLayout.addView(confirmPwInput);
		contentLayout.addView(line2);
		contentLayout.addView(codeInput);
		contentLayout.addView(line3);
		
		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.setPadding(screenWidth/6, 25, screenWidth/6, 15);
		
		getCodeButton = new Button(this);
		Button registerButton = new Button(this);
		
		getCodeButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, screenWidth/8));
		getCodeButton.setTextColor(Color.WHITE);
		getCodeButton.setText("获取短信验证码");
		getCodeButton.setTextSize(16);
		getCodeButton.setBackgroundResource(R.drawable.button_blue);
		getCodeButton.setGravity(Gravity.CENTER);
		getCodeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is checked locally first. Only a number that passes shows the
				// progress dialog and starts the request.
				if(nameInput.getText().toString()!=null && isTelNum(
						nameInput.getText().toString().trim())){
					progressDialog.show();
					// The network call runs off the main thread, and its result reaches the UI
					// only through actionHandler.
					Thread getCodeThread = new Thread(){
						public void run() {
							super.run();
							if(HanduShoppingUtils.getInstance().register(nameInput.getText()
									.toString().trim())){
								actionHandler.sendEmptyMessage(SUCC_GETCODE);
							}else{
								actionHandler.sendEmptyMessage(ERROR_GETCODE);
							}
						};
					};
					
					getCodeThread.start();
				}else{
					Toast.makeText(HanduRegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				}
			}
			
			// A phone number has 11 digits and starts with 1
			private boolean isTelNum(String telNum) {
				// Only the first character and the length are checked, so any 11-character text
				// that starts with 1 passes. "2" plus ten digits fails on the prefix, and "1" plus
				// nine digits fails on the length.
				boolean result = true;
				
				if(!telNum.startsWith("1")){
					result = false;
				}else if(telNum.length() != 11){
					result = false;
				}
				return result;
			}
		});
		
		View spaceThis = new View(this);
		spaceThis.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				screenWidth/9));
		registerButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, screenWidth/8));
		registerButton.setTextColor(Color.WHITE);
		registerButton.setBackgroundResource(R.drawable.button_blue);
		registerButton.setText("注 册");
		registerButton.setTextSize(16);
		registerButton.setGravity(Gravity.CENTER);
		registerButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order: empty code, then matching passwords, then password
				// length. Only the first check that fails shows a toast.
				if(codeInput.getText().toString().length()==0){
					Toast.makeText(HanduRegisterActivity.this, "请输入短信验证码", Toast.LENGTH_LONG).show();
				}else{
					if(pwInput.getText().toString().equals(
							confirmPwInput.getText().toString())
							&& pwInput.getText().toString() != null){
						// Accepts 6 to 10 characters. A 5-character password fails the first test,
						// and an 11-character one fails the second.
						if(pwInput.getText().toString().length() <=5
								|| pwInput.getText().toString().length() >10){
							Toast.makeText(HanduRegisterActivity.this, "请输入6到10位的密码", Toast.LENGTH_LONG).show();
						}else{
							progressDialog.show();
							Thread registerThread = new Thread(){
								public void run() {
									super.run();
									// Sends the number, code and password as typed; unlike the
									// code request, the number is not trimmed here.
									if(HanduShoppingUtils.getInstance().confirmRegister(
											nameInput.getText().toString(), 
											codeInput.getText().toString(), 
											pwInput.getText().toString(), app)){
										// The success message is posted first, and the statistics
										// report then runs on its own thread, apart from the
										// registration result.
										actionHandler.sendEmptyMessage(SUCC_REGISTER);
										Thread statisticsThread = new Thread(){
											public void run() {
												super.run();
												HanduUtils.getInstance().
												statistics("register", "", "新用户注册", HanduRegisterActivity.this);
											};
										};
										statisticsThread.start();
									}else{
										actionHandler.sendEmptyMessage(ERROR_REGISTER);
									}
								};
							};
							registerThread.start();
						}
					}else{
						Toast.makeText(HanduRegisterActivity.this, 
								"两次输入的密码不一致", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		buttonLayout.addView(getCodeButton);
		buttonLayout.addView(spaceThis);

		buttonLayout.addView(registerButton);
		contentLayout.addView(buttonLayout);
		
	}
	
	// Counts down on the code button once per second until it can be used again
	Handler secondsHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Shows the current value before decrementing. Starting from 60, the button reads 60
			// down to 1, and the tick that shows 1 drops the value to 0 and restores the button.
			getCodeButton.setText("重新获取("+secondsLeft+")");
			secondsLeft -- ;
			if(secondsLeft == 0){
				getCodeButton.setTextColor(Color.WHITE);
				getCodeButton.setEnabled(true);
				getCodeButton.setText("获取短信验证码");
				// Cancelling stops only this task, so the Timer can still take the next countdown
				// task.
				task.cancel();
			}
		}
	};
	
	/**
	 * Every result from the worker threads first dismisses the progress dialog. A result that
	 * comes after the screen was closed shows nothing more.
	 */
	Handler actionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			if(isFinishing()){
				return;
			}
			switch(msg.what){
			case SUCC_GETCODE:
				// Disables the button and starts the 60-second countdown. The first tick runs at
				// once (delay 0), then one tick every 1000 ms.
				getCodeButton.setEnabled(false);
				getCodeButton.setTextColor(getResources().
						getColor(R.color.handu_goodlist_word1));
				secondsLeft = 60;
				// A cancelled TimerTask cannot be scheduled again
				task = new TimerTask() {
					@Override
					public void run() {
						secondsHandler.sendEmptyMessage(0);
					}
				};
				timer.schedule(task, 0, 1000);
				break;
			case ERROR_GETCODE:
				// Passes the error to showErrorDialogHandler, which chooses between the server and
				// the network message.
				showErrorDialogHandler.sendEmptyMessage(0);
				break;
			case SUCC_REGISTER:
				// Only this dialog's OK button closes the registration screen.
				new AlertDialog.Builder(HanduRegisterActivity.this)
				.setTitle("注册")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.setMessage("注册新用户成功").show();
				break;
			case ERROR_REGISTER:
				// This dialog has no button, so after it is dismissed the screen stays open for
				// another try.
				new AlertDialog.Builder(HanduRegisterActivity.this)
				.setTitle("注册")
				.setMessage("注册新用户失败").show();
				break;
			}
		}
	};
	
	/**
	 * Picks the error text from the current network status. With a connection the failure is
	 * reported as a server error, and without one as a network error.
	 */
	Handler showErrorDialogHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NetWorkUtils nwu = new NetWorkUtils(HanduRegisterActivity.this);
			if(nwu.getNetWorkStatus()){
				new AlertDialog.Builder(HanduRegisterActivity.this)
				.setTitle(getResources().getString(R.string.error))
				.setMessage(getResources().getString(
						R.string.server_errormessage)).show();
			}else{
				new AlertDialog.Builder(HanduRegisterActivity.this)
				.setTitle(getResources().getString(R.string.error))
				.setMessage(getResources().getString(
						R.string.net_errormessage)).show();
			}
		}
	};
	
}
