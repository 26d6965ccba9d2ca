/*
 * Tests the order screens of a logged-in user: the list of one order state with its pay, cancel
 * and confirm buttons, the order detail, and parcel tracking. Each test first creates a new store
 * user through user(), so that its changes land on an account of its own. Screens are opened with
 * the extras the app passes between them. Results are read from the screen text, the intents
 * started, the latest alert dialog and the store user's JSON.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.all;
import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static com.talrolio.android.moboapp.Screens.text;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduDeliverDetailActivity;
import com.talrolio.android.moboapp.handu.activity.HanduDetailActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMyOrderActivity;
import com.talrolio.android.moboapp.handu.activity.HanduOrderDetailActivity;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.utils.AppApplication;
import com.talrolio.android.moboapp.views.ImageViewWithBorder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.PayApi;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Before
	public void setUp() {
		Screens.device();
	}

	/** Logs in a new user holding a copy of the seeded user's receivers, coupons and orders. */
	static Store.User user() throws Exception {
		// The name "137" + nextId() differs on each call, so no two tests share an account.
		Store.User user = Store.addUser("137" + Store.nextId(), Screens.PASSWORD);
		JSONObject seed = StubServer.object("users.json").getJSONObject(Screens.USER);
		for (String name : new String[] { "Info", "Receivers", "Coupons", "Orders" }) {
			user.data.put(name, seed.get(name));
		}
		String key = HanduShoppingUtils.getInstance().login(user.name, Screens.PASSWORD);
		((AppApplication) RuntimeEnvironment.getApplication()).setUserKey(key);
		return user;
	}

	/** The shown view whose text is exactly the given one (the n-th of them). */
	static TextView exact(Activity activity, String text, int n) {
		for (TextView view : all(activity, TextView.class)) {
			// n-- == 0 runs only for a shown exact match, so n counts matches: n = 0 returns the
			// first, n = 1 the second.
			if (view.isShown() && view.getText().toString().equals(text) && n-- == 0) {
				return view;
			}
		}
		// The failure message carries the whole screen text to show what was there instead.
		throw new AssertionError("no \"" + text + "\" on the screen:\n" + text(activity));
	}

	static HanduMyOrderActivity orders(String kind) {
		// "kind" picks the state; these tests use unpayed, payed, canceled and finished.
		return open(HanduMyOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				HanduMyOrderActivity.class).putExtra("kind", kind));
	}

	@Test
	public void theOrdersOfAStateAreListedWithTheirLinesAndOpenTheirDetail() throws Exception {
		user();
		HanduMyOrderActivity orders = orders("unpayed");
		String text = text(orders);
		assertTrue(text, text.contains("未支付订单\n"));
		// Each order shows, line by line: goods name, price, order id, item count, state, then the
		// buttons its state allows. The online-paid 1001 has pay and cancel; cash-on-delivery 1004
		// has only confirm.
		assertTrue(text, text.contains("总价: ¥ 109.00\n条纹衬衫\n¥ 99.00\n1001\n共1件商品\n状态：等待支付\n付款\n取消\n"));
		assertTrue(text, text.contains("印花上衣\n¥ 159.00\n1004\n共1件商品\n状态：等待货到付款\n确定\n"));
		// Order 1002 is paid, so the unpaid list must not show it.
		assertFalse(text, text.contains("1002"));

		((View) withText(orders, "条纹衬衫").getParent().getParent()).performClick();
		Intent detail = started(orders);
		assertEquals(HanduOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("orderId"));
		// The price extra is the total with two decimals followed by " 元".
		assertEquals("109.00 元", detail.getStringExtra("orderPrice"));
	}

	@Test
	public void payingAnUnpaidOrderOpensTheWapPageOrAlipayWhichAnswersUnpaid() throws Exception {
		user();
		HanduMyOrderActivity orders = orders("unpayed");
		exact(orders, "付款", 0).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the pay-method dialog opens the server's pay page for the order as a VIEW
		// intent.
		shadowOf(choice).clickOnItem(1);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent wap = started(orders);
		assertEquals(Intent.ACTION_VIEW, wap.getAction());
		assertEquals("http://www.shop.example/pay.php?OrderId=1001", wap.getDataString());

		exact(orders, "付款", 0).performClick();
		// Confirming without clicking an item ends like method 0 in PayTest, with a message
		// holding 6001, and order 1001 is still listed as unpaid.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("6001"));
		assertTrue(text(orders("unpayed")).contains("1001"));
	}

	@Test
	public void cancellingAnUnpaidOrderMovesItToCancelledAndGivesItsCouponBack() throws Exception {
		Store.User user = user();
		// Order 1001 is given coupon 201, and the user's first coupon is set to status 3; after
		// cancelling, that coupon must read status 2.
		PayApi.order(user, "1001").put("CouponId", "201");
		// org.json's put returns the same object, which the store's array still holds, so the
		// later getInt sees the server's change.
		JSONObject coupon = user.array("Coupons").getJSONObject(0).put("Status", 3);
		HanduMyOrderActivity orders = orders("unpayed");
		exact(orders, "取消", 0).performClick();
		Screens.settle();
		assertFalse(text(orders).contains("1001"));
		assertTrue(text(orders).contains("1004"));
		assertTrue(text(orders("canceled")).contains("1001"));
		assertEquals(2, coupon.getInt("Status"));
	}

	@Test
	public void confirmingReceiptFinishesAPaidOrderAndACashOnDeliveryOne() throws Exception {
		user();
		HanduMyOrderActivity paid = orders("payed");
		// Confirming receipt of paid order 1002 redraws the list without it but keeps its title.
		exact(paid, "确定", 0).performClick();
		Screens.settle();
		assertFalse(text(paid).contains("1002"));
		assertTrue(text(paid).contains("已支付订单"));

		HanduMyOrderActivity unpaid = orders("unpayed");
		// On the unpaid list the first "确定" belongs to cash-on-delivery order 1004, which
		// confirming also finishes.
		exact(unpaid, "确定", 0).performClick();
		Screens.settle();
		assertFalse(text(unpaid).contains("1004"));

		String finished = text(orders("finished"));
		// 1003 is untouched by the test, so it was already in the finished list.
		assertTrue(finished, finished.contains("1002") && finished.contains("1003") && finished.contains("1004"));
	}

	@Test
	public void theDetailShowsTheOrderAndOpensTrackingAndTheGoods() throws Exception {
		user();
		HanduOrderDetailActivity detail = open(HanduOrderDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HanduOrderDetailActivity.class)
						.putExtra("orderId", "1002").putExtra("orderPrice", "248.00 元"));
		String text = text(detail);
		// Each fragment is checked on its own because the order time, left open after "订单时间：",
		// lies between them.
		for (String shown : new String[] { "订单编号：1002\n订单总价：248.00 元\n订单状态：已支付\n送货方式：快递\n付款方式：在线支付\n订单时间：",
				"订单备注：请尽快发货\n", "张三 , 13800000000\n浙江省杭州市西湖区文三路1号\n", "白色T恤 x2件\n¥ 119.00\n颜色:白色 尺码:M\n" }) {
			assertTrue(text, text.contains(shown));
		}

		Screens.tap(withText(detail, "点击查看物流详情"));
		Intent intent = started(detail);
		assertEquals(HanduDeliverDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1002", intent.getStringExtra("orderId"));

		all(detail, ImageViewWithBorder.class).get(0).performClick();
		intent = started(detail);
		assertEquals(HanduDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("102", intent.getStringExtra("goodsId"));
		((View) withText(detail, "白色T恤").getParent()).performClick();
		assertEquals("102", started(detail).getStringExtra("goodsId"));
	}

	@Test
	public void trackingShowsTheCarrierTheWaybillAndTheDatedSteps() throws Exception {
		user();
		HanduDeliverDetailActivity deliver = open(HanduDeliverDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HanduDeliverDetailActivity.class).putExtra("orderId", "1002"));
		String text = text(deliver);
		// Each tracking step shows as a time line followed by its description, in order.
		assertTrue(text, text.contains("订单编号：1002\n物流方式：顺丰速运\n运单号码：SF1002\n物流跟踪记录\n"
				+ "2026-11-19 09:00:00\n卖家已发货\n2026-11-20 14:00:00\n快件已到达杭州转运中心\n"));
	}
}
