/*
 * Runs a shake-to-draw lottery screen. The accelerometer listener registered in onResume spots a
 * hard shake, unregisters itself so that one shake starts one draw, and posts to logicHandler,
 * which runs every UI step on the main thread. onShocked vibrates, starts a worker thread that
 * writes the draw result into the static shockInfo, and spins the turntable fast until that thread
 * posts ONRESULTOBTAINED, at least 2.5 seconds later. onResultObtained then slows the wheel to an
 * angle chosen by the result, and when that animation ends judgeResult shows a dialog that either
 * finishes the activity or registers the listener again. Meanwhile a one-second timer refreshes
 * the title, countdown and remaining-chances text, and it can turn shaking off once the event has
 * ended or no chances remain.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.ShockInfo;
import com.talrolio.android.moboapp.handu.utils.ShockUtil;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.DateUtil;
import com.talrolio.android.moboapp.utils.ImageViewUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 摇一摇抽奖界面：
 * 1、摇一摇手机，从服务器拉取抽奖结果
 * 2、根据服务器返回的抽奖结果落在转盘的某个区域
 * 3、当活动结束或者机会用完，提示用户
 * 4、中奖之后提示用户查看奖券
 * 5、没中奖的时候可以选择继续摇一摇
 *
 */

public class ShockMeActivity extends ShopBaseActivity implements SensorEventListener {
	/**
	 * Message codes for logicHandler. The timer and the background threads post these codes so
	 * that the views are only touched on the main thread.
	 */
	private static final int STARTANIMATION = 123;
	private static final int UPDATEVIEWS = 124;
	private static final int SENSOR_SHAKE = 125;
	private static final int ONRESULTOBTAINED = 126;
	private static final int ADAPT_POINTER = 12144;

	/**
	 * Compared with the squared length of the acceleration vector, so a draw triggers when the
	 * magnitude exceeds 20 (20 × 20 = 400). Gravity alone gives about 9.8 squared, roughly 96, so
	 * a phone lying still does not trigger it.
	 */
	private static final int SHOCK_SENSITIVITY = 400;
	/**
	 * Static, so it is shared beyond a single instance. onCreate replaces it from the "Status"
	 * intent extra, and the network thread writes each new draw result into it before posting
	 * ONRESULTOBTAINED.
	 */
	private static ShockInfo shockInfo;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private TextView tv_title,tv_title_little,tv_mid;
	/**
	 * Created on the main thread, so each case below runs there, even when the message comes from
	 * the timer or the network thread.
	 */
	private Handler logicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STARTANIMATION:
				applyRotateAnimation();
				break;
			case UPDATEVIEWS:
				updateContentViews();
				break;
			case SENSOR_SHAKE:
				onShocked();
				break;
			case ONRESULTOBTAINED:
				onResultObtained();
				break;
			case ADAPT_POINTER:
				adaptPointer();
				break;
			}

			super.handleMessage(msg);
		}
	};
	private ImageView img_turnTable, img_pointer;
	private Bitmap  pointerBitmap;
	private Animation rotateAnimation;
	private long startAccessNetTime;

	/**
	 * 适配指针，根据所属手机屏幕大种调整指针大小。
	 */
	@SuppressWarnings("deprecation")
	private void adaptPointer() {
		float factor=ImageViewUtil.getImageScale(img_turnTable.getWidth(), img_turnTable.getHeight());	
		Point offset=ImageViewUtil.getPointerOffset(img_turnTable.getWidth(), img_turnTable.getHeight());
		// Scale first, then translate: with postTranslate after postScale, the offset is applied
		// in view pixels and is not itself multiplied by factor.
		Matrix m = new Matrix();  
        m.postScale(factor, factor);  
        m.postTranslate(offset.x, offset.y);
        img_pointer.setImageMatrix(m);
		img_pointer.setImageBitmap(pointerBitmap);

	}

	// 用户摇一摇之后，在等待服务器结果时转盘持续匀速旋转
	private void applyRotateAnimation() {
		// 3,600,000 degrees over 100 seconds is 100 full turns per second about the turntable's
		// centre. That is long enough to keep the wheel spinning while the draw request runs, and
		// onResultObtained replaces it with the stopping animation.
		rotateAnimation = new RotateAnimation(0, 36000 * 100, img_turnTable.getWidth() / 2, img_turnTable.getHeight() / 2);
		// fillAfter keeps the wheel at its last angle when the animation stops, instead of
		// snapping back to 0.
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(1000 * 100);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		img_turnTable.startAnimation(rotateAnimation);
	}

	private void createString() {
		// Rebuilds the three header strings from shockInfo on every timer tick. Later checks
		// overwrite earlier text, so the "chances used up" message wins over the countdown or the
		// "ended" text. Both of those branches also unregister the accelerometer, so no further
		// draw can start.
		str_tv_mid = "你还有<big><font color='red'>" + shockInfo.CurrentTime_Left + "</font></big>次机会";
		str_title=shockInfo.CurrentEventName;
		// If DateUtil.differ throws for any reason, the event is treated as over.
		try {
			str_title_little = "距活动结束 "
					+ DateUtil.differ(Calendar.getInstance().getTime(), shockInfo.CurrentEndTime, " ");
		} catch (Exception e) {
			if (sensorManager != null) {
				sensorManager.unregisterListener(this);
			}
			str_title_little="<big><font color='red'>活动刚刚结束了，下次再来吧</font></big>";
			str_tv_mid = "<big><font color='red'>活动刚刚结束了，下次再来吧</font></big>";
		}
		


		// A count of zero or below means no chances are left.
		if (shockInfo.CurrentTime_Left <= 0) {
			if (sensorManager != null) {
				sensorManager.unregisterListener(this);
			}
			str_tv_mid = "<big><font color='red'>本场活动的机会已经用完了，下次再来吧</font></big>";
		}
		
	}

	private Timer timer;
	TimerTask updateTask=new TimerTask() {
		
		@Override
		public void run() {
			// The timer runs on its own thread, so it posts to the handler to refresh the countdown
			// text on the main thread once a second.
			logicHandler.sendEmptyMessage(UPDATEVIEWS);
			
		}
	};
	private String str_title,str_title_little;
	private void getServerResult() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread while the draw result is fetched. startAccessNetTime
				// marks the start, so the spin can be held to a minimum length below.
				startAccessNetTime=System.currentTimeMillis();
				ShockInfo info=ShockUtil.getInstance().getDrawResult();
				shockInfo.Result = info.Result;//新的结果
				// Only a Result below 10 carries a new chance count. Results such as 13 or 14,
				// which judgeResult treats as failures, leave CurrentTime_Left unchanged.
				if(shockInfo.Result<10){//判断新的结果是不是也是新的抽奖次数
					shockInfo.CurrentTime_Left = info.Time_Left;
				}
				shockInfo.Prize_Type = info.Prize_Type ;
				shockInfo.Prize_Describe = info.Prize_Describe;
				// 转盘至少转动2.5秒
				long timeSpend=System.currentTimeMillis()-startAccessNetTime;
				// Example: if the result arrives after 900 ms, the thread sleeps about 1600 ms
				// more, so the fast spin always shows for at least 2.5 seconds before the stop
				// animation starts.
				if(timeSpend<2500){
					try {
						Thread.sleep(2500-(System.currentTimeMillis()-startAccessNetTime));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				logicHandler.sendEmptyMessage(ONRESULTOBTAINED);
			}
		});
		thread.start();
	}

	private void initShockEnvironment() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

	}

	private String str_tv_mid;
	private void initTopViews() {
		setContentView(R.layout.handu_shockme_activity);
		LinearLayout ly = (LinearLayout) findViewById(R.id.handu_shockme_titlelayout);
		// The title bar is sized from a 480-pixel-wide layout: its height is 70/480 of the screen
		// width, e.g. 105 px on a 720 px screen. The back and search buttons use the same square
		// size.
		ly.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 70 / 480));
		final ImageView backButton = (ImageView) findViewById(R.id.handu_shockme_top_back);
		backButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch listener rather than a click listener: ACTION_DOWN shows the pressed
				// background, and ACTION_UP clears it and closes the screen. Returning true keeps
				// the rest of the gesture coming to this listener.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);
					finish();
					break;

				}

				return true;
			}
		});
		backButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 70 / 480,
				screenWidth * 70 / 480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ImageView.ScaleType.FIT_XY);
		// handu_shockme_top_searchbutton
		final ImageView searchButton = (ImageView) findViewById(R.id.handu_shockme_top_searchbutton);
		searchButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 70 / 480,
				screenWidth * 70 / 480));
		searchButton.setPadding(5, 5, 5, 5);
		searchButton.setScaleType(ImageView.ScaleType.FIT_XY);

		// search starts
		searchButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					searchButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					searchButton.setBackgroundDrawable(null);
					Intent intent = new Intent();
					intent.setClass(ShockMeActivity.this, HanduSearchActivity.class);
					startActivity(intent);
					break;
				case MotionEvent.ACTION_CANCEL:
					searchButton.setBackgroundDrawable(null);
					// 滑动也会移除颜色
					break;
				}

				return true;
			}
		});
		// search ends

		try {
			// If the asset can't be read, pointerBitmap stays null, and adaptPointer then passes
			// null to the pointer view.
			InputStream is = getAssets().open("handu_shockme_pointer.png");
			pointerBitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		}

		tv_title = (TextView) findViewById(R.id.handu_shockme_infobar_textview);
		tv_title_little=(TextView) findViewById(R.id.handu_shockme_infobar_little_textview);
		tv_mid = (TextView) findViewById(R.id.handu_shockme_med_bottom);
		img_turnTable = (ImageView) findViewById(R.id.handu_shockme_turntable);
		img_pointer = (ImageView) findViewById(R.id.handu_shockme_pointer);
	}

	@Override
	protected void initViews() {
		
		// Order matters: the views must be found before updateContentViews writes text into them.
		initTopViews();
		updateContentViews();
		initShockEnvironment();
		// A daemon timer, with its first tick after 100 ms and then one tick a second. Each tick
		// only posts UPDATEVIEWS, and onDestroy cancels the timer.
		timer=new Timer(true);
		timer.schedule(updateTask, 100, 1000);
		// Posted through the turntable view, so the pointer is scaled from img_turnTable's size
		// after its first layout pass, not inside initViews.
		img_turnTable.post(new Runnable() {
			@Override
			public void run() {
				logicHandler.sendEmptyMessage(ADAPT_POINTER);
			}
		});
	}

	/**
	 * 根据服务器返回的结果，判断用户是否中奖
	 */
	private void judgeResult() {
		try {
			// Shaking stays off while a dialog is shown. Only the "continue" buttons in onNoWin
			// and onWin, or onResume, register the listener again.
			sensorManager.unregisterListener(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A Result not listed here shows no dialog, so the screen stays open with shaking off
		// until onResume registers the listener again.
		switch (shockInfo.Result) {
		case -1:// 活动结束了
			onNoEvent();
			break;
		case 0:// 今天机会用完了
			onLimitionRiched();
			break;
		case 1:// 没中奖
			onNoWin();
			break;
		case 2:// 中奖
			onWin();
			break;
		case 13://服务器故障
			onServerFail();
			break;
		case 14://网络请求失败
			onNetWrokFail();
			break;
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The context and shockInfo are set before super.onCreate, so they are in place before the
		// base class's own creation work runs.
		ShockUtil.initContext(this);
		shockInfo = (ShockInfo) getIntent().getSerializableExtra("Status");
		super.onCreate(savedInstanceState);
	}

	// 活动结束咯
	private void onNoEvent() {
		showAleartDialog("抱歉", "活动已经结束了，下次再来吧", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ShockMeActivity.this.finish();
			}
		});
	}

	// 今天机会用完
	private void onLimitionRiched() {
		showAleartDialog("抱歉", "抽奖次数达到上限，下次再来吧", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ShockMeActivity.this.finish();
			}
		});
	}

	// 网络可能中断
	private void onNetWrokFail() {
		showAleartDialog("抱歉", "网络请求失败，请检查网络", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ShockMeActivity.this.finish();
			}
		});
	}

	// 没中奖
	private void onNoWin() {
		// The positive button finishes the screen. The negative "keep shaking" button only
		// registers the accelerometer again, since AlertDialog closes itself after either button.
		showAlertDialog("下次好运", "离中奖就差一点了，下次好运吧~", "不玩了", "继续摇一摇", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ShockMeActivity.this.finish();
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (sensorManager != null) {
					sensorManager
							.registerListener(
									ShockMeActivity.this,
									sensorManager
											.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
									SensorManager.SENSOR_DELAY_FASTEST);
				}

			}
		});
	}

	// 回来之后启动动画
	private void onResultObtained() {
		// The final angle is 20 full turns (7200 degrees) plus an offset chosen by the result: 85
		// for a win with Prize_Type 0, 169 for any other win, and 122 for every other result. The
		// wheel therefore stops on the sector for that outcome.
		int extraDegree = 122;
		switch (shockInfo.Result) {
		case 0:

			break;
		case 1://no win
			break;
		case 2:// win
			if (shockInfo.Prize_Type == 0) {// red pockets
				extraDegree = 85;
			} else {
				extraDegree = 169;// coupon
			}
		case 13:

			break;
		case 14:

			break;

		}
		
		// The rotation starts from 0 every time, so the stop angle is absolute and is not added to
		// the angle of the earlier fast spin.
		rotateAnimation = new RotateAnimation(0, 7200 + extraDegree, img_turnTable.getWidth() / 2, img_turnTable.getHeight() / 2);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(2 * 1000);
		// Over 2 seconds, DecelerateInterpolator(3.0f) slows the wheel sharply toward the end.
		// When the animation finishes, onAnimationEnd hands over to judgeResult.
		rotateAnimation.setInterpolator(new DecelerateInterpolator(3.0f));
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				judgeResult();
			}
		});
		img_turnTable.startAnimation(rotateAnimation);
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// The three values are the acceleration along x, y and z in m/s², including gravity.
		float[] values = event.values;
		float x = values[0];
		float y = values[1];
		float z = values[2];

		if (x * x + y * y + z * z > SHOCK_SENSITIVITY) {
			// 阀值，防止轻微抖动就触发抽奖
			sensorManager.unregisterListener(this);
			logicHandler.sendEmptyMessage(SENSOR_SHAKE);
		}
	}

	// 服务器故障，也是对用户抱歉
	private void onServerFail() {
		showAleartDialog("抱歉", "服务器查询失败", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ShockMeActivity.this.finish();
			}
		});
	}

	// 摇动手机之后
	private void onShocked() {
		// Vibrates for 200 ms as feedback, starts the request thread, then queues the fast spin.
		// The spin message is handled on the main thread after this method returns.
		vibrator.vibrate(200);
		getServerResult();
		logicHandler.sendEmptyMessage(STARTANIMATION);
	}

	private void onWin() {

		// The positive "view prize" button finishes this screen and opens HanduMycouponActivity.
		// The negative "keep shaking" button registers the accelerometer again.
		showAlertDialog(
				"恭喜您~",
				"您获得了1个"+(shockInfo.Prize_Type == 0?"“红包”":"“优惠券”")+":\n"+shockInfo.Prize_Describe,
				"查看奖品", "继续摇一摇",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ShockMeActivity.this.finish();
						showPrizeActivity();

					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (sensorManager != null) {
							sensorManager.registerListener(ShockMeActivity.this, sensorManager
									.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
						}
					}
				});
	}

	private void showPrizeActivity() {
		Intent intent = new Intent();
		intent.setClass(this, HanduMycouponActivity.class);
		startActivity(intent);
	}

	private void showAleartDialog(String title, String message, DialogInterface.OnClickListener l) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		// The dialog can't be cancelled, so the only way out is its button, and every caller's
		// listener for that button finishes the activity.
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton("确认", l);
		builder.create().show();
	}

	private void showAlertDialog(String title, String message, String postiveButtonText, String negativeButtonText,
			DialogInterface.OnClickListener postiveListener, DialogInterface.OnClickListener negtiveListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton(postiveButtonText, postiveListener);
		builder.setNegativeButton(negativeButtonText, negtiveListener);
		builder.create().show();
	}

	@Override
	protected void onPause() {
		// Stops sensor updates while the screen is not in front; onResume registers the listener
		// again.
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// Removes UPDATEVIEWS messages the timer has already queued, so none of them reaches the
		// views after destroy.
		logicHandler.removeMessages(UPDATEVIEWS);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// SENSOR_DELAY_FASTEST gives the highest sample rate, so a short shake is not missed. The
		// else branch fetches sensorManager first when it is still null.
		if (sensorManager != null) {
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_FASTEST);
		} else {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_FASTEST);
		}
		super.onResume();
	}
	
	private void updateContentViews(){
		// Recomputes the strings on every call, so the countdown text changes on each timer tick.
		// tv_mid is parsed as HTML so that its red, enlarged fragments render.
		createString();
		tv_title.setText(str_title);
		tv_title_little.setText(str_title_little);
		tv_mid.setText(Html.fromHtml(str_tv_mid));
	

	}

}
