/*
 * Shows a review form for each item of an Order passed in the launching Intent and sends the
 * ratings and texts to the server. initData reads the order, and initViews relies on it to build
 * the top bar and then one block per item through getView, followed by a submit button, or a
 * notice when there is nothing to review. getView registers each comment box in editList and keeps
 * each item's rate on the item itself, so the submit handler reads both from this shared state.
 * Submission runs on a background thread, and on failure it posts to showErrorDialogHandler, which
 * builds the error dialog.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.Order;
import com.talrolio.android.moboapp.handu.data.Order.OrderItem;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.handu.utils.NetWorkUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;

import java.util.ArrayList;

public class HanduCommentActivity extends ShopBaseActivity {
	LinearLayout contentLayout;
	Order order;
	/**
	 * Comment boxes in the order getView created them, which is the order of order.itemList; the
	 * submit handler reads their texts by position.
	 */
	ArrayList<EditText> editList = new ArrayList<EditText>();
	/**
	 * Shown when the submit button is tapped and dismissed by the commit thread on either outcome.
	 */
	ProgressDialog pd;
	/**
	 * Created along with the activity object, so its messages run on the looper of the thread that
	 * constructed it rather than on the commit thread that sends them; the message content itself
	 * is ignored.
	 */
	Handler showErrorDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NetWorkUtils nwu = new NetWorkUtils(HanduCommentActivity.this);
			// The message depends on connectivity: with the network up the failure is reported as
			// a server error, otherwise as a network error.
			if (nwu.getNetWorkStatus()) {
				new AlertDialog.Builder(HanduCommentActivity.this)
						.setTitle(getResources().getString(R.string.error))
						.setMessage(
								getResources().getString(
										R.string.server_errormessage)).show();
			} else {
				new AlertDialog.Builder(HanduCommentActivity.this)
						.setTitle(getResources().getString(R.string.error))
						.setMessage(
								getResources()
										.getString(R.string.net_errormessage))
						.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		ActivityName = "评价页 ";
		// The Intent must carry extras; if there is no serialized Order under "Order", order stays
		// null and initViews treats it like an empty order.
		order = (Order) getIntent().getExtras().getSerializable("Order");
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Created here but only shown from the submit button's click handler.
		pd = new ProgressDialog(this);
		pd.setTitle("正在提交");
		setContentView(R.layout.handu_comment_activity);
		// 操作topbar
		final ImageView backButton = (ImageView) findViewById(R.id.handu_comment_backbutton);
		// Returning true consumes every event, which keeps ACTION_UP and ACTION_CANCEL coming
		// after ACTION_DOWN; the pressed background appears on down, the screen closes only on up,
		// and a cancelled gesture just clears the background.
		backButton.setOnTouchListener(new OnTouchListener() {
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
		// Sizes scale against a 480-pixel reference width: at screenWidth 720 the button is 720 *
		// 70 / 480 = 105 pixels square, and multiplying before dividing keeps the integer result
		// exact.
		backButton.setLayoutParams(new LinearLayout.LayoutParams(
			screenWidth * 70 / 480, screenWidth * 70 / 480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);

		final LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_comment_titlelayout);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
			screenWidth, screenWidth * 70 / 480));
		// Sized and padded like the back button, so both ends of the top bar match.
		final ImageView spaceButton = (ImageView) findViewById(R.id.handu_cart_top_searchbutton);
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams(
			screenWidth * 70 / 480, screenWidth * 70 / 480));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);

		// 添加栏目
		contentLayout = (LinearLayout) findViewById(R.id.handu_comment_contentlayout);
		// A null order, a null item list or an empty list all fall through to the notice in the
		// else branch.
		if (order != null && order.itemList != null
				&& order.itemList.size() != 0) {
			for (int i = 0; i < order.itemList.size(); i++) {
				contentLayout.addView(getView(order.itemList.get(i)));
			}
			Button commitButton = new Button(this);
			commitButton.setTextColor(Color.WHITE);
			commitButton.setBackgroundResource(R.drawable.button_blue);
			commitButton.setText("提交评论");
			commitButton.setLayoutParams(new LinearLayout.LayoutParams(
					screenWidth / 3, screenWidth / 8));
			commitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pd.show();
					// The texts are collected on the UI thread before the worker starts, so the
					// worker never reads the EditText views.
					final ArrayList<String> strList = new ArrayList<String>();
					if (editList != null && editList.size() > 0) {
						for (int i = 0; i < editList.size(); i++) {
							if (editList.get(i) != null
									&& editList.get(i).getText() != null
									&& editList.get(i).getText().toString() != null) {
								strList.add(editList.get(i).getText().toString());
							}
						}
					}
					// The request runs off the UI thread. The ratings travel inside order.itemList
					// as each item's rate. Success closes the screen, and failure hands the error
					// dialog to showErrorDialogHandler.
					Thread commitThread = new Thread() {
						public void run() {
							super.run();
							if (HanduShoppingUtils.getInstance().commintComment(
									order.orderId, order.itemList, strList)) {
								pd.dismiss();
								finish();
							} else {
								pd.dismiss();
								showErrorDialogHandler.sendEmptyMessage(0);
							}
						}
					};
					commitThread.start();
					// Started right after the commit thread without waiting for it, so the
					// statistics call is made on every tap whatever the submit result.
					Thread statisticsThread = new Thread() {
						public void run() {
							super.run();
							HanduUtils.getInstance().statistics("message",
									order.orderId, "订单评论", HanduCommentActivity.this);
						}
					};
					statisticsThread.start();
				}
			});
			contentLayout.addView(commitButton);
		} else {
			TextView tv = new TextView(this);
			tv.setTextSize(16);
			tv.setTextColor(Color.BLACK);
			tv.setText("无可评论商品");
			tv.setPadding(15, 5, 5, 5);

			contentLayout.addView(tv);
		}
	}

	/**
	 * Builds one item block: a numbered header, the name and detail, a rate stepper and a comment
	 * box. Each call resets item.rate to 1 so that the stepper and the shown "1" agree, and
	 * appends the box to editList, so the blocks must be built in list order for the texts to line
	 * up with the items.
	 */
	private LinearLayout getView(final OrderItem item) {
		item.rate = 1;
		LinearLayout result = new LinearLayout(this);
		result.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		result.setOrientation(LinearLayout.VERTICAL);
		result.setPadding(0, 0, 0, 16);
		TextView titleText = new TextView(this);

		// Numbering is 1-based from the item's position in order.itemList, for example index 2
		// gives the number 3.
		titleText.setText("商品" + (order.itemList.indexOf(item) + 1) + ":");
		titleText.setTextSize(16);
		titleText.setTextColor(Color.WHITE);
		titleText.setBackgroundColor(Color.GRAY);
		titleText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		titleText.setPadding(5, 3, 5, 3);
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		result.addView(titleText);

		LinearLayout textLayout = new LinearLayout(this);
		textLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setPadding(20, 5, 20, 5);

		TextView nameText = new TextView(this);
		nameText.setTextColor(Color.BLACK);
		nameText.setText(item.name);
		nameText.setTextSize(16);
		textLayout.addView(nameText);

		TextView tagText = new TextView(this);
		tagText.setTextColor(Color.GRAY);
		tagText.setText(item.detail);
		tagText.setTextSize(14);
		textLayout.addView(tagText);

		TextView rateText = new TextView(this);
		rateText.setTextColor(getResources().getColor(
				R.color.handu_goodlist_word1));
		rateText.setTextSize(14);
		rateText.setText("评分：");
		rateText.setPadding(0, 0, 5, 0);

		final TextView rateShow = new TextView(this);
		// The minus button, the value and the plus button share this one LayoutParams: squares of
		// screenWidth / 8 (90 pixels at width 720) with 5-pixel side margins.
		MarginLayoutParams mp = new MarginLayoutParams(screenWidth / 8,
				screenWidth / 8);
		mp.setMargins(5, 0, 5, 0);
		final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(mp);
		final ImageView minus = new ImageView(this);
		minus.setLayoutParams(p);
		minus.setScaleType(ScaleType.FIT_XY);
		minus.setImageResource(R.drawable.handu_detail_amountminus);
		minus.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					minus.setImageResource(R.drawable.handu_detail_amountminus2);
					break;
				// The rate changes only on release and never drops below 1; at 1, a tap on minus
				// only restores the image.
				case MotionEvent.ACTION_UP:
					minus.setImageResource(R.drawable.handu_detail_amountminus);
					if (item.rate > 1) {
						item.rate--;
						rateShow.setText(String.valueOf(item.rate));
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					minus.setImageResource(R.drawable.handu_detail_amountminus);
					break;
				}
				return true;
			}
		});

		rateShow.setBackgroundResource(R.drawable.handu_detail_amountback);
		rateShow.setLayoutParams(p);
		rateShow.setGravity(Gravity.CENTER);
		rateShow.setText("1");
		rateShow.setTextSize(16);
		rateShow.setTextColor(Color.BLACK);

		final ImageView plus = new ImageView(this);
		plus.setLayoutParams(p);
		plus.setScaleType(ScaleType.FIT_XY);
		plus.setImageResource(R.drawable.handu_detail_amountplus);
		plus.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					plus.setImageResource(R.drawable.handu_detail_amountplus2);
					break;
				case MotionEvent.ACTION_UP:
					plus.setImageResource(R.drawable.handu_detail_amountplus);
					// Capped at 5; for example, from 4 one tap gives 5, and further taps leave it
					// at 5.
					if (item.rate < 5) {
						item.rate++;
						rateShow.setText(String.valueOf(item.rate));
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					plus.setImageResource(R.drawable.handu_detail_amountplus);
					break;
				}

				return true;
			}
		});

		LinearLayout rateLayout = new LinearLayout(this);
		rateLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		rateLayout.setOrientation(LinearLayout.HORIZONTAL);
		rateLayout.setPadding(5, 5, 5, 10);

		rateLayout.addView(rateText);
		rateLayout.addView(minus);
		rateLayout.addView(rateShow);
		rateLayout.addView(plus);
		textLayout.addView(rateLayout);

		// A multi-line box with its text starting at the top, one third of the screen width tall
		// (240 pixels at width 720).
		EditText et = new EditText(this);
		et.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, screenWidth / 3));
		et.setGravity(Gravity.TOP);
		et.setSingleLine(false);
		editList.add(et);

		textLayout.addView(et);

		result.addView(textLayout);
		return result;
	}

}
