/*
 * Shows the shake-draw event page. initData fetches the draw status as a ShockInfo through
 * ShockUtil and starts an image download, then initViews builds the title bar and hands the status
 * to judgeStatus. judgeStatus either shows an alert whose button closes the page, or lays out a
 * card for the running event (status 1 or 2) and one for an upcoming event when NextEvent is set.
 * Tapping the running card opens ShockMeActivity if draws remain, and tapping the upcoming card
 * opens ShockEventDetailActivity with the ShockInfo under the "Status" extra. Both the on-screen
 * back button and the Back key start HanduMainActivity first when the page was opened from a push.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.ShockInfo;
import com.talrolio.android.moboapp.handu.utils.ShockUtil;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.AppGlobal;
import com.talrolio.android.moboapp.utils.DateUtil;
import com.talrolio.android.moboapp.utils.NetUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ShockEventActivity extends ShopBaseActivity {

	private LinearLayout contentlayout;
	private TextView currentLeftView, currentRightView, nextLeftView,
			nextRightView;
	private ShockInfo shockInfo;

	/**
	 * Read from the "isFromPush" intent extra in initData; when true, leaving this page starts
	 * HanduMainActivity before finishing.
	 */
	boolean isFromPush = false;

	@Override
	protected void initData() {
		ActivityName = "摇一摇抽奖活动信息页";
		shockInfo = ShockUtil.getInstance().checkDrawStatus();
		isFromPush = getIntent().getBooleanExtra("isFromPush", false);
		// A failure here is only printed, so the page still builds; initStateViews shows the
		// loading drawable for any event image file that is absent.
		try {
			NetUtil.downloadImageWithCache(shockInfo, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ShockUtil gets this context before super.onCreate runs, ahead of the
		// ShockUtil.getInstance() call in initData.
		ShockUtil.initContext(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.handu_shockevent_activity);

		final LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_shockevent_titlelayout);
		// The title bar height scales with screen width at 70/480; a 720 px wide screen gets 720 *
		// 70 / 480 = 105 px. Multiplying before the integer division keeps the result from
		// rounding down to a multiple of 70.
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				screenWidth * 70 / 480));

		final ImageView backButton = (ImageView) findViewById(R.id.handu_shockevent_top_back);

		// Returning true consumes every touch so ACTION_UP reaches this listener; DOWN shows the
		// pressed background, UP clears it and navigates, and CANCEL only clears it.
		backButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);
					// Opened from a push: the main screen is started before this one finishes.
					if (isFromPush) {
						Intent intent = new Intent();
						intent.setClass(ShockEventActivity.this,
								HanduMainActivity.class);
						startActivity(intent);
						finish();
					} else {
						finish();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundDrawable(null);
					break;
				}
				return true;
			}
		});
		// The buttons are square, using the same 70/480 width ratio as the bar height so they fill
		// it.
		backButton.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth * 70 / 480, screenWidth * 70 / 480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ImageView.ScaleType.FIT_XY);

		final ImageView searchButton = (ImageView) findViewById(R.id.handu_shockevent_top_searchbutton);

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
				// Unlike back, search leaves this page open beneath HanduSearchActivity.
				case MotionEvent.ACTION_UP:
					searchButton.setBackgroundDrawable(null);
					Intent intent = new Intent();
					intent.setClass(ShockEventActivity.this, HanduSearchActivity.class);
					startActivity(intent);
					break;
				case MotionEvent.ACTION_CANCEL:
					searchButton.setBackgroundDrawable(null);
					break;
				}
				return true;
			}
		});
		contentlayout = (LinearLayout) findViewById(R.id.handu_shockevent_contentlayout);
		judgeStatus(shockInfo);
	}

	/**
	 * Shared by the failure and no-event cases; each caller passes a listener that dismisses the
	 * dialog and finishes the activity, so the page closes once the user confirms.
	 */
	private void showAleartDialog(String titile, String message,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titile);
		builder.setMessage(message);
		builder.setPositiveButton("确认", listener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void judgeStatus(ShockInfo info) {
		int status = info.Status;
		// 14: network failure, 13: server failure, 0: no event running
		switch (status) {
		case 14:
			onNetWrokFail();
			break;
		case 13:
			onServerFail();
			break;
		// Status 0 with an upcoming event still builds the cards, but only the next card shows
		// because initStateViews needs status 1 or 2 for the current one.
		case 0:
			if (!info.NextEvent) {
				onEventUnDoing();
			} else {
				initStateViews();
			}
			break;
		// Any other status, including 1 and 2, builds the cards.
		default:
			initStateViews();
			break;
		}
	}

	/**
	 * Each card is shown or hidden on its own: the current card when Status is 1 or 2, the next
	 * card when NextEvent is true. A hidden card is set to GONE, so it takes no space.
	 */
	private void initStateViews() {

		LinearLayout currentLayout = (LinearLayout) findViewById(R.id.handu_shockevent_currentevent_layout);
		LinearLayout nextLayout = (LinearLayout) findViewById(R.id.handu_shockevent_nextevent_layout);

		currentLeftView = (TextView) findViewById(R.id.handu_shockevent_currentevent_left_textview);
		currentRightView = (TextView) findViewById(R.id.handu_shockevent_currentevent_right_textview);
		nextLeftView = (TextView) findViewById(R.id.handu_shockevent_nextevent_left_textview);
		nextRightView = (TextView) findViewById(R.id.handu_shockevent_nextevent_right_textview);
		// Some shock event is doing
		if (shockInfo.Status == 1
				|| shockInfo.Status == 2) {
			// The card height is width / 705 * 324 * 1.28, truncated to int; a 1080 px screen
			// gives 1080 / 705 * 324 * 1.28 ≈ 635.3, so 635 px. The image inside uses width / 705
			// * 310, about 474 px on the same screen.
			currentLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							screenWidth, (int) (((float) screenWidth) / 705f
									* 324f * 1.28)));
			currentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startShockDetailActivity(false);
				}

			});
			ImageView currentImage = (ImageView) findViewById(R.id.handu_shockevent_currentevent_image);

			// The bitmap is decoded from the fixed AppGlobal path only if a file exists there;
			// otherwise the loading drawable stands in.
			File currentImageFile = new File(AppGlobal.SHOCK_CURRENT_IMAGE_PATH);
			if (currentImageFile.exists()) {
				currentImage.setImageBitmap(BitmapFactory
						.decodeFile(AppGlobal.SHOCK_CURRENT_IMAGE_PATH));
			} else {
				currentImage.setImageResource(R.drawable.handu_shockevent_loading);
			}
			currentImage.setLayoutParams(new LinearLayout.LayoutParams(-1,
					(int) ((float) screenWidth / 705f * 310f)));
			setCurrentText();
			currentLayout.setVisibility(View.VISIBLE);
		} else {
			currentLayout.setVisibility(View.GONE);
		}

		if (shockInfo.NextEvent) {
			nextLayout.setLayoutParams(new LinearLayout.LayoutParams(
					screenWidth, (int) (((float) screenWidth) / 705f * 324f
							* 1.28)));
			nextLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startShockDetailActivity(true);
				}
			});
			ImageView nextImage = (ImageView) findViewById(R.id.handu_shockevent_nextevent_image);
			nextImage.setImageResource(R.drawable.handu_shockevent_loading);
			nextImage.setLayoutParams(new LinearLayout.LayoutParams(-1,
					(int) ((float) screenWidth / 705f * 310f)));
			setNextText();
			File nextImageFile = new File(AppGlobal.SHOCK_NEXT_IMAGE_PATH);
			if (nextImageFile.exists()) {
				nextImage.setImageBitmap(BitmapFactory
						.decodeFile(AppGlobal.SHOCK_NEXT_IMAGE_PATH));
			} else {
				nextImage.setImageResource(R.drawable.handu_shockevent_loading);
			}
			nextLayout.setVisibility(View.VISIBLE);
		} else {
			nextLayout.setVisibility(View.GONE);
		}
	}

	private void setCurrentText() {
		// The left text joins a fixed prefix with CurrentEventName in black; the right text is a
		// fixed in-progress label in red.
		String leftText = "今天，" + shockInfo.CurrentEventName;
		String rightText =  "正在进行中...";
		currentLeftView.setTextColor(Color.BLACK);
		currentLeftView.setText(leftText);
		currentRightView.setTextColor(Color.RED);
		currentRightView.setText(rightText);
	}

	private void setNextText() {
		Date nextBeginData = shockInfo.NextBeginTime;
		Calendar calendar = Calendar.getInstance();
		Date currentDate = calendar.getTime();
		// The day gap from DateUtil.differ is cast to int and picks the label. 0, 1 and 2 give
		// fixed words for today, tomorrow and the day after; any other value, negatives included,
		// falls to a month-day string from the pattern below.
		int dist_days = (int) DateUtil.differ(currentDate, nextBeginData);
		String leftDay;
		switch (dist_days) {
		case 0:
			leftDay = "今天";
			break;
		case 1:
			leftDay = "明天";
			break;
		case 2:
			leftDay = "后天";
			break;
		default:
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			leftDay = sdf.format(nextBeginData);
			break;
		}
		String leftText = "今天，" + shockInfo.NextEventName;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm开始");
		// The right text is the day label followed by the start time; a gap of 1 and a start at
		// 20:30 give 明天20:30开始.
		String rightText = new StringBuilder(leftDay).append(
				sdf.format(nextBeginData)).toString();
		nextLeftView.setTextColor(Color.BLACK);
		nextLeftView.setText(leftText);
		nextRightView.setTextColor(Color.RED);
		nextRightView.setText(rightText);
	}

	/**
	 * Hands the whole ShockInfo to ShockMeActivity as a Serializable under "Status", then finishes
	 * this page.
	 */
	private void sendShockMeActivity() {
		Intent intent = new Intent(this, ShockMeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Status", shockInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	private void startShockDetailActivity(boolean isNextEvent) {
		// A tap on the next-event card passes true and opens that event's detail page. Only the
		// current event's card opens the shake screen.
		if (!isNextEvent) {
			// Zero or negative draws left shows a dialog that closes this page instead of opening
			// the shake screen.
			if (shockInfo.CurrentTime_Left <= 0) {
				showNoTimeDialog();
			} else {
				sendShockMeActivity();
			}
		} else {
			// "NextEvent" and "Status" are the keys ShockEventDetailActivity reads in its
			// onCreate.
			Intent intent = new Intent(this, ShockEventDetailActivity.class);
			intent.putExtra("NextEvent", true);
			intent.putExtra("Status", shockInfo);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only Back is taken over, with the same push-aware exit as the on-screen back button;
		// other keys go to the superclass, whose result is returned.
		boolean isHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isHandled = true;
			if (isFromPush) {
				Intent intent = new Intent();
				intent.setClass(ShockEventActivity.this, HanduMainActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		} else {
			isHandled = super.onKeyUp(keyCode, event);
		}
		return isHandled;
	}

	private void showNoTimeDialog() {
		showAleartDialog("提示", "本次抽奖活动已经用完了，下次努力吧~",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
	}

	private void onEventUnDoing() {
		showAleartDialog("提示", "没有活动，下次再来吧",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
	}

	private void onNetWrokFail() {
		showAleartDialog("提示", "onNetWrokFail",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
	}

	private void onServerFail() {
		showAleartDialog("提示", "服务器检查失败",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
	}
}
