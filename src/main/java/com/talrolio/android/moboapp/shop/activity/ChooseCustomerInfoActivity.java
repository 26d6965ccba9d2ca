/*
 * Lets the user pick one saved customer address before confirming an order. initData loads the
 * saved entries from ShopUtils. initViews reads the from extra and, for a direct purchase, the
 * item extra; with no saved entries it opens AddCustomerInfoActivity with those extras and
 * finishes. Each entry becomes a tappable row from getView, and a tap clears the other highlights,
 * marks the row and records its index in selectedIndex. Next hands from, the item for buy and the
 * chosen CustomerInfo to ConfirmOrderActivity, so from and item travel on through the screens
 * opened here.
 */
package com.talrolio.android.moboapp.shop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.shop.data.CustomerInfo;
import com.talrolio.android.moboapp.shop.data.Item;
import com.talrolio.android.moboapp.shop.utils.ShopUtils;

import java.util.ArrayList;

public class ChooseCustomerInfoActivity extends ShopBaseActivity {
	/**
	 * Filled by initData and read throughout initViews, so initData has to have run first.
	 */
	ArrayList<CustomerInfo> list;

	TextView updateButton, deleteButton;
	Button nextButton;

	Item item;

	/**
	 * -1 means no row is chosen yet; otherwise it is an index into list, set by a row tap.
	 */
	int selectedIndex = -1;
	LinearLayout contentLayout;

	/**
	 * Origin of the flow; only the value buy causes the item extra to be passed on.
	 */
	String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();

		list = ShopUtils.getInstance().getCustomerInfoList(this, "");

	}

	@Override
	protected void initViews() {
		super.initViews();

		// Expects extras carrying a from string; without one the equals calls here would throw.
		from = getIntent().getExtras().getString("from");
		if (from.equals("buy")) {
		}
		// Stays null when the caller sent no item, as CartActivity does.
		item = (Item) getIntent().getExtras().getSerializable("item");

		// Without saved customer info, go straight to adding one
		if (list == null || list.size() == 0) {
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			bd.putString("from", from);
			if (from.equals("buy")) {
				bd.putSerializable("item", getIntent().getExtras()
						.getSerializable("item"));
			}
			intent.putExtras(bd);
			intent.setClass(this, AddCustomerInfoActivity.class);
			startActivity(intent);

			finish();
		}

		setContentView(R.layout.shop_choose_customerinfo_activity);

		ImageView cartButton = (ImageView) findViewById(R.id.shop_choosecustomerinfo_top_cartbutton);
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
					// Opens the cart on top of this screen without finishing it.
					Intent intent = new Intent();
					intent.setClass(ChooseCustomerInfoActivity.this,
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

		ImageView backButton = (ImageView) findViewById(R.id.shop_choosecustomerinfo_top_backbutton);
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

		// Adding a new entry forwards the same origin extras so the add screen can continue the
		// same flow.
		Button addButton = (Button) findViewById(R.id.shop_choosecustomerinfo_addcustomer);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				bd.putString("from", from);
				if (from.equals("buy")) {
					bd.putSerializable("item", getIntent().getExtras()
							.getSerializable("item"));
				}
				intent.putExtras(bd);
				intent.setClass(ChooseCustomerInfoActivity.this,
						AddCustomerInfoActivity.class);
				startActivity(intent);
			}
		});

		deleteButton = (TextView) findViewById(R.id.shop_choosecustomerinfo_deletetextview);
		updateButton = (TextView) findViewById(R.id.shop_choosecustomerinfo_updatetextview);

		// Both start gray and turn blue once a row is selected in getView.
		deleteButton.setTextColor(Color.GRAY);
		updateButton.setTextColor(Color.GRAY);

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		nextButton = (Button) findViewById(R.id.shop_choosecustomerinfo_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a selection a toast is shown and the flow stops here.
				if (selectedIndex == -1) {
					Toast.makeText(ChooseCustomerInfoActivity.this, "",
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(ChooseCustomerInfoActivity.this,
							ConfirmOrderActivity.class);
					Bundle bd = new Bundle();
					bd.putString("from", from);
					if (from.equals("buy")) {
						bd.putSerializable("item", item);
					}
					// selectedIndex came from a row built from this same list, so the lookup is in
					// range.
					bd.putSerializable("customerinfo", list.get(selectedIndex));
					intent.putExtras(bd);
					startActivity(intent);
				}
			}
		});

		// Rows are added in list order, so child i of contentLayout is entry i; setNormalColor and
		// selectedIndex depend on that.
		contentLayout = (LinearLayout) findViewById(R.id.shop_choosecustomerinfo_contentLayout);
		for (int i = 0; i < list.size(); i++) {
			LinearLayout ll = getView(i);
			contentLayout.addView(ll);
		}
		setNormalColor();
	}

	/**
	 * Clears every row highlight before a new one is applied, indexing the children by list
	 * position.
	 */
	private void setNormalColor() {
		for (int i = 0; i < list.size(); i++) {
			contentLayout.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
		}
	}

	// 写地址
	private LinearLayout getView(final int index) {
		// One vertical row per entry, with name and phone on top and the full address below in
		// smaller gray text.
		final LinearLayout result = new LinearLayout(this);
		result.setOrientation(LinearLayout.VERTICAL);
		result.setPadding(5, 0, 5, 0);

		CustomerInfo ci = list.get(index);

		final TextView nameAndTel = new TextView(this);
		nameAndTel.setText(ci.name + " , " + ci.tel);
		nameAndTel.setTextColor(Color.BLACK);
		nameAndTel.setTextSize(14);
		nameAndTel.setPadding(5, 2, 5, 2);

		// Province, city and district must be non-null here, as their names are read directly.
		String pname = ci.province.pname;
		String cname = ci.city.cname;
		String dname = ci.district.dname;
		String address = ci.address;

		final TextView address1 = new TextView(this);
		address1.setText(pname + " " + cname + " " + dname + " " + address);
		address1.setTextSize(12);
		address1.setTextColor(Color.GRAY);
		address1.setPadding(5, 2, 5, 2);

		result.addView(nameAndTel);
		result.addView(address1);

		// Shared by both text lines, with index captured per row so a tap selects that entry; taps
		// on the row padding outside the two texts select nothing.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNormalColor();
				result.setBackgroundColor(Color.WHITE);
				selectedIndex = index;
				deleteButton
						.setTextColor(getResources().getColor(
								R.color.shop_cart_amount_blue));
				updateButton.setTextColor(getResources().getColor(
						R.color.shop_cart_amount_blue));
			}
		};
		nameAndTel.setOnClickListener(listener);
		address1.setOnClickListener(listener);
		return result;
	}
}
