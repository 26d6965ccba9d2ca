/*
 * Robolectric tests of the shopping cart and its edit screen, run against the stub server's store.
 * The user helper makes a logged-in user with given cart lines, and is also used by CheckoutTest.
 * Each test opens the cart, acts on its rows, and checks prices, the intents the screens start,
 * and the cart lines left in the store. Totals are whole-cart sums of price times amount. Product
 * 10102 costs 99 and 10202 costs 109, so 2×99 + 109 = 307.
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

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduCartActivity;
import com.talrolio.android.moboapp.handu.activity.HanduCartEditActivity;
import com.talrolio.android.moboapp.handu.activity.HanduDetailActivity;
import com.talrolio.android.moboapp.handu.activity.HanduOrderDetailsActivity;
import com.talrolio.android.moboapp.handu.activity.HanduSortActivity;
import com.talrolio.android.moboapp.handu.data.HanduCartItem;
import com.talrolio.android.moboapp.handu.data.HanduCartPriceInfo;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.utils.AppApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@Before
	public void setUp() {
		Screens.device();
	}

	/** A new user of its own, logged in, with these cart lines (goods id, product id, amount, ...). */
	static Store.User user(Object... lines) throws Exception {
		// A name built from Store.nextId differs on each call, so no two tests share a user or a
		// cart.
		String name = "137" + Store.nextId();
		Store.User user = Store.addUser(name, "123456");
		((AppApplication) RuntimeEnvironment.getApplication()).setUserKey(HanduShoppingUtils.getInstance().login(name, "123456"));
		// Arguments are read in threes; a count that is not a multiple of three throws
		// ArrayIndexOutOfBoundsException on the last incomplete line.
		for (int i = 0; i < lines.length; i += 3) {
			user.array("Cart").put(new JSONObject().put("GoodsId", lines[i]).put("ProductId", lines[i + 1]).put("Amount", lines[i + 2]));
		}
		return user;
	}

	/** The row of the cart line that shows this text. */
	private static View line(Activity screen, String text) {
		// Clicking the parent of the text reaches the row's own click handler rather than the text
		// view.
		return (View) withText(screen, text).getParent();
	}

	@Test
	public void theStoredCartIsCheckedAndRepricedAndGoesToCheckoutWithTheCheckedLines() throws Exception {
		user("101", "10102", 2, "102", "10202", 1);
		HanduCartActivity cart = open(HanduCartActivity.class);
		withText(cart, "颜色:白色 尺码:M");
		withText(cart, "数量：2");
		withText(cart, "总价： ¥ 307.00");
		CheckBox second = all(cart, CheckBox.class).get(1);
		// Every stored line starts checked.
		assertTrue(all(cart, CheckBox.class).get(0).isChecked() && second.isChecked());

		((View) second.getParent()).performClick();
		settle();
		withText(cart, "总价： ¥ 198.00");
		withText(cart, "下一步").performClick();
		Intent next = started(cart);
		assertEquals(HanduOrderDetailsActivity.class.getName(), next.getComponent().getClassName());
		// Only the checked line is passed on to the order screen, with the price of the checked
		// lines alone.
		ArrayList<HanduCartItem> items = (ArrayList<HanduCartItem>) next.getSerializableExtra("itemList");
		assertEquals(1, items.size());
		assertEquals("10102", items.get(0).productId);
		assertEquals(198f, ((HanduCartPriceInfo) next.getSerializableExtra("priceInfo")).price, 0.001);
		assertTrue(next.getBooleanExtra("isFromCart", false));
	}

	@Test
	public void aLineOpensTheEditScreenAndTheCartReloadsOnReturn() throws Exception {
		Store.User user = user("101", "10102", 1, "102", "10202", 1);
		HanduCartActivity cart = open(HanduCartActivity.class);
		line(cart, "白色T恤").performClick();
		Intent edit = started(cart);
		assertEquals(HanduCartEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("10202", ((HanduCartItem) edit.getSerializableExtra("cartItem")).productId);

		// The amount is changed in the store behind the screen's back; delivering the edit result
		// makes the cart load again and show it. The new total is 99 + 3×109 = 426.
		user.array("Cart").getJSONObject(1).put("Amount", 3);
		shadowOf(cart).receiveResult(edit, Activity.RESULT_CANCELED, null);
		settle();
		withText(cart, "数量：3");
		withText(cart, "总价： ¥ 426.00");
	}

	@Test
	public void anEmptyCartOffersTheCategories() throws Exception {
		user();
		HanduCartActivity cart = open(HanduCartActivity.class);
		// Tapping the empty-cart message sends the user to the categories and closes the cart.
		Screens.tap(withText(cart, "你的购物车为空"));
		assertEquals(HanduSortActivity.class.getName(), started(cart).getComponent().getClassName());
		assertTrue(cart.isFinishing());
	}

	@Test
	public void theEditScreenChangesTheAmountWithinStockAndDeletesTheLine() throws Exception {
		Store.User user = user("101", "10101", 1);
		HanduCartActivity cart = open(HanduCartActivity.class);
		line(cart, "条纹衬衫").performClick();
		HanduCartEditActivity edit = follow(cart, HanduCartEditActivity.class);
		ViewGroup amount = (ViewGroup) withText(edit, "数量").getParent();
		// In the amount row, child 1 decreases, child 2 shows the number and child 3 increases.
		TextView shown = (TextView) amount.getChildAt(2);

		Screens.tap(amount.getChildAt(3));
		assertEquals("2", shown.getText().toString());
		// Each change is written to the stored cart line at once, not only when leaving the
		// screen.
		assertEquals(2, user.array("Cart").getJSONObject(0).getInt("Amount"));
		// Product 10101 has two in stock: a third is refused.
		ShadowAlertDialog.reset();
		Screens.tap(amount.getChildAt(3));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("存货数量不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("2", shown.getText().toString());
		assertEquals(2, user.array("Cart").getJSONObject(0).getInt("Amount"));
		Screens.tap(amount.getChildAt(1));
		assertEquals("1", shown.getText().toString());

		((View) line(edit, "条纹衬衫").getParent()).performClick();
		Intent goods = started(edit);
		assertEquals(HanduDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("101", goods.getStringExtra("goodsId"));

		withText(edit, "删 除").performClick();
		settle();
		assertTrue(edit.isFinishing());
		// Deleting the only line leaves an empty array in the store, and the edit screen closes.
		assertEquals(new JSONArray().toString(), user.array("Cart").toString());
	}
}
