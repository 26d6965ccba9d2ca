/*
 * Shows a two-tab screen for returns and exchanges. The first tab lets the user pick an order from
 * a spinner, fetches that order's items on a worker thread, and shows each item with buttons to
 * apply for a return or an exchange, plus cancel links for requests already made. The second tab
 * lists orders already in return or exchange, with their status and date. All data comes from the
 * HanduShoppingUtils singleton: initData reads the summary and initViews builds both tabs from it.
 * Worker threads report back to the UI thread through getDetailHandler, errorHandler and
 * refreshHandler, and the shared ProgressDialog pd is shown before each request and dismissed on
 * each path that ends it.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.ChangeOrderTotal;
import com.talrolio.android.moboapp.handu.data.ItemChanged;
import com.talrolio.android.moboapp.handu.data.ItemToChange;
import com.talrolio.android.moboapp.handu.data.OrderChanged;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * screenWidth, ActivityName, refreshHandler and the initData/initViews hooks are not declared
 * here, so they come from ShopBaseActivity.
 */
public class HanduMyReturnActivity extends ShopBaseActivity {
	/**
	 * The two tab panes. The tab listeners switch which one is visible, and setLayout1/setLayout2
	 * each add one ScrollView to them.
	 */
	LinearLayout layout1, layout2;
	TextView tag1,tag2;
	/**
	 * Summary from getChangeTotal. Its lists are used directly by reference, so changes made to
	 * them here also show up in this object.
	 */
	ChangeOrderTotal total;
	/**
	 * Rows of the spinner. Once initData runs, a non-empty list holds the prompt at index 0
	 * followed by order IDs.
	 */
	public ArrayList<String> orderToChangeList;
	/**
	 * Source of the second tab; it may be null or empty.
	 */
	public ArrayList<ChangeOrderTotal.OrderChangedBrief> orderChangedList;
	/**
	 * contentLayout1 holds the spinner, ordersLayout and the submit button. ordersLayout is
	 * cleared and refilled each time an order is loaded.
	 */
	LinearLayout contentLayout1,  contentLayout2, ordersLayout;
	/**
	 * Written by the detail thread and read on the UI thread by getDetailHandler once message 0
	 * arrives.
	 */
	ArrayList<OrderChanged> orderDetail;
	/**
	 * One dialog shared by the detail fetch, the submit and the cancel requests.
	 */
	ProgressDialog pd;
	/**
	 * Created only when there is at least one order to choose from.
	 */
	Spinner sp;
	
	/**
	 * Set by the detail thread to the ID of the row picked last. submitApply sends whatever it
	 * holds, which is null until a real order has been picked.
	 */
	String orderId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initData() {
		super.initData();
		ActivityName = "获取退换货管理界面的所有信息页";
		// Read once; both tabs are built from this single snapshot.
		total =  HanduShoppingUtils.getInstance().getChangeTotal(); 
		orderToChangeList = total.orderIdList;
		// A null list becomes empty, so setContentLayout1 shows its no-orders text and never
		// builds a spinner.
		if(orderToChangeList == null) orderToChangeList = new ArrayList<String>(); 
		// When there are orders, index 0 becomes a prompt row, so real order IDs start at index 1.
		// The listener at onItemSelected depends on this offset. The list is the one held by total,
		// so the prompt is inserted there too.
		if(!orderToChangeList.isEmpty()) orderToChangeList.add(0,"请选择要查看的订单");
		// No null check here because setContentLayout2 handles a null list itself.
		orderChangedList = total.orderChangedList;
		
	}
	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.handu_myreturn_activity);
		//顶部
		final ImageView backButton = (ImageView)findViewById(R.id.handu_return_backbutton);
		// ACTION_DOWN highlights the button, ACTION_UP clears it and closes the screen, and
		// ACTION_CANCEL only clears it. Returning true keeps the button receiving the later events
		// of the gesture.
		backButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
				default:
					break;
				}
				return true;
			}
		});
		// Square side scaled from a 480-pixel design width; for example, a 720-pixel screen gives
		// 720*70/480 = 105 pixels.
		backButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*70/480, screenWidth*70/480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);
		
		// Sized and padded exactly like the back button; no listener is attached to it here.
		ImageView spaceButton = (ImageView)findViewById(R.id.handu_myreturn_top_searchbutton);
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*70/480, screenWidth*70/480));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);
		
		LinearLayout titleLayout = (LinearLayout)findViewById(R.id.handu_myreturn_titlelayout);
		// Title bar height uses the same 70/480 ratio as the two buttons, so they fill it.
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth*70/480));
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.handu_return_contentlayout);
		pd = new ProgressDialog(this);
		pd.setTitle("正在处理");
		//下面
		tag1 = (TextView)findViewById(R.id.handu_return_returnTab1);
		tag2 = (TextView)findViewById(R.id.handu_return_returnTab2);
		// Each tab takes half the width and an eighth of it as height; on a 720-pixel screen that
		// is 360 by 90.
		tag1.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2, screenWidth/8));
		tag2.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2, screenWidth/8));
		
		// Selecting a tab sets its style to red on the first background, greys out the other, and
		// swaps the panes' visibility. layout1 and layout2 are only assigned below, which works
		// because the listener runs only when the tab is clicked.
		tag1.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				tag1.setBackgroundResource(R.drawable.handu_coupon_button1);
				tag1.setTextColor(Color.RED);
				tag2.setBackgroundResource(R.drawable.handu_coupon_button2);
				tag2.setTextColor(Color.GRAY);
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				
			}
		});
		tag2.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				tag2.setBackgroundResource(R.drawable.handu_coupon_button1);
				tag2.setTextColor(Color.RED);
				tag1.setBackgroundResource(R.drawable.handu_coupon_button2);
				tag1.setTextColor(Color.GRAY);
				layout2.setVisibility(View.VISIBLE);
				layout1.setVisibility(View.GONE);
			}
		});
		layout1 = (LinearLayout)findViewById(R.id.handu_return_layout1);
		layout2 = (LinearLayout)findViewById(R.id.handu_return_layout2);
		
		layout1.setPadding(15,2,15,2);
		layout2.setPadding(15,2,15,2);
		
		// These three containers must exist before setLayout1 and setLayout2 run, because those
		// methods fill them.
		contentLayout1 = new LinearLayout(this);
		contentLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		contentLayout1.setOrientation(LinearLayout.VERTICAL);
		
		ordersLayout = new LinearLayout(this);
		ordersLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ordersLayout.setOrientation(LinearLayout.VERTICAL);
		
		contentLayout2 = new LinearLayout(this);
		contentLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		contentLayout2.setOrientation(LinearLayout.VERTICAL);
		
		setLayout1();
		setLayout2();
		// Shows the first tab as the starting state. It has to come after layout1 and layout2 are
		// assigned, because the click handler uses them.
		tag1.performClick();
	}
	/**
	 * Fills contentLayout1 first and then wraps it in a scroll view, so the pane scrolls when a
	 * long order is loaded into it.
	 */
	private void setLayout1(){
		setContentLayout1();
		ScrollView sv1 = new ScrollView(this);
		sv1.addView(contentLayout1);
		sv1.setVerticalScrollBarEnabled(false);
		layout1.addView(sv1);
	}
	private void setContentLayout1(){
		// A list that initData filled always has at least two rows (the prompt plus one ID), so
		// size 0 here means there are no orders to return or exchange.
		if(orderToChangeList == null || orderToChangeList.size() == 0){			
			TextView tv = new TextView(this);
			tv.setText("当前无可退换货订单");
			tv.setTextColor(Color.BLACK);
			contentLayout1.addView(tv);
		}else{	
			sp = new Spinner(this);
			// The adapter is backed by orderToChangeList itself, so spinner position n maps
			// straight to orderToChangeList.get(n).
			ArrayAdapter<String> deliverAdpater = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,orderToChangeList );
			deliverAdpater.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp.setAdapter(deliverAdpater);	
			sp.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,final int position, long id) {
					// Position 0 is the prompt row. It is also the row selected when the spinner
					// first appears, so no fetch runs until the user picks a real order.
					if(position == 0) 
						return;
					// The dialog stays up until getDetailHandler or errorHandler dismisses it.
					pd.show();
					Thread getDetailThread = new Thread(){
						// Copies the final position into the thread so run() can read it on the
						// worker thread.
						final int index=position;
						@Override
						public void run() {
							super.run();
							// Stores the selected ID in the field so that a later submit applies
							// to this order.
							orderId = orderToChangeList.get(index);	
							orderDetail = HanduShoppingUtils.getInstance().getChangeOrderDetail(orderId);
							// A null or empty detail list goes to errorHandler with code 1 (detail
							// fetch failed). Otherwise getDetailHandler rebuilds the item views.
							if(orderDetail == null || orderDetail.size()<=0){
								errorHandler.sendEmptyMessage(1);
								return;
							}else
								getDetailHandler.sendEmptyMessage(0);
						}
					};
					getDetailThread.start();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {				
					
				}
			});		
			
			Button submitButton = new Button(this);
			submitButton.setTextColor(Color.WHITE);
			submitButton.setBackgroundResource(R.drawable.button_blue);
			submitButton.setTextSize(16f);
			// Same proportions as a tab: half the width wide and an eighth of it tall.
			submitButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2, screenWidth/8));
			submitButton.setText("提 交");
			submitButton.setGravity(Gravity.CENTER);
			submitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pd.show();
					Thread submitThread = new Thread(){
						@Override
						public void run() {
							super.run();
							// On success the code only dismisses the dialog; nothing is reloaded.
							// On failure errorHandler shows the alert for code 0.
							if(HanduShoppingUtils.getInstance().submitApply(orderId)){
								pd.dismiss();
							}else{
								pd.dismiss();
								errorHandler.sendEmptyMessage(0);							
							}
						}						
					};
					submitThread.start();
				}
			});
			
			// Order of children: the spinner on top, then the loaded items, then the submit
			// button.
			contentLayout1.addView(sp);
			contentLayout1.addView(ordersLayout);
			contentLayout1.addView(submitButton);
		}		
	}
	/**
	 * Builds the card for one item of the selected order: a grey title with the goods name, then
	 * tags, amount and the amount still open for return or exchange. Apply buttons follow if any
	 * amount remains, then one block per existing return or exchange request.
	 */
	private LinearLayout getView1(final OrderChanged order){
		LinearLayout result = new LinearLayout(this);
		result.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		result.setPadding(5,10,5,5);
		result.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout titleLayout = new LinearLayout(this);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		titleLayout.setBackgroundColor(Color.GRAY);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView orderNameText = new TextView(this);
		orderNameText.setText(order.goodsName);
		orderNameText.setTextColor(Color.WHITE);
		orderNameText.setTextSize(14f);
		orderNameText.setGravity(Gravity.LEFT);
		orderNameText.setPadding(15, 5, 5, 5);		
		// Zero width with weight 1 makes the name fill the rest of the title row.
		orderNameText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		titleLayout.addView(orderNameText);
		
		
		result.addView(titleLayout);
	
		TextView tagsText = new TextView(this);
		tagsText.setText(order.tags);
		tagsText.setTextColor(Color.BLACK);
		tagsText.setTextSize(14f);
		tagsText.setGravity(Gravity.LEFT);
		tagsText.setPadding(15, 5, 5, 5);
		tagsText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		result.addView(tagsText);
		
		TextView amountText = new TextView(this);
		amountText.setText("数量：" + order.amount);
		amountText.setTextColor(Color.BLACK);
		amountText.setTextSize(14f);
		amountText.setGravity(Gravity.LEFT);
		amountText.setPadding(15, 5, 5, 5);
		amountText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		result.addView(amountText);
		
		TextView freeAmountText = new TextView(this);
		freeAmountText.setText("可退换数量：" + order.freeAmount);
		freeAmountText.setTextColor(Color.BLACK);
		freeAmountText.setTextSize(14f);
		freeAmountText.setGravity(Gravity.LEFT);
		freeAmountText.setPadding(15, 5, 5, 5);
		freeAmountText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		result.addView(freeAmountText);
		
		// The two apply buttons appear only when freeAmount is above zero, so fully handled items
		// show just their history.
		if(order.freeAmount>0){
			LinearLayout buttonLayout = new LinearLayout(this);
			buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonLayout.setGravity(Gravity.CENTER);
			
			Button changeButton = new Button(this);
			changeButton.setTextColor(Color.WHITE);
			changeButton.setBackgroundResource(R.drawable.button_blue);
			changeButton.setText("申请换货");
			changeButton.setTextSize(14f);
			// Each button is a third of the width and a ninth tall. With the sixth-width spacer, a
			// 720-pixel screen gives 240 + 120 + 240 = 600 pixels, centred in the row.
			changeButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/3, screenWidth/9));		
			changeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies the item's fields into a serializable ItemToChange. amount is set to
					// freeAmount, so the apply screen starts from the largest quantity still
					// allowed.
					ItemToChange params = new ItemToChange();
					params.goodsId = order.goodsId;
					params.goodsName = order.goodsName;
					params.amount = order.freeAmount;
					params.price = order.price;
					params.tags = order.tags;
					params.productId = order.productId;
					Intent intent = new Intent();
					intent.setClass(HanduMyReturnActivity.this, HanduApplyChangeActivity.class);
					Bundle bd = new Bundle();
					bd.putString("OrderId", order.orderId);
					bd.putSerializable("Item", params);
					intent.putExtras(bd);
					// Request code 0 is used for both apply screens. onActivityResult ignores the
					// code and reloads in every case.
					HanduMyReturnActivity.this.startActivityForResult(intent, 0);	
				}
			});
		
			View space = new View(this);
			space.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/6, screenWidth/9));
			
			Button returnButton = new Button(this);
			returnButton.setTextColor(Color.WHITE);
			returnButton.setBackgroundResource(R.drawable.button_blue);
			returnButton.setText("申请退货");
			returnButton.setTextSize(14f);
			returnButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/3, screenWidth/9));
			returnButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ItemToChange params = new ItemToChange();
					params.goodsId = order.goodsId;
					params.goodsName = order.goodsName;
					params.amount = order.freeAmount;
					params.price = order.price;
					params.tags = order.tags;
					params.productId = order.productId;
					Intent intent = new Intent();
					intent.setClass(HanduMyReturnActivity.this, HanduApplyReturnActivity.class);
					Bundle bd = new Bundle();
					bd.putString("OrderId", order.orderId);
					bd.putSerializable("Item", params);
					intent.putExtras(bd);
					HanduMyReturnActivity.this.startActivityForResult(intent, 0);		
				}
			});
			
			buttonLayout.addView(changeButton);
			buttonLayout.addView(space);
			buttonLayout.addView(returnButton);
			result.addView(buttonLayout);
		}
		
		ArrayList<ItemChanged> itemChangedList = order.itemChangedList;
		// The request history block is added only when the list is non-null and non-empty.
		if(itemChangedList != null && itemChangedList.size()>0){
			LinearLayout changeLayout = new LinearLayout(this);
			changeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			changeLayout.setOrientation(LinearLayout.VERTICAL);
			changeLayout.setPadding(25, 5, 25, 5);
			changeLayout.setGravity(Gravity.LEFT);
		
			for(int i = 0;i<itemChangedList.size();i++){
				final ItemChanged itemToChange = itemChangedList.get(i);
				// Any value other than 0 goes to the exchange branch below.
				if(itemToChange.changeOrReturn == 0){//退货		
					TextView flagTv = new TextView(this);
					flagTv.setText("退货：");
					flagTv.setTextColor(Color.BLACK);
					flagTv.setTextSize(14f);
					flagTv.setGravity(Gravity.LEFT);
					flagTv.setPadding(15, 5, 5, 5);
					flagTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					changeLayout.addView(flagTv);
					
					TextView valueTv = new TextView(this);
					// Money is shown with two decimals via getPriceString, so 12.5 appears as
					// 12.50.
					valueTv.setText("金额："+getPriceString(itemToChange.returnMoney)+"元");
					valueTv.setTextColor(Color.BLACK);
					valueTv.setTextSize(14f);
					valueTv.setGravity(Gravity.LEFT);
					valueTv.setPadding(15, 5, 5, 5);
					valueTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					changeLayout.addView(valueTv);
					
					TextView amountTv = new TextView(this);
					amountTv.setText("退货数量：" + itemToChange.changeAmount);
					amountTv.setTextColor(Color.BLACK);
					amountTv.setTextSize(14f);
					amountTv.setGravity(Gravity.LEFT);
					amountTv.setPadding(15, 5, 5, 5);
					amountTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					changeLayout.addView(amountTv);
					
					TextView reasonTv = new TextView(this);
					reasonTv.setText("退货原因：" + itemToChange.reason);
					reasonTv.setTextColor(Color.BLACK);
					reasonTv.setTextSize(14f);
					reasonTv.setGravity(Gravity.LEFT);
					reasonTv.setPadding(15, 5, 5, 5);
					reasonTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					changeLayout.addView(reasonTv);
					
					final TextView cancelTv = new TextView(this);
					cancelTv.setText("取消");
					cancelTv.setTextColor(Color.RED);
					cancelTv.setTextSize(14f);
					cancelTv.setGravity(Gravity.LEFT);
					cancelTv.setPadding(15, 5, 5, 5);
					cancelTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					// The cancel request starts when the finger lifts. A cancelled gesture only
					// removes the grey highlight.
					cancelTv.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch(event.getAction()){
							case MotionEvent.ACTION_DOWN:
								cancelTv.setBackgroundColor(Color.GRAY);									
								break;
							case MotionEvent.ACTION_UP:
								cancelTv.setBackgroundColor(Color.TRANSPARENT);	
								pd.show();
								Thread cancelThread = new Thread(){
									@Override
									public void run() {
										super.run();
										// Cancels by the entry's own orderId and id. On success
										// refreshHandler gets message 0; on failure errorHandler
										// shows the alert for code 2.
										if(HanduShoppingUtils.getInstance().cancelChange(itemToChange.orderId,itemToChange.id)){
											pd.dismiss();
											refreshHandler.sendEmptyMessage(0);
										}else{
											pd.dismiss();
											errorHandler.sendEmptyMessage(2);
										}
									}									
								};	
								cancelThread.start();
								break;
							case MotionEvent.ACTION_CANCEL:
								cancelTv.setBackgroundColor(Color.TRANSPARENT);	
								break;
							default:
								break;
							}
							return true;
						}
					});
					changeLayout.addView(cancelTv);
					
				}else{//换货
					// Unlike the return branch, this one shows the new item's tags instead of a
					// money amount.
					TextView flagTv = new TextView(this);
					flagTv.setText("换货为：");
					flagTv.setTextColor(Color.BLACK);
					flagTv.setTextSize(14f);
					flagTv.setGravity(Gravity.LEFT);
					flagTv.setPadding(15, 5, 5, 5);
					flagTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					changeLayout.addView(flagTv);
					
					TextView tagsTv = new TextView(this);
					tagsTv.setText(itemToChange.tags);
					tagsTv.setTextColor(Color.BLACK);
					tagsTv.setTextSize(14f);
					tagsTv.setGravity(Gravity.LEFT);
					tagsTv.setPadding(15, 5, 5, 5);
					tagsTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					changeLayout.addView(tagsTv);
					
					TextView amountTv = new TextView(this);
					amountTv.setText("换货数量：" + itemToChange.changeAmount);
					amountTv.setTextColor(Color.BLACK);
					amountTv.setTextSize(14f);
					amountTv.setGravity(Gravity.LEFT);
					amountTv.setPadding(15, 5, 5, 5);
					amountTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					changeLayout.addView(amountTv);
					
					TextView reasonTv = new TextView(this);
					reasonTv.setText("换货原因：" + itemToChange.reason);
					reasonTv.setTextColor(Color.BLACK);
					reasonTv.setTextSize(14f);
					reasonTv.setGravity(Gravity.LEFT);
					reasonTv.setPadding(15, 5, 5, 5);
					reasonTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					changeLayout.addView(reasonTv);
					
					final TextView cancelTv = new TextView(this);
					cancelTv.setText("取消");
					cancelTv.setTextColor(Color.RED);
					cancelTv.setTextSize(14f);
					cancelTv.setGravity(Gravity.LEFT);
					cancelTv.setPadding(15, 5, 5, 5);
					cancelTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					// Same touch handling and cancel request as the return branch above.
					cancelTv.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch(event.getAction()){
							case MotionEvent.ACTION_DOWN:
								cancelTv.setBackgroundColor(Color.GRAY);									
								break;
							case MotionEvent.ACTION_UP:
								cancelTv.setBackgroundColor(Color.TRANSPARENT);	
								pd.show();
								Thread cancelThread = new Thread(){
									@Override
									public void run() {
										super.run();
										if(HanduShoppingUtils.getInstance().cancelChange(itemToChange.orderId,itemToChange.id)){
											pd.dismiss();
											refreshHandler.sendEmptyMessage(0);
										}else{
											pd.dismiss();
											errorHandler.sendEmptyMessage(2);
										}
									}									
								};	
								cancelThread.start();
								break;
							case MotionEvent.ACTION_CANCEL:
								cancelTv.setBackgroundColor(Color.TRANSPARENT);	
								break;
							default:
								break;
							}
							return true;
						}
					});
					changeLayout.addView(cancelTv);
				}
			}
			result.addView(changeLayout);
			
		}
		return result;
	}
	
	
	private void setLayout2(){
		setContentLayout2();
		ScrollView sv2 = new ScrollView(this);
		sv2.addView(contentLayout2);
		sv2.setVerticalScrollBarEnabled(false);
		layout2.addView(sv2);
	}
	/**
	 * Adds one getView2 card per entry, or a single no-history text when the list is null or
	 * empty.
	 */
	private void setContentLayout2(){
		if(orderChangedList==null || orderChangedList.size() == 0){
			TextView tv = new TextView(this);
			tv.setText("当前无已退换货订单");
			tv.setTextColor(Color.BLACK);
			contentLayout2.addView(tv);
		}else{
			for(int i = 0;i<orderChangedList.size();i++){
				ChangeOrderTotal.OrderChangedBrief orderChanged = orderChangedList.get(i);
				contentLayout2.addView(getView2(orderChanged));
			}
		}
	}
	/**
	 * Builds a card for an order already in return or exchange: a grey title with the order ID,
	 * the request date if there is one, and the status.
	 */
	private LinearLayout getView2(ChangeOrderTotal.OrderChangedBrief item){
		if(item == null) return null;
		LinearLayout result = new LinearLayout(this);
		result.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		result.setPadding(5,10,5,5);
		result.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout titleLayout = new LinearLayout(this);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		titleLayout.setBackgroundColor(Color.GRAY);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView orderIdText = new TextView(this);
		orderIdText.setText("订单号："+item.orderId);
		orderIdText.setTextColor(Color.WHITE);
		orderIdText.setTextSize(14f);
		orderIdText.setGravity(Gravity.LEFT);
		orderIdText.setPadding(15, 5, 5, 5);
		orderIdText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		titleLayout.addView(orderIdText);
		
		result.addView(titleLayout);
		
		// The date line is left out when no date is set; otherwise it is formatted with
		// Date.toLocaleString in the device's locale.
		if(item.date != null){
			TextView dateText = new TextView(this);
			dateText.setText("申请日期："+ item.date.toLocaleString());
			dateText.setTextColor(Color.BLACK);
			dateText.setTextSize(16f);
			result.addView(dateText);
		}
		
		TextView statusText = new TextView(this);		
		statusText.setText("订单状态："+item.status);
		statusText.setTextColor(Color.BLACK);
		statusText.setTextSize(16f);
		result.addView(statusText);
		
		
		return result;
	}
	/**
	 * Reloads whenever either apply screen returns, whatever its result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refresh();
	}
	/**
	 * Runs on the UI thread. It closes the dialog and empties ordersLayout before filling it, so
	 * items from a previously selected order never stay on screen.
	 */
	Handler getDetailHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			ordersLayout.removeAllViews();
			// Checked again here because orderDetail is a field that the worker thread writes.
			if(orderDetail == null || orderDetail.size()<=0){
				return;
			}
	    	for(int i = 0; i< orderDetail.size(); i++){
	    		ordersLayout.addView(getView1(orderDetail.get(i)));
			}	          
		}
	};
	/**
	 * Runs on the UI thread and closes the dialog first. The codes are 0 for a failed submit, 1
	 * for a failed detail fetch and 2 for a failed cancel; any other code shows no alert.
	 */
	Handler errorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			switch(msg.what){
			case 0:
				new AlertDialog.Builder(HanduMyReturnActivity.this)
						.setTitle("操作失败").setMessage("申请提交失败").show();		
				break;
			case 1:
				new AlertDialog.Builder(HanduMyReturnActivity.this)
						.setTitle("操作失败").setMessage("订单信息获取失败").show();
				break;
			case 2:
				new AlertDialog.Builder(HanduMyReturnActivity.this)
						.setTitle("操作失败").setMessage("取消申请失败").show();
				break;
			}	          
		}
	};
	/**
	 * Pattern "##0.00" always prints at least one integer digit and exactly two decimals. For
	 * example, 0.5 becomes 0.50 and 128 becomes 128.00.
	 */
	private String getPriceString(float price){
		String result = new String();
		DecimalFormat fnum = new DecimalFormat("##0.00");
		result = fnum.format(price);
		return result;
	}
}
