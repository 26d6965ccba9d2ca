/*
 * Builds a product search screen with a title bar holding back and cart buttons, a keyword box
 * with a search button, and a list of past searches loaded from HanduSearchHistoryUtils. Pressing
 * search saves the keyword with the current time as a history entry, reports it to two analytics
 * services and opens HanduItemListActivity with action "search" and the keyword. Tapping a history
 * row fills the box and clicks the same search button, so it goes through the same path and is
 * saved again. The history list is read once in initData, and its rows are built once in
 * initViews, so entries added while the screen is open don't appear until it is built again.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import com.baidu.mobstat.StatService;
import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.HanduSearchHistoryItem;
import com.talrolio.android.moboapp.handu.utils.HanduSearchHistoryUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.AppApplication;
import com.cnzz.mobile.android.sdk.MobileProbe;

import java.util.ArrayList;
import java.util.Date;

public class HanduSearchActivity extends ShopBaseActivity {

	EditText inputEdit;
	Button searchButton;
	/**
	 * Past searches read once in initData. The list may be null or empty, and initViews shows a
	 * placeholder in both cases.
	 */
	ArrayList<HanduSearchHistoryItem> list;
	AppApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initData() {
		super.initData();
		ActivityName = "商品搜索页";
		list = HanduSearchHistoryUtils.
				getInstance(this).getHistoryRecords();
		
	}
	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.handu_search_activity);
		app = (AppApplication) getApplication();
		// Called before the cart listener below reads app.isLoggedIn on each tap.
		app.setIsLoggedIn();
		// The title bar is as tall as the square buttons: screenWidth*70/480, which is 105 on a
		// 720 px screen.
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_search_titlelayout);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, 
				screenWidth*70/480));
		
		final ImageView backButton = (ImageView) findViewById(R.id.handu_search_backbutton);
		backButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true keeps the rest of the gesture coming to this listener. Only
				// ACTION_UP leaves the screen, and ACTION_CANCEL just clears the pressed
				// background.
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
		backButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*70/480, screenWidth*70/480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);
		
		final ImageView cartButton = (ImageView) findViewById(R.id.handu_search_top_cartbutton);
		cartButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same press handling as the back button, but ACTION_UP opens either the cart or
				// the login screen.
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					cartButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					cartButton.setBackgroundDrawable(null);
					// The cart needs a logged-in user, otherwise go to login
					if(app.isLoggedIn){
						Intent intent = new Intent();
						intent.setClass(HanduSearchActivity.this, 
								HanduCartActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(HanduSearchActivity.this, 
								HanduLoginActivity.class);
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
		cartButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*70/480, screenWidth*70/480));
		cartButton.setPadding(5, 5, 5, 5);
		cartButton.setScaleType(ScaleType.CENTER_CROP);
		
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.handu_search_contentlayout);
		
		LinearLayout inputLayout = new LinearLayout(this);
		inputLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				LayoutParams.WRAP_CONTENT));
		inputLayout.setOrientation(LinearLayout.HORIZONTAL);
		inputLayout.setGravity(Gravity.CENTER_VERTICAL);
		inputLayout.setPadding(15, 10, 15, 25);
		inputEdit = new EditText(this);
		inputEdit.setHint("搜索商品名");
		inputEdit.setSingleLine(true);
		// Width 0 with weight 1 gives the box whatever width is left after the 10 px spacer and
		// the screenWidth/5 button, which is 96 px wide on a 480 px screen.
		inputEdit.setLayoutParams(new LinearLayout.LayoutParams(0, 
				LayoutParams.WRAP_CONTENT, 1.f));
		inputEdit.setTextColor(Color.BLACK);
		inputEdit.setTextSize(16);
		searchButton = new Button(this);
		searchButton.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth/5, screenWidth/7));
		searchButton.setText("搜索");
		searchButton.setTextColor(Color.WHITE);
		searchButton.setTextSize(16);
		searchButton.setBackgroundResource(R.drawable.button_order_activity);
		searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyword is not checked, so an empty box still saves a history entry and
				// starts a search.
				String keyword = inputEdit.getText().toString();
				HanduSearchHistoryItem item = new HanduSearchHistoryItem();
				item.date = new Date();
				item.content = keyword;
				HanduSearchHistoryUtils.getInstance(HanduSearchActivity.this).
				addHistory(item);
				Intent intent = new Intent();
				intent.setClass(HanduSearchActivity.this, HanduItemListActivity.class);
				Bundle bd = new Bundle();
				bd.putString("action", "search");
				bd.putString("keyword", keyword);
				// Both analytics calls pass null as the context and put the keyword into the event
				// text.
				StatService.onEvent(null, "搜索", "Search:"+keyword, 1);
				MobileProbe.onEvent(null, "搜索:"+keyword, 1L);
				intent.putExtras(bd);
				// Opens the result list with request code 0, carrying the action and keyword in
				// the extras bundle.
				startActivityForResult(intent, 0);
			}
		});
		View space = new View(this);
		space.setLayoutParams(new LinearLayout.LayoutParams(10, 
				screenWidth/7));
		
		inputLayout.addView(inputEdit);
		inputLayout.addView(space);
		inputLayout.addView(searchButton);
		contentLayout.addView(inputLayout);
		
		ViewGroup.LayoutParams p = 
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
						LayoutParams.WRAP_CONTENT);
		TextView titleText = new TextView(this);
		titleText.setBackgroundResource(R.color.handu_orderdetail_gray);
		titleText.setTextColor(Color.BLACK);
		titleText.setText("搜索历史记录");
		titleText.setLayoutParams(p);
		titleText.setTextSize(18);
		titleText.setPadding(15, 8, 15, 8);
		contentLayout.addView(titleText);
		
		LinearLayout historyLayout = new LinearLayout(this);
		historyLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, 
				LayoutParams.WRAP_CONTENT));
		historyLayout.setOrientation(LinearLayout.VERTICAL);
		historyLayout.setPadding(25, 15, 25, 25);
		// Adds one row per saved search in list order. A null list and an empty list both show the
		// placeholder text instead.
		if(list != null && list.size()>0){
			for(int i = 0 ; i < list.size() ; i++){
				historyLayout.addView(getView(list.get(i)));
			}
		}else{
			TextView tv = new TextView(this);
			tv.setPadding(25, 15, 25, 15);
			tv.setTextSize(18);
			tv.setText("搜索记录为空");
			historyLayout.addView(tv);
		}
		
		contentLayout.addView(historyLayout);
	}
	/**
	 * Builds one history row: a full-width text of item.content, screenWidth/8 tall, wrapped in a
	 * vertical layout. item is final so the touch listener can read it later.
	 */
	private LinearLayout getView(final HanduSearchHistoryItem item){
		LinearLayout result = new LinearLayout(this);
		result.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT));
		result.setOrientation(LinearLayout.VERTICAL);
		
		final TextView tv = new TextView(this);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				screenWidth/8));
		tv.setText(item.content);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setPadding(35, 0, 0, 0);
		tv.setTextColor(Color.BLACK);
		tv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN shows a gray pressed look, ACTION_UP restores it and runs the search
				// again, and ACTION_CANCEL only restores it.
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					tv.setBackgroundColor(Color.GRAY);
					tv.setTextColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_UP:
					tv.setBackgroundColor(Color.TRANSPARENT);
					tv.setTextColor(Color.BLACK);
					// Searching again for the history entry
					inputEdit.setText(item.content);
					// performClick runs the search button's listener, so this entry is saved to
					// history again with a new date.
					searchButton.performClick();
					break;
				case MotionEvent.ACTION_CANCEL:
					tv.setBackgroundColor(Color.TRANSPARENT);
					tv.setTextColor(Color.BLACK);
					break;
				}
				return true;
			}
		});
		result.addView(tv);
		return result;
		
	}

}
