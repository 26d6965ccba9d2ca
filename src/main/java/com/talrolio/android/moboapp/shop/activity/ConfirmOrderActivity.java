/*
 * Shows the order to be confirmed: the chosen customer's contact and address, one row per item
 * with its unit price and amount, and a total line. initData chooses the items from the from
 * extra, taking the CartUtils list for cart and otherwise a one-item list from the item extra, and
 * reads the customerinfo extra. initViews fills the customer text, adds a row per item through
 * getItemView and sums units and price in the same pass. A line's unit price is looked up in
 * item.prices by a key built from the chosen parameter values, falling back to item.price;
 * getItemView repeats this lookup, so the two must stay in step.
 */
package com.talrolio.android.moboapp.shop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.shop.data.CustomerInfo;
import com.talrolio.android.moboapp.shop.data.Item;
import com.talrolio.android.moboapp.shop.utils.CartUtils;
import com.talrolio.android.moboapp.utils.ImageUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ConfirmOrderActivity extends ShopBaseActivity {
	/**
	 * Either the cart's list or a fresh one-item list, depending on from.
	 */
	private ArrayList<Item> list;
	private CustomerInfo ci;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();

		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		// Any from other than cart, including buy, takes the single-item path.
		if (bd.getString("from").equals("cart")) {
			list = CartUtils.getInstance().getList();
		} else {
			list = new ArrayList<Item>();
			list.add((Item) bd.getSerializable("item"));
		}

		// initViews reads this without a null check, so the caller must always supply it.
		ci = (CustomerInfo) bd.getSerializable("customerinfo");

	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.shop_confirmorder_activity);

		ImageView cartButton = (ImageView) findViewById(R.id.shop_confirmorder_top_cartbutton);
		cartButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					cartButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					cartButton.setBackgroundDrawable(null);
					Intent intent = new Intent();
					intent.setClass(ConfirmOrderActivity.this,
							CartActivity.class);
					startActivity(intent);
					break;
				case MotionEvent.ACTION_CANCEL:
					cartButton.setBackgroundDrawable(null);
					break;
				}

				return true;
			}
		});

		ImageView backButton = (ImageView) findViewById(R.id.shop_confirmorder_top_backbutton);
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

		Button payButton = (Button) findViewById(R.id.shop_confirmorder_pay);
		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		TextView ci1 = (TextView) findViewById(R.id.shop_confirmorder_cutomerinfo1);
		TextView ci2 = (TextView) findViewById(R.id.shop_confirmorder_cutomerinfo2);

		ci1.setText(ci.name + " , " + ci.tel);
		// Province, city and district run together with no separator, then come two spaces, the
		// street address, a comma and the code.
		ci2.setText(ci.province.pname + ci.city.cname + ci.district.dname
				+ "  " + ci.address + " , " + ci.code);

		LinearLayout listLayout = (LinearLayout) findViewById(R.id.shop_confirmorder_itemlistlayout);
		// Counts units, not lines: two lines with amounts 2 and 3 show 5.
		int amount = 0;
		float totalPrice = 0;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				LinearLayout itemLayout = getItemView(i);
				listLayout.addView(itemLayout);

				Item item = list.get(i);
				// Price lookup key: selected parameter values, each followed by "&"
				StringBuilder key = new StringBuilder();
				// With paramsNames color and size chosen as red and L, the key is red&L&; a name
				// absent from params adds the text null& instead.
				for (int j = 0; item.paramsNames != null && j < item.paramsNames.length; j++) {
					key.append(item.params.get(item.paramsNames[j]) + "&");
				}
				// a line with no options or no chosen options takes the list price
				Float chosen = item.prices == null ? null : item.prices.get(key.toString());
				// E.g. if prices maps red&L& to 25.0, that line costs 25.0 each rather than
				// item.price.
				float price = chosen == null ? item.price : chosen.floatValue();

				amount += item.amount;

				// E.g. 2 units at 25.0 and 3 at 10.0 give 80.0, shown as 80.00.
				totalPrice += (item.amount * price);
			}

			// Added only when there are items, after all item rows, with black labels and a red
			// count and price.
			TextView totalTextView = new TextView(this);
			totalTextView
					.setText(Html
							.fromHtml("<font color=\"#000000\">"
									+ getResources().getString(R.string.shop_total)
									+ "</font><font color=\"#ff0000\">"
									+ String.valueOf(amount)
									+ "</font><font color=\"#000000\">"
									+ getResources().getString(R.string.shop_items)
									+ " ,"
									+ getResources().getString(R.string.shop_totalprice)
									+ "</font><font color=\"#ff0000\">¥ "
									+ getPriceString(totalPrice) + "</font>"));

			totalTextView.setGravity(Gravity.RIGHT);
			listLayout.addView(totalTextView);
		}
	}

	/**
	 * Builds a horizontal row with the item name and its unit price times amount, using the same
	 * key lookup as initViews.
	 */
	private LinearLayout getItemView(int index) {
		LinearLayout result = new LinearLayout(this);
		result.setOrientation(LinearLayout.HORIZONTAL);
		Item item = list.get(index);

		ImageView iv = new ImageView(this);
		iv.setScaleType(ScaleType.FIT_XY);
		iv.setLayoutParams(new LinearLayout.LayoutParams(90, 90));
		ImageUtils imageUtils = ImageUtils.getInstance(this);
		imageUtils.setBitmapToImageView(item.img, iv, true);

		TextView tv = new TextView(this);
		tv.setText(item.name);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(16);
		tv.setPadding(5, 5, 25, 5);
		// Weight 1 lets the name take the spare width, pushing the price text to the right end.
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		TextView tv2 = new TextView(this);
		StringBuilder key = new StringBuilder();
		for (int i = 0; item.paramsNames != null && i < item.paramsNames.length; i++) {
			key.append(item.params.get(item.paramsNames[i]) + "&");
		}
		Float chosen = item.prices == null ? null : item.prices.get(key.toString());
		float price = chosen == null ? item.price : chosen.floatValue();
		// E.g. price 25.0 and amount 2 show 25.00 * 2.
		tv2.setText("" + getPriceString(price) + " * " + item.amount);
		tv2.setTextColor(Color.RED);
		tv2.setTextSize(12);

		result.addView(tv);
		result.addView(tv2);

		return result;
	}

	/**
	 * Two decimals with at least one integer digit, e.g. 80 becomes 80.00.
	 */
	private String getPriceString(float price) {
		String s = new String();
		DecimalFormat fnum = new DecimalFormat("##0.00");
		s = fnum.format(price);
		return s;
	}
}
