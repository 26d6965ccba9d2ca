/*
 * Shows the locally stored browsing history from HanduHistoryUtils as rows of image, name, price
 * and date, with a button below them that clears the history. Tapping a row's image or any of its
 * texts opens HanduDetailActivity for that record's goodsId. initViews reads the list that
 * initData loads, so it must run after it. For a null or empty list it shows a tappable message
 * instead, which opens HanduSortActivity and closes this screen. Clearing runs clearHistory on a
 * background thread and then posts to refreshHandler.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.HistoryRecord;
import com.talrolio.android.moboapp.handu.utils.HanduHistoryUtils;
import com.talrolio.android.moboapp.handu.utils.NetWorkUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.ImageUtils;
import com.talrolio.android.moboapp.views.ImageViewWithBorder;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HanduMyHistoryActivity extends ShopBaseActivity {
	ArrayList<HistoryRecord> list;
	Dialog delDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		this.ActivityName="本地浏览记录页 ";
		// May be null or empty; initViews checks both before building rows.
		list=HanduHistoryUtils.getInstance(this).getHistoryRecords();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.handu_myhistory_activity);

		final ImageView backButton = (ImageView) findViewById(R.id.handu_history_backbutton);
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

				default:
					break;
				}
				return true;
			}
		});
		// Scaled against a 480-pixel-wide reference, e.g. screenWidth 960 gives a 140-pixel
		// square.
		backButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*70/480,screenWidth*70/480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);
		
		ImageView spaceButton=(ImageView)findViewById(R.id.handu_myhistory_top_searchbutton);
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*70/480,screenWidth*70/480));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);

		
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_history_titlelayout);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 70 / 480));

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.handu_history_contentlayout);
		contentLayout.setPadding(15, 10, 15, 10);
		// Empty history: the message below replaces the rows and the clear button, and the method
		// returns early.
		if (list == null || list.size() == 0) {
			final TextView tv=new TextView(this);
			tv.setText("浏览记录为空  点我去逛一逛");
			tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,screenWidth/4));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.GRAY);
			tv.setTextSize(18);
			// Returning true from onTouch keeps the whole gesture on this view, so it acts as a
			// hand-made button: red while pressed and grey again on release or cancel.
			tv.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						tv.setTextColor(Color.RED);
						break;
					// On release it opens the sort screen and finishes this one, so going back
					// does not land on the empty history.
					case MotionEvent.ACTION_UP:
						tv.setTextColor(Color.GRAY);
						Intent intent=new Intent();
						intent.setClass(HanduMyHistoryActivity.this, HanduSortActivity.class);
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
			return;
		}
		
		delDialog=new ProgressDialog(this);
		delDialog.setTitle("正在删除");
		
		LinearLayout delLayout=new LinearLayout(this);
		delLayout.setOrientation(LinearLayout.HORIZONTAL);
		delLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		delLayout.setGravity(Gravity.RIGHT);
		delLayout.setPadding(0, 15, 25, 25);
		
		Button bt=new Button(this);
		bt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, screenWidth/7));
		bt.setText("清空浏览记录");
		bt.setTextColor(Color.WHITE);
		bt.setTextSize(14);
		bt.setBackgroundResource(R.drawable.button_blue);
		// Clearing runs on a worker thread without showing delDialog, then hands the redraw to
		// refreshHandler on the main thread.
		bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Thread thread=new Thread(){
						@Override
						public void run() {
							super.run();
							HanduHistoryUtils.getInstance(HanduMyHistoryActivity.this).clearHistory();
							refreshHandler.sendEmptyMessage(0);
						}
					};
					thread.start();
			}
		});
		delLayout.addView(bt);
		
		
		// Rows are added first so the clear button ends up below the last record.
		for (int i = 0; i < list.size(); i++) {
			contentLayout.addView(getView(list.get(i)));
		}
		contentLayout.addView(delLayout);
		
	}

	/**
	 * Builds one history row. A null item yields an empty padded row rather than an exception.
	 */
	public LinearLayout getView(final HistoryRecord item) {
		LinearLayout result = new LinearLayout(this);
		result.setOrientation(LinearLayout.HORIZONTAL);
		result.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		result.setPadding(0, 0, 0, 15);
		if(null==item)return result;
		
		ImageView iv = new ImageViewWithBorder(this);
		ImageUtils imageUtils = ImageUtils.getInstance(this);
		imageUtils.setBitmapToImageView(item.img, iv, true);
		
		// The margins are set on a MarginLayoutParams and then copied into LinearLayout params, so
		// they survive in the LinearLayout. The image is a square a fifth of the screen wide, e.g.
		// 96 pixels on a 480-wide screen.
		MarginLayoutParams p1=new MarginLayoutParams(screenWidth / 5, screenWidth / 5);
		p1.setMargins(15, 25, 5, 10);
		iv.setScaleType(ScaleType.FIT_XY);
		iv.setLayoutParams(new LinearLayout.LayoutParams(p1));

		LinearLayout textLayout = new LinearLayout(this);
		// Weight 1 lets the text column fill the width left beside the image.
		textLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setPadding(10, 15, 5, 5);

		// One template is reused for all three texts; each TextView gets its own LinearLayout
		// params copied from it.
		MarginLayoutParams p2=new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		p2.setMargins(0, 5, 0, 5);
		
		TextView nameText = new TextView(this);
		nameText.setText(item.goodsName);
		nameText.setTextColor(Color.BLACK);
		nameText.setTextSize(14);
		nameText.setLayoutParams(new LinearLayout.LayoutParams(p2));

		TextView priceText = new TextView(this);
		priceText.setText("¥ " + getPriceString(item.price));
		priceText.setTextColor(Color.RED);
		priceText.setTextSize(12);
		priceText.setLayoutParams(new LinearLayout.LayoutParams(p2));

		TextView dateText = new TextView(this);
		dateText.setTextColor(Color.GRAY);
		dateText.setTextSize(12);
		// item.date must be non-null; it is formatted in the device locale.
		dateText.setText(item.date.toLocaleString());
		dateText.setLayoutParams(new LinearLayout.LayoutParams(p2));

		textLayout.addView(nameText);
		textLayout.addView(priceText);
		textLayout.addView(dateText);

		result.addView(iv);
		result.addView(textLayout);
		
		
		// The listener goes on the image and each text rather than on the row, so the row's
		// padding and the empty space beside the texts do not react to taps.
		OnClickListener listener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(HanduMyHistoryActivity.this, HanduDetailActivity.class);
				Bundle bd=new Bundle();
				// Sent through a Bundle under "goodsId", which leaves the same extra on the intent
				// as the putExtra call in the comments screen.
				bd.putString("goodsId", item.goodsId);
				intent.putExtras(bd);
				startActivity(intent);
			}
		};
		
		iv.setOnClickListener(listener);
		nameText.setOnClickListener(listener);
		priceText.setOnClickListener(listener);
		dateText.setOnClickListener(listener);
		
		return result;
	}
	
	/**
	 * The pattern always prints two decimals and at least one integer digit, with no grouping,
	 * e.g. 5 becomes "5.00", 0.5 becomes "0.50" and 1234.5 becomes "1234.50".
	 */
	private String getPriceString(float price) {
		String result = new String();
		DecimalFormat fnum = new DecimalFormat("##0.00");
		result = fnum.format(price);
		return result;
	}
	
	/**
	 * Chooses the error text from connectivity: a server error message when the network is up, a
	 * network error message when it is not.
	 */
	Handler showErrorDialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			NetWorkUtils nwu = new NetWorkUtils(HanduMyHistoryActivity.this);
			if (nwu.getNetWorkStatus()) {
				new AlertDialog.Builder(HanduMyHistoryActivity.this)
						.setTitle(getResources().getString(R.string.error))
						.setMessage(
								getResources().getString(
										R.string.server_errormessage)).show();
			} else {
				new AlertDialog.Builder(HanduMyHistoryActivity.this)
						.setTitle(getResources().getString(R.string.error))
						.setMessage(
								getResources().getString(
										R.string.net_errormessage)).show();
			}
		}
	};
}
