/*
 * Shows one item's purchase options and sends it either to the cart or to the address step.
 * initViews reads the item and an optional "action" from the intent. It then builds the name, the
 * unit price, one row of selectable values per parameter name, an amount field and a next button
 * into the content layout. Picking a value records it in item.params and calls resolvePrice,
 * which, once every parameter has a value, looks up the price for that combination and rewrites
 * priceText. The next button requires checkInput to pass and sets item.amount. It then either adds
 * the item to the cart through CartUtils and shows a result dialog, or starts
 * ChooseCustomerInfoActivity with "from" set to "buy".
 */
package com.talrolio.android.moboapp.shop.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.shop.data.Item;
import com.talrolio.android.moboapp.shop.utils.CartUtils;
import com.talrolio.android.moboapp.shop.views.AddToCartDialogFailed;
import com.talrolio.android.moboapp.shop.views.AddToCartDialogSuccess;

import java.text.DecimalFormat;
import java.util.HashMap;

public class BuyItemActivity extends ShopBaseActivity {
	private Item item;

	private int itemAmount;
	/**
	 * A null action is treated as "buynow" when the next button is pressed; only "addtocart" takes
	 * the cart path.
	 */
	private String action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	protected void initData() {
		super.initData();

	}

	protected void initViews() {
		super.initViews();
		
		item = (Item) getIntent().getSerializableExtra("item");
		action = getIntent().getStringExtra("action");

		setContentView(R.layout.shop_buyitem_activity);

		final ImageView cartButton = (ImageView) findViewById(R.id.shop_buyitem_top_cartbutton);
		// Consumes the whole touch gesture: ACTION_DOWN shows the pressed background, ACTION_UP
		// clears it and opens the cart, and ACTION_CANCEL only clears it.
		cartButton.setOnTouchListener(new OnTouchListener() {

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
					intent.setClass(BuyItemActivity.this, CartActivity.class);
					startActivity(intent);
					break;
				case MotionEvent.ACTION_CANCEL:
					cartButton.setBackgroundDrawable(null);
					break;
				}
				return true;
			}

		});

		final ImageView backButton = (ImageView) findViewById(R.id.shop_buyitem_top_backbutton);
		// Same press feedback as the cart button, but releasing finishes this screen.
		backButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);
					BuyItemActivity.this.finish();
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundDrawable(null);
					break;
				}
				return true;
			}

		});

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.shop_buyitem_contentLayout);

		TextView nameText = new TextView(this);
		nameText.setText(item.name);
		nameText.setTextColor(Color.BLACK);
		contentLayout.addView(nameText);

		// Kept in a field so that resolvePrice can later replace the starting unit price with the
		// price of the chosen combination.
		priceText = new TextView(this);
		priceText.setText(getResources().getString(R.string.shop_singleprice)
				+ "" + getPriceString(item.price));
		priceText.setTextColor(Color.RED);
		contentLayout.addView(priceText);

		// With no parameter names or no value lists, the item has no options and no option rows
		// are drawn.
		if ((item.paramsNames == null) || (item.paramsNames.length < 1)
				|| (item.paramsValues == null)
				|| (item.paramsValues.size() < 1)) {

		} else {
			for (int i = 0; i < item.paramsNames.length; i++) {
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setPadding(0, 5, 0, 5);
				// Captured as final so that each value's click listener stores its choice under
				// the name of its own row.
				final String paramsName = item.paramsNames[i];

				TextView tv = new TextView(this);
				tv.setText(paramsName + ": ");
				tv.setTextSize(14);
				tv.setTextColor(Color.BLACK);
				tv.setPadding(0, 0, 5, 0);
				layout.addView(tv);

				final LinearLayout valuesLayout = new LinearLayout(this);
				ViewGroup.MarginLayoutParams vParams = new ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				vParams.setMargins(0, 0, 10, 0);
				// Value lists are matched to parameter names by index, and a row is added to the
				// layout only when its list has at least one value.
				String[] values = item.paramsValues.get(i);
				if (values != null && values.length > 0) {
					for (int j = 0; j < values.length; j++) {
						TextView v = new TextView(this);
						v.setBackgroundColor(Color.WHITE);
						v.setText(values[j]);
						v.setPadding(15, 0, 15, 0);
						v.setTextColor(Color.BLACK);
						v.setTextSize(14);
						// The tag holds the value text, so the click handler can read the chosen
						// value straight from the clicked view.
						v.setTag(values[j]);
						v.setLayoutParams(new LinearLayout.LayoutParams(
								vParams));
						v.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (item.params == null) {
									item.params = new HashMap<String, String>();
								}
								// A later click in the same row overwrites the earlier choice for
								// that parameter, so each name maps to at most one value.
								item.params.put(paramsName, (String) v.getTag());

								// Every value in the row is reset to black text on white before
								// the clicked one is highlighted, so only one value per row looks
								// selected.
								int c = valuesLayout.getChildCount();
								if (c > 0) {
									for (int k = 0; k < c; k++) {
										valuesLayout.getChildAt(k)
												.setBackgroundColor(
														Color.WHITE);
										((TextView)valuesLayout.getChildAt(k)).setTextColor(Color.BLACK);
									}
								}
								v.setBackgroundColor(getResources().getColor(
										R.color.shop_title_background));
								((TextView) v).setTextColor(Color.WHITE);
								resolvePrice();
							}

						});

						valuesLayout.addView(v);

					}
					layout.addView(valuesLayout);
					contentLayout.addView(layout);
				}

			}

		}

		LinearLayout amountLayout = new LinearLayout(this);
		amountLayout.setOrientation(LinearLayout.HORIZONTAL);
		amountLayout.setGravity(Gravity.RIGHT|Gravity.RIGHT);
		amountLayout.setPadding(10, 10, 10, 10);
		
		TextView amountText = new TextView(this);
		amountText.setText(this.getResources().getString(R.string.shop_amount));
		amountText.setTextColor(this.getResources().getColor(R.color.shop_cart_amount_blue));
		amountText.setTextSize(14);

		final EditText amountNum = new EditText(this);
		amountNum.setText("1");
		amountNum.setTextSize(12);
		amountNum.setMinEms(3);
		amountNum.setMaxEms(3);
		amountNum.setMaxLines(1);
		amountNum.setMinLines(1);
		amountNum.setHint("1");
		amountNum.setInputType(InputType.TYPE_CLASS_NUMBER);
		MarginLayoutParams param = new MarginLayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.setMargins(20, 0, 20, 0);
		amountNum.setLayoutParams(new LinearLayout.LayoutParams(param));
		// Caps the field at three digits: text longer than that, such as "1234", is replaced by
		// "999", and exactly "0" becomes "1". Each setText runs this watcher again on the new
		// text, and an empty field is read as 1.
		amountNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 3) {
					amountNum.setText("999");
				}
				if (s.toString().equals("0")) {
					amountNum.setText("1");
				}

				int newAmount;
				if (amountNum.getText() == null) {
					newAmount = 1;
				} else if (amountNum.getText().toString().equals("")) {
					newAmount = 1;
				} else {
					newAmount = Integer.parseInt(amountNum.getText()
							.toString());
				}

				itemAmount = newAmount;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

		});
		amountLayout.addView(amountText);
		amountLayout.addView(amountNum);
		contentLayout.addView(amountLayout);

		Button nextButton = new Button(this);
		nextButton.setTextColor(Color.WHITE);
		nextButton
				.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		nextButton.setText(this.getResources().getString(R.string.shop_next));
		nextButton.setBackgroundResource(R.drawable.button_blue);
		nextButton.setGravity(Gravity.CENTER);
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Proceeds only when checkInput passes; otherwise a toast asks the user to choose
				// the item's options and amount.
				if (checkInput()) {
					// an empty amount field counts as 1, as in the text watcher
					String amountString = amountNum.getText().toString();
					item.amount = amountString.equals("") ? 1 : Integer.parseInt(amountString);
					if(action == null){
						action = "buynow";
					}
					if (action.equals("addtocart")){
						// Whether the add succeeds or fails, the matching dialog is shown, and
						// this screen finishes once that dialog is dismissed.
						if (CartUtils.getInstance().add(item, item.amount)) {
							AddToCartDialogSuccess dialog = new AddToCartDialogSuccess(
									BuyItemActivity.this);
							dialog.show();
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface dialog) {
											finish();
										}

									});
						} else {
							AddToCartDialogFailed dialog = new AddToCartDialogFailed(
									BuyItemActivity.this);
							dialog.show();
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface dialog) {
											finish();
										}

									});
						}
					} else {
						// The buy-now path passes the item, with its chosen params and amount,
						// under "item", and marks the flow as "buy" for the address screens.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("item", item);
						bundle.putString("from", "buy");
						intent.putExtras(bundle);
						intent.setClass(BuyItemActivity.this,
								ChooseCustomerInfoActivity.class);
						startActivity(intent);
					}
				} else {
					Toast.makeText(BuyItemActivity.this,
							"请选择商品的样式和数量", Toast.LENGTH_LONG)
							.show();
				}
			}

		});
		contentLayout.addView(nextButton);
	}
	
	/**
	 * Returns true when there are no parameter names. Otherwise it returns false if any name has
	 * no entry, or an empty entry, in item.params, which may still be null before the first value
	 * is picked.
	 */
	private boolean checkInput(){
		boolean result = true;
		if(item.paramsNames == null){
			return result;
		}
		for(int i=0;i<item.paramsNames.length;i++){
			String value = item.params == null ? null : item.params.get(item.paramsNames[i]);
			if(value == null || value.equals("")){
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Does nothing until every parameter has a value, so partial choices leave the last shown
	 * price in place.
	 */
	private void resolvePrice(){
		if(checkInput() == false){
			return;
		}else{
			// The lookup key joins the chosen values in parameter-name order, each followed by
			// "&". For example, names {"color", "size"} with the choices "red" and "L" give
			// "red&L&", which must match a key in item.prices.
			StringBuilder key = new StringBuilder();
			for(int i = 0; i < item.paramsNames.length;i++){
				key.append(item.params.get(item.paramsNames[i])+"&");
			}
			
			float price = item.prices.get(key.toString()) ;
			priceText.setText(getResources().getString(R.string.shop_singleprice)
					+ "" + getPriceString(price));
		}
	}
	
	private String getPriceString(float price){
		String result = new String();
		
		// The pattern always prints two decimals and at least one integer digit: 12.5 becomes
		// "12.50" and 0.5 becomes "0.50".
		DecimalFormat fnum = new DecimalFormat("##0.00"); 
		result = fnum.format(price);
		
		return result;
	}

	public HashMap<String, String> params;

	TextView priceText;
}
