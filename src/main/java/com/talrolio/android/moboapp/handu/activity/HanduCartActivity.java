/*
 * Shows the shopping cart as rows built in code, one row per item from the shared shopping
 * singleton, with a bottom bar holding the total and a "next" button. Changing any checkbox
 * rebuilds selectedList. When that list is not empty, price info is fetched on a worker thread,
 * and getPriceHandler or showErrorDialogHandler then updates the UI on the main thread. Tapping an
 * item opens an edit screen for a result, and on return refresh reloads the cart on a thread
 * before messaging the inherited handler. The checkbox at index i of checkList is read against
 * item i of list, so the two lists must stay in the same order.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.HanduCartItem;
import com.talrolio.android.moboapp.handu.data.HanduCartPriceInfo;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.handu.utils.NetWorkUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.ImageUtils;
import com.talrolio.android.moboapp.views.ImageViewWithBorder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class HanduCartActivity extends ShopBaseActivity {
	/**
	 * Cart items loaded in initData. The rows, and therefore checkList, are built in this order.
	 */
	ArrayList<HanduCartItem> list;
	/**
	 * Items whose checkbox is ticked. onCheckChanged rebuilds this list, and it is sent to the
	 * order screen and to the price lookup.
	 */
	ArrayList<HanduCartItem> selectedList = new ArrayList<HanduCartItem>();
	/**
	 * Holds one checkbox per row, appended by getView, so index i matches list index i.
	 */
	ArrayList<CheckBox> checkList = new ArrayList<CheckBox>();
	/**
	 * Any EditText held here gets a digits-only key listener in initViews.
	 */
	ArrayList<EditText> amountEditList = new ArrayList<EditText>();
	LinearLayout contentLayout;
	TextView amountText;
	TextView priceText;
	TextView saleText;
	TextView payText;
	Button payButton;
	/**
	 * Starts as an empty price object so payText can format info.price before any fetch. The
	 * worker thread in onCheckChanged later replaces it.
	 */
	HanduCartPriceInfo info = new HanduCartPriceInfo();
	Dialog delDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		ActivityName = "购物车";
		// The list may be null or empty, and initViews then shows the empty-cart message instead
		// of rows.
		list = HanduShoppingUtils.getInstance().getCartList();
	}

	/**
	 * Snapshot of checkbox states keyed by goodsId, taken when an item is tapped. While it is
	 * null, every new row starts ticked. Once set, getView restores each row's earlier state, and
	 * an id missing from the map is ticked.
	 */
	HashMap<String, Boolean> isCheckedMap;

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.handu_cart_activity);
		delDialog = new ProgressDialog(HanduCartActivity.this);
		delDialog.setTitle("正在删除");

		getPriceDialog = new ProgressDialog(HanduCartActivity.this);
		getPriceDialog.setTitle("正在获取总价");

		// getView only appends checkboxes, so boxes left from an earlier build would shift every
		// index against list.
		if (checkList != null && checkList.size() > 0)
			checkList.clear();
		final ImageView backButton = (ImageView) findViewById(R.id.handu_cart_backbutton);
		// Press shows the highlight, release clears it and closes the screen, and cancel only
		// clears it. Returning true consumes the whole gesture.
		backButton.setOnTouchListener(new OnTouchListener() {
			@Override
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
				}
				return true;
			}
		});
		// The button is a square 70/480 of the screen width, for example 70px on a 480px screen or
		// 105px on a 720px one.
		backButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 70 / 480, screenWidth * 70 / 480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);

		// An invisible twin of the back button, sized the same so the title row stays balanced.
		ImageView spaceButton = (ImageView) findViewById(R.id.handu_cart_top_searchbutton);// 隐藏空间
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 70 / 480, screenWidth * 70 / 480));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);

		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_cart_titlelayout);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 70 / 480));

		contentLayout = (LinearLayout) findViewById(R.id.handu_mycart_contentlayout);
		// Rows and the bottom bar are built only when the cart has items. Otherwise a single
		// tappable message is shown.
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				contentLayout.addView(getView(list.get(i)));
			}

			// 初始化底部操作栏
			LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.handu_cart_bottomlayout);
			View line = new View(HanduCartActivity.this);
			line.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, 2));
			line.setBackgroundColor(getResources().getColor(R.color.handu_cart_bottom_line));
			bottomLayout.addView(line);

			LinearLayout infoLayout = new LinearLayout(this);
			infoLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			infoLayout.setPadding(10, 3, 10, 5);
			infoLayout.setOrientation(LinearLayout.HORIZONTAL);

			priceText = new TextView(HanduCartActivity.this);
			// No listeners are attached yet, so this sums the rows ticked by getView, which is
			// every row on a first build.
			priceText.setText("总价： ¥ " + getTotalPrice());
			priceText.setTextColor(Color.RED);
			priceText.setTextSize(20);
			priceText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			saleText = new TextView(HanduCartActivity.this);
			saleText.setText("");
			saleText.setTextColor(Color.BLACK);
			saleText.setTextSize(14);
			saleText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			ImageView line2 = new ImageView(this);
			line2.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			line2.setImageResource(R.drawable.detail_a_line);

			LinearLayout secondLayout = new LinearLayout(this);
			secondLayout
					.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			secondLayout.setPadding(10, 3, 10, 5);
			secondLayout.setOrientation(LinearLayout.HORIZONTAL);
			secondLayout.setGravity(Gravity.RIGHT);

			payText = new TextView(HanduCartActivity.this);
			// info.price still holds the default of a fresh price object here, because no fetch
			// has run yet.
			payText.setText("支付：" + getPriceString(info.price) + "    ");
			payText.setTextSize(16);
			payText.setTextColor(Color.RED);

			payButton = new Button(this);
			// The button is a quarter of the screen width wide and one seventh of it high.
			payButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, screenWidth / 7));
			payButton.setText("下一步");
			payButton.setTextColor(Color.GRAY);
			payButton.setTextSize(16);
			// The button stays disabled until a selection exists and a price lookup succeeds
			// without missing stock.
			payButton.setEnabled(false);
			payButton.setBackgroundResource(R.drawable.button_order_activity);
			payButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bd = new Bundle();
					// The order screen receives the selected items, the last fetched price info
					// and a flag marking that it came from the cart.
					bd.putSerializable("itemList", selectedList);
					bd.putSerializable("priceInfo", info);
					bd.putBoolean("isFromCart", true);
					intent.putExtras(bd);
					intent.setClass(HanduCartActivity.this, HanduOrderDetailsActivity.class);
					startActivity(intent);
				}
			});

			secondLayout.addView(priceText);
			secondLayout.addView(payButton);

			// Listeners are attached only after all rows exist, so the setChecked calls in getView
			// do not start price lookups during the build.
			if (checkList.size() > 0)
				for (int i = 0; i < checkList.size(); i++) {
					checkList.get(i).setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							onCheckChanged();
						}
					});
				}
			bottomLayout.addView(secondLayout);

			if (amountEditList != null && amountEditList.size() > 0) {
				for (int i = 0; i < amountEditList.size(); i++) {
					amountEditList.get(i).setKeyListener(new DigitsKeyListener());
					amountEditList.get(i).clearFocus();
				}
			}

			// Run once by hand so the default selection sets the button state and starts the first
			// price lookup.
			onCheckChanged();
		} else {
			// Empty cart: releasing a tap on this text opens the sort screen and closes the cart.
			final TextView tv = new TextView(this);
			tv.setText("你的购物车为空  点我去逛一逛");
			tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, screenWidth / 4));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.GRAY);
			tv.setTextSize(18);
			tv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						tv.setTextColor(Color.RED);
						break;
					case MotionEvent.ACTION_UP:
						tv.setTextColor(Color.GRAY);
						Intent intent = new Intent();
						intent.setClass(HanduCartActivity.this, HanduSortActivity.class);
						startActivity(intent);
						finish();
						break;
					case MotionEvent.ACTION_CANCEL:
						tv.setTextColor(Color.GRAY);
						break;
					}
					return true;
				}
			});
			contentLayout.addView(tv);
		}
	}

	/**
	 * Rebuilds selectedList from the checkboxes by index. An empty selection only disables the
	 * button. Otherwise it shows the wait dialog and starts a price lookup off the main thread.
	 */
	private void onCheckChanged() {
		selectedList.clear();
		for (int i = 0; i < list.size(); i++) {
			if (checkList.get(i).isChecked()) {
				selectedList.add(list.get(i));
			}
		}
		if (selectedList.size() == 0) {
			payButton.setTextColor(Color.GRAY);
			payButton.setEnabled(false);
		} else {
			payButton.setTextColor(Color.WHITE);
			payButton.setEnabled(true);

			getPriceDialog.show();
			Thread getPriceThread = new Thread() {
				@Override
				public void run() {
					super.run();
					// This call runs on the worker thread and writes the shared field info, which
					// the handlers read afterwards.
					info = HanduShoppingUtils.getInstance().getCartPrice(selectedList);
					getPriceDialog.dismiss();
					// A null result or a null info text counts as failure. Both handlers were
					// created on the main thread, so their work runs there.
					if (info != null && info.info != null)
						getPriceHandler.sendEmptyMessage(0);
					else
						showErrorDialogHandler.sendEmptyMessage(0);
				}
			};
			getPriceThread.start();
		}
	}

	Dialog getPriceDialog;

	/**
	 * On failure the button is disabled, and the current network status picks between the
	 * server-error message and the network-error message.
	 */
	Handler showErrorDialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			payButton.setEnabled(false);
			payButton.setTextColor(Color.GRAY);
			NetWorkUtils nwu = new NetWorkUtils(HanduCartActivity.this);
			if (nwu.getNetWorkStatus()) {// 服务器问题
				new AlertDialog.Builder(HanduCartActivity.this)
						.setTitle(getResources().getString(R.string.error))
						.setMessage(getResources().getString(R.string.server_errormessage)).show();
			} else {// 网络错误
				new AlertDialog.Builder(HanduCartActivity.this)
						.setTitle(getResources().getString(R.string.error))
						.setMessage(getResources().getString(R.string.net_errormessage)).show();
			}
		};
	};
	/**
	 * An empty or null lackGoods means everything is in stock, so the totals are updated. The
	 * amount to pay is price minus discount, for example 100 − 15 gives "85.00". Otherwise the
	 * button is disabled and the out-of-stock goods are named in a dialog.
	 */
	Handler getPriceHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (info.lackGoods == null || info.lackGoods.length() == 0) {
				payButton.setEnabled(true);
				payButton.setTextColor(Color.WHITE);
				priceText.setText("总价： ¥ " + getPriceString(getTotalPrice()));
				saleText.setText(info.info);
				payText.setText("支付：" + getPriceString(info.price - info.discount) + "    ");
			} else {
				payButton.setEnabled(false);
				payButton.setTextColor(Color.GRAY);
				new AlertDialog.Builder(HanduCartActivity.this).setTitle("商品无货")
						.setMessage("商品" + info.lackGoods + "缺货中，请选择其它商品").setPositiveButton("确 定", null).show();
			}
		};
	};

	/**
	 * Sums price × amount over ticked rows only, for example 59.9×2 ticked plus 30×1 unticked
	 * gives 119.8. Returns 0 for a null or empty list.
	 */
	private float getTotalPrice() {
		float result = 0;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (checkList.get(i).isChecked()) {
					float price = list.get(i).price;
					result += price * list.get(i).amount;
				}
			}
			return result;
		} else
			return result;
	}

	/**
	 * Builds one row: image and unit price on the left, name, tags and amount in the middle, and a
	 * checkbox column on the right. For a null item it returns an empty row and adds no checkbox.
	 */
	private LinearLayout getView(final HanduCartItem item) {
		LinearLayout result = new LinearLayout(this);
		result.setOrientation(LinearLayout.HORIZONTAL);
		result.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		result.setPadding(15, 20, 10, 0);

		// Shared by the image column and the text column. It first records every checkbox state by
		// goodsId so the rebuild after editing can restore them.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				isCheckedMap = new HashMap<String, Boolean>();
				for (int i = 0; i < list.size(); i++) {
					isCheckedMap.put(list.get(i).goodsId, checkList.get(i).isChecked());
				}
				Intent intent = new Intent();
				intent.setClass(HanduCartActivity.this, HanduCartEditActivity.class);
				Bundle bd = new Bundle();
				// The clicked column carries its item as the tag, so one listener serves every
				// row.
				bd.putSerializable("cartItem", (HanduCartItem) v.getTag());
				intent.putExtras(bd);
				startActivityForResult(intent, 0);
			}
		};

		if (item != null) {
			LinearLayout leftLayout = new LinearLayout(this);
			leftLayout.setOrientation(LinearLayout.VERTICAL);
			leftLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5 + 5, LayoutParams.WRAP_CONTENT));
			leftLayout.setPadding(5, 5, 0, 0);
			leftLayout.setTag(item);
			leftLayout.setOnClickListener(listener);

			ImageView iv = new ImageViewWithBorder(this);
			iv.setScaleType(ScaleType.FIT_XY);
			iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 5));
			ImageUtils imageUtils = ImageUtils.getInstance(this);
			imageUtils.setBitmapToImageView(item.imgUrl, iv, true);

			TextView priceText = new TextView(this);
			priceText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LayoutParams.WRAP_CONTENT));
			priceText.setTextColor(Color.RED);
			priceText.setText("¥ " + getPriceString(item.price));
			priceText.setTextSize(14);
			priceText.setGravity(Gravity.CENTER_HORIZONTAL);

			leftLayout.addView(iv);
			leftLayout.addView(priceText);

			LinearLayout textLayout = new LinearLayout(this);
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			textLayout.setPadding(20, 0, 5, 5);
			textLayout.setTag(item);
			textLayout.setOnClickListener(listener);

			TextView nameText = new TextView(this);
			nameText.setText(item.goodsName);
			nameText.setTextColor(Color.BLACK);
			nameText.setTextSize(14);
			nameText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView tagsText = new TextView(this);
			tagsText.setText(item.tags);
			tagsText.setTextColor(Color.GRAY);
			tagsText.setTextSize(14);
			tagsText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView amountWord = new TextView(this);
			amountWord.setText("数量：" + String.valueOf(item.amount));
			amountWord.setTextColor(Color.GRAY);
			amountWord.setTextSize(14);
			amountWord.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			textLayout.addView(nameText);
			textLayout.addView(tagsText);
			textLayout.addView(amountWord);

			LinearLayout checkLayout = new LinearLayout(this);
			checkLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 7, LayoutParams.FILL_PARENT));
			checkLayout.setOrientation(LinearLayout.VERTICAL);
			checkLayout.setGravity(Gravity.CENTER);

			CheckBox cb = new CheckBox(this);
			cb.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			// New rows are ticked by default. Only a snapshot holding this goodsId can leave one
			// unticked.
			if (isCheckedMap == null)
				cb.setChecked(true);
			else {
				if (isCheckedMap.get(item.goodsId) != null)
					cb.setChecked(isCheckedMap.get(item.goodsId));
				else
					cb.setChecked(true);

			}
			// Appending here keeps checkList in row order, which is the index match onCheckChanged
			// and getTotalPrice depend on.
			checkList.add(cb);

			checkLayout.addView(cb);
			checkLayout.setTag(cb);
			// Tapping anywhere in the narrow column toggles the box. With listeners attached, this
			// also triggers onCheckChanged.
			checkLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((CheckBox) v.getTag()).setChecked(!((CheckBox) v.getTag()).isChecked());
				}
			});

			result.addView(leftLayout);
			result.addView(textLayout);
			result.addView(checkLayout);
		}
		return result;
	}

	/**
	 * Always shows two decimals with at least one integer digit: 5 gives "5.00", 1234.5 gives
	 * "1234.50", and 0.456 gives "0.46".
	 */
	private String getPriceString(float price) {
		String result = new String(); // 输出转换
		DecimalFormat fnum = new DecimalFormat("##0.00");
		result = fnum.format(price);
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refresh();
	}

	@Override
	public void refresh() {
		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.CENTER);
		ProgressBar pb = new ProgressBar(this);
		layout.addView(pb);
		setContentView(layout);

		// Sizes throughout the rebuilt layout are fractions of screenWidth, so both dimensions are
		// read again here.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		Thread refreshCartThread = new Thread() {
			@Override
			public void run() {
				super.run();
				// Reloads list from the singleton off the main thread.
				initData();
				Message msg = new Message();
				msg.what = 1;
				// Once the data is loaded, a message with what set to 1 goes to the handler
				// inherited from ShopBaseActivity.
				handler.sendMessage(msg);
			}
		};
		refreshCartThread.start();
	}
}
