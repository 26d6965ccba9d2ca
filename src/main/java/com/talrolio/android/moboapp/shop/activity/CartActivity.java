/*
 * Shows the shopping cart held by CartUtils and keeps a running total. initViews takes the cart
 * list, shows the total through calculatePrice, and for a non-empty cart adds a CartItemListView
 * plus the back and pay handlers. Pay opens ChooseCustomerInfoActivity marked as coming from the
 * cart. changeAmount writes a new amount into matching cart entries and recomputes the total,
 * which prices each entry by its catalog price from ShopUtils.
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
import com.talrolio.android.moboapp.shop.utils.CartUtils;
import com.talrolio.android.moboapp.shop.utils.ShopUtils;
import com.talrolio.android.moboapp.shop.views.CartItemListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CartActivity extends ShopBaseActivity {

	/**
	 * Same reference that CartUtils.getList returned; changeAmount edits the amounts on these
	 * entries in place.
	 */
	private ArrayList<Item> list;

	private TextView price;

	private float totalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();

	}

	@Override
	protected void initViews() {
		super.initViews();

		setContentView(R.layout.cart_activity);

		list = CartUtils.getInstance().getList();
		price = (TextView) findViewById(R.id.shop_cart_totalprice);
		// price must be looked up before this call, since calculatePrice writes the total into it.
		calculatePrice();

		if (list == null || list.size() == 0) {

		} else {

			LinearLayout contentLayout = (LinearLayout) findViewById(R.id.shop_cart_contentlayout);
			// Rows are a fixed 150 pixels and the list view is sized to fit all of them, e.g. 3
			// items give a height of 450.
			int lineHeight = 150;
			int width = screenWidth;
			CartItemListView listView = new CartItemListView(this, list,
					lineHeight, width);
			listView.setLayoutParams(new LinearLayout.LayoutParams(width, list
					.size()
					* lineHeight));
			contentLayout.addView(listView);

			ImageView backButton = (ImageView) findViewById(R.id.shop_cart_top_backbutton);
			backButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// DOWN shows the pressed background, UP clears it and closes the screen, and
					// CANCEL only clears it; returning true keeps the gesture so that UP arrives.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						backButton
								.setBackgroundResource(R.drawable.comment_top_backbutton_back);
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

			Button nextButton = (Button) findViewById(R.id.shop_cart_paybutton);
			nextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CartActivity.this,
							ChooseCustomerInfoActivity.class);
					Bundle bd = new Bundle();
					// ConfirmOrderActivity reads this value to take its items from the cart list
					// instead of a single item.
					bd.putString("from", "cart");
					intent.putExtras(bd);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Ignores an empty cart and amounts below 1; every entry whose id matches gets the new amount,
	 * then the total is rebuilt.
	 */
	public void changeAmount(String itemId, int amount) {
		if (list == null || list.size() == 0) {
			return;
		}
		if (amount <= 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			if (itemId.equals(list.get(i).itemId)) {
				list.get(i).amount = amount;
			}
		}
		calculatePrice();
	}

	public void deleteItem(String itemId) {

	}

	public void calculatePrice() {
		if (list == null || list.size() == 0) {
			price.setText("");
			return;
		}
		// The total is summed again from zero on each call, so earlier amounts never carry over.
		totalPrice = 0;
		for (int i = 0; i < list.size(); i++) {
			int amount = list.get(i).amount;
			// Unit price comes from the catalog entry for the id, e.g. amount 2 at 12.5 adds 25.0
			// to the total.
			Item item = ShopUtils.getInstance().getItem(list.get(i).itemId);
			float singlePrice = item.price;
			totalPrice = totalPrice + amount * singlePrice;
		}
		price.setText("" + getPriceString(totalPrice));
	}

	/**
	 * Always two decimals with at least one integer digit: 12.5 becomes 12.50 and 0.5 becomes
	 * 0.50.
	 */
	private String getPriceString(float price) {
		String s = new String();
		DecimalFormat fnum = new DecimalFormat("##0.00");
		s = fnum.format(price);
		return s;
	}

}
