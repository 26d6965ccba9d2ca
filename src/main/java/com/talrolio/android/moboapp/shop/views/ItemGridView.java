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

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Items grid view in the area to show item list
 */
public class ItemGridView extends ViewGroup {

	/**
	 * Width and line height of list (used to define item display area)
	 */
	private int width;
	private int lineHeight;
	private ArrayList<Item> list; // list of item
	/**
	 * Items per row; must be above zero or the line count and cell width divide by zero.
	 */
	private int columnNum; // item number in 1 line
	private int lineNum;
	private int itemTotalCount;
	private ShowItemList showItemList;
	private View.OnClickListener detailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showItemList.startDetailActivity((String) v.getTag());
		}

	};
	
	public ItemGridView(Context context,
			ArrayList<Item> list, int lineHeight, int width, int columnNum) {
		super(context);
		showItemList = (ShowItemList) context;
		this.width = width;
		this.lineHeight = lineHeight;
		this.list = list;
		this.columnNum = columnNum;
		// check list size, if empty, do nothing
		if (this.list == null || list.size() == 0)
			return;
		itemTotalCount = list.size();
		// Rounded up: 7 items at 3 per row give 2 + 1 = 3 rows.
		lineNum = itemTotalCount / columnNum
				+ ((itemTotalCount % columnNum) > 0 ? 1 : 0);
		// Create a LinearLayout to contain all items displayed in view
		LinearLayout allItemThisPage = new LinearLayout(showItemList);
		// Height is item count times lineHeight, not row count, so with several columns it is
		// taller than the rows need.
		allItemThisPage.setLayoutParams(new LayoutParams(width, list.size() * lineHeight));
		allItemThisPage.setOrientation(LinearLayout.VERTICAL);
		// add each line of items to allItemThisPage layout
		for (int i = 0; i < lineNum; i++){
			LinearLayout eachLine = new LinearLayout(showItemList);
			eachLine.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < columnNum; j++ ){
				// Leaves the last row short when the count is not a multiple of columnNum, rather
				// than reading past the list.
				if ((i*columnNum + j) < (itemTotalCount)){
					// getView returns null for a null item or name; such items are skipped.
					LinearLayout itemView = getView(list.get(i*columnNum + j));
					if (itemView != null)
						eachLine.addView(itemView);
				}
			}
			allItemThisPage.addView(eachLine);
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
		final int margin = 10;// inner margin of item at display layout
		// resultLayout is layout containing all elements of 1 item
		LinearLayout resultLayout = new LinearLayout(showItemList);
		resultLayout.setLayoutParams(new LinearLayout.LayoutParams(
				width / columnNum, lineHeight));
		resultLayout.setOrientation(LinearLayout.VERTICAL);
		resultLayout.setPadding(margin, margin, margin, margin); // set padding for resultLayout
		// Create ImageView in resultLayout to display imagelarge of item
		ImageView itemImage = new ImageView(showItemList);
		itemImage.setOnClickListener(detailListener);
		// The tag carries the item id that detailListener casts back to String to open the detail
		// screen.
		itemImage.setTag(item.itemId);
		itemImage.setScaleType(ImageView.ScaleType.FIT_XY);// Set ScaleType = Fit_xy
		itemImage.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, lineHeight / 3, 1));
		// load picture
		ImageUtils imageUtils = ImageUtils.getInstance(showItemList);
		imageUtils.setBitmapToImageView(item.img, itemImage, true);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// create TextView in resultLayout to display item name
		TextView itemName = new TextView(showItemList);
		itemName.setText(item.name);
		itemName.setTextColor(Color.BLACK);
		itemName.setTextSize(12);
		itemName.setLayoutParams(p);
		itemName.setGravity(Gravity.CENTER);
		itemName.setOnClickListener(detailListener);
		itemName.setTag(item.itemId);
		// Create LinearLayout to display price and button of adding to cart 
		LinearLayout priceAndCartLayout = new LinearLayout(showItemList);
		priceAndCartLayout.setLayoutParams(p);
		priceAndCartLayout.setOrientation(LinearLayout.HORIZONTAL);
		priceAndCartLayout.setGravity(Gravity.CENTER_VERTICAL);
		// create TextView in resultLayout to display item price
		TextView itemPrice = new TextView(showItemList);
		itemPrice.setText("¥ " + getPriceString(item.price));
		itemPrice.setTextColor(Color.RED);
		itemPrice.setTextSize(12);
		// create ImageView in resultLayout to display cart button to add cart
		ImageView cartButton = new ImageView(showItemList);
		
		cartButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Fixed pixel size, not scaled for screen density.
		cartButton.setLayoutParams(new LinearLayout.LayoutParams(63, 52));
		cartButton.setImageResource(R.drawable.shop_cart);
		cartButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(showItemList, BuyItemActivity.class);
				// Putting the Item in an Intent extra requires Item to be Serializable or
				// Parcelable.
				intent.putExtra("item", item);
				// The "action" value tells the buy screen this came from the cart button.
				intent.putExtra("action", "addtocart");
				showItemList.startActivity(intent);
			}
		});
		priceAndCartLayout.addView(itemPrice);
		priceAndCartLayout.addView(cartButton);
		// create TextView in resultLayout to display item recent selling
		TextView recentSelling = new TextView(showItemList);
		recentSelling
				.setText(showItemList.getResources().getString(
						R.string.shop_recent_selling)
						+ ": " + item.recentSelling);
		recentSelling.setTextSize(8);
		recentSelling.setTextColor(Color.GRAY);
		recentSelling.setLayoutParams(p);
		// Add the elements to resultLayout
		resultLayout.addView(itemImage);
		resultLayout.addView(itemName);
		resultLayout.addView(recentSelling);
		resultLayout.addView(priceAndCartLayout);
		// return the item display LinearLayout, resultLayout
		return resultLayout;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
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
				// Each child gets this view's full specs, so the single page layout fills the
				// view.
				v.measure(widthMeasureSpec, heightMeasureSpec); // set child view's width and height
			}
		}
	}
	private String getPriceString(float price) {
		String result = new String();
		DecimalFormat fnum = new DecimalFormat("##0.00");
		result = fnum.format(price);
		return result;
	}
}
