/*
 * Robolectric tests of the home screen: the pages loaded into its WebViews, the link schemes those
 * pages use, the rotating dial, the back key and the update check. Helpers read back the file a
 * WebView loaded and send a link through the WebViewClient of the home page, which is WebView 6.
 * Tests that change HomeApi's static data restore it in a finally block, since every test shares
 * it.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.all;
import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduAccountActivity;
import com.talrolio.android.moboapp.handu.activity.HanduDetailActivity;
import com.talrolio.android.moboapp.handu.activity.HanduItemListActivity;
import com.talrolio.android.moboapp.handu.activity.HanduLoginActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMainActivity;
import com.talrolio.android.moboapp.handu.activity.HanduTopicActivity;
import com.talrolio.android.moboapp.handu.views.RotateView;
import com.talrolio.android.moboapp.shop.data.ChildSort;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubserver.HomeApi;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		Screens.device();
	}

	/** The page that the WebView of that index shows, read from the file it loaded. */
	private static String page(HanduMainActivity home, int index) throws Exception {
		String url = shadowOf(all(home, WebView.class).get(index)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("File://"));
		return new String(Files.readAllBytes(new File(url.substring("File://".length())).toPath()),
				StandardCharsets.UTF_8);
	}

	private static Intent follow(HanduMainActivity home, String link) {
		WebView page = all(home, WebView.class).get(6);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The client must claim the link; it then starts a screen, which started returns.
		assertTrue(client.shouldOverrideUrlLoading(page, link));
		return started(home);
	}

	@Test
	public void theHomePageComesFromTheServersZipAndANewerDateFetchesItAgain() throws Exception {
		assertTrue(page(open(HanduMainActivity.class), 6).contains("品牌 3"));

		// The date is saved so the shared stub data is restored even when the assertion fails.
		String date = HomeApi.dates.get("3");
		try {
			// A newer date for page 3 makes a fresh open fetch that page again, and the update
			// note shows the new date.
			HomeApi.dates.put("3", "2026-12-01 08:00:00");
			assertTrue(page(open(HanduMainActivity.class), 6).contains("更新于 2026-12-01 08:00:00"));
		} finally {
			HomeApi.dates.put("3", date);
		}
	}

	@Test
	public void linksOpenTheirScreens() {
		HanduMainActivity home = open(HanduMainActivity.class);

		Intent intent = follow(home, "handuclass:11");
		assertEquals(HanduItemListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("sort", intent.getStringExtra("action"));
		// A class link opens the item list sorted by that child sort id.
		assertEquals("11", ((ChildSort) intent.getSerializableExtra("child")).childSortId);

		intent = follow(home, "handuactivity:1");
		assertEquals(HanduTopicActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("topicId"));

		intent = follow(home, "handudetail:101");
		assertEquals(HanduDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("101", intent.getStringExtra("goodsId"));

		intent = follow(home, "handurock");
		// The login screen is started with "shock" as its target.
		assertEquals(HanduLoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("shock", intent.getStringExtra("target"));

		// A brand link shows brand WebView 1 instead of starting a screen.
		WebView brand = all(home, WebView.class).get(1);
		assertFalse(brand.isShown());
		follow(home, "handubrand:2");
		assertTrue(brand.isShown());
	}

	@Test
	public void theDialSwitchesPagesAndOpensTheAccount() throws Exception {
		HanduMainActivity home = open(HanduMainActivity.class);
		RotateView dial = all(home, RotateView.class).get(0);
		TextView title = (TextView) home.findViewById(R.id.handu_main_top_title);
		String homeTitle = title.getText().toString();
		// Tap points are scaled by the dial's width over 721 and measured up from its bottom, so
		// they land on the same buttons at any size.
		float scale = dial.getWidth() / 721f;
		float top = dial.getHeight() - 180 * scale;

		// The dial's top middle is its third button: brand page 2 (brand id 5).
		Screens.tap(dial, 360 * scale, top + 58 * scale);
		assertNotEquals(homeTitle, title.getText().toString());
		assertTrue(all(home, WebView.class).get(2).isShown());
		assertTrue(page(home, 2).contains("品牌 5"));

		// Without a login, this button of the dial opens the login screen with "account" as its
		// target.
		Screens.tap(dial, 241 * scale, top + 150 * scale);
		Intent intent = started(home);
		assertEquals(HanduLoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("account", intent.getStringExtra("target"));

		Screens.login();
		home = open(HanduMainActivity.class);
		// After logging in, the same button opens the account screen directly.
		Screens.tap(dial = all(home, RotateView.class).get(0), 241 * scale, top + 150 * scale);
		assertEquals(HanduAccountActivity.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void backAsksWhetherToLeave() {
		HanduMainActivity home = open(HanduMainActivity.class);
		ShadowAlertDialog.reset();
		// A full press, down then up, is sent as the key would be.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Confirming the dialog closes the home screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void aNewerVersionOffersTheUpdateAndNoNewerVersionShowsNothing() throws Exception {
		HanduMainActivity home = open(HanduMainActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Opening home checks the version at once, and the dialog shows the server's description.
		assertTrue(shadowOf(dialog).getMessage().toString().contains(HomeApi.version.getString("Description")));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent view = started(home);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Accepting views the update's URL.
		assertEquals(HomeApi.version.getString("Url"), view.getDataString());

		JSONObject version = HomeApi.version;
		try {
			// A copy with VersionCode 9 is served for this open only, and no dialog appears.
			HomeApi.version = new JSONObject(version.toString()).put("VersionCode", 9);
			ShadowAlertDialog.reset();
			open(HanduMainActivity.class);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			HomeApi.version = version;
		}
	}
}
