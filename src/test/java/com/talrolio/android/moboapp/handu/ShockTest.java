/*
 * Exercises the shake-to-draw feature across three screens: the event list reached from a
 * home-page link, the detail screen of the upcoming event, and the wheel that draws a prize when
 * the phone is shaken. Each test logs in a newly added Store user, so draws start from a clean
 * count. Several tests rewrite ShockApi's static current, next and up fields to get no event, an
 * unreachable server or an event about to begin, and they restore those fields in finally blocks
 * because static fields are shared with later tests. Helpers read and press the latest alert
 * dialog, send a fake accelerometer reading, and read the wheel's final rotation from its
 * animation.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.all;
import static com.talrolio.android.moboapp.Screens.follow;
import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduMainActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMycouponActivity;
import com.talrolio.android.moboapp.handu.activity.HanduSearchActivity;
import com.talrolio.android.moboapp.handu.activity.ShockEventActivity;
import com.talrolio.android.moboapp.handu.activity.ShockEventDetailActivity;
import com.talrolio.android.moboapp.handu.activity.ShockMeActivity;
import com.talrolio.android.moboapp.handu.data.Coupon;
import com.talrolio.android.moboapp.handu.data.ShockInfo;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.utils.AppApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import stubserver.ShockApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ShockTest {

	/**
	 * The member added in setUp; tests put a ShockDraws entry into its data to mark that member's
	 * chances as used.
	 */
	private Store.User user;

	/** A phone with an accelerometer, and a new member with all the running event's chances. */
	@Before
	public void setUp() throws Exception {
		Screens.device();
		// shake() and the wheel both ask the SensorManager for the default accelerometer, and
		// Robolectric's shadow can only return one after the sensor has been added here.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Appending Store.nextId() gives each setUp a distinct user name, so each test gets its
		// own member and draw count.
		user = Store.addUser("shock" + Store.nextId(), "123456");
		((AppApplication) RuntimeEnvironment.getApplication())
				.setUserKey(HanduShoppingUtils.getInstance().login(user.name, "123456"));
	}

	/** The message of the dialog on top. */
	private static String dialog() {
		// Reads the most recent alert dialog, so it must be called only after the screen under
		// test has shown the dialog being checked.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * button is a DialogInterface.BUTTON_* constant; the settle lets the click's follow-up, such
	 * as finishing the screen or starting another, run before the caller asserts.
	 */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Screens.settle();
	}

	/** Taps the title bar's search button, which opens the search screen. */
	private static void search(Activity screen, int button) {
		// Each screen passes its own title-bar button id, and the intent it starts must name the
		// search screen.
		Screens.tap(screen.findViewById(button));
		assertEquals(HanduSearchActivity.class.getName(), started(screen).getComponent().getClassName());
	}

	private static ShockMeActivity wheel() {
		// Clicking the running event's card starts the wheel screen, which is returned for the
		// shake tests.
		ShockEventActivity events = open(ShockEventActivity.class);
		events.findViewById(R.id.handu_shockevent_currentevent_layout).performClick();
		return follow(events, ShockMeActivity.class);
	}

	/** Shakes the phone past the wheel's threshold and waits until the wheel has stopped. */
	private static void shake(ShockMeActivity wheel) {
		SensorManager sensors = (SensorManager) wheel.getSystemService(Context.SENSOR_SERVICE);
		// The first settle runs the shake's handling. Idling the main looper for three seconds
		// advances the clock past the spin so that its end callbacks fire, and the last settle
		// runs whatever those callbacks posted.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 15, 12, 9.8f }).build());
		Screens.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Screens.settle();
	}

	/** Where the wheel came to rest, in degrees. */
	private static long angle(ShockMeActivity wheel) {
		// The turntable keeps its last animation, so evaluating it at start time plus duration
		// gives the resting transform whatever the current clock reads.
		Animation turn = wheel.findViewById(R.id.handu_shockme_turntable).getAnimation();
		Transformation at = new Transformation();
		turn.getTransformation(turn.getStartTime() + turn.getDuration(), at);
		float[] m = new float[9];
		at.getMatrix().getValues(m);
		// For a rotation matrix, MSCALE_X is cos θ and MSKEW_Y is sin θ, so atan2 returns θ in the
		// range −180 to 180 degrees. Adding 360 and taking the remainder maps that to 0–359; for
		// example, −90 becomes 270.
		return (Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]))) + 360) % 360;
	}

	@Test
	public void theEventsShowTheRunningAndTheNextEventWhoseCardsOpenTheirDetailAndTheWheel() {
		HanduMainActivity home = open(HanduMainActivity.class);
		// The seventh WebView on the home page must return true from shouldOverrideUrlLoading for
		// "handurock", which means the app handles that link itself by starting the events screen.
		WebView page = all(home, WebView.class).get(6);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "handurock"));
		ShockEventActivity events = follow(home, ShockEventActivity.class);

		withText(events, "今天，周末摇一摇");
		withText(events, "正在进行中");
		withText(events, "新品摇一摇");
		withText(events, "10:00开始");
		// Both event cards must show a bitmap that is 705 pixels wide.
		for (int image : new int[] { R.id.handu_shockevent_currentevent_image, R.id.handu_shockevent_nextevent_image }) {
			ImageView card = (ImageView) events.findViewById(image);
			assertEquals(705, ((BitmapDrawable) card.getDrawable()).getBitmap().getWidth());
		}
		search(events, R.id.handu_shockevent_top_searchbutton);

		events.findViewById(R.id.handu_shockevent_nextevent_layout).performClick();
		ShockEventDetailActivity detail = follow(events, ShockEventDetailActivity.class);
		// The NextEvent extra tells the detail screen that it describes the upcoming event, not
		// the running one.
		assertTrue(detail.getIntent().getBooleanExtra("NextEvent", false));
		withText(detail, "新品摇一摇");

		events.findViewById(R.id.handu_shockevent_currentevent_layout).performClick();
		ShockMeActivity wheel = follow(events, ShockMeActivity.class);
		// A new member starts with three chances, which the wheel receives in its Status extra and
		// shows.
		assertEquals(3, ((ShockInfo) wheel.getIntent().getSerializableExtra("Status")).CurrentTime_Left);
		withText(wheel, "你还有3次机会");
	}

	@Test
	public void theEventsSayWhenTheChancesAreUsedUpThereIsNoEventOrTheServerIsOutOfReach() throws Exception {
		// Three draws recorded for event "1" use up the chances, so clicking the running card
		// shows the used-up dialog instead of opening the wheel.
		user.data.put("ShockDraws", new JSONObject().put("1", 3));
		open(ShockEventActivity.class).findViewById(R.id.handu_shockevent_currentevent_layout).performClick();
		assertEquals("本次抽奖活动已经用完了，下次努力吧~", dialog());

		// The fields are saved before the try block so that the finally block can put them back
		// for later tests.
		JSONObject current = ShockApi.current, next = ShockApi.next;
		try {
			// With neither event set, the list shows the no-event dialog. With up set to false,
			// the server check fails, and the positive button on that dialog finishes the screen.
			ShockApi.current = ShockApi.next = null;
			open(ShockEventActivity.class);
			assertEquals("没有活动，下次再来吧", dialog());
			ShockApi.up = false;
			ShockEventActivity events = open(ShockEventActivity.class);
			assertEquals("服务器检查失败", dialog());
			press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(events.isFinishing());
		} finally {
			ShockApi.current = current;
			ShockApi.next = next;
			ShockApi.up = true;
		}
	}

	@Test
	public void theDetailCountsDownToTheNextEventAndOnceItHasBegunItsButtonOpensTheWheel() throws Exception {
		JSONObject next = ShockApi.next;
		try {
			// The next event is set to begin three seconds from now. Begin is written as the day
			// offset from today, a space, then the time: for example "0 14:05:03", or "1 00:00:01"
			// when the three seconds cross midnight.
			LocalDateTime begin = LocalDateTime.now().plusSeconds(3);
			ShockApi.next = new JSONObject(next.toString()).put("Begin", ChronoUnit.DAYS.between(LocalDate.now(),
					begin.toLocalDate()) + " " + begin.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
			ShockEventActivity events = open(ShockEventActivity.class);
			events.findViewById(R.id.handu_shockevent_nextevent_layout).performClick();
			ShockEventDetailActivity detail = follow(events, ShockEventDetailActivity.class);

			withText(detail, "新品摇一摇");
			withText(detail, "新品上架，摇一摇抽新品优惠券。");
			withText(detail, begin.format(DateTimeFormatter.ofPattern("MM-dd HH:mm:ss")) + " 开始");
			// Only the prefix is matched because the remaining seconds keep changing; "0:0:" holds
			// while less than a minute is left.
			withText(detail, "请等待 0:0:");
			withText(detail, "满300减50优惠券");
			withText(detail, "优惠券");
			withText(detail, "30个");
			Button button = (Button) detail.findViewById(R.id.handu_shockdetail_bottom_button);
			assertEquals("未开始", button.getText().toString());
			assertFalse(button.isEnabled());
			search(detail, R.id.handu_shockdetail_top_searchbutton);

			// The begin time came from the wall clock, so real time has to pass. 3.5 seconds
			// clears the three-second lead, and the settle then lets the screen redraw.
			Thread.sleep(3500);
			Screens.settle();
			// Once the event has begun, the screen shows its end time and time remaining, and the
			// button becomes the draw button that opens the wheel.
			withText(detail, "22:00:00 结束");
			withText(detail, "剩余  ");
			assertEquals("摇一摇，抽大奖", button.getText().toString());
			button.performClick();
			follow(detail, ShockMeActivity.class);
		} finally {
			ShockApi.next = next;
		}
	}

	@Test
	public void aShakeVibratesDrawsAndStopsTheWheelOnTheResultAndAWinIsInTheCoupons() {
		ShockMeActivity wheel = wheel();
		withText(wheel, "周末摇一摇");
		withText(wheel, "距活动结束");
		withText(wheel, "你还有3次机会");
		search(wheel, R.id.handu_shockme_top_searchbutton);

		shake(wheel);
		Vibrator vibrator = (Vibrator) wheel.getSystemService(Context.VIBRATOR_SERVICE);
		// The shadow Vibrator records the length of the last vibration, which must be 200 ms.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		assertEquals("离中奖就差一点了，下次好运吧~", dialog());
		// The first draw loses and the wheel rests at 122 degrees for that result. The negative
		// button closes the dialog, and the count drops to two.
		assertEquals(122, angle(wheel));
		press(DialogInterface.BUTTON_NEGATIVE);
		withText(wheel, "你还有2次机会");

		shake(wheel);
		assertEquals("您获得了1个“红包”:\n10元红包", dialog());
		// The second draw wins and the wheel rests at 85 degrees. The positive button finishes the
		// wheel and opens the coupon screen.
		assertEquals(85, angle(wheel));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(wheel.isFinishing());
		assertEquals(HanduMycouponActivity.class.getName(), started(wheel).getComponent().getClassName());
		boolean listed = false;
		// The prize must be in the member's coupon list under its name with kind code 1 and status
		// 2.
		for (Coupon coupon : HanduUtils.getInstance().getCouponList()) {
			listed |= coupon.name.equals("10元红包") && coupon.kindCode == 1 && coupon.status == 2;
		}
		assertTrue(listed);
	}

	@Test
	public void aShakeWithNoChancesLeftOrAfterTheEventHasEndedShowsItsDialog() throws Exception {
		ShockMeActivity wheel = wheel();
		// The draws are recorded after the wheel has opened, so the wheel still offers chances and
		// it is the shake's draw that hits the limit.
		user.data.put("ShockDraws", new JSONObject().put("1", 3));
		shake(wheel);
		assertEquals("抽奖次数达到上限，下次再来吧", dialog());
		withText(wheel, "本场活动的机会已经用完了");

		// Removing the record restores the chances, so the next shake can fail only because the
		// event is gone.
		user.data.remove("ShockDraws");
		wheel = wheel();
		JSONObject current = ShockApi.current;
		try {
			ShockApi.current = null;
			shake(wheel);
			assertEquals("活动已经结束了，下次再来吧", dialog());
			press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(wheel.isFinishing());
		} finally {
			ShockApi.current = current;
		}
	}
}
