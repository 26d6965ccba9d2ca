package com.talrolio.android.moboapp.shop.views;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.shop.activity.CartActivity;
import com.talrolio.android.moboapp.shop.data.Item;
import com.talrolio.android.moboapp.utils.ImageUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Items list view in cart
 */
public class CartItemListView extends ViewGroup {

	/**
	 * Width and line height of list (used to define item display area)
	 */
	private int width;
	/**
	 * Height of one item row in pixels; each row takes lineHeight - 2, so values of 2 or less give
	 * empty or negative sizes.
	 */
	private int lineHeight;
	private ArrayList<Item> list; // list of item
	CartActivity cartActivity;
	/**
	 * Created only when the list is non-empty, so with an empty list the check listeners are never
	 * built and this stays null.
	 */
	private ArrayList<String> checkItemIdList; // id list of selected item

	public CartItemListView(CartActivity context,
			ArrayList<Item> list, int lineHeight, int width) {
		super(context);
		cartActivity = context;
		this.width = width;
		this.lineHeight = lineHeight;
		this.list = list;
		// check list size, if empty, do nothing
		if (this.list == null || list.size() == 0)
			return;
		// Ids may repeat if two items share one; remove() drops only the first match.
		checkItemIdList = new ArrayList<String>();
		// Create a LinearLayout to contain all items displayed in view
		LinearLayout allItemThisPage = new LinearLayout(cartActivity);
		// Height counts item rows only; the separators and the bottom view added below go past it,
		// so they need the measured height to fit.
		allItemThisPage.setLayoutParams(new LayoutParams(width, list.size() * lineHeight));
		allItemThisPage.setOrientation(LinearLayout.VERTICAL);
		// add each item layout to allItemThisPage layout and add line between items
		for (int i = 0; i < list.size(); i++) {
			// Each item row is followed by a separator line, the last one included, before the
			// bottom view.
			allItemThisPage.addView(getView(list.get(i)));
			// Add an image view between items as a line
			ImageView separator = new ImageView(cartActivity);
			separator.setImageResource(R.drawable.detail_a_line);
			allItemThisPage.addView(separator);
		}
		// Add bottom view to allItemThisPage
		allItemThisPage.addView(getBottomView());
		// add allItemThisPage to this view
		addView(allItemThisPage);
	}
	
	/**
	 * Returns an empty LinearLayout that only holds the slot under the list.
	 */
	private LinearLayout getBottomView(){
		LinearLayout bottomView = new LinearLayout(cartActivity);
		return bottomView;
	}

	/**
	 * Get the view to display 1 item in list
	 * @param item the item info data
	 * @return a LinearLayout containing the item UI
	 */
	private LinearLayout getView(final Item item) {
		// The result layout holds the image-and-price layout on the left
		// and the text layout (name, check, amount, delete) on the right
		LinearLayout resultLayout = new LinearLayout(cartActivity);
		// The 2 px taken off lineHeight leaves room inside the row; for lineHeight 120 the row is
		// 118 px tall.
		resultLayout.setOrientation(LinearLayout.HORIZONTAL);
		resultLayout.setLayoutParams(new LinearLayout.LayoutParams(
				width, lineHeight - 2));
		// 1.  create LinearLayout containing imagelarge and price
		int padding = 10;// padding of item at display layout
		LinearLayout layout_imageAndPrice = new LinearLayout(cartActivity);
		layout_imageAndPrice.setOrientation(LinearLayout.VERTICAL);
		// A square column as wide as the row is tall, so the image keeps the row's height on any
		// width.
		layout_imageAndPrice.setLayoutParams(new LinearLayout.LayoutParams(lineHeight - 2, lineHeight - 2));
		layout_imageAndPrice.setPadding(padding, padding, padding, padding);
		// Create ImageView to display imagelarge of item
		ImageView itemImage = new ImageView(cartActivity);
		itemImage.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (lineHeight - 2 - padding * 2) * 3 / 4)); // item image occupies 3/4 vertical length
		itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
		// get picture 
		ImageUtils imageUtils = ImageUtils.getInstance(cartActivity);
		imageUtils.setBitmapToImageView(item.img, itemImage, true);
		// create TextView to display price of item
		TextView itemPrice = new TextView(cartActivity);
		itemPrice.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (lineHeight - 2 - padding * 2) / 4)); // price occupy 1/4 vertical lenth
		
		itemPrice.setText("¥ " + getPriceString(item.price));
		itemPrice.setTextColor(Color.RED);
		itemPrice.setTextSize(14);
		// add imagelarge and price in their layout
		layout_imageAndPrice.addView(itemImage);
		layout_imageAndPrice.addView(itemPrice);
		
		//2.  create LinearLayout containing name, etc
		LinearLayout layout_text = new LinearLayout(cartActivity);
		// Width 1 with weight 1 lets this column take all space left after the square image
		// column.
		layout_text.setLayoutParams(new LinearLayout.LayoutParams(1, lineHeight - 2, 1));
		layout_text.setOrientation(LinearLayout.VERTICAL);
		
		// Create LinearLayout containing name and check image for selecting item to purchase 
		LinearLayout layout_name = new LinearLayout(cartActivity);
		layout_name.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,(lineHeight - 2) / 2));
		layout_name.setOrientation(LinearLayout.HORIZONTAL);
		layout_name.setPadding(padding, padding, padding, padding);
		// create TextView to display item name
		final TextView itemName = new TextView(cartActivity);
		itemName.setText(item.name);
		itemName.setTextColor(Color.BLACK);
		itemName.setTextSize(18);
		itemName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		// create ImageView to display check image which create a icon to select item to purchase 
		final ImageView itemCheck = new ImageView(cartActivity); 
		itemCheck.setImageResource(R.drawable.check_off);
		// The tag stores the checked state; the click handler flips it and updates checkItemIdList
		// to match.
		itemCheck.setTag(new Boolean(false));
		itemCheck.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Selection changes only the local id list here; nothing is sent to the activity.
				if (!((Boolean)v.getTag())){
					// if not selected
					checkItemIdList.add(item.itemId);
					v.setTag(new Boolean(true));
					itemCheck.setImageResource(R.drawable.check_on);
				} else {
					// if is selected
					checkItemIdList.remove(item.itemId);
					v.setTag(new Boolean(false)); 
					itemCheck.setImageResource(R.drawable.check_off);
				}
			}
		});
		// add itemName and itemCheck to layout_name;
		layout_name.addView(itemName);
		layout_name.addView(itemCheck);
		
		
		LinearLayout layout_amount = new LinearLayout(cartActivity);
		layout_amount.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,(lineHeight - 2) / 2));
		layout_amount.setOrientation(LinearLayout.HORIZONTAL);
		layout_amount.setGravity(Gravity.RIGHT);
		layout_amount.setPadding(padding, padding, padding, padding);
		// create TextView of "amount"
		TextView amount = new TextView(cartActivity);
		amount.setText(cartActivity.getResources().getString(R.string.shop_amount));
		amount.setTextColor(cartActivity.getResources().getColor(R.color.shop_cart_amount_blue));
		amount.setTextSize(14);
		// create item amount input
		final EditText amountNum = new EditText(cartActivity);
		amountNum.setText(String.valueOf(item.amount));
		amountNum.setTextSize(12);
		amountNum.setMinEms(3);
		amountNum.setMaxEms(3);
		amountNum.setMaxLines(1);
		amountNum.setMinLines(1);
		amountNum.setHint("1");
		// Digits only, so parseInt below sees no sign or letters, though an empty string is still
		// possible.
		amountNum.setInputType(InputType.TYPE_CLASS_NUMBER);
		MarginLayoutParams margin=new MarginLayoutParams(
		   LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		margin.setMargins(20, 0, 20, 0);
		amountNum.setLayoutParams(new LinearLayout.LayoutParams(margin));
		amountNum.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s){
				// Empty input counts as 1, the same as the hint shown.
				int amount=1;
				// More than three digits is clipped to 999; setText calls this listener again,
				// which then reports 999.
				if (s.toString().length() > 3){
					amountNum.setText("999");
				}
				// Zero becomes 1, so an amount below 1 is never passed on from a single "0";
				// entries like "00" are not caught.
				if (s.toString().equals("0")){
					amountNum.setText("1");
				}
				if (amountNum.getText() == null){
					amount = 1;
				} else {
					if (amountNum.getText().toString().equals("")){
						amount = 1;
					} else {
						// Read back from the field rather than s, so the value set above is the
						// one reported.
						amount = Integer.parseInt(amountNum.getText().toString());
					}
				}
				// Runs on every edit, including the re-entry from setText above, so changeAmount
				// can run twice for one keystroke.
				changeAmount(item.itemId, amount);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count){}
		});
		// create TextView "delete"
		final TextView delete = new TextView(cartActivity);
		delete.setText(cartActivity.getResources().getString(R.string.delete));
		delete.setTextColor(Color.RED);
		delete.setTextSize(12);
		layout_amount.addView(amount);
		layout_amount.addView(amountNum);
		layout_amount.addView(delete);
		
		// add layout_name and amount to layout_text
		layout_text.addView(layout_name);
		layout_text.addView(layout_amount);
		// 3 combine layout_imageAndPrice, layout_text,  to resultLayout;
		resultLayout.addView(layout_imageAndPrice);
		resultLayout.addView(layout_text);

		return resultLayout;
	}

	protected void changeAmount(String itemId, int amount) {
		cartActivity.changeAmount(itemId, amount);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int fromLeft = 0;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			final int childWidth = child.getMeasuredWidth();
			// Children sit side by side at the top; there is only one child, placed at 0,0.
			child.layout(fromLeft, 0, fromLeft + childWidth,
					child.getMeasuredHeight());
			fromLeft += childWidth;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Children are measured only under EXACTLY specs; otherwise they keep no new measurement
		// and may lay out at zero size.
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
				// The child gets this view's own specs, so its own layout params are ignored for
				// size.
				v.measure(widthMeasureSpec, heightMeasureSpec); // set child view's width and height
			}
		}
	}
	private String getPriceString(float price) {
		String result = new String();
		// Two decimals and at least one integer digit, so 5 shows as "5.00" and 0.5 as "0.50".
		DecimalFormat fnum = new DecimalFormat("##0.00");
		result = fnum.format(price);
		return result;
	}
}
