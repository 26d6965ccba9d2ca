/*
 * Shows one shopping-cart entry passed in through the launching Intent and lets the user change
 * its quantity or remove it. initData reads the entry and seeds the local amount. initViews builds
 * a title bar and two generated blocks: product info that opens the detail screen, and the
 * quantity and delete controls. Each server call runs on a new background thread behind a reused
 * progress dialog and reports back to editHandler with a numeric code. Only that handler updates
 * amount and its display or closes the activity, and the pending step reaches it through the
 * shared amountDelta field.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.HanduCartItem;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.handu.utils.NetWorkUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.ImageUtils;
import com.talrolio.android.moboapp.views.ImageViewWithBorder;

import java.text.DecimalFormat;

public class HanduCartEditActivity extends ShopBaseActivity{

	HanduCartItem item;
	LinearLayout contentLayout;
	TextView amountShow;
	Dialog delDialog;
	Dialog amountDialog;
	
	/**
	 * Quantity currently shown; it changes only in editHandler case 1, and the plus and minus
	 * handlers keep requests within 1 to 99.
	 */
	int amount;
	/**
	 * Step of the request in flight, -1 or +1; the touch handler writes it before starting its
	 * thread, and it is added to amount when the success message arrives.
	 */
	int amountDelta;
	
	/**
	 * Runs on the thread that created the activity, so background threads post codes here instead
	 * of touching views: 0 quantity change failed, 1 quantity change succeeded, 2 delete failed, 3
	 * deleted.
	 */
	Handler editHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The network status is checked only in the failure cases, to choose between a generic
			// network error and a server-side reason.
			NetWorkUtils nwu=new NetWorkUtils(HanduCartEditActivity.this);
			switch(msg.what){
			case 0:
				if(!nwu.getNetWorkStatus()){
					new AlertDialog.Builder(HanduCartEditActivity.this).setTitle(getResources().getString(R.string.error)).setMessage(HanduCartEditActivity.this.getResources().getString(R.string.net_errormessage)).show();
				}else{
					// The network is up, so the failure is reported with a fixed title and an
					// insufficient-stock message.
					new AlertDialog.Builder(HanduCartEditActivity.this).setTitle("修改数量失败").setMessage("存货数量不足").show();
				}
				break;
			case 1:
				// Example: with amount 3, a plus tap set amountDelta to 1 and the server accepted
				// 4, so amount becomes 4 and the display follows.
				amount+=amountDelta;
				amountShow.setText(String.valueOf(amount));
				break;
			case 2:
				if(!nwu.getNetWorkStatus()){
					new AlertDialog.Builder(HanduCartEditActivity.this).setTitle(getResources().getString(R.string.error)).setMessage(HanduCartEditActivity.this.getResources().getString(R.string.net_errormessage)).show();
				}else{
					new AlertDialog.Builder(HanduCartEditActivity.this).setTitle("删除失败").setMessage("服务器错误").show();
				}
				break;
			case 3:
				// Deletion succeeded, so the edit screen closes and the user returns to the
				// previous screen.
				HanduCartEditActivity.this.finish();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so that any use the base class makes of it during its own
		// onCreate already sees this title.
		ActivityName="编辑商品";
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initData() {
		super.initData();
		// The caller must put a serializable HanduCartItem under the key "cartItem"; its quantity
		// is copied into amount, which then changes locally.
		item=(HanduCartItem) getIntent().getExtras().getSerializable("cartItem");
		amount=item.amount;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.handu_cart_edit_activity);
		
		/*返回按钮*/
		ImageView backButton=(ImageView) findViewById(R.id.handu_cart_edit_backbutton);
		// Returning true for every event keeps the rest of the gesture coming here, so UP arrives.
		// DOWN shows a pressed background, CANCEL clears it, and UP clears it and closes the
		// screen.
		backButton.setOnTouchListener(new OnTouchListener(){
			@Override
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
		// Sized as 70/480 of the screen width, so a 480 px wide screen gives a 70 px square and a
		// 720 px one gives 105 px.
		android.widget.LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(screenWidth*70/480,screenWidth*70/480);
		backButton.setLayoutParams(lp1);
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);
		
		/*占位按钮，占位用，无功能*/
		ImageView spaceButton=(ImageView) findViewById(R.id.handu_cart_edit_top_searchbutton);
		android.widget.LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(screenWidth*70/480,screenWidth*70/480);
		spaceButton.setLayoutParams(lp2);
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);
		
		/*title bar*/
		LinearLayout titleLayout=(LinearLayout) findViewById(R.id.handu_cart_edit_titlelayout);
		// Full screen width, with the same 70/480-of-width height as the two square buttons.
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenWidth*70/480));
		
		// Both progress dialogs are built once here and reused on every tap; the worker threads
		// dismiss them when the server call returns.
		delDialog=new ProgressDialog(HanduCartEditActivity.this);
		delDialog.setTitle("正在删除");
		
		amountDialog=new ProgressDialog(HanduCartEditActivity.this);
		amountDialog.setTitle("正在处理");
		
		/*Content*/
		contentLayout=(LinearLayout) findViewById(R.id.handu_cart_edit_contentlayout);
		// Both blocks read item and amount, so they rely on initData having set those fields
		// first.
		contentLayout.addView(getItemViews());//上部商品基本信息
		contentLayout.addView(getEditViews());//下部调整数量和删除
	}
	
	/**
	 * Builds the horizontal product row: a bordered image a quarter of the screen wide on the
	 * left, and a weighted text column for name, price and tags on the right. When item is null
	 * the row is returned empty and not clickable.
	 */
	private LinearLayout getItemViews(){
		LinearLayout result=new LinearLayout(HanduCartEditActivity.this);
		result.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,LayoutParams.WRAP_CONTENT));
		result.setPadding(20, 25, 20, 15);
		result.setOrientation(LinearLayout.HORIZONTAL);
		
		if(item!=null){
			OnClickListener onClickToDetail=new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(HanduCartEditActivity.this, HanduDetailActivity.class);
					intent.putExtra("goodsId", item.goodsId);
					startActivity(intent);
				}
			};
			// The whole row is the click target and opens the detail screen for this goodsId.
			result.setOnClickListener(onClickToDetail);
			
			/*图片*/
			LinearLayout leftLayout=new LinearLayout(HanduCartEditActivity.this);
			leftLayout.setOrientation(LinearLayout.VERTICAL);
			leftLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4,LayoutParams.WRAP_CONTENT));
			
			ImageView iv=new ImageViewWithBorder(HanduCartEditActivity.this);
			iv.setScaleType(ScaleType.FIT_XY);
			iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4,screenWidth/4));
			ImageUtils imageUtils=ImageUtils.getInstance(HanduCartEditActivity.this);
			imageUtils.setBitmapToImageView(item.imgUrl, iv, true);
			leftLayout.addView(iv);
			
			/*文本*/
			LinearLayout textLayout=new LinearLayout(HanduCartEditActivity.this);
			textLayout.setOrientation(LinearLayout.VERTICAL);
			// Width 0 with weight 1 makes the column take all the width left after the image.
			textLayout.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
			textLayout.setPadding(25, 0, 5, 5);
			
			TextView nameText=new TextView(HanduCartEditActivity.this);
			nameText.setText(item.goodsName);
			nameText.setTextColor(Color.BLACK);
			nameText.setTextSize(14);
			nameText.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			
			TextView priceText=new TextView(HanduCartEditActivity.this);
			priceText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/5,LayoutParams.WRAP_CONTENT));
			priceText.setTextColor(Color.RED);
			// The price is shown after the yuan sign with two decimals from getPriceString, e.g.
			// 12.5 becomes "¥ 12.50".
			priceText.setText("¥ "+getPriceString(item.price));
			priceText.setTextSize(14);
			priceText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			TextView tagsText=new TextView(HanduCartEditActivity.this);
			tagsText.setText(item.tags);
			tagsText.setTextColor(Color.GRAY);
			tagsText.setTextSize(14);
			tagsText.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			
			textLayout.addView(nameText);
			textLayout.addView(priceText);
			textLayout.addView(tagsText);
			
			result.addView(leftLayout);
			result.addView(textLayout);
		}
		return result;
	}
	
	/**
	 * Builds the lower block: a row with a label, minus, the current quantity and plus, and below
	 * it a delete button. Both controls start a background server call and leave every view update
	 * to editHandler.
	 */
	private LinearLayout getEditViews(){
		LinearLayout result=new LinearLayout(HanduCartEditActivity.this);
		result.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,LayoutParams.WRAP_CONTENT));
		result.setPadding(20, 10, 20, 10);
		result.setOrientation(LinearLayout.VERTICAL);
		
		/*数量调整*/
		LinearLayout amountLayout=new LinearLayout(HanduCartEditActivity.this);
		amountLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		amountLayout.setPadding(0, 0, 0, 10);
		amountLayout.setOrientation(LinearLayout.HORIZONTAL);
			/*数量文字*/
		TextView amountText=new TextView(HanduCartEditActivity.this);
		amountText.setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
		amountText.setTextSize(14);
		amountText.setText("数量");
		amountText.setPadding(0, 0, 5, 0);
			/*图片按钮*/
		android.view.ViewGroup.MarginLayoutParams mp=new MarginLayoutParams(screenWidth/8,screenWidth/8);
		mp.setMargins(5, 0, 5, 0);
		LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(mp);
			/*减号按钮*/
		ImageView minus=new ImageView(HanduCartEditActivity.this);
		minus.setLayoutParams(p);
		minus.setScaleType(ScaleType.FIT_XY);
		minus.setImageResource(R.drawable.handu_detail_amountminus);
		minus.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					minus.setImageResource(R.drawable.handu_detail_amountminus2);
					break;
				case MotionEvent.ACTION_CANCEL:
					minus.setImageResource(R.drawable.handu_detail_amountminus);
					break;
				case MotionEvent.ACTION_UP:
					minus.setImageResource(R.drawable.handu_detail_amountminus);
					// Quantity is not lowered below 1 through this button; at 1 the tap only
					// resets the image and sends nothing.
					if(amount>1){
						amountDialog.show();
						amountDelta=-1;
						Thread amountThread=new Thread(){
							@Override
							public void run() {
								super.run();
								
								// Requests the target quantity, not the step. A result of 0 counts
								// as accepted, and any other value counts as failure, which leaves
								// the local amount unchanged.
								int result=HanduShoppingUtils.getInstance().changeCartItemAmount(item.goodsId, item.productId, amount+amountDelta);
								// The dialog is dismissed before the result code is posted, in
								// both outcomes.
								amountDialog.dismiss();
								if(result==0){
									editHandler.sendEmptyMessage(1);
								}else{
									editHandler.sendEmptyMessage(0);
								}
							}
						};
						amountThread.start();
					}
					break;
				}
				return true;
			}
		});
			/*数量显示*/
		amountShow=new TextView(HanduCartEditActivity.this);
		amountShow.setBackgroundResource(R.drawable.handu_detail_amountback);
		amountShow.setLayoutParams(p);
		amountShow.setGravity(Gravity.CENTER);
		amountShow.setText(String.valueOf(amount));
		amountShow.setTextSize(16);
		amountShow.setTextColor(Color.BLACK);
		
		/*加号按钮*/
		ImageView plus=new ImageView(HanduCartEditActivity.this);
		plus.setLayoutParams(p);
		plus.setScaleType(ScaleType.FIT_XY);
		plus.setImageResource(R.drawable.handu_detail_amountplus);
		plus.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					plus.setImageResource(R.drawable.handu_detail_amountplus2);
					break;
				case MotionEvent.ACTION_CANCEL:
					plus.setImageResource(R.drawable.handu_detail_amountplus);
					break;
				case MotionEvent.ACTION_UP:
					plus.setImageResource(R.drawable.handu_detail_amountplus);
					// Upper limit of 99: at that quantity the tap only resets the image and sends
					// nothing.
					if(amount<99){
						amountDialog.show();
						amountDelta=1;
						Thread amountThread=new Thread(){
							@Override
							public void run() {
								super.run();
								// Same protocol as minus: send amount+1, then post 1 on result 0
								// and 0 otherwise.
								int result=HanduShoppingUtils.getInstance().changeCartItemAmount(item.goodsId, item.productId, amount+amountDelta);
								amountDialog.dismiss();
								if(result==0){
									editHandler.sendEmptyMessage(1);
								}else {
									editHandler.sendEmptyMessage(0);
								}
							}
						};
						amountThread.start();
					}
					break;
				}
				return true;
			}
		});
		
		/*将它们加入结构集*/
		amountLayout.addView(amountText);
		amountLayout.addView(minus);
		amountLayout.addView(amountShow);
		amountLayout.addView(plus);
		
		/*删除部分*/
		LinearLayout delLayout=new LinearLayout(HanduCartEditActivity.this);
		delLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		delLayout.setPadding(0, 0, 0, 10);
		delLayout.setOrientation(LinearLayout.VERTICAL);
		
			/*按钮*/
		Button delButton=new Button(HanduCartEditActivity.this);
		delButton.setBackgroundResource(R.drawable.handu_detail_yellowbutton);
		delButton.setTextColor(Color.WHITE);
		delButton.setTextSize(14);
		delButton.setText("删 除");
		delButton.setPadding(0,0,0,0);
		delButton.setGravity(Gravity.CENTER);
		delButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/4, LayoutParams.WRAP_CONTENT));
		// No confirmation is asked; a tap at once sends the delete request for this goodsId and
		// productId.
		delButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				delDialog.show();
				Thread delThread=new Thread(){
					@Override
					public void run() {
						super.run();
						// True posts 3, which closes the screen; false posts 2, whose message
						// depends on the network status.
						if(HanduShoppingUtils.getInstance().deleteCartItemAmount(item.goodsId, item.productId)){
							editHandler.sendEmptyMessage(3);
						}else{
							editHandler.sendEmptyMessage(2);
						}
						// Dismissed after the message is posted, unlike in the quantity threads.
						delDialog.dismiss();
					}
				};
				delThread.start();
			}
		});
		
		delLayout.addView(delButton);
		
		result.addView(amountLayout);
		result.addView(delLayout);
		
		return result;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Formats with the pattern ##0.00, giving at least one integer digit, exactly two decimals and
	 * no grouping, so 0.5 gives "0.50" and 128 gives "128.00".
	 */
	private String getPriceString(float price){
		String result=new String();
		DecimalFormat fnum=new DecimalFormat("##0.00");
		result=fnum.format(price);
		return result;
	}
}
