/*
 * Walks the category tree one level at a time, with its own loading flow instead of
 * ShopBaseActivity's. onCreate shows a spinner and runs initData on a worker thread, which loads
 * the sort maps from the server and pushes the first level; handler message 1 then makes initViews
 * draw the top of stackList. resolveClick either opens ShowItemList for a sort without children,
 * or fetches its children on a worker thread, pushes them and redraws through the same message.
 * Back, from the button or the hardware key, pops a level through resolveBackButton and closes the
 * activity at the first level.
 */
package com.talrolio.android.moboapp.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.shop.data.Sort;
import com.talrolio.android.moboapp.shop.utils.ShopUtils;
import com.talrolio.android.moboapp.shop.views.SortListView;

import java.util.ArrayList;

/*
 * Browses the sort tree level by level; stackList holds one sort list per
 * opened level, the last entry is the one shown.
 */
public class TotalSort extends Activity {

	/**
	 * Shared ShopUtils instance used for all sort loading.
	 */
	ShopUtils shopUtils = ShopUtils.getInstance();
	/**
	 * Top-bar text: the shop_totalsort string at the first level, otherwise the name of the last
	 * sort opened through resolveClick.
	 */
	String title;
	ArrayList<ArrayList<Sort>> stackList;
	protected int screenWidth;
	LinearLayout contentLayout;
	/**
	 * Bound to the main thread; only what == 1 is acted on, and it redraws the current level.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				initViews();
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(TotalSort.this);
		layout.setGravity(Gravity.CENTER);
		ProgressBar pb = new ProgressBar(TotalSort.this);
		layout.addView(pb);
		setContentView(layout);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				initData();
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	private void initData() {

		// first level sort
		shopUtils.initSortMapsFromServer();
		stackList = new ArrayList<ArrayList<Sort>>();
		// The stack starts with exactly this one list, so the first level drawn is index 0.
		stackList.add(shopUtils.getSortList(null));

	}

	private void initViews() {

		// The layout is rebuilt from scratch on every level change, so the button listeners are
		// attached again each time.
		setContentView(R.layout.shop_totalsort);

		final ImageView backButton = (ImageView) findViewById(R.id.shop_totalsort_top_backbutton);
		final ImageView cartButton = (ImageView) findViewById(R.id.shop_totalsort_top_cartbutton);
		cartButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					cartButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					cartButton.setBackgroundDrawable(null);
					Intent intent = new Intent();
					intent.setClass(TotalSort.this, CartActivity.class);
					startActivity(intent);
					break;
				case MotionEvent.ACTION_CANCEL:
					cartButton.setBackgroundDrawable(null);
					break;
				default:
					break;
				}
				return true;
			}
		});
		backButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);

					resolveBackButton();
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

		contentLayout = (LinearLayout) findViewById(R.id.shop_totalsort_contentlayout);
		contentLayout.removeAllViews();
		// Only the last pushed list is shown, with each row 60 px high; a level of 8 sorts gets a
		// list 480 px tall.
		int size = stackList.size();
		SortListView listView = new SortListView(this, stackList.get(size - 1),
				60, screenWidth);
		listView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, stackList.get(size-1).size()*60));
		contentLayout.addView(listView);

		// Only the first level resets the title here; deeper levels keep the name that
		// resolveClick set before the push.
		if (stackList.size() == 1) {
			title = getResources().getString(R.string.shop_totalsort);
		}
		TextView titleText = (TextView) findViewById(R.id.shop_totalsort_top_title);
		titleText.setText(title);

	}

	public void resolveClick(final Sort sort) {
		// a sort without children opens its item list, otherwise its children are loaded as a new level
		if (sort.children == null || sort.children.size() == 0) {

			Intent intent = new Intent();
			intent.setClass(TotalSort.this, ShowItemList.class);
			Bundle bd = new Bundle();
			bd.putSerializable("sort", sort);
			intent.putExtras(bd);
			startActivity(intent);
		} else {
			// The content is replaced by a loading text until the worker pushes the children and
			// message 1 triggers initViews.
			contentLayout.removeAllViews();
			TextView loadingText = new TextView(this);
			loadingText.setText(getResources().getString(R.string.shop_loading));
			loadingText.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 300));
			loadingText.setGravity(Gravity.CENTER);
			contentLayout.addView(loadingText);
			// Set before the fetch so that the redraw for this level shows the sort's name.
			title = sort.name;
			Thread thread = new Thread() {
				@Override
				public void run() {
					super.run();
					stackList.add(shopUtils.getSortList(sort.sortId));
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			};
			thread.start();
		}
	}

	/**
	 * Back is handled on key up and consumed, so the default finish does not also run; other keys
	 * fall through.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			resolveBackButton();
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	private void resolveBackButton() {

		// Pops one level and redraws; at the first level, or before it has loaded, back closes the
		// activity.
		if (stackList != null && stackList.size() > 1) {
			// The size > 1 guard leaves one level in place, so initViews always has an entry at
			// size - 1 to draw.
			stackList.remove(stackList.size() - 1);
			contentLayout.removeAllViews();

			initViews();
		} else {
			finish();
		}

	}

}
