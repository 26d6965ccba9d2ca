/*
 * Shows one catalog item and starts the purchase flows from it. initData looks the item up in
 * ShopUtils by the itemId extra. initViews fills the name, title, description, struck-through
 * market price, current price and recent sales from that item. Tapping the description or its
 * arrow opens HtmlActivity with the item, while add-to-cart and buy both open BuyItemActivity with
 * the item and an action of addtocart or buynow. The top bar cart button opens the cart over this
 * screen and the back button closes it.
 */
package com.talrolio.android.moboapp.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.shop.data.Item;
import com.talrolio.android.moboapp.shop.utils.ShopUtils;

import java.text.DecimalFormat;

public class DetailActivity extends ShopBaseActivity {
	/**
	 * Set by initData and dereferenced by initViews and every listener, so initData must run
	 * first.
	 */
	Item item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		// Expects extras with an itemId; if getExtras returns null this line throws.
		String itemId = getIntent().getExtras().getString("itemId");
		item = ShopUtils.getInstance().getItem(itemId);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.shop_item_detail);

		ImageView cartButton = (ImageView) findViewById(R.id.shop_detail_top_cartbutton);
		cartButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN shows the pressed look, UP clears it and opens the cart, and CANCEL only
				// clears it; returning true keeps the gesture so that UP arrives.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					cartButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					cartButton.setBackgroundDrawable(null);
					Intent intent = new Intent();
					intent.setClass(DetailActivity.this, CartActivity.class);
					startActivity(intent);
					break;
				case MotionEvent.ACTION_CANCEL:
					cartButton.setBackgroundDrawable(null);
					break;
				}

				return true;
			}
		});

		ImageView backButton = (ImageView) findViewById(R.id.shop_detail_top_backbutton);
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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

		TextView itemName = (TextView) findViewById(R.id.shop_detail_item_name);
		TextView martketPrice = (TextView) findViewById(R.id.shop_detail_item_marketprice);
		TextView itemPrice = (TextView) findViewById(R.id.shop_detail_item_price);
		TextView itemRecentSelling = (TextView) findViewById(R.id.shop_detail_item_recentselling);
		TextView itemText = (TextView) findViewById(R.id.shop_detail_item_text);
		ImageView htmlArrow = (ImageView) findViewById(R.id.shop_detail_htmlarrow);

		// One listener on both the text and the arrow, so either opens the same full description
		// page.
		View.OnClickListener htmlListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("item", item);
				intent.setClass(DetailActivity.this, HtmlActivity.class);
				startActivity(intent);
			}
		};

		itemName.setText(item.name);
		itemText.setText(item.text);
		itemText.setOnClickListener(htmlListener);
		htmlArrow.setOnClickListener(htmlListener);
		// The strike tag draws a line through the label and the market price, which are joined
		// with nothing between them.
		martketPrice
				.setText(Html.fromHtml(
						"<strike>"
								+ getResources().getString(R.string.shop_marketprice) + ""
								+ getPriceString(item.marketPrice) + "</strike>"));
		itemPrice.setText(getResources().getString(R.string.shop_nowprice)
				+ "" + getPriceString(item.price));
		itemRecentSelling.setText(getResources().getString(
				R.string.shop_recent_selling)
				+ ": " + item.recentSelling);
		Button addToCartButton = (Button) findViewById(R.id.shop_detail_addtocart);
		Button buyButton = (Button) findViewById(R.id.shop_detail_buy);
		// Both buttons open the same screen with the same item; only the action extra differs.
		addToCartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DetailActivity.this, BuyItemActivity.class);
				intent.putExtra("item", item);
				intent.putExtra("action", "addtocart");
				startActivity(intent);
			}
		});
		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DetailActivity.this, BuyItemActivity.class);
				intent.putExtra("item", item);
				intent.putExtra("action", "buynow");
				startActivity(intent);
			}
		});
		TextView titleText = (TextView) findViewById(R.id.shop_detail_top_title);
		titleText.setText(item.name);

	}

	protected void dialog() {
	}

	/**
	 * Two decimals with at least one integer digit, e.g. 9.9 becomes 9.90.
	 */
	private String getPriceString(float price) {
		String s = new String();
		DecimalFormat fnum = new DecimalFormat("##0.00");
		s = fnum.format(price);
		return s;
	}
}
