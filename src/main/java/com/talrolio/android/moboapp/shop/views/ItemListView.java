package com.talrolio.android.moboapp.shop.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.shop.activity.BuyItemActivity;
import com.talrolio.android.moboapp.shop.activity.ShowItemList;
import com.talrolio.android.moboapp.shop.data.Item;
import com.talrolio.android.moboapp.utils.ImageUtils;
import com.talrolio.android.moboapp.views.ImageViewWithBorder;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Items list view in the area to show item list
 */
public class ItemListView extends ViewGroup {

	/**
	 * Width and line height of list (used to define item display area)
	 */
	private int width;
	private int lineHeight;
	ShowItemList showItemList;
	private View.OnClickListener detailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Item views carry their itemId as tag; any other view using this listener must set a
			// String tag.
			showItemList.startDetailActivity((String)v.getTag());
		}

	};
	public ItemListView(Context context, final ArrayList<Item> list,
			int lineHeight, int width) {
		super(context);
		showItemList = (ShowItemList) context;
		this.width = width;
		this.lineHeight = lineHeight;
		// check list size, if empty, do nothing
		if (list == null || list.size() == 0)
			return;
		// Create a LinearLayout to contain all items displayed in view
		LinearLayout allItemThisPage = new LinearLayout(showItemList);
		// Height is count times lineHeight, which matches since each item view is exactly
		// lineHeight tall.
		allItemThisPage.setLayoutParams(new LayoutParams(width, list.size() * lineHeight));
		allItemThisPage.setOrientation(LinearLayout.VERTICAL);
		// add each item layout to allItemThisPage layout
		for (int i = 0; i < list.size(); i++) {
			// A null item or one with no name makes getView return null; such entries are skipped.
			LinearLayout itemView = getView(list.get(i));
			if (itemView != null)
				allItemThisPage.addView(itemView);
		}
		addView(allItemThisPage);
	}

	/**
	 * Get the view to display 1 item in list
	 * @param item the item info data
	 * @return a LinearLayout containing the item UI
	 */
	private LinearLayout getView(final Item item) {
		// if data is incomplete, return null
		if (item == null)
			return null;
		if (item.name == null)
			return null;
		// resultLayout is layout containing all elements of 1 item
		LinearLayout resultLayout = new LinearLayout(showItemList);
		resultLayout.setLayoutParams(new LinearLayout.LayoutParams(
				width, lineHeight));
		resultLayout.setOrientation(LinearLayout.VERTICAL);
		// Create second layout, which contains item image, item text info, and cart button 
		LinearLayout secondLayout = new LinearLayout(showItemList);
		secondLayout.setLayoutParams(new LinearLayout.LayoutParams(
				width, lineHeight - 2));
		secondLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Create ImageView in resultLayout to display imagelarge of item
		ImageView itemImage = new ImageViewWithBorder(showItemList);
		itemImage.setOnClickListener(detailListener);
		itemImage.setTag(item.itemId);
		int margin = 10;
		MarginLayoutParams layoutParams = new MarginLayoutParams(
				lineHeight - 2 - margin * 2, lineHeight - 2 - margin * 2);
		layoutParams.setMargins(margin, margin, margin, margin);
		itemImage.setLayoutParams(new LinearLayout.LayoutParams(layoutParams));
		itemImage.setScaleType(ImageView.ScaleType.FIT_XY);// Set ScaleType = Fit_xy
		// load picture
		ImageUtils imageUtils = ImageUtils.getInstance(showItemList);
		imageUtils.setBitmapToImageView(item.img, itemImage, true);
		
		
		// create layout containing item name, price and recent selling
		LinearLayout thirdLayout = new LinearLayout(showItemList);
		thirdLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, lineHeight - 2, 1));
		thirdLayout.setOrientation(LinearLayout.VERTICAL);
		thirdLayout.setPadding(0, 10, 0, 0);
		TextView itemName = new TextView(showItemList);
		itemName.setText(item.name);
		itemName.setTextColor(Color.BLACK);
		itemName.setTextSize(12);
		itemName.setOnClickListener(detailListener);
		itemName.setTag(item.itemId);
		// create TextView in resultLayout to display item price
		TextView itemPrice = new TextView(showItemList);
		itemPrice.setText("¥ " + getPriceString(item.price));
		itemPrice.setTextColor(Color.RED);
		itemPrice.setTextSize(14);
		
		// create TextView in resultLayout to display item recent selling
		TextView recentSelling = new TextView(showItemList);
		recentSelling.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		recentSelling.setGravity(Gravity.CENTER_HORIZONTAL);
		recentSelling
				.setText(showItemList.getResources().getString(
						R.string.shop_recent_selling)
						+ ": " + item.recentSelling);
		recentSelling.setTextSize(12);
		recentSelling.setTextColor(Color.GRAY);
		thirdLayout.addView(itemName);
		thirdLayout.addView(itemPrice);
		thirdLayout.addView(recentSelling);

		// create ImageView in resultLayout to display cart button to add cart
		ImageView cartButton = new ImageView(showItemList);
		
		cartButton.setLayoutParams(new LinearLayout.LayoutParams(
				lineHeight - 2, lineHeight - 2));
		
		cartButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		cartButton.setImageResource(R.drawable.shop_cart);
		cartButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(showItemList, BuyItemActivity.class);
				// Needs Item to be Serializable or Parcelable to travel in the Intent.
				intent.putExtra("item", item);
				intent.putExtra("action", "addtocart");
				showItemList.startActivity(intent);
			}
		});
		// add the elements of secondLayout to it
		secondLayout.addView(itemImage);
		secondLayout.addView(thirdLayout);
		secondLayout.addView(cartButton);
		
		// line between item
		ImageView line = new ImageView(showItemList);
		line.setImageResource(R.drawable.detail_a_line);
		// Add the elements to resultLayout
		resultLayout.addView(secondLayout);
		resultLayout.addView(line);
		// return the item display LinearLayout, resultLayout
		return resultLayout;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only one child is added, so it sits at the top left.
		int fromLeft = 0;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			final int childWidth = child.getMeasuredWidth();
			child.layout(fromLeft, 0, fromLeft + childWidth,
					child.getMeasuredHeight());
			fromLeft += childWidth;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Without EXACTLY specs the children are not measured here and may end up zero-sized.
		if (widthMode != MeasureSpec.EXACTLY) {
			return;
		}

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			return;
		}

		// The children are given the same width and height as this view
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if (v != null) {
				v.measure(widthMeasureSpec, heightMeasureSpec); // set child view's width and height
			}
		}
	}
	private String getPriceString(float price) {
		String result = new String();
		// Always two decimals, so 12.5 prints as "12.50".
		DecimalFormat fnum = new DecimalFormat("##0.00");
		result = fnum.format(price);
		return result;
	}
}
