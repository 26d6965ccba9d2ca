/*
 * Shows an order's id and price and lets the user pay for it through Alipay. initData reads
 * orderId, totalPrice and payWay from the launching intent and starts a background statistics
 * call. initViews reads those fields, so initData has to run first; it builds the header and
 * content views and wires the buttons. Confirming the payment dialog disables the pay button,
 * shows pd and starts a worker thread that fetches a PayInfo with mySubmitOrder and posts a result
 * code to handlers. handlers dismisses pd and then starts the quick-pay client, opens the wap URL,
 * or shows a failure toast.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.alipay.AlixPay;
import com.talrolio.android.moboapp.handu.data.PayInfo;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;

import java.text.DecimalFormat;

public class HanduPayOrderActivity extends ShopBaseActivity {
	String orderId;
	float totalPrice;
	LinearLayout contentLayout;
	Button payButton;
	/**
	 * The index into this array becomes the payId passed to mySubmitOrder: 0 takes the quick-pay
	 * path (message codes 1 and 2), and 1 takes the wap path (codes 5 and 6).
	 */
	String[] methods={"支付宝支付","支付宝wap支付"};
	/**
	 * Holds the dialog selection. Each pay click resets it to 0, so the preselected first item
	 * applies if the user confirms without tapping an item.
	 */
	int payId=0;
	/**
	 * When this is 1 the pay button is hidden, leaving only the view-order button.
	 */
	int payWay;
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		ActivityName="付款页";
		// getExtras() returns null when the intent carries no extras, so the caller must always
		// pass a bundle here.
		orderId=getIntent().getExtras().getString("orderId");
		// A missing price defaults to 0, which fails the validity check below.
		totalPrice=getIntent().getExtras().getFloat("totalPrice",0);
		payWay=getIntent().getExtras().getInt("payWay",0);
		// Statistics are only recorded for a valid order; initViews repeats the same test before
		// building the page.
		if(orderId!=null&&!"".equals(orderId.trim())&&totalPrice>0){
			// The statistics call runs on its own thread to keep network work off the main thread.
			Thread statisticsThread=new Thread(){

				@Override
				public void run() {
					super.run();
					HanduUtils.getInstance().statistics("pay", orderId, "支付", HanduPayOrderActivity.this);
				}
				
			};
			statisticsThread.start();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.handu_pay_order_activity);
		// For an invalid order only the toast is shown, and the method returns before any header
		// or button is wired.
		if(orderId==null||"".equals(orderId.trim())||totalPrice<=0){
			Toast.makeText(HanduPayOrderActivity.this, "订单信息错误", Toast.LENGTH_SHORT).show();
			return;
		}
		//设置头部布局
		ImageView backButton=(ImageView) findViewById(R.id.handu_pay_order_backbutton);
		backButton.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The pressed background appears on down and is cleared on cancel or up; up also
				// closes the page. Returning true consumes the whole gesture, so the up event is
				// still delivered.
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
			}});
		// Sizes are scaled from a 480-pixel-wide reference: at screenWidth 720, 720*70/480 gives a
		// 105-pixel square.
		backButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*70/480, screenWidth*70/480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);
		
		// This second image gets the same square size so both ends of the header match.
		ImageView spaceButton=(ImageView) findViewById(R.id.handu_cart_top_searchbutton);
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*70/480, screenWidth*70/480));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);
		
		LinearLayout titleLayout=(LinearLayout) findViewById(R.id.handu_pay_order_titlelayout);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenWidth*70/480));
		
		//设置内容布局
		contentLayout=(LinearLayout) findViewById(R.id.handu_pay_order_contentlayout);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView titleText=new TextView(this);
		titleText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		titleText.setText("您的订单信息：");
		titleText.setTextColor(Color.BLACK);
		titleText.setBackgroundResource(R.color.handu_orderdetail_gray);
		titleText.setTextSize(18);
		titleText.setPadding(20, 10, 0, 5);
		contentLayout.addView(titleText);
		
		LinearLayout orderLayout=new LinearLayout(this);
		orderLayout.setOrientation(LinearLayout.HORIZONTAL);
		orderLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView orderText=new TextView(this);
		orderText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		orderText.setText("订单号："+orderId);
		orderText.setTextSize(15);
		orderText.setTextColor(Color.BLACK);
		orderText.setPadding(20, 10, 0, 5);
		orderLayout.addView(orderText);
		
		LinearLayout priceLayout=new LinearLayout(this);
		priceLayout.setOrientation(LinearLayout.HORIZONTAL);
		priceLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView priceText=new TextView(this);
		priceText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		priceText.setText("订单价格："+getPriceString(totalPrice)+" "+"元");
		priceText.setTextSize(15);
		priceText.setTextColor(Color.BLACK);
		priceText.setPadding(20, 10, 0, 5);
		priceLayout.addView(priceText);
		
		LinearLayout buttonLayout=new LinearLayout(this);
		buttonLayout.setPadding(0, 20, 0, 0);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Both buttons use these params: they wrap their content and have a left margin of a ninth
		// of the screen width, for example 720/9 = 80 pixels.
		MarginLayoutParams buttonp = new MarginLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));  
		buttonp.leftMargin=screenWidth/9;
		payButton=new Button(this);
		payButton.setLayoutParams(new LinearLayout.LayoutParams(buttonp));
		payButton.setText("立即支付");
		payButton.setTextColor(Color.WHITE);
		payButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue));
		if(payWay==1){
			payButton.setVisibility(View.INVISIBLE);
		}
		MarginLayoutParams mp = new MarginLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));  
		mp.leftMargin=screenWidth/10;
		Button cancelButton=new Button(this);
		cancelButton.setLayoutParams(new LinearLayout.LayoutParams(buttonp));
		cancelButton.setText("查看订单");
		cancelButton.setTextColor(Color.WHITE);
		cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue));
		
		buttonLayout.addView(payButton);
		buttonLayout.addView(cancelButton);
		
		contentLayout.addView(orderLayout);
		contentLayout.addView(priceLayout);
		contentLayout.addView(buttonLayout);
		
		payButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Resetting here stops a choice from an earlier, cancelled dialog from carrying
				// over.
				payId=0;
				AlertDialog.Builder builder = new AlertDialog.Builder(HanduPayOrderActivity.this);  
		        builder.setTitle("请选择支付方式"); 
				// Item 0 is checked when the dialog opens, matching the reset payId.
				builder.setSingleChoiceItems(methods, 0, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						System.out.println(whichButton);
						payId=whichButton;
					}});
				
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	 
		            	 // Disabling the button blocks a second submission while a request runs.
		            	 // Nothing in this class enables it again, so the page has to be reopened
		            	 // to retry.
		            	 payButton.setClickable(false);
		            	 payButton.setBackgroundColor(getResources().getColor(R.color.background_grey));
		            	 // pd is assigned before the worker threads start, so handlers can dismiss
		            	 // it whatever result arrives.
		            	 pd=new ProgressDialog(HanduPayOrderActivity.this);
		            	 pd.setTitle("请稍后");
		            	 pd.show();
		            	 if(1==payId){
		            		 
		            		 //wap安全支付
		            		 Thread statisticsThread=new Thread(){

									@Override
									public void run() {
										super.run();
										HanduUtils.getInstance().statistics("paytype", "wap", "支付宝网页支付", HanduPayOrderActivity.this);
									}
									
								};
		            		 statisticsThread.start();
		            		 new Thread(){
		         				public void run() {	         					
		         					PayInfo payInfo=HanduUtils.getInstance().mySubmitOrder(orderId,payId);
		         					// The wap path needs a non-blank web_url. Message 5 carries
		         					// the URL string, and message 6 signals that no link came
		         					// back.
		         					if(payInfo!=null&&!"".equals(payInfo.web_url.trim())){
		         						Message message=Message.obtain();
		         						message.obj=payInfo.web_url;
		         						message.what=5;
		         						handlers.sendMessage(message);
		         					}else{
		         						Message message=Message.obtain();
		         						message.what=6;
		         						handlers.sendMessage(message);
		         					}	
		         				};

		         			}.start();
		            	 }else{
		            		 //快捷支付
		            		Thread statisticsThread=new Thread(){

									@Override
									public void run() {
										super.run();
										HanduUtils.getInstance().statistics("paytype", "alipay", "支付宝手机快捷支付", HanduPayOrderActivity.this);
									}
									
								};
		            		 statisticsThread.start();
		            		 new Thread(){
		         				public void run() {	         					
		         					PayInfo payInfo=HanduUtils.getInstance().mySubmitOrder(orderId,payId);
		         					// The quick-pay path only needs a non-null PayInfo, which
		         					// message 1 carries whole to the handler.
		         					if(payInfo!=null){
		         						System.out.println("支付="+payInfo.total_fee);
		         						Message message=Message.obtain();
		         						message.obj=payInfo;
		         						message.what=1;
		         						handlers.sendMessage(message);
		         					}else{
		         						Message message=Message.obtain();
		         						message.what=2;
		         						handlers.sendMessage(message);
		         					}	
		         				};

		         			}.start();
		            	 }
		            	}
		        });
		        // Cancel only closes the dialog; the pay button stays enabled and payId is reset
		        // on the next click.
		        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	
		            	}  
		            });
		        builder.show();
			}});
		// This opens the account page and finishes this one, so Back does not return to the
		// payment screen.
		cancelButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(HanduPayOrderActivity.this,HanduAccountActivity.class);
				startActivity(intent);
				HanduPayOrderActivity.this.finish();
			}});
		
	}
	ProgressDialog pd;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it. This
	 * field is initialised while the activity is constructed on the main thread, so handleMessage
	 * may safely touch views, dialogs and toasts.
	 */
	private Handler handlers=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Every handled code first dismisses the progress dialog shown when the payment was
			// confirmed.
			case 1:
				pd.dismiss();
					PayInfo payInfo=(PayInfo) msg.obj;
					if(payInfo!=null){
						AlixPay alixPay=new AlixPay(HanduPayOrderActivity.this, payInfo);
						alixPay.alipay();
					}
				break;
			case 5:
				pd.dismiss();
				String wapURL=(String)msg.obj;
				// ACTION_VIEW with the URL lets the system choose an app, usually a browser, to
				// load the wap payment page.
				Intent viewIntent=new Intent("android.intent.action.VIEW",Uri.parse(wapURL));
				startActivity(viewIntent);
				break;
			case 2:
				pd.dismiss();
				Toast.makeText(HanduPayOrderActivity.this, "加载订单信息失败", Toast.LENGTH_LONG).show();
				break;
			case 6:
				pd.dismiss();
				Toast.makeText(HanduPayOrderActivity.this, "获取支付链接失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
		
	};
	/**
	 * The pattern "##0.00" always gives two decimals and at least one integer digit, with no
	 * grouping. For example 12.5f becomes "12.50" and 0.5f becomes "0.50".
	 */
	private String getPriceString(float price){
		String priceStr=new String();
		DecimalFormat fnum  =   new  DecimalFormat("##0.00");    
		priceStr=fnum.format(price);
		return priceStr;
	}

}
