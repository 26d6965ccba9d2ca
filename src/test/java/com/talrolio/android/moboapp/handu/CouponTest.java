/*
 * Robolectric tests of the my-coupons screen. One test uses the default logged-in user to check
 * how the status spinner and the two tabs filter coupons and red packets. The other makes a user
 * with no coupons, adds a known code and an unknown one through the add helper, and checks the
 * dialogs shown and the list afterwards. The helper returns the latest dialog, so each call must
 * come after the dialog it expects.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.all;
import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduMycouponActivity;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.utils.AppApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

	@Before
	public void setUp() {
		Screens.device();
	}

	@Test
	public void theTabsListCouponsAndRedPacketsByStatus() {
		Screens.login();
		HanduMycouponActivity coupons = open(HanduMycouponActivity.class);
		String shown = Screens.text(coupons);
		assertTrue(shown, shown.contains("满100减20\n未使用\n金额: 20.00元\n"));
		// Coupons of every status are listed before any filter is chosen; red packets are not.
		assertTrue(shown.contains("满1000减100") && shown.contains("满50减5\n已过期"));
		assertFalse(shown.contains("10元红包"));

		// Entry 2 of the status spinner keeps only expired coupons.
		all(coupons, Spinner.class).get(0).setSelection(2);
		// The spinner reports the choice on its next layout, which the next frame brings.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shown = Screens.text(coupons);
		assertTrue(shown.contains("满50减5"));
		assertFalse(shown.contains("满100减20"));

		// The second tab lists red packets instead of coupons.
		coupons.findViewById(R.id.handu_coupon_couponTab2).performClick();
		shown = Screens.text(coupons);
		assertTrue(shown.contains("10元红包\n未使用\n金额: 10.00元\n"));
		assertFalse(shown.contains("满50减5"));
	}

	private static AlertDialog add(HanduMycouponActivity coupons, String code) {
		all(coupons, EditText.class).get(0).setText(code);
		withText(coupons, "添加优惠券").performClick();
		Screens.settle();
		// The result is whichever dialog the add request left showing last.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void anAddedCodeJoinsTheListAndAnUnknownOneIsRefused() throws Exception {
		Store.User user = Store.addUser("bonus" + Store.nextId(), "123456");
		((AppApplication) RuntimeEnvironment.getApplication())
				.setUserKey(HanduShoppingUtils.getInstance().login(user.name, "123456"));
		HanduMycouponActivity coupons = open(HanduMycouponActivity.class);
		withText(coupons, "暂无可用的优惠券");

		// A known code brings a success dialog, and the title holds its text.
		assertEquals("添加优惠券成功", shadowOf(add(coupons, "SAVE30")).getTitle().toString());
		// An unknown code is refused with a server-error message rather than a specific one.
		assertEquals("服务器异常，请稍后再试", shadowOf(add(coupons, "NOSUCHCODE")).getMessage().toString());
		// A fresh screen lists the added coupon as unused.
		assertTrue(Screens.text(open(HanduMycouponActivity.class)).contains("满200减30\n未使用\n金额: 30.00元\n"));
	}
}
