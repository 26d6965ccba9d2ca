/*
 * Robolectric tests of the account screen; before each test the device is reset and the seeded
 * user is logged in. The first test checks the user line and the five order counts, then taps
 * every order kind and every account row and checks which screen each tap starts. The second test
 * logs out, checks that the login flag and key are cleared, and then checks that a fresh events
 * screen shows the asserted alert message.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduAccountActivity;
import com.talrolio.android.moboapp.handu.activity.HanduFavoritesActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMyAddressActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMyCommentsActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMyHistoryActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMyOrderActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMyReturnActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMycouponActivity;
import com.talrolio.android.moboapp.handu.activity.ShockEventActivity;
import com.talrolio.android.moboapp.utils.AppApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		Screens.device();
		Screens.login();
	}

	/**
	 * Taps the view's centre, waits for the app to settle, and returns the intent the account
	 * screen started last, or null if it started none.
	 */
	private static Intent tap(Activity account, int id) {
		Screens.tap(account.findViewById(id));
		return started(account);
	}

	private static String text(Activity account, int id) {
		return ((TextView) account.findViewById(id)).getText().toString();
	}

	@Test
	public void theAccountShowsTheUserAndOrderCountsAndOpensEachScreen() {
		HanduAccountActivity account = open(HanduAccountActivity.class);
		String shown = Screens.text(account);
		assertTrue(shown, shown.contains(Screens.USER + "\n会员级别：银卡会员"));

		// Clicking the order icon shows the order rows; the counts are the figures the stub server
		// holds for the seeded user.
		account.findViewById(R.id.handu_account_ordericon).performClick();
		Screens.settle();
		assertTrue(account.findViewById(R.id.handu_account_list_unpayed).isShown());
		assertEquals("2", text(account, R.id.handu_account_list_unpayedamount));
		assertEquals("1", text(account, R.id.handu_account_list_payedamount));
		assertEquals("1", text(account, R.id.handu_account_list_finishedamount));
		assertEquals("1", text(account, R.id.handu_account_list_canceledamount));
		assertEquals("1", text(account, R.id.handu_account_list_returnedamount));

		// kinds and names are paired by index: the nth row must start HanduMyOrderActivity with
		// the nth name as its "kind" extra.
		int[] kinds = { R.id.handu_account_unpayedtext, R.id.handu_account_payedtext, R.id.handu_account_finishedtext,
				R.id.handu_account_canceledtext, R.id.handu_account_returnedtext };
		String[] names = { "unpayed", "payed", "finished", "canceled", "returned" };
		for (int i = 0; i < kinds.length; i++) {
			Intent intent = tap(account, kinds[i]);
			assertEquals(HanduMyOrderActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(names[i], intent.getStringExtra("kind"));
		}
		// rows and screens are paired by index in the same way, so reordering one array means
		// reordering the other.
		int[] rows = { R.id.handu_account_favouritetext, R.id.handu_account_returntext, R.id.handu_account_addresstext,
				R.id.handu_account_commenttext, R.id.handu_account_coupontext, R.id.handu_account_historytext };
		Class<?>[] screens = { HanduFavoritesActivity.class, HanduMyReturnActivity.class, HanduMyAddressActivity.class,
				HanduMyCommentsActivity.class, HanduMycouponActivity.class, HanduMyHistoryActivity.class };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), tap(account, rows[i]).getComponent().getClassName());
		}
	}

	@Test
	public void logoutEndsTheSessionSoTheEventsScreenNoLongerActsAsTheUser() {
		HanduAccountActivity account = open(HanduAccountActivity.class);
		AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.isLoggedIn);
		// performClick runs the listener directly, without a touch, and settle then waits for any
		// worker thread the logout started.
		account.findViewById(R.id.handu_account_logout).performClick();
		Screens.settle();
		assertTrue(account.isFinishing());
		assertFalse(app.isLoggedIn);
		assertEquals("", app.getUserKey());

		// The events screen is opened after the key was cleared, and tapping the current event
		// must bring up this dialog message instead of acting for the user.
		open(ShockEventActivity.class).findViewById(R.id.handu_shockevent_currentevent_layout).performClick();
		assertEquals("本次抽奖活动已经用完了，下次努力吧~",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
