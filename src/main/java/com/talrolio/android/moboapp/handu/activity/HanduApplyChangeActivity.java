/*
 * Lets the user ask to exchange one item from an order and sends that request to the server.
 * initData reads the order id and the serialized ItemToChange from the intent, then looks up the
 * full HanduGoods record, whose tagList and productList drive the screen. initViews reads
 * itemToChange and item, so it depends on initData having filled them. It builds the layout in
 * code: an amount stepper, one row of selectable values per tag, a reason box and a submit button.
 * Each value click goes through resolveChoose, which sets tagValue0/tagValue1 and targetProduct.
 * Submit calls the server on a worker thread and reports back through applyHandler.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.HanduGoods;
import com.talrolio.android.moboapp.handu.data.HanduGoods.Product;
import com.talrolio.android.moboapp.handu.data.HanduGoods.Tag;
import com.talrolio.android.moboapp.handu.data.ItemToChange;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class HanduApplyChangeActivity extends ShopBaseActivity{
	/**
	 * Shown when submit is pressed. It is dismissed either by applyHandler or, when no product is
	 * chosen, by the UI-thread runnable in the submit thread.
	 */
	ProgressDialog progressDialog;
	
	String orderId;
	/**
	 * Taken from the "Item" extra. Its goodsId, productId, amount, goodsName and tags feed the
	 * labels, the stepper cap and the exchange request.
	 */
	ItemToChange itemToChange;
	/**
	 * The full goods record matched by itemToChange.goodsId. Its tagList defines the selector rows
	 * and its productList is searched to turn a tag choice into a Product.
	 */
	HanduGoods item;
	
	LinearLayout contentLayout;
	ArrayList<String> tagValues;
	/**
	 * One inner list per tag, in tagList order, each holding that tag's value views in the same
	 * order as its tagValues. So textViewLists.get(i).get(j) shows
	 * tagList.get(i).tagValues.get(j), which resolveChoose relies on.
	 */
	ArrayList<ArrayList<TextView>> textViewLists;
	EditText reasonEdit;
	/**
	 * The values currently chosen for the first and second tag. Each stays null until a value in
	 * that group is clicked.
	 */
	String tagValue0,tagValue1;
	/**
	 * The product matching the current selection. It stays null until a full combination resolves,
	 * and submit sends nothing while it is null.
	 */
	Product targetProduct;
	
	/**
	 * Exchange quantity. The stepper keeps it between 1 and itemToChange.amount, and amountShow
	 * mirrors it.
	 */
	int amount=1;
	TextView amountShow;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it; this field is built
	 * with the activity on the main thread, so messages from the worker thread are handled on the
	 * UI thread.
	 */
	Handler applyHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before either outcome, so the dialog never stays up after a reply.
			progressDialog.dismiss();
			switch(msg.what){
			case 0:
				// what 0 means the request succeeded: result code 0 is returned to the caller and
				// the screen closes.
				setResult(0);
				finish();
				break;
			case 1:
				// what 1 means appplyChange returned false; the dialog reports insufficient stock.
				// Any other what value only dismisses the progress dialog.
				new AlertDialog.Builder(HanduApplyChangeActivity.this).setTitle("操作失败").setMessage("库存不足").show();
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
		
		Bundle bd=getIntent().getExtras();
		orderId=bd.getString("OrderId");
		itemToChange=(ItemToChange)bd.getSerializable("Item");
		
		if(itemToChange!=null){
			// Without itemToChange, item stays null, and initViews would then fail when it reads
			// item.tagList.
			item=HanduUtils.getInstance().getGoods(itemToChange.goodsId);
		}
		
		if(item==null){
		}
	}
	
	
	@Override
	protected void initViews() {
		super.initViews();
		// The layout must be set before the findViewById calls below can find the top bar and
		// content container.
		setContentView(R.layout.handu_applychange_activity);
		
		progressDialog=new ProgressDialog(this);
		progressDialog.setTitle("正在提交");
		
		tagValues=new ArrayList<String>();
		textViewLists=new ArrayList<ArrayList<TextView>>();
		//top
		final ImageView backButton=(ImageView)findViewById(R.id.handu_applychange_backbutton);
		// Returning true consumes every event, so ACTION_UP reaches this listener. The pressed
		// background is shown on down, and it is cleared on cancel or up; only up closes the
		// screen.
		backButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					backButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_MOVE:
					//nothing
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
		// Sizes scale against a 480-pixel-wide reference. For example, screenWidth 720 gives
		// 720*70/480 = 105, a 105 px square.
		backButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*70/480, screenWidth*70/480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);
		
		// Given the same square size as the back button. No listener is attached to it here.
		ImageView spaceButton=(ImageView)findViewById(R.id.handu_myapplychange_top_searchbutton);
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*70/480, screenWidth*70/480));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);
		
		LinearLayout titleLayout=(LinearLayout)findViewById(R.id.handu_applychange_titlelayout);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth*70/480));
		
		//content
		contentLayout=(LinearLayout)findViewById(R.id.handu_applychange_contentlayout);
		contentLayout.setPadding(15, 10, 15, 10);
		
		TextView nameText=new TextView(this);
		nameText.setText(itemToChange.goodsName);
		nameText.setTextColor(Color.BLACK);
		nameText.setTextSize(16);
		nameText.setGravity(Gravity.LEFT);
		nameText.setPadding(15, 5, 5, 5);
		nameText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView tagsText=new TextView(this);
		tagsText.setText(itemToChange.tags);
		tagsText.setTextColor(Color.GRAY);
		tagsText.setTextSize(14);
		tagsText.setGravity(Gravity.LEFT);
		tagsText.setPadding(15, 5, 5, 5);
		tagsText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView amountText=new TextView(this);
		amountText.setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
		amountText.setTextSize(14);
		// The label tells the user the upper limit that the plus button enforces.
		amountText.setText("换货数量(共"+itemToChange.amount+"件可退换)  ");
		amountText.setPadding(15, 15, 5, 0);
		
		LinearLayout amountLayout=new LinearLayout(this);
		amountLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		amountLayout.setOrientation(LinearLayout.HORIZONTAL);
		amountLayout.setPadding(15, 5, 5, 5);
		
		// Each stepper element is a square of screenWidth/8 (90 px when the width is 720) with 5
		// px side margins. The single LayoutParams instance p is shared by minus, amountShow and
		// plus.
		MarginLayoutParams mp=new MarginLayoutParams(screenWidth/8, screenWidth/8);
		mp.setMargins(5, 0, 5, 0);
		
		LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(mp);
		final ImageView minus=new ImageView(this);
		minus.setLayoutParams(p);
		minus.setScaleType(ScaleType.FIT_XY);
		minus.setImageResource(R.drawable.handu_detail_amountminus);
		minus.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					minus.setImageResource(R.drawable.handu_detail_amountminus2);
					break;
				case MotionEvent.ACTION_MOVE:
					//nothing
					break;
				case MotionEvent.ACTION_CANCEL:
					minus.setImageResource(R.drawable.handu_detail_amountminus);
					break;
				case MotionEvent.ACTION_UP:
					minus.setImageResource(R.drawable.handu_detail_amountminus);
					
					// Decrementing stops at 1, so the amount never drops to zero.
					if(amount>1){
						amount--;
						amountShow.setText(String.valueOf(amount));
					}
					
					break;
				}
				return true;
			}
		});
		amountShow=new TextView(this);
		amountShow.setBackgroundResource(R.drawable.handu_detail_amountback);
		amountShow.setLayoutParams(p);
		amountShow.setGravity(Gravity.CENTER);
		amountShow.setText("1");
		amountShow.setTextSize(16);
		amountShow.setTextColor(Color.BLACK);
		
		final ImageView plus=new ImageView(this);
		plus.setLayoutParams(p);
		plus.setScaleType(ScaleType.FIT_XY);
		plus.setImageResource(R.drawable.handu_detail_amountplus);
		plus.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					plus.setImageResource(R.drawable.handu_detail_amountplus2);
					break;
				case MotionEvent.ACTION_MOVE:
					//nothing
					break;
				case MotionEvent.ACTION_CANCEL:
					plus.setImageResource(R.drawable.handu_detail_amountplus);
					break;
				case MotionEvent.ACTION_UP:
					plus.setImageResource(R.drawable.handu_detail_amountplus);
					
					// Incrementing is capped at the item's exchangeable amount. With 3 available,
					// taps at 3 are ignored; if the available amount is 1 or less, the value stays
					// at 1.
					if(amount<itemToChange.amount){
						amount++;
						amountShow.setText(String.valueOf(amount));
					}
					
					break;
				}
				return true;
			}
		});
		amountLayout.addView(minus);
		amountLayout.addView(amountShow);
		amountLayout.addView(plus);
		
		LinearLayout tagsLayout=new LinearLayout(this);
		tagsLayout.setOrientation(LinearLayout.VERTICAL);
		tagsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tagsLayout.setPadding(0, 20, 0, 10);
		
		contentLayout.addView(nameText);
		contentLayout.addView(tagsText);
		contentLayout.addView(amountText);
		contentLayout.addView(amountLayout);
		
		// With no tags, no selector rows are built, textViewLists stays empty, and no click
		// listeners are attached below.
		if(item.tagList!=null&&item.tagList.size()>0){
			for(int i=0;i<item.tagList.size();i++){
				//一个标签
				LinearLayout layout=new LinearLayout(this);
				layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				layout.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView tagName=new TextView(this);
				tagName.setText(item.tagList.get(i).tagName);
				tagName.setTextSize(14);
				tagName.setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
				
				ArrayList<String> values=item.tagList.get(i).tagValues;
				
				ArrayList<TextView> tagList=new ArrayList<TextView>();
				
				LinearLayout textLayout=new LinearLayout(this);
				textLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1));
				textLayout.setOrientation(LinearLayout.VERTICAL);
				// Values are laid out three per line. For 7 values, lines start at j = 0, 3 and 6,
				// and the last line holds only values[6]. A 15 px spacer view follows each slot
				// even when the value is absent.
				for(int j=0;j<values.size();j+=3){
					LinearLayout lineLayout=new LinearLayout(this);
					lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					lineLayout.setOrientation(LinearLayout.HORIZONTAL);
					lineLayout.setPadding(15, 3, 15, 3);
					
					TextView tag1=new TextView(this);
					tag1.setText(values.get(j));
					tag1.setTextColor(Color.BLACK);
					tag1.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/5, screenWidth/11));
					tag1.setGravity(Gravity.CENTER_HORIZONTAL);
					tagList.add(tag1);
					lineLayout.addView(tag1);
					View line1=new View(this);
					line1.setLayoutParams(new LinearLayout.LayoutParams(15, screenWidth/11));
					lineLayout.addView(line1);
					
					if((j+1)<values.size()){
						TextView tag2=new TextView(this);
						tag2.setText(values.get(j+1));
						tag2.setTextColor(Color.BLACK);
						tag2.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/5, screenWidth/11));
						tag2.setGravity(Gravity.CENTER_HORIZONTAL);
						tagList.add(tag2);
						lineLayout.addView(tag2);
					}
						
					View line2=new View(this);
					line2.setLayoutParams(new LinearLayout.LayoutParams(15, screenWidth/11));
					lineLayout.addView(line2);
					

					if((j+2)<values.size()){
						TextView tag3=new TextView(this);
						tag3.setText(values.get(j+2));
						tag3.setTextColor(Color.BLACK);
						tag3.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/5, screenWidth/11));
						tag3.setGravity(Gravity.CENTER_HORIZONTAL);
						tagList.add(tag3);
						lineLayout.addView(tag3);
					}
						

					View line3=new View(this);
					line3.setLayoutParams(new LinearLayout.LayoutParams(15, screenWidth/11));
					lineLayout.addView(line3);
					
					textLayout.addView(lineLayout);
				}
				
				// Added in tag order, which keeps index i here equal to index i in item.tagList.
				textViewLists.add(tagList);
				
				layout.addView(tagName);
				layout.addView(textLayout);
				
				tagsLayout.addView(layout);
			}
			
			contentLayout.addView(tagsLayout);
		}
		
		// This second pass restyles every value view, overriding the size and colour set while
		// building, and wires its click. The view's tag stores its group index so
		// setChooseToNormal can reset only that group. chooseI and chooseJ are final copies so the
		// listener can capture them.
		for(int i=0;i<textViewLists.size();i++){
			for(int j=0;j<textViewLists.get(i).size();j++){
				final int chooseI=i;
				final int chooseJ=j;
				
				final TextView tv=textViewLists.get(i).get(j);
				tv.setTextSize(16);
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundResource(R.drawable.handu_tag1);
				tv.setTag(i);
				tv.setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
				tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/5, screenWidth/11));
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every value in the clicked group is first reset to unselected, then the
						// clicked one is highlighted, so at most one value per group shows as
						// chosen. The selection logic then runs.
						setChooseToNormal((Integer)v.getTag());
						//设置为点中
						v.setBackgroundResource(R.drawable.handu_tag2);
						
						resolveChoose(chooseI,chooseJ);
					}
				});
			}
		}
		
		TextView reasonText=new TextView(this);
		reasonText.setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
		reasonText.setTextSize(14);
		reasonText.setText("换货原因：");
		reasonText.setPadding(15, 15, 5, 0);
		
		reasonEdit=new EditText(this);
		reasonEdit.setTextColor(Color.BLACK);
		reasonEdit.setTextSize(14);
		reasonEdit.setHint("请输入换货原因");
		reasonEdit.setPadding(15, 15, 5, 0);
		reasonEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, screenWidth/2));
		reasonEdit.setSingleLine(false);
		reasonEdit.setGravity(Gravity.TOP);
		
		LinearLayout buttonLayout=new LinearLayout(this);
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setPadding(15, 5, 15, 5);
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		Button okButton=new Button(this);
		okButton.setTextColor(Color.WHITE);
		okButton.setBackgroundResource(R.drawable.button_blue);
		okButton.setText("提交申请");
		okButton.setTextSize(14);
		okButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/3, screenWidth/9));
		okButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog.show();
				// The server call runs off the main thread. The amount and the reason text are
				// read there at the moment of sending.
				Thread okThread=new Thread(){
					@Override
					public void run() {
						super.run();
						// Without a resolved product no request is sent. A Toast must be shown on
						// the main thread, and this path also dismisses the progress dialog itself
						// because applyHandler is not used.
						if(targetProduct!=null){
							if(HanduShoppingUtils.getInstance().appplyChange(orderId, itemToChange.goodsId,
									itemToChange.productId, targetProduct.productId,
									amount, reasonEdit.getText().toString())){
								applyHandler.sendEmptyMessage(0);
							}else{
								applyHandler.sendEmptyMessage(1);
							}
						}else{
							//Toast只能在主线程中显示
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(HanduApplyChangeActivity.this, "请选择尺寸款式等信息", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				};
				okThread.start();
			}
		});
		buttonLayout.addView(okButton);
		
		contentLayout.addView(reasonText);
		contentLayout.addView(reasonEdit);
		contentLayout.addView(buttonLayout);
	}
	
	/**
	 * Stores the clicked value and, once a full combination is known, sets targetProduct. It also
	 * greys out values in both groups that cannot form a product with the other group's current
	 * choice. With one tag, the lookup is direct. With two, a click in one group re-scans the
	 * other group: missing pairs are disabled and shown in red, and available pairs are restored
	 * except for the current selection. Only the first two tags take part.
	 */
	private void resolveChoose(int chooseI,int chooseJ){
		ArrayList<Tag> tagList=item.tagList;
		String tagValue=tagList.get(chooseI).tagValues.get(chooseJ);
		
		if(tagList.size()==1){
			// With a single tag every value is a complete choice, so targetProduct is resolved
			// immediately; it becomes null if no product carries that value.
			tagValue0=tagValue;
			targetProduct=getSingleTagProduct(tagValue);
		}else{
			if(chooseI==0){
				tagValue0=tagValue;
				
				// Example: products red/S, red/M and blue/S. Clicking blue with no size chosen
				// skips this block. The loop below then leaves S normal and disables M, because
				// blue/M has no product. Clicking S afterwards resolves blue/S.
				if(tagValue1!=null){
					//表示已经选择第二类
					Product p=getTwoTagProduct(tagValue0,tagValue1);
					this.targetProduct=p;
					//没有对应货品的置为缺货
					for(int i=0;i<tagList.get(0).tagValues.size();i++){
						// The clicked value is skipped because it already holds the selected
						// highlight. This block only disables values; it does not restore ones
						// disabled earlier.
						if(i!=chooseJ){
							p=getTwoTagProduct(tagList.get(0).tagValues.get(i),tagValue1);
							if(p==null){
								//置为红字
								textViewLists.get(0).get(i).setEnabled(false);
								textViewLists.get(0).get(i).setTextColor(Color.RED);
								textViewLists.get(0).get(i).setBackgroundResource(R.drawable.handu_tag3);
							}
						}
					}
				}
				
				for(int i=0;i<tagList.get(1).tagValues.size();i++){
					Product product=getTwoTagProduct(tagValue0, tagList.get(1).tagValues.get(i));
					
					if(product==null){
						//置为红字
						textViewLists.get(1).get(i).setEnabled(false);
						textViewLists.get(1).get(i).setTextColor(Color.RED);
						textViewLists.get(1).get(i).setBackgroundResource(R.drawable.handu_tag3);
					}else{
						if(tagValue1!=null){
							// The value chosen in the second group is left alone, so its selected
							// highlight survives this rescan.
							if(textViewLists.get(1).get(i).getText().equals(tagValue1)){
								continue;
							}
						}
						//变为正常
						textViewLists.get(1).get(i).setEnabled(true);
						textViewLists.get(1).get(i).setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
						textViewLists.get(1).get(i).setBackgroundResource(R.drawable.handu_tag1);
					}
				}
			}else if(chooseI==1){
				tagValue1=tagValue;
				
				if(tagValue0!=null){
					//表示已经选择第一类
					Product p=getTwoTagProduct(tagValue0,tagValue1);
					this.targetProduct=p;
					//没有对应货品的置为缺货
					for(int i=0;i<tagList.get(1).tagValues.size();i++){
						// Mirror of the first-group case. Other second-group values with no
						// product for tagValue0 are disabled; the clicked one keeps its highlight.
						if(i!=chooseJ){
							p=getTwoTagProduct(tagValue0,tagList.get(1).tagValues.get(i));
							if(p==null){
								//置为红字
								textViewLists.get(1).get(i).setEnabled(false);
								textViewLists.get(1).get(i).setTextColor(Color.RED);
								textViewLists.get(1).get(i).setBackgroundResource(R.drawable.handu_tag3);
							}
						}
					}
				}
				
				for(int i=0;i<tagList.get(0).tagValues.size();i++){
					Product product=getTwoTagProduct( tagList.get(0).tagValues.get(i),tagValue1);
					
					if(product==null){
						//置为红字
						textViewLists.get(0).get(i).setEnabled(false);
						textViewLists.get(0).get(i).setTextColor(Color.RED);
						textViewLists.get(0).get(i).setBackgroundResource(R.drawable.handu_tag3);
					}else{
						if(tagValue0!=null){
							// The selected first-group value is skipped so it stays highlighted
							// while the others are restored or disabled.
							if(textViewLists.get(0).get(i).getText().equals(tagValue0)){
								continue;
							}
						}
						//变为正常
						textViewLists.get(0).get(i).setEnabled(true);
						textViewLists.get(0).get(i).setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
						textViewLists.get(0).get(i).setBackgroundResource(R.drawable.handu_tag1);
					}
				}
			}
		}
	}
	
	/**
	 * A linear scan that returns the first product whose value for the first tag's name equals
	 * tagValue. Earlier entries win among duplicates, and null is returned when nothing matches.
	 */
	private Product getSingleTagProduct(String tagValue){
		ArrayList<Product> productList=item.productList;
		Product result=null;
		for(int i=0;i<productList.size();i++){
			Product p=productList.get(i);
			HashMap<String, String> map=p.tagValues;
			if(map.get(item.tagList.get(0).tagName).equals(tagValue)){
				result=p;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Like getSingleTagProduct, but both the first and the second tag must match. Returns the
	 * first such product or null. resolveChoose calls it once per candidate value to decide which
	 * ones to disable.
	 */
	private Product getTwoTagProduct(String tagValue0,String tagValue1){
		ArrayList<Product> productList=item.productList;
		Product result=null;
		for(int i=0;i<productList.size();i++){
			Product p=productList.get(i);
			HashMap<String, String> map=p.tagValues;
			if(map.get(item.tagList.get(0).tagName).equals(tagValue0)&&map.get(item.tagList.get(1).tagName).equals(tagValue1)){
				result=p;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Restores the unselected background, colour and size for every value in one group. This also
	 * overwrites the red styling, but enabled state is not touched, so disabled values stay
	 * unclickable.
	 */
	private void setChooseToNormal(int index){
		for(int j=0;j<textViewLists.get(index).size();j++){
			TextView tv=textViewLists.get(index).get(j);
			tv.setBackgroundResource(R.drawable.handu_tag1);
			tv.setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
			tv.setTextSize(16);
		}
	}
	
	/**
	 * Formats with at least one integer digit and exactly two decimals. For example, 12.3f gives
	 * "12.30" and 0.5f gives "0.50".
	 */
	private String getPriceString(float price){
		String s=new String();
		DecimalFormat fnum=new DecimalFormat("##0.00");
		s=fnum.format(price);
		return s;
	}
	
}
