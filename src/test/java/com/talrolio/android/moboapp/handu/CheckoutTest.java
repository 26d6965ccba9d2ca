/*
 * Robolectric tests of checkout, from the cart's next button to the pay screen. Helpers put
 * receivers and coupons into the stub store. The checkout helper opens the cart and follows the
 * order screen it starts. The tests then read the four spinners in order: payment way, delivery,
 * red packets and coupons. They check the shown total, change the choices, and verify the order,
 * coupon and cart stored on submit. Totals add the delivery fee to the goods sum less any coupon.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.all;
import static com.talrolio.android.moboapp.Screens.follow;
import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.settle;
import static com.talrolio.android.moboapp.Screens.started;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduAddReceiverActivity;
import com.talrolio.android.moboapp.handu.activity.HanduCartActivity;
import com.talrolio.android.moboapp.handu.activity.HanduOrderAddressActivity;
import com.talrolio.android.moboapp.handu.activity.HanduOrderDetailsActivity;
import com.talrolio.android.moboapp.handu.activity.HanduPayOrderActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.CouponApi;
import stubserver.PayApi;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	@Before
	public void setUp() {
		Screens.device();
	}

	private static JSONObject receiver(String name, String province, String city, String district, int isDefault)
			throws Exception {
		// Each receiver gets its own id from Store.nextId; isDefault is stored as the Default
		// field.
		return new JSONObject().put("ReceiverInfoId", String.valueOf(Store.nextId())).put("Name", name)
				.put("Tel", "13912345678").put("Province", province).put("City", city).put("District", district)
				.put("Address", "人民路8号").put("Default", isDefault);
	}

	private static JSONObject coupon(Store.User user, String name, int from, int value, int kind) throws Exception {
		// The coupon is registered through CouponApi for that user, and its returned object is
		// kept so its Status can be checked after an order uses it.
		return CouponApi.add(user, new JSONObject().put("CouponName", name).put("EndDate", "2027-12-31 23:59:59")
				.put("RangeStart", from).put("Value", value).put("Kind", kind));
	}

	/** Checkout of the whole cart, as "下一步" on the cart screen opens it. */
	private static HanduOrderDetailsActivity checkout() {
		HanduCartActivity cart = Screens.open(HanduCartActivity.class);
		withText(cart, "下一步").performClick();
		return follow(cart, HanduOrderDetailsActivity.class);
	}

	private static List<String> items(Spinner spinner) {
		List<String> items = new ArrayList<String>();
		// Items are read from the adapter, so entries are listed even if the spinner never laid
		// them out.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			items.add((String) spinner.getAdapter().getItem(i));
		}
		return items;
	}

	@Test
	public void checkoutOffersDeliveryAndUsableCouponsAndSubmitsTheOrder() throws Exception {
		Store.User user = CartTest.user("101", "10102", 2, "102", "10202", 1);
		user.array("Receivers").put(receiver("张三", "浙江", "杭州", "西湖", 1));
		JSONObject coupon = coupon(user, "满100减20", 100, 20, 0);
		coupon(user, "满1000减100", 1000, 100, 0);
		// This kind-1 entry shows up in the red packet spinner, while the kind-0 entries go to the
		// coupon spinner.
		coupon(user, "10元红包", 0, 10, 1);
		HanduOrderDetailsActivity checkout = checkout();
		withText(checkout, "收货人：张三");
		withText(checkout, "地址：浙江省杭州市西湖区人民路8号");
		withText(checkout, "+ 8.00元");
		// Goods 307 plus the 8.00 express fee gives 315.00.
		withText(checkout, "315.00元");
		List<Spinner> spinners = all(checkout, Spinner.class);
		assertEquals("[快递  8.0, EMS  20.0]", items(spinners.get(1)).toString());
		assertEquals("[选择红包, 10元红包]", items(spinners.get(2)).toString());
		// The 1000 coupon is below its threshold for 307 of goods.
		assertEquals("[选择优惠券, 满100减20]", items(spinners.get(3)).toString());

		Spinner coupons = spinners.get(3);
		// The 20 coupon lowers it to 295.00.
		coupons.setSelection(1);
		settle();
		withText(checkout, "295.00元");
		// The second payment way leaves cash on delivery as the only delivery choice at 15, so the
		// total is 307 − 20 + 15 = 302.
		spinners.get(0).setSelection(1);
		settle();
		withText(checkout, "302.00元");
		assertEquals("[货到付款  15.0]", items(spinners.get(1)).toString());
		all(checkout, EditText.class).get(0).setText("请周末送货");
		withText(checkout, "提交订单").performClick();
		Intent pay = started(checkout);
		assertEquals(HanduPayOrderActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(302f, pay.getFloatExtra("totalPrice", 0), 0.001);
		assertEquals(1, pay.getIntExtra("payWay", -1));
		// The stored order is looked up by the id passed to the pay screen.
		JSONObject order = PayApi.order(user, pay.getStringExtra("orderId"));
		assertEquals(1, order.getInt("Status"));
		assertEquals(46, order.getInt("PayId"));
		assertEquals("请周末送货", order.getString("Remark"));
		assertEquals("浙江省杭州市西湖区人民路8号", order.getString("ReceiverAddress"));
		assertEquals(3, coupon.getInt("Status"));
		// Submitting empties the stored cart.
		assertEquals(0, user.array("Cart").length());
	}

	@Test
	public void theReceiverRowChoosesAnotherReceiverAndACouponCodeIsAdded() throws Exception {
		Store.User user = CartTest.user("103", "10302", 2);
		user.array("Receivers").put(receiver("张三", "浙江", "杭州", "西湖", 1))
				.put(receiver("李四", "江苏", "南京", "玄武", 0));
		HanduOrderDetailsActivity checkout = checkout();
		// The receiver text sits three levels below the row that takes the tap.
		Screens.tap((View) withText(checkout, "收货人：张三").getParent().getParent().getParent());
		Intent choose = started(checkout);
		HanduOrderAddressActivity chooser = Screens.open(HanduOrderAddressActivity.class, choose);
		Screens.tap(withText(chooser, "添加新的收货人信息"));
		Intent add = started(chooser);
		assertEquals(HanduAddReceiverActivity.class.getName(), add.getComponent().getClassName());
		// The add-receiver screen is started with type 0 from the chooser.
		assertEquals(0, add.getIntExtra("type", -1));

		((View) withText(chooser, "李四").getParent()).performClick();
		withText(chooser, "确认").performClick();
		// The chooser's own result code and intent are handed back to checkout, as the system
		// would do on finish.
		shadowOf(checkout).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		settle();
		withText(checkout, "收货人：李四");
		assertEquals("[快递  12.0, EMS  25.0]", items(all(checkout, Spinner.class).get(1)).toString());
		// Two pieces of goods 103 at 139 come to 278; the 12 express fee for the new address gives
		// 290.00.
		withText(checkout, "290.00元");

		// The second edit text holds a coupon code; after adding it, the coupon list is loaded
		// again.
		all(checkout, EditText.class).get(1).setText("SAVE30");
		withText(checkout, "添加优惠券").performClick();
		settle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[选择优惠券, 满200减30]", items(all(checkout, Spinner.class).get(3)).toString());
	}

	@Test
	public void withoutADefaultReceiverCheckoutSendsTheUserToAddOne() throws Exception {
		CartTest.user("101", "10102", 1);
		// The reset clears earlier dialogs, so the latest dialog is the one checkout shows.
		ShadowAlertDialog.reset();
		HanduOrderDetailsActivity checkout = checkout();
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有默认收货人，请添加", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(HanduAddReceiverActivity.class.getName(), started(checkout).getComponent().getClassName());
		// Confirming sends the user to add a receiver and closes checkout.
		assertTrue(checkout.isFinishing());
	}
}
