/*
 * Tests push notifications end to end: the timer service the home screen starts, PushService's
 * check, the screen each push type opens, and the page download behind the web push. Before each
 * check PushApi.send is given a push type. checkPushes then runs PushService and waits until its
 * worker thread sleeps, which the test takes as the end of the check. Notifications are read from
 * the NotificationManager shadow under id 1. A push already shown is not posted again by a later
 * check.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduDetailActivity;
import com.talrolio.android.moboapp.handu.activity.HanduItemListActivity;
import com.talrolio.android.moboapp.handu.activity.HanduLoginActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMainActivity;
import com.talrolio.android.moboapp.handu.activity.HanduTopicActivity;
import com.talrolio.android.moboapp.handu.activity.ShockEventActivity;
import com.talrolio.android.moboapp.handu.activity.WebViewActivity;
import com.talrolio.android.moboapp.handu.service.PushDownloadService;
import com.talrolio.android.moboapp.handu.service.PushService;
import com.talrolio.android.moboapp.handu.service.PushTimerService;
import com.talrolio.android.moboapp.handu.utils.PushUtil;
import com.talrolio.android.moboapp.shop.data.ChildSort;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import stubserver.PushApi;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The application is where started services and bound connections are recorded.
	 */
	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		Screens.device();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Runs PushService as Android starts it, until its check is done; its worker then only waits
	 * 10 s to stop the service, a wait the test cuts short.
	 */
	private static void checkPushes() throws InterruptedException {
		// create() alone starts the check; the loop then polls every 20 ms, for at most 10 s, for
		// a thread running PushService code.
		Robolectric.buildService(PushService.class).create();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			Thread worker = worker(PushService.class);
			// A worker whose top frame is a sleep method has done its check and is waiting to stop
			// the service; interrupting ends that wait. If no such worker shows within 10 s, the
			// loop just ends and the test goes on.
			if (worker != null && worker.getStackTrace()[0].getMethodName().startsWith("sleep")) {
				worker.interrupt();
				break;
			}
		}
		Screens.settle();
	}

	/**
	 * Scans each live thread's stack for a frame whose class name starts with the service's, so
	 * inner and anonymous classes count too; returns the first match or null.
	 */
	private static Thread worker(Class<?> service) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith(service.getName())) {
					return t;
				}
			}
		}
		return null;
	}

	/** The intent that tapping the notification opens. */
	private Intent tapped() {
		// Exactly one notification must be up; the saved intent of its PendingIntent is what a tap
		// would launch.
		assertEquals(1, shadowOf(notifications).size());
		Notification shown = shadowOf(notifications).getNotification(1);
		return shadowOf(shown.contentIntent).getSavedIntent();
	}

	/** The local hour is now the given one. */
	private static void hour(int hour) {
		// Only the whole-hour offset is set: at UTC hour 6, asking for 10 gives (10 - 6 + 24) % 24
		// = 4, i.e. GMT+04:00, while asking for 3 gives 21, i.e. GMT+21:00.
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", (hour - utc + 24) % 24)));
	}

	@Test
	public void theHomeScreenStartsTheTimerWhichChecksForPushesWithinThePushHours() {
		open(HanduMainActivity.class);
		Intent timerIntent = shadowOf(app).getNextStartedService();
		assertEquals(PushTimerService.class.getName(), timerIntent.getComponent().getClassName());
		PushTimerService timer = Robolectric.buildService(PushTimerService.class, timerIntent).get();

		// One hour in milliseconds, the unit the timer's sleep times use.
		long hour = 60 * 60 * 1000;
		TimeZone zone = TimeZone.getDefault();
		try {
			hour(10);
			// In the daytime the first check comes within two hours, and the next ones every two
			// hours.
			assertTrue(timer.getFirstSleepTime() < 2 * hour);
			assertEquals(2 * hour, timer.getSleepTime());
			// At night the first check comes in the morning's first two hours of pushes.
			hour(3);
			// At 3 o'clock the first check comes 5 to 7 hours later, between 8 and 10; at 23 it
			// comes 9 to 11 hours later, in that same window the next morning.
			assertTrue(timer.getFirstSleepTime() >= 5 * hour && timer.getFirstSleepTime() < 7 * hour);
			hour(23);
			assertTrue(timer.getFirstSleepTime() >= 9 * hour && timer.getFirstSleepTime() < 11 * hour);
		} finally {
			// Restored even when an assertion fails, so later tests run in the real default zone.
			TimeZone.setDefault(zone);
		}
		// Cleared so that the next started service can only be the one startPushCheckService
		// starts.
		shadowOf(app).clearStartedServices();
		timer.startPushCheckService();
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aNewerPushPutsUpANotificationThatOpensTheEventsAndIsNotShownAgain() throws Exception {
		PushApi.send(4);
		checkPushes();
		// The ticker and the text come from push type 4.
		Notification shown = shadowOf(notifications).getNotification(1);
		assertEquals("您收到了来自示例商店的推送信息", shown.tickerText.toString());
		assertEquals("摇一摇抽红包", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent intent = tapped();
		assertEquals(ShockEventActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isFromPush", false));
		ShockEventActivity events = open(ShockEventActivity.class, intent);
		// Back on a screen opened from a push starts the home screen.
		Screens.tap(events.findViewById(R.id.handu_shockevent_top_back));
		assertEquals(HanduMainActivity.class.getName(), started(events).getComponent().getClassName());

		// With the notification cancelled, a second check of the same push must post nothing.
		notifications.cancelAll();
		checkPushes();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void eachPushTypeOpensItsTarget() throws Exception {
		PushApi.send(3);
		checkPushes();
		Intent intent = tapped();
		assertEquals(HanduDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("101", intent.getStringExtra("goodsId"));

		PushApi.send(5);
		checkPushes();
		intent = tapped();
		assertEquals(HanduTopicActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("topicId"));

		// Type 1 opens WebViewActivity and also starts PushDownloadService when the check runs.
		PushApi.send(1);
		checkPushes();
		assertEquals(WebViewActivity.class.getName(), tapped().getComponent().getClassName());
		assertEquals(PushDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Needs goods&list_category, issue 4's call. */
	@Test
	public void aCategoryPushOnceAndTheCategoryLinkOfThePushedPageOpenTheCategorysItems() throws Exception {
		PushApi.send(2);
		checkPushes();
		Intent intent = tapped();
		assertEquals(HanduItemListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("12", ((ChildSort) intent.getSerializableExtra("child")).childSortId);
		notifications.cancelAll();
		checkPushes();
		assertEquals(0, shadowOf(notifications).size());

		WebViewActivity page = open(WebViewActivity.class);
		WebView web = Screens.all(page, WebView.class).get(0);
		// The pushed page's links use custom schemes; "handuclass:" followed by an id opens the
		// item list of that category.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "handuclass:11"));
		intent = started(page);
		assertEquals(HanduItemListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("11", ((ChildSort) intent.getSerializableExtra("child")).childSortId);
	}

	@Test
	public void thePushedPageIsDownloadedAndShownAndItsLinksOpenTheirScreens() throws Exception {
		PushApi.send(1);
		checkPushes();
		Intent intent = tapped();
		shadowOf(app).clearStartedServices();

		// Opened from the notification in a new process: nothing has given PushUtil a context.
		PushUtil.initContext(null);
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is set as active before the screen opens, so the download runs
		// with a network in place.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ServiceController<PushDownloadService> download = Robolectric.buildService(PushDownloadService.class);
		// A bind to PushDownloadService is answered with the binder of the instance the test later
		// creates and starts, so the screen talks to that instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushDownloadService.class),
				download.get().onBind(null));
		WebViewActivity page = open(WebViewActivity.class, intent);
		// The screen binds the service and starts it (Robolectric lists a bind as a start too).
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertEquals(2, shadowOf(app).getAllStartedServices().size());
		// Runs the download with flags 0 and start id 1; settling afterwards lets the page load.
		download.create().startCommand(0, 1);
		Screens.settle();

		WebView web = Screens.all(page, WebView.class).get(0);
		String url = shadowOf(web).getLastLoadedUrl();
		// The loaded URL uses the file scheme; stripping it gives the downloaded file's path, and
		// that file must contain "新品推荐".
		assertTrue(new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()),
				StandardCharsets.UTF_8).contains("新品推荐"));
		// Opened again, the page is there and loads at once.
		shadowOf(app).clearStartedServices();
		assertEquals(url, shadowOf(Screens.all(open(WebViewActivity.class, intent), WebView.class).get(0)).getLastLoadedUrl());
		// Reopening starts no service, because the page is already on disk.
		assertTrue(shadowOf(app).getAllStartedServices().isEmpty());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// "handuactivity:" opens a topic and "handudetail:" a goods detail, each with the id that
		// follows. The shop's handurock link goes to login with target "shock".
		assertTrue(client.shouldOverrideUrlLoading(web, "handuactivity:1"));
		assertEquals("1", started(page).getStringExtra("topicId"));
		assertTrue(client.shouldOverrideUrlLoading(web, "handudetail:101"));
		assertEquals("101", started(page).getStringExtra("goodsId"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.shop.example/handurock"));
		intent = started(page);
		assertEquals(HanduLoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("shock", intent.getStringExtra("target"));
	}
}
