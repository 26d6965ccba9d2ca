/*
 * Robolectric tests that drive the shop's option chooser (BuyItemActivity) and cart screen
 * (CartActivity), then check three things: what each screen shows, what lands in the cart list
 * reached through CartUtils.getInstance(), and which intent is started next. Both hooks clear that
 * list, so each test's size and total assertions start from an empty cart. The chooser is opened
 * through chooser(), which builds the intent it reads.
 */
package com.talrolio.android.moboapp.shop;

import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static com.talrolio.android.moboapp.Screens.text;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.shop.activity.BuyItemActivity;
import com.talrolio.android.moboapp.shop.activity.CartActivity;
import com.talrolio.android.moboapp.shop.activity.ChooseCustomerInfoActivity;
import com.talrolio.android.moboapp.shop.data.Item;
import com.talrolio.android.moboapp.shop.utils.CartUtils;
import com.talrolio.android.moboapp.shop.utils.ShopUtils;
import com.talrolio.android.moboapp.shop.views.AddToCartDialogSuccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {

	@Before
	public void setUp() {
		Screens.device();
		CartUtils.getInstance().getList().clear();
	}

	@After
	public void emptyTheCart() {
		CartUtils.getInstance().getList().clear();
	}

	/**
	 * The intent carries the catalog item under "item" and the mode under "action"; the tests use
	 * "addtocart" and "buynow".
	 */
	private static BuyItemActivity chooser(String itemId, String action) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyItemActivity.class);
		intent.putExtra("item", ShopUtils.getInstance().getItem(itemId));
		intent.putExtra("action", action);
		return open(BuyItemActivity.class, intent);
	}

	@Test
	public void aChoiceIsPricedAndAddedToTheCartWithItsAmountOnlyWithEveryOptionChosen() {
		// Before any option is chosen, item "1" shows its list unit price of 2000.00.
		BuyItemActivity buy = chooser("1", "addtocart");
		assertTrue(text(buy).contains("单价：2000.00"));

		// With only the colour (black) chosen, pressing next (下一步) is refused. The toast asks for
		// the item's style and amount, and nothing reaches the cart.
		withText(buy, "黑").performClick();
		withText(buy, "下一步").performClick();
		Screens.settle();
		assertEquals("请选择商品的样式和数量", ShadowToast.getTextOfLatestToast());
		assertTrue(CartUtils.getInstance().getList().isEmpty());

		// Choosing the size (small) completes the choice, and the unit price follows it to
		// 2380.00.
		withText(buy, "小").performClick();
		assertTrue(text(buy).contains("单价：2380.00"));
		// The first EditText on the chooser is the amount field.
		Screens.all(buy, EditText.class).get(0).setText("3");
		withText(buy, "下一步").performClick();
		Screens.settle();
		// A complete choice shows the success dialog and stores one cart line with item "1",
		// amount 3 and the chosen size under 尺寸.
		assertTrue(ShadowDialog.getLatestDialog() instanceof AddToCartDialogSuccess);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		List<Item> cart = CartUtils.getInstance().getList();
		assertEquals(1, cart.size());
		assertEquals("1", cart.get(0).itemId);
		assertEquals(3, cart.get(0).amount);
		assertEquals("小", cart.get(0).params.get("尺寸"));

		// In "buynow" mode, item "2" is sent on with no option clicked. Next starts the
		// customer-info chooser directly, with from "buy" and the item carrying amount 2.
		buy = chooser("2", "buynow");
		Screens.all(buy, EditText.class).get(0).setText("2");
		withText(buy, "下一步").performClick();
		Intent next = started(buy);
		assertEquals(ChooseCustomerInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("buy", next.getStringExtra("from"));
		assertEquals(2, ((Item) next.getSerializableExtra("item")).amount);
	}

	@Test
	public void theCartShowsItsLinesAndTheirAmountsCountInTheTotal() {
		// Item "1" lists at 2000 and item "2" at 1000, so the total is 2*2000 + 1*1000 = 5000.00.
		CartUtils.getInstance().add(ShopUtils.getInstance().getItem("1"), 2);
		CartUtils.getInstance().add(ShopUtils.getInstance().getItem("2"), 1);
		CartActivity cart = open(CartActivity.class);
		String shown = text(cart);
		assertTrue(shown, shown.contains(ShopUtils.getInstance().getItem("1").name)
				&& shown.contains(ShopUtils.getInstance().getItem("2").name));
		TextView total = (TextView) cart.findViewById(R.id.shop_cart_totalprice);
		assertEquals("5000.00", total.getText().toString());

		// The EditTexts follow the cart's line order, so index 1 is item "2".
		List<EditText> amounts = Screens.all(cart, EditText.class);
		assertEquals("2", amounts.get(0).getText().toString());
		// Editing an amount updates the total with no button press: 2*2000 + 3*1000 = 7000.00.
		amounts.get(1).setText("3");
		assertEquals("7000.00", total.getText().toString());

		// Paying from the cart passes from "cart" and no "item" extra, unlike the buy-now path.
		cart.findViewById(R.id.shop_cart_paybutton).performClick();
		Intent next = started(cart);
		assertEquals(ChooseCustomerInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("cart", next.getStringExtra("from"));
		assertNull(next.getSerializableExtra("item"));
	}
}
