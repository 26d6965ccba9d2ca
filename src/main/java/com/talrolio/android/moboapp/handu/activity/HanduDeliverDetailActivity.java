/*
 * Shows delivery tracking for one order. initData fetches a DeliverDetail for the order id passed
 * in the Intent. initViews then builds the top bar and fills the content area through setViews,
 * but only if that fetch returned an object. setViews writes the order, carrier and waybill lines,
 * then adds one row per tracking entry built by getDeliver, or a notice when there are none.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.DeliverDetail;
import com.talrolio.android.moboapp.handu.data.DeliverDetail.DeliverItem;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;

import java.util.ArrayList;

public class HanduDeliverDetailActivity extends ShopBaseActivity {
	DeliverDetail details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		String orderId = getIntent().getStringExtra("orderId");
		// The fetch happens before any view exists; a null result leaves the content area empty,
		// because initViews then skips setViews.
		details = HanduShoppingUtils.getInstance().getDeliverDetail(orderId);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.handu_deliver_detail_activity);
		// 操作topbar
		final ImageView backButton = (ImageView) findViewById(R.id.handu_deliver_detail_backbutton);
		// Consumes every event so that the release still arrives: down shows the pressed
		// background, up clears it and closes the screen, and cancel only clears it.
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
		// Scales against a 480-pixel reference width, so the button is 70 pixels square at width
		// 480 and 105 at width 720.
		backButton.setLayoutParams(new LinearLayout.LayoutParams(
			screenWidth * 70 / 480, screenWidth * 70 / 480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);

		final LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_deliver_detail_titlelayout);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
			screenWidth, screenWidth * 70 / 480));
		final ImageView spaceButton = (ImageView) findViewById(R.id.handu_cart_top_searchbutton);
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams(
			screenWidth * 70 / 480, screenWidth * 70 / 480));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);

		if (details != null) {
			setViews();
		}

	}

	public void setViews() {
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.handu_deliver_detail_contentlayout);
		// This one params object, full width with wrap-content height, is shared by both headers
		// and by all the plain text lines.
		ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView titleText = new TextView(this);
		titleText.setBackgroundResource(R.color.handu_orderdetail_gray);
		titleText.setTextColor(Color.BLACK);
		titleText.setText("物流详情");
		titleText.setLayoutParams(p);
		titleText.setTextSize(18);
		titleText.setPadding(5, 2, 2, 2);
		contentLayout.addView(titleText);

		// The three summary lines get identical styling in the loop below; a null field shows as
		// the text "null" through string concatenation.
		ArrayList<TextView> textList = new ArrayList<TextView>();
		TextView t1 = new TextView(this);
		t1.setText("订单编号：" + details.orderId);
		TextView t2 = new TextView(this);
		t2.setText("物流方式：" + details.companyName);
		TextView t3 = new TextView(this);
		t3.setText("运单号码：" + details.deliverNum);
		textList.add(t1);
		textList.add(t2);
		textList.add(t3);

		for (int i = 0; i < textList.size(); i++) {
			textList.get(i).setTextColor(Color.BLACK);
			textList.get(i).setLayoutParams(p);
			textList.get(i).setPadding(10, 2, 10, 2);
			textList.get(i).setTextSize(14);
			contentLayout.addView(textList.get(i));
		}

		TextView titleText1 = new TextView(this);
		titleText1.setBackgroundResource(R.color.handu_orderdetail_gray);
		titleText1.setTextColor(Color.BLACK);
		titleText1.setText("物流跟踪记录");
		titleText1.setLayoutParams(p);
		titleText1.setTextSize(18);
		titleText1.setPadding(5, 2, 2, 2);
		contentLayout.addView(titleText1);

		ArrayList<DeliverItem> list = details.details;
		// A null or empty tracking list shows a single notice instead of rows.
		if (list == null || list.size() == 0) {
			TextView t4 = new TextView(this);
			t4.setText("无此包裹的跟踪记录");
			t4.setTextColor(Color.BLACK);
			t4.setLayoutParams(p);
			t4.setPadding(10, 2, 10, 2);
			t4.setTextSize(14);
			contentLayout.addView(t4);
		} else {
			for (int i = 0; i < list.size(); i++) {
				String dt = list.get(i).date;
				String str = list.get(i).info;
				// Entries missing either a date or an info text are skipped entirely rather than
				// shown half-filled.
				if (dt != null && str != null) {
					contentLayout.addView(getDeliver(dt, str));
				}
			}
		}

	}

	/**
	 * Builds one tracking row: the date and the info side by side, with a separator image stacked
	 * below them. None of these layouts gets explicit params, so the defaults of the container
	 * they are added to apply.
	 */
	public View getDeliver(String da, String value) {
		LinearLayout resultLayout = new LinearLayout(this);
		resultLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout context = new LinearLayout(this);
		context.setOrientation(LinearLayout.HORIZONTAL);
		TextView dateTextView = new TextView(this);
		dateTextView.setText(da);
		dateTextView.setTextColor(Color.BLACK);
		dateTextView.setPadding(10, 2, 10, 2);
		dateTextView.setTextSize(14);
		TextView valueTextView = new TextView(this);
		valueTextView.setText(value);
		valueTextView.setTextColor(Color.BLACK);
		valueTextView.setPadding(10, 2, 10, 2);
		valueTextView.setTextSize(14);
		context.addView(dateTextView);
		context.addView(valueTextView);
		ImageView line = new ImageView(this);
		line.setBackgroundResource(R.drawable.orderline);

		resultLayout.addView(context);
		resultLayout.addView(line);
		return resultLayout;
	}

}
