/*
 * Shows one order's details in four stacked sections built in code: order summary, a link to
 * delivery tracking, receiver contact and address, and the ordered items. initData reads the
 * "orderId" and "orderPrice" extras and fetches the OrderDetail for that id; every section builder
 * then reads the orderDetail field, so it must be non-null by the time initViews runs. Taps lead
 * on to HanduDeliverDetailActivity for tracking or HanduDetailActivity for a single item.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.OrderDetail;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.handu.views.AlwaysMarqueeTextView;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.ImageUtils;
import com.talrolio.android.moboapp.views.ImageViewWithBorder;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HanduOrderDetailActivity extends ShopBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData()
	{
		super.initData();
		ActivityName = "订单详情";
		orderId = getIntent().getStringExtra("orderId");
		// The total price is shown as passed in by the caller rather than taken from orderDetail.
		orderPrice = getIntent().getStringExtra("orderPrice");
		// The result is used without a null check by every section builder called from initViews.
		orderDetail = HanduUtils.getInstance().getOrderDetail(orderId);
	}

	@Override
	protected void initViews()
	{
		super.initViews();
		setContentView(R.layout.handu_order_detail_activity);
		final ImageView backButton = (ImageView) findViewById(R.id.handu_order_detail_backbutton);
		backButton.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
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
		// Back button and spacer are squares of 70 / 480 of the screen width, e.g. 105 pixels on a
		// 720-pixel screen; the title bar gets the same height.
		backButton.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth * 70 / 480, screenWidth * 70 / 480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);

		ImageView spaceButton = (ImageView) findViewById(R.id.handu_cart_top_searchbutton);
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth * 70 / 480, screenWidth * 70 / 480));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);

		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_order_detail_titlelayout);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth, screenWidth * 70 / 480));

		// Sections are appended in this order, which is their top-to-bottom order on screen.
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.handu_order_detail_contentlayout);
		contentLayout.addView(getDetailLayout());
		contentLayout.addView(getDeliverLayout());
		contentLayout.addView(getReceiverLayout());
		contentLayout.addView(getItemLayout());
	}

	private LinearLayout getDetailLayout()
	{
		// One LayoutParams object is shared by the section, its title and every line, each a
		// full-width, content-height child of a vertical LinearLayout.
		LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout result = new LinearLayout(this);
		result.setLayoutParams(p);
		result.setOrientation(LinearLayout.VERTICAL);

		TextView titleText = new TextView(this);
		titleText.setBackgroundResource(R.color.handu_orderdetail_gray);
		titleText.setTextColor(Color.BLACK);
		titleText.setText("订单详情");
		titleText.setLayoutParams(p);
		titleText.setTextSize(18);
		titleText.setPadding(5, 2, 2, 2);
		
		ArrayList<TextView> textList = new ArrayList<TextView>();
		TextView t1 = new TextView(this);
		t1.setText("订单编号：" + orderDetail.orderId);
		TextView t7 = new TextView(this);
		t7.setText("订单总价：" + orderPrice);
		TextView t2 = new TextView(this);
		t2.setText("订单状态：" + orderDetail.statusStr);
		TextView t3 = new TextView(this);
		t3.setText("送货方式：" + orderDetail.deliverMeasure);
		TextView t4 = new TextView(this);
		t4.setText("付款方式：" + orderDetail.payMeasureStr);
		TextView t5 = new TextView(this);
		// The order time is rendered with toLocaleString, so its format follows the device's
		// default locale.
		t5.setText("订单时间：" + orderDetail.date.toLocaleString());
		TextView t6 = new TextView(this);
		t6.setText("订单备注：" + orderDetail.orderRemark);
		
		textList.add(t1);
		// The total price line is added second, right after the order number, even though it is
		// created after the others.
		textList.add(t7);
		textList.add(t2);
		textList.add(t3);
		textList.add(t4);
		textList.add(t5);
		textList.add(t6);
		result.addView(titleText);
		
		// Applies the same black 14sp style and padding to every line, in list order, below the
		// title.
		for (int i = 0; i < textList.size(); i++)
		{
			textList.get(i).setTextColor(Color.BLACK);
			textList.get(i).setLayoutParams(p);
			textList.get(i).setPadding(10, 2, 10, 2);
			textList.get(i).setTextSize(14);
			result.addView(textList.get(i));
		}
		return result;
	}

	/**
	 * Builds the tracking row: a text label given all spare width (width 0, weight 1) next to an
	 * arrow icon, under a gray section title.
	 */
	private LinearLayout getDeliverLayout()
	{
		LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout result = new LinearLayout(this);
		result.setLayoutParams(p);
		result.setOrientation(LinearLayout.VERTICAL);
		
		TextView titleText = new TextView(this);
		titleText.setBackgroundResource(R.color.handu_orderdetail_gray);
		titleText.setTextColor(Color.BLACK);
		titleText.setText("物流信息");
		titleText.setLayoutParams(p);
		titleText.setTextSize(18);
		titleText.setPadding(5, 2, 2, 2);
		
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(p);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		final TextView button = new TextView(this);
		button.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		button.setTextSize(14);
		button.setTextColor(Color.BLACK);
		button.setText("点击查看物流详情");
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setPadding(15, 0, 0, 0);
		
		final ImageView iv = new ImageView(this);
		iv.setScaleType(ScaleType.FIT_XY);
		iv.setImageResource(R.drawable.handu_account_arrow_right);
		
		// One listener serves both the label and the arrow; it always recolors the label, so
		// pressing the arrow highlights the label too, and releasing either opens the tracking
		// screen for orderDetail.orderId.
		OnTouchListener listener = new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						button.setBackgroundColor(Color.GRAY);
						break;
					case MotionEvent.ACTION_UP:
					{
						button.setBackgroundColor(Color.TRANSPARENT);
						Intent intent = new Intent();
						intent.setClass(HanduOrderDetailActivity.this, HanduDeliverDetailActivity.class);
						intent.putExtra("orderId", orderDetail.orderId);
						startActivity(intent);
					}
						break;
					case MotionEvent.ACTION_CANCEL:
						button.setBackgroundColor(Color.TRANSPARENT);
						break;
				}
				return true;
			}
		};
		
		button.setOnTouchListener(listener);
		iv.setOnTouchListener(listener);
		
		layout.addView(button);
		layout.addView(iv);
		
		result.addView(titleText);
		result.addView(layout);
		return result;
	}
	
	/**
	 * Receiver name and phone go on one line and the full address on the next, both taken from
	 * orderDetail.
	 */
	private LinearLayout getReceiverLayout()
	{
		LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout result = new LinearLayout(this);
		result.setLayoutParams(p);
		result.setOrientation(LinearLayout.VERTICAL);
		
		TextView titleText = new TextView(this);
		titleText.setBackgroundResource(R.color.handu_orderdetail_gray);
		titleText.setTextColor(Color.BLACK);
		titleText.setText("收件人信息");
		titleText.setLayoutParams(p);
		titleText.setTextSize(18);
		titleText.setPadding(5, 2, 2, 2);
		result.addView(titleText);
		
		TextView t1 = new TextView(this);
		t1.setText(orderDetail.receiverName + " , " + orderDetail.receiverTel);
		TextView t3 = new TextView(this);
		t3.setText(orderDetail.address);
		
		ArrayList<TextView> textList = new ArrayList<TextView>();
		textList.add(t1);
		textList.add(t3);
		
		for (int i = 0; i < textList.size(); i++)
		{
			textList.get(i).setTextColor(Color.BLACK);
			textList.get(i).setLayoutParams(p);
			textList.get(i).setPadding(10, 2, 10, 2);
			textList.get(i).setTextSize(14);
			result.addView(textList.get(i));
		}
		
		return result;
	}
	
	private LinearLayout getItemLayout()
	{
		LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout result = new LinearLayout(this);
		result.setLayoutParams(p);
		result.setOrientation(LinearLayout.VERTICAL);
		
		TextView titleText = new TextView(this);
		titleText.setBackgroundResource(R.color.handu_orderdetail_gray);
		titleText.setTextColor(Color.BLACK);
		titleText.setText("商品信息");
		titleText.setLayoutParams(p);
		titleText.setTextSize(18);
		titleText.setPadding(5, 2, 2, 2);
		result.addView(titleText);
		
		ArrayList<OrderDetail.ItemInOrder> list = orderDetail.itemList;
		// A null or empty item list yields the section title plus one notice line instead of item
		// rows.
		if (list == null || list.size() == 0)
		{
			TextView errorText = new TextView(this);
			errorText.setText("无法获取相关商品信息");
			errorText.setTextColor(Color.BLACK);
			errorText.setTextSize(16);
			result.addView(errorText);
			return result;
		}
		else
		{
			for (int i = 0; i < list.size(); i++)
			{
				// Each item becomes its own horizontal row, built by the overload below.
				result.addView(getItemLayout(list.get(i)));
			}
			return result;
		}
	}
	
	/**
	 * Builds one item row: a bordered thumbnail and a weighted text column with name and quantity,
	 * price in red and the item's detail text. Both the picture and the text column carry
	 * item.itemId as their tag and open HanduDetailActivity with it as "goodsId"; the click
	 * handlers cast the tag to String.
	 */
	private LinearLayout getItemLayout(OrderDetail.ItemInOrder item)
	{
		LinearLayout result = new LinearLayout(this);
		result.setPadding(20, 15, 20, 5);
		result.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		result.setOrientation(LinearLayout.HORIZONTAL);

		ImageView iv = new ImageViewWithBorder(this);
		// The thumbnail is one sixth of the screen wide and two ninths tall, a 3:4 box; on a
		// 720-pixel screen that is 120 by 160 pixels.
		iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 6, screenWidth * 2 / 9));
		iv.setScaleType(ScaleType.FIT_XY);
		ImageUtils imageUtils = ImageUtils.getInstance(this);
		imageUtils.setBitmapToImageView(item.imgUrl, iv, true);
		iv.setTag(item.itemId);
		iv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String itemId  = (String) v.getTag();
				Intent intent = new Intent();
				intent.putExtra("goodsId", itemId);
				intent.setClass(HanduOrderDetailActivity.this, HanduDetailActivity.class);
				startActivity(intent);
			}
		});
		result.addView(iv);

		LinearLayout textLayout = new LinearLayout(this);
		textLayout.setPadding(15, 0, 0, 0);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		// Width 0 with weight 1 lets the text column fill whatever width the thumbnail leaves.
		textLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		textLayout.setTag(item.itemId);
		textLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String itemId = (String) v.getTag();
				Intent intent = new Intent();
				intent.putExtra("goodsId", itemId);
				intent.setClass(HanduOrderDetailActivity.this, HanduDetailActivity.class);
				startActivity(intent);
			}
		});
		TextView nameText = new AlwaysMarqueeTextView(this);
		// Shows the name followed by the quantity, e.g. a count of 3 appears as "x3件"; the line is
		// kept single with marquee ellipsizing so a long name does not wrap.
		nameText.setText(item.name + " x" + item.amount + "件");
		nameText.setTextColor(Color.BLACK);
		nameText.setTextSize(14);
		nameText.setSingleLine(true);
		nameText.setPadding(10, 2, 10, 2);
		nameText.setEllipsize(TruncateAt.MARQUEE);

		TextView priceText = new TextView(this);
		// The price goes through getPriceString, so it always shows two decimals after the
		// currency sign.
		priceText.setText("¥ " + getPriceString(item.price));
		priceText.setTextColor(Color.RED);
		priceText.setTextSize(14);
		priceText.setPadding(10, 2, 10, 2);
		
		TextView strText = new TextView(this);
		strText.setText(item.detail);
		strText.setTextColor(Color.GRAY);
		strText.setTextSize(14);
		strText.setPadding(10, 2, 10, 2);
		
		textLayout.addView(nameText);
		textLayout.addView(priceText);
		textLayout.addView(strText);
		
		result.addView(textLayout);
		return result;
	}
	
	/**
	 * Formats with exactly two decimals, at least one integer digit and no grouping: 0.5 gives
	 * "0.50" and 1234.5 gives "1234.50". A new DecimalFormat is created on each call.
	 */
	private String getPriceString(float price)
	{
		String result = new String();
		DecimalFormat fnum = new DecimalFormat("##0.00");
		result = fnum.format(price);
		return result;
	}
	
	/**
	 * Set in initData and read by every section builder; orderId holds the extra as passed in,
	 * while the shown rows and the tracking link use orderDetail.orderId.
	 */
	OrderDetail orderDetail;
	String orderId;
	String orderPrice;
}
