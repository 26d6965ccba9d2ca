/*
 * Tests the pay screen that checkout opens for an order, logged in as the seeded user. payWith
 * taps the pay button and confirms one method from the dialog. Position 0 ends in a
 * cancelled-payment message with code 6001, and the stored order keeps its status. Position 1
 * opens the server's pay page in a VIEW intent. A payWay of 1 removes the pay button.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.settle;
import static com.talrolio.android.moboapp.Screens.started;
import static com.talrolio.android.moboapp.Screens.text;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduAccountActivity;
import com.talrolio.android.moboapp.handu.activity.HanduPayOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.PayApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Before
	public void setUp() {
		Screens.device();
		Screens.login();
	}

	/** The pay screen of the seeded user's order, as checkout opens it. */
	private static HanduPayOrderActivity pay(String orderId, float totalPrice, int payWay) {
		return Screens.open(HanduPayOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				HanduPayOrderActivity.class).putExtra("orderId", orderId).putExtra("totalPrice", totalPrice)
				.putExtra("payWay", payWay));
	}

	/** Taps "立即支付" and confirms the pay method at that position of the dialog. */
	private static void payWith(HanduPayOrderActivity pay, int method) {
		withText(pay, "立即支付").performClick();
		AlertDialog methods = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem selects the row; the positive button then confirms that choice.
		shadowOf(methods).clickOnItem(method);
		methods.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void payingWithTheAlipayAppEndsInTheCancelledPaymentAndTheOrderStaysUnpaid() throws Exception {
		HanduPayOrderActivity pay = pay("1001", 109f, 0);
		withText(pay, "订单号：1001");
		withText(pay, "订单价格：109.00 元");
		payWith(pay, 0);
		assertEquals("您取消了支付：6001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The test reads the seeded user's stored order directly; its Status must still be 1 after
		// the cancelled payment.
		assertEquals(1, PayApi.order(Store.users.get(Screens.USER), "1001").getInt("Status"));
	}

	@Test
	public void wapPayOpensTheServersPayPageAndViewOrderOpensTheAccount() {
		HanduPayOrderActivity pay = pay("1001", 109f, 0);
		payWith(pay, 1);
		Intent page = started(pay);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.shop.example/pay.php?OrderId=1001", page.getDataString());

		// "查看订单" starts the account screen and finishes the pay screen.
		withText(pay, "查看订单").performClick();
		assertEquals(HanduAccountActivity.class.getName(), started(pay).getComponent().getClassName());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void cashOnDeliveryHasNoPayButton() {
		HanduPayOrderActivity pay = pay("1004", 169f, 1);
		// With payWay 1 the view-order button is still shown, only the pay button is gone.
		withText(pay, "查看订单");
		assertFalse(text(pay).contains("立即支付"));
	}
}
