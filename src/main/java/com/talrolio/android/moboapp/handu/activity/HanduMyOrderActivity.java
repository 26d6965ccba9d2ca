/*
 * Builds a scrollable list of the user's orders for one status, picked by the "kind" intent extra,
 * and offers per-order actions. initData maps the extra to kindCode and loads the matching order
 * list, which initViews then needs in order to pick the title and build one framed row per order
 * from top, middle and bottom parts. Confirm, cancel and payment requests run on background
 * threads and report back through Message objects to showErrorDialogHandler, mHandler or
 * refreshHandler. kindCode, list, payId and pd are shared between the dialog callbacks, the worker
 * threads and the handlers.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.alipay.AlixPay;
import com.talrolio.android.moboapp.handu.data.Order;
import com.talrolio.android.moboapp.handu.data.PayInfo;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.handu.utils.NetWorkUtils;
import com.talrolio.android.moboapp.handu.views.HanduOrderListBackground;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.ImageUtils;
import com.talrolio.android.moboapp.views.ImageViewWithBorder;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HanduMyOrderActivity extends ShopBaseActivity {
	/**
	 * Orders shown on this screen, filled by initData; each row's index into this list is captured
	 * by that row's click listeners.
	 */
	ArrayList<Order> list;
	String kind;
	Dialog confirmOrderDialog;
	Dialog cancelOrderDialog;
	LinearLayout contentLayout;
	/**
	 * Labels for the payment choice dialog; the checked position (0 or 1) is stored in payId and
	 * decides which submit branch runs.
	 */
	private String[] methods = {"支付宝支付","支付宝wap支付"};
	private ProgressDialog pd;
	/**
	 * Index chosen in the payment dialog, not the payId field of an Order; reset to 0 each time
	 * the pay dialog opens.
	 */
	private int payId;
	// 支付宝支付成功
	private static final int PAY_SUCCESS = 4;
	// 支付宝支付失败
	private static final int PAY_FAIL = 5;
	// 支付宝wap支付成功
	private static final int WAP_SUCCESS = 8;
	// 支付宝wap支付失败
	private static final int WAP_FAIL = 9;
	/**
	 * Shows an error alert on the thread that created this Handler, so worker threads can report
	 * failure with sendEmptyMessage(0) without touching views themselves.
	 */
	Handler showErrorDialogHandler=new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			NetWorkUtils nwu=new NetWorkUtils(HanduMyOrderActivity.this);
			// When getNetWorkStatus returns true the failure is reported with the server error
			// text, otherwise with the network error text.
			if(nwu.getNetWorkStatus())
			{
				
	            new AlertDialog.Builder(HanduMyOrderActivity.this).setTitle
	            (HanduMyOrderActivity.this.getResources().getString(R.string.error)).setMessage(HanduMyOrderActivity.this.getResources().getString(R.string.server_errormessage)).show();
			}
			else
			{
				new AlertDialog.Builder(HanduMyOrderActivity.this).setTitle
	            (HanduMyOrderActivity.this.getResources().getString(R.string.error)).setMessage(HanduMyOrderActivity.this.getResources().getString(R.string.net_errormessage)).show();
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initData() {
		super.initData();
		// Label for this screen, stored in the inherited ActivityName field.
		ActivityName="获取订单数量（取消，未支付，已支付，已完成）页 ";
		this.kind=(String)getIntent().getStringExtra("kind");
		// Maps the extra to a status code: unpayed 1, payed 2, finished 3, canceled 0, returned 4;
		// any other value leaves kindCode at its initial 0.
		if(this.kind.equals("unpayed"))
		{
			kindCode=1;
		}
		else if(this.kind.equals("payed"))
		{
			kindCode=2;
		}
		else if(this.kind.equals("finished"))
		{
			kindCode=3;
		}
		else if(this.kind.equals("canceled"))
		{
			kindCode=0;
		}
		else if(this.kind.equals("returned"))
		{
			kindCode=4;
		}
		// The same code drives the title in initViews and the status text and buttons in
		// getBottomView, so initData must run before initViews.
		this.list=HanduUtils.getInstance().getOrderList(kindCode);
	}
	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.handu_myorder_activity);
		//返回按钮
		final ImageView backButton=(ImageView)this.findViewById(R.id.handu_order_backbutton);
		// The back image has no click listener; this touch handler shows a pressed background on
		// DOWN and finishes the activity only on UP.
		backButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// CANCEL clears the pressed look without finishing, so a gesture taken over
				// elsewhere does not close the screen.
				switch(event.getAction())
				{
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
				// Returning true for DOWN is what makes the view receive the later UP and CANCEL
				// events.
				return true;
			}
		});
		// Sizes scale from a 480-pixel reference width with integer division: a 720-pixel screen
		// gives 720*70/480 = 105 pixels square.
		LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(screenWidth*70/480,screenWidth*70/480);
		backButton.setLayoutParams(p);
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);
		
		//空白按钮，起强制居中作用
		ImageView spaceButton=(ImageView)this.findViewById(R.id.handu_myorder_top_searchbutton);
		p=new LinearLayout.LayoutParams(screenWidth*70/480,screenWidth*70/480);
		spaceButton.setLayoutParams(p);
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);
		
		//标题
		LinearLayout titlelayout=(LinearLayout)this.findViewById(R.id.handu_order_titlelayout);
		p=new LinearLayout.LayoutParams(screenWidth,screenWidth*70/480);
		titlelayout.setLayoutParams(p);
		TextView titletext=(TextView)this.findViewById(R.id.handu_order_top_title);
		// Unmapped codes fall to default and leave the title text from the layout unchanged.
		switch(kindCode)
		{
		case 0:
			titletext.setText("已取消订单");
			break;
		case 1:
			titletext.setText("未支付订单");
			break;
		case 2:
			titletext.setText("已支付订单");
			break;
		case 3:
			titletext.setText("已完成订单");
			break;
		case 4:
			titletext.setText("已退货订单");
			break;
		default:
			break;
		}
		contentLayout=(LinearLayout)this.findViewById(R.id.handu_order_contentlayout);
		// With no orders the method returns before the confirm and cancel dialogs are created;
		// that is safe only because no action buttons exist then.
		if(list==null||list.size()==0)return;
		for(int i=0;i<list.size();i++)
		{
			//背景图片和整层的订单
			FrameLayout frame=new FrameLayout(this);
			// The background is 310/416 of the screen width tall, e.g. 536 pixels on a 720-pixel
			// screen (223200/416 rounded down).
			HanduOrderListBackground back=new HanduOrderListBackground(this,screenWidth);
			back.setLayoutParams(new FrameLayout.LayoutParams(screenWidth,screenWidth*310/416));
			// FrameLayout draws later children above earlier ones, so the background is drawn over
			// the order content added before it.
			frame.addView(getView(i));
			frame.addView(back);
			contentLayout.addView(frame);
		}
		// Both dialogs are shown by the confirm and cancel buttons of getBottomView and dismissed
		// from their worker threads.
		this.confirmOrderDialog=new ProgressDialog(this);
		this.confirmOrderDialog.setTitle(getResources().getString(R.string.handu_order_confirmorder));
		this.cancelOrderDialog=new ProgressDialog(this);
		this.cancelOrderDialog.setTitle(getResources().getString(R.string.handu_order_cancelorder));
	}
	/**
	 * Stacks the date/total header, the item images and the id/status/action footer for the order
	 * at index; index must be a valid position in list.
	 */
	private LinearLayout getView(final int index)
	{
		LinearLayout result=new LinearLayout(this);
		result.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
		result.setOrientation(LinearLayout.VERTICAL);
		result.setPadding(20, 20, 20, 0);
		
		result.addView(getTopView(index));
		result.addView(getMiddleView(index));
		result.addView(getBottomView(index));
		return result;
	}
	/**
	 * Header row: the date takes the remaining width through weight 1.0, and the total price stays
	 * at its natural width on the right.
	 */
	private LinearLayout getTopView(int index)
	{
		LinearLayout result=new LinearLayout(this);
		// Height is 34/416 of the screen width, e.g. 720*34/416 = 58 pixels.
		result.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,screenWidth*34/416));
		result.setOrientation(LinearLayout.HORIZONTAL);
		result.setGravity(Gravity.CENTER_VERTICAL);
		result.setPadding(10, 0, 10, 0);
		
		Order order=list.get(index);
		
		TextView dateText=new TextView(this);
		dateText.setTextColor(Color.GRAY);
		dateText.setTextSize(14f);
		// Date text comes from Date.toLocaleString, so its format follows the device locale.
		dateText.setText(order.date.toLocaleString());
		dateText.setGravity(Gravity.LEFT);
		dateText.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
		
		TextView priceText=new TextView(this);
		priceText.setTextColor(Color.RED);
		priceText.setTextSize(14f);
		// Total is shown with two decimals via getPriceString, e.g. 99.5 becomes "¥ 99.50" after
		// the label.
		priceText.setText(this.getResources().getString(R.string.shop_totalprice)+": ¥ "+this.getPriceString(order.totalPrice));
		priceText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		result.addView(dateText);
		result.addView(priceText);
		return result;
	}
	/**
	 * Middle row shows the order's items and opens the order detail screen when tapped.
	 */
	private LinearLayout getMiddleView(final int index)
	{
		// The listener reads the order again through index at click time, so it uses whatever list
		// holds then.
		OnClickListener detailListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String orderId=list.get(index).orderId;
				Intent intent=new Intent();
				intent.putExtra("orderId", orderId);
				// The detail screen receives the price already formatted with a yuan suffix, e.g.
				// 99.5 becomes "99.50 元".
				intent.putExtra("orderPrice", getPriceString(list.get(index).totalPrice)+" 元");
				intent.setClass(HanduMyOrderActivity.this, HanduOrderDetailActivity.class);
				HanduMyOrderActivity.this.startActivity(intent);
			}
		};
		LinearLayout result=new LinearLayout(this);
		result.setOnClickListener(detailListener);
		result.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,screenWidth*120/416));
		result.setPadding(10, 0, 10, 0);
		result.setGravity(Gravity.CENTER_VERTICAL);
		
		ArrayList<Order.OrderItem> itemList=list.get(index).itemList;
		// An order with no items still gets the clickable empty row, keeping every order the same
		// height.
		if(itemList==null||itemList.size()==0)return result;
		// One item shows its image beside its name and unit price; more than one item shows only
		// images in a horizontal scroller.
		if(itemList.size()==1)
		{
			Order.OrderItem item=itemList.get(0);
			ImageView iv=new ImageViewWithBorder(this);
			ImageUtils imageUtils=ImageUtils.getInstance(this);
			imageUtils.setBitmapToImageView(item.imgUrl, iv, true);
			iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*90/416,screenWidth*90/416));
			iv.setScaleType(ScaleType.FIT_XY);
			
			LinearLayout textLayout=new LinearLayout(this);
			textLayout.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.FILL_PARENT,1.0f));
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setPadding(20, 5, 0, 0);
			TextView nameText=new TextView(this);
			nameText.setTextSize(14f);
			nameText.setTextColor(Color.BLACK);
			nameText.setText(item.name);
			nameText.setPadding(5, 10, 0, 5);
			
			TextView priceText=new TextView(this);
			priceText.setTextColor(Color.RED);
			priceText.setTextSize(12f);
			priceText.setText("¥ "+getPriceString(item.price));
			priceText.setPadding(5, 5, 0, 5);
			
			textLayout.addView(nameText);
			textLayout.addView(priceText);
			
			result.addView(iv);
			result.addView(textLayout);
		}
		else if(itemList.size()>1)
		{
			// The scroller's bar is hidden, so extra images are reached only by swiping.
			HorizontalScrollView sv=new HorizontalScrollView(this);
			sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
			sv.setHorizontalScrollBarEnabled(false);
			
			LinearLayout layout=new LinearLayout(this);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			
			for(int i=0;i<itemList.size();i++)
			{
				ImageView iv=new ImageViewWithBorder(this);
				LinearLayout.MarginLayoutParams p=new LinearLayout.MarginLayoutParams(screenWidth*90/416,screenWidth*90/416);
				p.setMargins(10, 5, 10, 5);
				iv.setLayoutParams(new LinearLayout.LayoutParams(p));
				ImageUtils imageUtils=ImageUtils.getInstance(this);
				imageUtils.setBitmapToImageView(itemList.get(i).imgUrl, iv, true);
				iv.setScaleType(ScaleType.FIT_XY);
				// Each image gets the same detail listener, so tapping an image also opens the
				// detail page.
				iv.setOnClickListener(detailListener);
				layout.addView(iv);
			}
			sv.addView(layout);
			result.addView(sv);
		}
		return result;
	}
	/**
	 * Footer: order id, item count and status on the left, and action buttons on the right chosen
	 * by kindCode and the order's payId.
	 */
	private LinearLayout getBottomView(final int index)
	{
		LinearLayout result=new LinearLayout(this);
		result.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,screenWidth*90/416));
		result.setOrientation(LinearLayout.HORIZONTAL);
		result.setGravity(Gravity.BOTTOM);
		result.setPadding(10, 0, 10, 0);
		
		TextView orderIdText=new TextView(this);
		orderIdText.setTextSize(14f);
		orderIdText.setTextColor(Color.GRAY);
		orderIdText.setText(list.get(index).orderId);
		orderIdText.setPadding(5, 0, 0, 0);
		orderIdText.setGravity(Gravity.CENTER_VERTICAL);
		orderIdText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,screenWidth*30/416));
		
		TextView statusText=new TextView(this);
		statusText.setTextSize(14f);
		statusText.setPadding(5, 0, 0, 0);
		statusText.setTextColor(Color.GRAY);
		statusText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,screenWidth*30/416));
		StringBuilder sb=new StringBuilder();
		sb.append("状态：");
		// Status text follows kindCode; for unpaid orders a payId of 46 selects a different
		// waiting message.
		switch(kindCode)
		{
		case 0:
			sb.append("已取消");
			break;
		case 1:
			// Same payId test as the button switch below, keeping status text and buttons in step.
			if(list.get(index).payId == 46){
				sb.append("等待货到付款");
			}else{
				sb.append("等待支付");
			}
			break;
		case 2:
			sb.append("等待确认");
			break;
		case 3:
			sb.append("已完成");
			break;
		case 4:
			sb.append("已退货");
		default:
			break;
		}
		statusText.setText(sb.toString());
		
		TextView amountText=new TextView(this);
		amountText.setTextSize(14f);
		amountText.setTextColor(Color.GRAY);
		amountText.setText(this.getResources().getString(R.string.handu_orders_totally)+getOrderItemAmount(index)+getResources().getString(R.string.handu_orders_items));
		amountText.setPadding(5, 0, 0, 0);
		amountText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,screenWidth*30/416));
		
		LinearLayout layout=new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(0,screenWidth*90/416,1.0f));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(orderIdText);
		layout.addView(amountText);
		layout.addView(statusText);
		
		result.addView(layout);
		// Every action button in this row shares these params: 92x40 per 416 of screen width with
		// 5 left and 15 right margin.
		LinearLayout.MarginLayoutParams p=new LinearLayout.MarginLayoutParams(screenWidth*92/416,screenWidth*40/416);
		p.setMargins(5, 0, 15, 0);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(p);
		// Unpaid rows get confirm when payId is 46, otherwise pay and cancel; paid rows get
		// confirm; finished rows may get comment; the other codes get no buttons.
		switch(kindCode)
		{
		case 1:
			if(list.get(index).payId == 46){
				Button confirmButton=new Button(this);
				confirmButton.setTextColor(Color.WHITE);
				confirmButton.setTextSize(16f);
				confirmButton.setLayoutParams(params);
				confirmButton.setBackgroundResource(R.drawable.button_blue);
				confirmButton.setText(getResources().getString(R.string.confirm));
				confirmButton.setPadding(0, 0, 0, 0);
				confirmButton.setGravity(Gravity.CENTER);
				// The order id is kept in the button tag and read back in onClick, so the handler
				// does not depend on index.
				confirmButton.setTag(list.get(index).orderId);
				confirmButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The progress dialog is shown on the UI thread before the network call
						// starts on a worker thread.
						confirmOrderDialog.show();
						final String orderId=(String)v.getTag();
						Thread thread=new Thread(){
							public void run()
							{
								super.run();
								// On success refreshHandler is sent message 0; on failure the
								// error alert is requested through showErrorDialogHandler.
								if(HanduShoppingUtils.getInstance().confirmOrder(orderId))
								{
									confirmOrderDialog.dismiss();
									refreshHandler.sendEmptyMessage(0);
								}
								else
								{
									confirmOrderDialog.dismiss();
									showErrorDialogHandler.sendEmptyMessage(0);
								}
							}
						};
						thread.start();
					}
				});
				result.addView(confirmButton);
			}else{
				final Button payButton=new Button(this);
				payButton.setTextColor(Color.WHITE);
				payButton.setTextSize(16f);
				payButton.setLayoutParams(params);
				payButton.setBackgroundResource(R.drawable.button_blue);
				payButton.setText(getResources().getString(R.string.shop_pay));
				payButton.setPadding(0, 0, 0, 0);
				payButton.setTag(list.get(index).orderId);
				payButton.setGravity(Gravity.CENTER);
				/**
				 * 支付
				 */
				payButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Matches the dialog's initially checked item 0, so confirming without
						// touching the list submits with the first method.
						payId = 0;
						AlertDialog.Builder builder = new AlertDialog.Builder(
								HanduMyOrderActivity.this);
						builder.setTitle("请选择支付方式");
						builder.setSingleChoiceItems(methods, 0,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										System.out.println(whichButton);
										// whichButton is the position in methods, so 0 is the
										// first label and 1 the wap label.
										payId = whichButton;
									}
								});
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										pd = new ProgressDialog(
												HanduMyOrderActivity.this);
										pd.setTitle("请稍后");
										pd.show();
										// Both branches call mySubmitOrder with the order id and
										// the chosen index; they differ in what counts as success
										// and which message is sent.
										if(1 == payId){
											new Thread() {
												public void run() {
													PayInfo payInfo = HanduUtils.getInstance().mySubmitOrder((String)(payButton.getTag()), payId);
													// The wap path needs a non-blank web_url; a blank or
													// missing result sends WAP_FAIL, so the handler only
													// opens non-empty addresses.
													if (payInfo != null && !"".equals(payInfo.web_url.trim())) {
														// 获取到了wap支付链接
														Message message = Message.obtain();
														message.obj = payInfo.web_url;
														message.what = WAP_SUCCESS;
														mHandler.sendMessage(message);
													}else {
														// 获取支付信息失败
														Message message = Message.obtain();
														message.what = WAP_FAIL;
														mHandler.sendMessage(message);
													}
												}
											}.start();
										}else{
											new Thread() {

												public void run() {
													// The non-wap path accepts any non-null PayInfo and
													// passes the whole object to mHandler in msg.obj.
													PayInfo payInfo = HanduUtils.getInstance().mySubmitOrder((String)(payButton.getTag()), payId);
													if (payInfo != null) {
														System.out.println("支付="+payInfo.total_fee);
														Message message = Message
																.obtain();
														message.obj = payInfo;
														message.what = PAY_SUCCESS;
														mHandler.sendMessage(message);
													} else {
														// 获取支付信息失败
														Message message = Message
																.obtain();
														message.what = PAY_FAIL;
														mHandler.sendMessage(message);
													}

												}

											}.start();
										}
									}
								});
						// Cancel only closes the chooser; no request is made and pd is not
						// created.
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								});
						builder.show();

					}
				});
				Button cancelButton=new Button(this);
				cancelButton.setTextColor(Color.WHITE);
				cancelButton.setTextSize(16f);
				cancelButton.setLayoutParams(params);
				cancelButton.setBackgroundResource(R.drawable.button_blue);
				cancelButton.setText(getResources().getString(R.string.cancel));
				cancelButton.setPadding(0, 0, 0, 0);
				cancelButton.setGravity(Gravity.CENTER);
				cancelButton.setTag(list.get(index).orderId);
				// Cancels the order whose id is in the tag, using cancelOrderDialog as the busy
				// indicator.
				cancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cancelOrderDialog.show();
						final String orderId=(String)v.getTag();
						Thread thread=new Thread(){
							public void run()
							{
								super.run();
								// On success refreshHandler is messaged before the dialog is
								// dismissed; on failure the dismiss comes first and then the error
								// alert.
								if(HanduShoppingUtils.getInstance().cancelOrder(orderId))
								{
									refreshHandler.sendEmptyMessage(0);
									cancelOrderDialog.dismiss();
								}
								else
								{
									cancelOrderDialog.dismiss();
									showErrorDialogHandler.sendEmptyMessage(0);
								}
							}
						};
						thread.start();
					}
				});
				result.addView(payButton);
				result.addView(cancelButton);
			}
			break;
		// Paid orders get a confirm button with the same worker-thread flow as the payId 46 case.
		case 2:
			Button confirmButton=new Button(this);
			confirmButton.setTextColor(Color.WHITE);
			confirmButton.setTextSize(16f);
			confirmButton.setLayoutParams(params);
			confirmButton.setBackgroundResource(R.drawable.button_blue);
			confirmButton.setText(getResources().getString(R.string.confirm));
			confirmButton.setPadding(0, 0, 0, 0);
			confirmButton.setGravity(Gravity.CENTER);
			confirmButton.setTag(list.get(index).orderId);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					confirmOrderDialog.show();
					final String orderId=( String )v.getTag();
					Thread thread=new Thread(){
						public void run()
						{
							super.run();
							if(HanduShoppingUtils.getInstance().confirmOrder(orderId))
							{
								confirmOrderDialog.dismiss();
								refreshHandler.sendEmptyMessage(0);
							}
							else
							{
								confirmOrderDialog.dismiss();
								showErrorDialogHandler.sendEmptyMessage(0);
							}
						}
					};
					thread.start();
				}
			});
			result.addView(confirmButton);
			break;
		// The comment button uses its own size, a third of the screen width by an eighth, instead
		// of the shared params.
		case 3:
			Button commentButton=new Button(this);
			commentButton.setTextColor(Color.WHITE);
			commentButton.setTextSize(16f);
			commentButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/3,screenWidth/8));
			commentButton.setBackgroundResource(R.drawable.button_blue);
			commentButton.setText("评 论");
			commentButton.setPadding(0, 0, 0, 0);
			commentButton.setGravity(Gravity.CENTER);
			commentButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(HanduMyOrderActivity.this, HanduCommentActivity.class);
					Bundle bd=new Bundle();
					// The whole Order is passed as a Serializable extra under the key "Order".
					bd.putSerializable("Order", list.get(index));
					intent.putExtras(bd);
					HanduMyOrderActivity.this.startActivity(intent);
				}
			});
			// The button is built for every finished order but added only when canComment is true.
			if(list.get(index).canComment)result.addView(commentButton);
			break;
		default:
			break;
		}
		return result;
	}
	/**
	 * Sums the amount of every item in the order, e.g. items with amounts 2 and 3 give 5; an empty
	 * list or an index past its end gives 0.
	 */
	private int getOrderItemAmount(int index)
	{
		if(list==null||list.size()==0||list.size()<=index)return 0;
		int result=0;
		ArrayList<Order.OrderItem> items=list.get(index).itemList;
		for(int i=0;i<items.size();i++)
		{
			result+=items.get(i).amount;
		}
		return result;
	}
	/**
	 * Formats a price with at least one integer digit and exactly two decimals, e.g. 0.5f gives
	 * "0.50" and 1234.5f gives "1234.50".
	 */
	private String getPriceString(float price)
	{
		String result=new String();
		DecimalFormat fnum = new DecimalFormat("##0.00");
		result=fnum.format(price);
		return result;
	}
	/**
	 * Status code set by initData; stays 0 when the kind extra matches none of the known values.
	 */
	int kindCode=0;
	/**
	 * 支付宝支付和支付宝wap支付的公用回调处理
	 */
	private Handler mHandler = new Handler() {

		// Runs on the thread that created the activity, so the payment threads' results can
		// dismiss pd and start activities here; pd must already exist, as the confirm callback
		// creates it before starting any thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The wap result carries the address string in msg.obj and opens it with an
			// ACTION_VIEW intent.
			case WAP_SUCCESS:
			        pd.dismiss();
			        String wapURL = (String)msg.obj;
			        Intent viewIntent = new Intent("android.intent.action.VIEW",Uri.parse(wapURL));
			        startActivity(viewIntent);
				break;
			case WAP_FAIL:
				// 支付请求失败
				pd.dismiss();
				showErrorDialogHandler.sendEmptyMessage(0);
				break;
		    // The PayInfo in msg.obj is handed to AlixPay, whose alipay call starts the payment.
		    case PAY_SUCCESS:
		    	pd.dismiss();
		    	PayInfo payInfo = (PayInfo)msg.obj;
		    	if (payInfo != null) {
		    		AlixPay alixPay = new AlixPay(HanduMyOrderActivity.this, payInfo);
		    		alixPay.alipay();	
				}
				break;
			// Both failure codes dismiss the progress dialog and reuse the shared error alert.
			case PAY_FAIL:
				pd.dismiss();
				showErrorDialogHandler.sendEmptyMessage(0);
				break;
			default:
				break;
			}
		}
	};
}
