/*
 * Robolectric tests for the order steps that follow the option chooser: picking a saved address,
 * entering a new one, and the confirmation screen with its prices. Each screen is opened with an
 * intent from intent(), which carries a "from" of "buy" or "cart" and, on the buy path, the item
 * built by chosen(). The cart list from CartUtils.getInstance() is cleared before and after each
 * test, because the last test fills it for the cart path.
 */
package com.talrolio.android.moboapp.shop;

import static com.talrolio.android.moboapp.Screens.follow;
import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static com.talrolio.android.moboapp.Screens.text;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.shop.activity.AddCustomerInfoActivity;
import com.talrolio.android.moboapp.shop.activity.ChooseCustomerInfoActivity;
import com.talrolio.android.moboapp.shop.activity.ConfirmOrderActivity;
import com.talrolio.android.moboapp.shop.data.CustomerInfo;
import com.talrolio.android.moboapp.shop.data.Item;
import com.talrolio.android.moboapp.shop.utils.CartUtils;
import com.talrolio.android.moboapp.shop.utils.ShopUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Before
	public void setUp() {
		Screens.device();
		CartUtils.getInstance().getList().clear();
	}

	@After
	public void emptyTheCart() {
		CartUtils.getInstance().getList().clear();
	}

	/** The first sample item in black and small (2380 each), as the option chooser hands it on. */
	private static Item chosen(int amount) {
		Item item = ShopUtils.getInstance().getItem("1");
		item.params.put("颜色", "黑");
		item.params.put("尺寸", "小");
		item.amount = amount;
		return item;
	}

	/**
	 * from is "buy" for a single chosen item or "cart". The cart path passes a null item, and the
	 * confirmation then lists the cart's lines, as the last test checks.
	 */
	private static Intent intent(Class<?> screen, String from, Item item) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("from", from);
		intent.putExtra("item", item);
		return intent;
	}

	@Test
	public void theSampleAddressesAreChosenAndGoOnToTheConfirmationOrToANewAddress() {
		// On the buy path, the chooser lists the sample addresses as "name , phone" and "province
		// city district street".
		ChooseCustomerInfoActivity choose = open(ChooseCustomerInfoActivity.class,
				intent(ChooseCustomerInfoActivity.class, "buy", chosen(1)));
		String shown = text(choose);
		assertTrue(shown, shown.contains("张三 , 13800000000") && shown.contains("浙江 杭州 西湖 示例街道2号"));

		// Choosing the second sample address and pressing next hands both the address and the
		// unchanged item (still black) to the confirmation screen.
		withText(choose, "李四").performClick();
		choose.findViewById(R.id.shop_choosecustomerinfo_next).performClick();
		Intent next = started(choose);
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("李四", ((CustomerInfo) next.getSerializableExtra("customerinfo")).name);
		assertEquals("黑", ((Item) next.getSerializableExtra("item")).params.get("颜色"));

		// The add-address button keeps the "buy" origin, so the new address form can continue on
		// the same path.
		choose.findViewById(R.id.shop_choosecustomerinfo_addcustomer).performClick();
		next = started(choose);
		assertEquals(AddCustomerInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("buy", next.getStringExtra("from"));
	}

	@Test
	public void aNewAddressIsCheckedAndGoesOnToTheConfirmation() {
		AddCustomerInfoActivity add = open(AddCustomerInfoActivity.class,
				intent(AddCustomerInfoActivity.class, "buy", chosen(2)));
		// Province, city and district are set in that order, with a settle after each. At
		// positions 3, 1 and 1 the post code field reads 310000 without any typing.
		for (int[] choice : new int[][] { { R.id.shop_addcustomerinfo_province, 3 },
				{ R.id.shop_addcustomerinfo_city, 1 }, { R.id.shop_addcustomerinfo_district, 1 } }) {
			((Spinner) add.findViewById(choice[0])).setSelection(choice[1]);
			Screens.settle();
		}
		EditText post = (EditText) add.findViewById(R.id.shop_addcustomerinfo_postInput);
		assertEquals("310000", post.getText().toString());
		((EditText) add.findViewById(R.id.shop_addcustomerinfo_nameInput)).setText("王五");
		EditText tel = (EditText) add.findViewById(R.id.shop_addcustomerinfo_telInput);
		tel.setText("12345");
		((EditText) add.findViewById(R.id.shop_addcustomerinfo_addressInput)).setText("文三路100号");

		// A five-digit phone number is rejected with the toast asking for a correct phone number
		// (请输入正确的电话号码), and no screen is started.
		add.findViewById(R.id.shop_addcustomerinfo_next).performClick();
		assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
		assertNull(started(add));

		// An 11-digit number passes. The confirmation joins province, city and district without
		// spaces, puts two spaces before the street, and adds " , " and the post code. chosen(2)
		// shows as 2380.00 * 2.
		tel.setText("13700000000");
		add.findViewById(R.id.shop_addcustomerinfo_next).performClick();
		String shown = text(follow(add, ConfirmOrderActivity.class));
		assertTrue(shown, shown.contains("王五 , 13700000000") && shown.contains("浙江杭州西湖  文三路100号 , 310000")
				&& shown.contains("2380.00 * 2"));
	}

	@Test
	public void theConfirmationPricesEachLineByItsChoiceOrItsListPrice() {
		// The first sample address is the one for 张三.
		CustomerInfo address = ShopUtils.getInstance().getCustomerInfoList(RuntimeEnvironment.getApplication(), "").get(0);
		Intent intent = intent(ConfirmOrderActivity.class, "buy", chosen(2));
		intent.putExtra("customerinfo", address);
		String shown = text(open(ConfirmOrderActivity.class, intent));
		// On the buy path the line is priced by its chosen option: 2 * 2380 = 4760.00, shown as 2
		// pieces (共2件).
		assertTrue(shown, shown.contains("张三 , 13800000000") && shown.contains("江苏南京鼓楼  示例小区1-1 , 000000")
				&& shown.contains(ShopUtils.getInstance().getItem("1").name) && shown.contains("2380.00 * 2")
				&& shown.contains("共2件 ,总价¥ 4760.00"));

		// The cart path mixes one black small item "1" at its option price 2380 with two of item
		// "2" at list price 1000. The total is 2380 + 2*1000 = 4380.00, and the piece count is 1 +
		// 2 = 3.
		CartUtils.getInstance().add(chosen(1), 1);
		CartUtils.getInstance().add(ShopUtils.getInstance().getItem("2"), 2);
		intent = intent(ConfirmOrderActivity.class, "cart", null);
		intent.putExtra("customerinfo", address);
		shown = text(open(ConfirmOrderActivity.class, intent));
		assertTrue(shown, shown.contains("2380.00 * 1") && shown.contains("1000.00 * 2")
				&& shown.contains("共3件 ,总价¥ 4380.00"));
	}
}
