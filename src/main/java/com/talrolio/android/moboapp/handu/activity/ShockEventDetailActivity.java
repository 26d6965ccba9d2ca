/*
 * Shows one event's details with a countdown that refreshes each second. onCreate reads the
 * "NextEvent" flag and the ShockInfo "Status" extra. initViews builds the title bar, the text
 * views and button, and the prize grid, then starts a Timer whose task posts an empty message to
 * mUpdateHandler. Each message runs updateText, which rebuilds every string through createString
 * and pushes them into the views. When DateUtil cannot count down to the upcoming event,
 * switchEvent copies that event's fields into the current ones and the page continues as the
 * current event, whose bottom button opens ShockMeActivity.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.ShockInfo;
import com.talrolio.android.moboapp.handu.views.GridViewAdapter;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ShockEventDetailActivity extends ShopBaseActivity {

	/**
	 * Static, so one ShockInfo is shared by every instance of this activity; each onCreate
	 * replaces it, and switchEvent overwrites its Current fields.
	 */
	private static ShockInfo shockInfo;
	private Button btn_bottom;
	private TextView tv_title, tv_title_little, tv_intr, tv_bottom_little;
	private GridView gv_prizes;
	private boolean isNextEvent;
	String str_title;
	String str_title_little;
	String str_intr;
	String str_bottom_tv;
	String str_bottom_but;
	Date countdown_date;
	Timer updateTimer;

	/**
	 * The handler is created on the thread that constructs the activity, normally the main thread,
	 * so handleMessage can touch views while the timer thread only posts to it.
	 */
	Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateText();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so isNextEvent and shockInfo are set before
		// any base-class setup runs.
		isNextEvent = getIntent().getBooleanExtra("NextEvent", false);
		shockInfo = (ShockInfo) getIntent().getSerializableExtra("Status");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {

	}

	private void initTopViews() {
		setContentView(R.layout.handu_shockdetail_activity);

		final LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_shockdetail_titlelayout);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				screenWidth * 70 / 480));

		final ImageView backButton = (ImageView) findViewById(R.id.handu_shockdetail_top_back);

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
		backButton.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth * 70 / 480, screenWidth * 70 / 480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ImageView.ScaleType.FIT_XY);

		final ImageView searchButton = (ImageView) findViewById(R.id.handu_shockdetail_top_searchbutton);

		searchButton.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth * 70 / 480, screenWidth * 70 / 480));
		searchButton.setPadding(5, 5, 5, 5);
		searchButton.setScaleType(ImageView.ScaleType.FIT_XY);

		searchButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					searchButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					searchButton.setBackgroundDrawable(null);
					Intent intent = new Intent();
					intent.setClass(ShockEventDetailActivity.this, HanduSearchActivity.class);
					startActivity(intent);
					break;
				case MotionEvent.ACTION_CANCEL:
					searchButton.setBackgroundDrawable(null);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * The Name, Description, begin and end times, and prizes are copied into the Current fields.
	 * isNextEvent is then cleared and createString reruns, so its current-event branch fills the
	 * strings.
	 */
	private void switchEvent() {
		isNextEvent = false;
		shockInfo.CurrentEventName = shockInfo.NextEventName;
		shockInfo.CurrentEventDescription = shockInfo.NextEventDescription;
		shockInfo.CurrentBeginTime = shockInfo.NextBeginTime;
		shockInfo.CurrentEndTime = shockInfo.NextEndTime;
		shockInfo.CurrentEvent_Prizes = shockInfo.NextEvent_Prizes;
		createString();
	}

	private void createString() {
		SimpleDateFormat formater = new SimpleDateFormat();
		if (isNextEvent) {
			str_title = shockInfo.NextEventName;
			str_intr = shockInfo.NextEventDescription;
			formater.applyLocalizedPattern("MM-dd HH:mm:ss 开始");
			str_title_little = formater.format(shockInfo.NextBeginTime);
			try {
				str_bottom_tv = "请等待 "
						+ DateUtil.differ(Calendar.getInstance().getTime(),
								shockInfo.NextBeginTime, " ");
			} catch (DateUtil.DateMinerException e) {
				switchEvent();
			}
			str_bottom_but = "未开始";
			btn_bottom.setEnabled(false);
		} else {
			str_title = shockInfo.CurrentEventName;
			str_intr = shockInfo.CurrentEventDescription;
			formater.applyLocalizedPattern("MM-dd HH:mm:ss 结束");
			str_title_little = formater.format(shockInfo.CurrentEndTime);
			// A DateMinerException here means the event is over: both texts show the ended label,
			// the button is disabled, and the return skips the draws-left check.
			try {
				str_bottom_tv = "剩余  "
						+ DateUtil.differ(Calendar.getInstance().getTime(),
								shockInfo.CurrentEndTime, "");
			} catch (DateUtil.DateMinerException e) {
				str_bottom_tv = "已结束";
				str_bottom_but = "已结束";
				btn_bottom.setEnabled(false);
				return;
			}
			// With time remaining, the button is enabled only if CurrentTime_Left is above zero.
			if (shockInfo.CurrentTime_Left <= 0) {
				str_bottom_tv = "本次活动机会被用完了";
				str_bottom_but = "请等下次活动";
				btn_bottom.setEnabled(false);
			} else {
				str_bottom_but = "摇一摇，抽大奖";
				btn_bottom.setEnabled(true);
			}
		}

	}

	private void initGrid() {
		// The prize list is chosen once from isNextEvent when the grid is built; updateText does
		// not touch the adapter.
		BaseAdapter gridAdapter = new GridViewAdapter(ShockEventDetailActivity.this,
				isNextEvent ? shockInfo.NextEvent_Prizes
						: shockInfo.CurrentEvent_Prizes);
		gv_prizes.setAdapter(gridAdapter);
	}

	@Override
	protected void initViews() {
		// Order matters: initTopViews sets the content view, and initContentViews finds btn_bottom
		// and gv_prizes, which createString and initGrid then use.
		initTopViews();
		initContentViews();
		initGrid();
		// This is a daemon thread, so it does not keep the process alive. It is cancelled
		// in onDestroy.
		updateTimer = new Timer(true);
		// The first tick comes after 100 ms, then one every 1000 ms.
		updateTimer.schedule(updateTask, 100, 1000);
	}

	@Override
	protected void onDestroy() {
		if (updateTimer != null) {
			updateTimer.cancel();
		}
		// Cancelling the timer stops new ticks, and removing the what-0 messages drops any already
		// posted, so updateText does not run after destroy.
		mUpdateHandler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * 显示摇一摇Activity
	 */
	private void sendShockMeActivity() {
		Intent intent = new Intent(this, ShockMeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Status", shockInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	private void initContentViews() {
		tv_title = (TextView) findViewById(R.id.handu_shockdetail_infobar_textview);
		tv_title_little = (TextView) findViewById(R.id.handu_shockdetail_infobar_little_textview);
		tv_intr = (TextView) findViewById(R.id.handu_shockdetail_eventintro_textview);
		tv_bottom_little = (TextView) findViewById(R.id.handu_shockdetail_bottom_textview);
		// btn_bottom must be assigned before createString runs, because createString enables or
		// disables it.
		btn_bottom = (Button) findViewById(R.id.handu_shockdetail_bottom_button);
		gv_prizes = (GridView) findViewById(R.id.handu_shockdetail_prizes_gridview);
		createString();
		tv_title.setText(str_title);
		tv_intr.setText(str_intr);
		tv_title_little.setText(str_title_little);
		tv_bottom_little.setText(str_bottom_tv);
		btn_bottom.setText(str_bottom_but);
		btn_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendShockMeActivity();
			}
		});
	}

	private void updateText() {
		createString();
		tv_title.setText(str_title);
		tv_intr.setText(str_intr);
		tv_title_little.setText(str_title_little);
		tv_bottom_little.setText(str_bottom_tv);
		btn_bottom.setText(str_bottom_but);
	}

	// Ticks every second to refresh the countdown texts on the UI thread
	TimerTask updateTask = new TimerTask() {
		@Override
		public void run() {
			mUpdateHandler.sendEmptyMessage(0);
		}

	};
}
