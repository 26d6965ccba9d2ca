/*
 * Lists the items of the Sort passed in the "sort" extra. The worker-thread initData reads the
 * sort's id and name and fetches its items through ShopUtils. initViews then builds either a list
 * (showType 0) or a three-column grid (showType 1, the default), each sized to hold every item.
 * The list and grid buttons set showType and call initViews again, which rebuilds the whole layout
 * from the same itemList without fetching again. startDetailActivity opens DetailActivity for one
 * item id.
 */
package com.talrolio.android.moboapp.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.shop.data.Item;
import com.talrolio.android.moboapp.shop.data.Sort;
import com.talrolio.android.moboapp.shop.utils.ShopUtils;
import com.talrolio.android.moboapp.shop.views.ItemGridView;
import com.talrolio.android.moboapp.shop.views.ItemListView;

import java.util.ArrayList;

public class ShowItemList extends ShopBaseActivity{
	String title;
	ArrayList<Item> itemList;
	int showType = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		// Runs off the main thread; the intent must carry a Sort under "sort", and its sortId
		// picks the items that are fetched.
		Sort sort = (Sort) getIntent().getExtras().getSerializable("sort");
		String sortId = sort.sortId;
		title = sort.name;
		itemList = ShopUtils.getInstance().getItemList(sortId);
	}
	@Override
	protected void initViews() {
		super.initViews();
		// setContentView replaces the previous layout, so each rebuild starts with an empty
		// contentLayout and attaches fresh listeners.
		setContentView(R.layout.show_item_list_activity);
		final ImageView backButton = (ImageView) findViewById(R.id.shop_showitem_top_backbutton);
		final ImageView cartButton = (ImageView) findViewById(R.id.shop_showitem_top_cartbutton);
		cartButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					cartButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					cartButton.setBackgroundDrawable(null);
					Intent intent = new Intent();
					intent.setClass(ShowItemList.this, CartActivity.class);
					startActivity(intent);
					break;
				case MotionEvent.ACTION_CANCEL:
					cartButton.setBackgroundDrawable(null);
					break;
				default:
					break;
				}
				return true;
			}
		});
		backButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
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
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.shop_showitem_contentlayout);
		
		
		if (showType == 0) {
			ItemListView itemListView = new ItemListView(this, itemList, 100,screenWidth);
			// Height is one 100 px row per item, matching the row height passed to ItemListView;
			// 12 items give 1200 px.
			itemListView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,itemList.size()*100));
			contentLayout.addView(itemListView);
		} else if (showType == 1) {
			int num = 3;
			// Width is split evenly, and height is multiplied before dividing to keep precision:
			// on a 720 px screen eleWidth is 240 and eleHeight is 240*9/5 = 432.
			int eleWidth = screenWidth/num;
			int eleHeight = eleWidth*9/5;
			// With 7 items, 7/3 = 2 full rows plus 1 for the remainder gives 3 rows, so the height
			// is 3*432 = 1296 px.
			ItemGridView itemGridView = new ItemGridView(this, itemList,eleHeight,screenWidth,num);
			// one row per started group of num items
			itemGridView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,((itemList.size()/num)+(itemList.size()%num>0?1:0))*eleHeight));
			contentLayout.addView(itemGridView);
		}
		
		TextView titleText =  (TextView) findViewById(R.id.shop_showitem_top_title);
		titleText.setText(title);
		Button list = (Button) findViewById(R.id.shop_showitem_style_list);
		Button grid = (Button) findViewById(R.id.shop_showitem_style_grid);
		
		list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showType = 0;
				initViews();
			}
		});
		grid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showType = 1;
				initViews();
			}
		});
	}
	/**
	 * Starts DetailActivity with itemId carried in the "itemId" extra.
	 */
	public void startDetailActivity(String itemId){
		Intent i = new Intent();
		i.setClass(this, DetailActivity.class);
		i.putExtra("itemId", itemId);
		startActivity(i);
	}
}
