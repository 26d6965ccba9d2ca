/*
 * Robolectric tests of the address book and the add/edit receiver screen, run against the stub
 * server's store. Each test gets the seeded Store.User from CartTest and reads its Receivers array
 * directly, so assertions cover both the screen and what was stored. The first test covers list
 * order, set-default, delete and the edit intent. The other two cover adding a receiver with phone
 * validation, and editing one with its place preselected.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.all;
import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.settle;
import static com.talrolio.android.moboapp.Screens.started;
import static com.talrolio.android.moboapp.Screens.text;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduAddReceiverActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMyAddressActivity;
import com.talrolio.android.moboapp.handu.data.HanduReceiver;
import com.talrolio.android.moboapp.shop.data.City;
import com.talrolio.android.moboapp.shop.data.District;
import com.talrolio.android.moboapp.shop.data.Province;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	@Before
	public void setUp() {
		Screens.device();
	}

	/**
	 * Builds a receiver with the store's JSON field names. All share the same phone and street, so
	 * tests tell them apart by name and place; isDefault is 1 for the default receiver and 0
	 * otherwise.
	 */
	private static JSONObject receiver(String id, String name, String province, String city, String district,
			int isDefault) throws Exception {
		return new JSONObject().put("ReceiverInfoId", id).put("Name", name).put("Tel", "13912345678")
				.put("Province", province).put("City", city).put("District", district).put("Address", "人民路8号")
				.put("Default", isDefault);
	}

	/** Selects the list row of the receiver of that name. */
	private static void pick(HanduMyAddressActivity book, String name) {
		((View) withText(book, name).getParent()).performClick();
	}

	/**
	 * settle lets the selection's listener and any posted work run before the test sets the next
	 * spinner.
	 */
	private static void choose(Spinner spinner, int position) {
		spinner.setSelection(position);
		settle();
	}

	@Test
	public void theAddressBookListsTheDefaultFirstAndSetsDefaultDeletesAndEdits() throws Exception {
		Store.User user = CartTest.user();
		// The store order is 王五, 张三, 李四 with 张三 as the default, yet the list must show 张三 first,
		// tagged 默认收货人.
		JSONArray receivers = user.array("Receivers").put(receiver("1", "王五", "广东", "广州", "越秀", 0))
				.put(receiver("2", "张三", "浙江", "杭州", "西湖", 1)).put(receiver("3", "李四", "江苏", "南京", "玄武", 0));
		HanduMyAddressActivity book = open(HanduMyAddressActivity.class);
		assertTrue(text(book), text(book).contains("张三 , 13912345678  (默认收货人)\n浙江 杭州 西湖 人民路8号\n王五"));

		pick(book, "李四");
		withText(book, "设为默认").performClick();
		settle();
		assertTrue(text(book), text(book).contains("李四 , 13912345678  (默认收货人)\n江苏 南京 玄武 人民路8号\n王五"));
		// Index 2 is 李四 and index 1 is 张三, so these lines check that the flag moved in the store,
		// not just on screen.
		assertEquals(1, receivers.getJSONObject(2).getInt("Default"));
		assertEquals(0, receivers.getJSONObject(1).getInt("Default"));

		pick(book, "王五");
		withText(book, "删 除").performClick();
		settle();
		assertFalse(text(book).contains("王五"));
		// Deleting one of the three receivers leaves 2 in the store.
		assertEquals(2, receivers.length());

		pick(book, "张三");
		withText(book, "修 改").performClick();
		Intent edit = started(book);
		assertEquals(HanduAddReceiverActivity.class.getName(), edit.getComponent().getClassName());
		// type 1 opens the receiver screen for editing, and the extra carries 张三's receiver id,
		// "2".
		assertEquals(1, edit.getIntExtra("type", -1));
		assertEquals("2", ((HanduReceiver) edit.getSerializableExtra("receiver")).receiverId);
	}

	@Test
	public void anAddedReceiverIsValidatedAndTheFirstBecomesTheDefault() throws Exception {
		Store.User user = CartTest.user();
		HanduAddReceiverActivity add = open(HanduAddReceiverActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HanduAddReceiverActivity.class).putExtra("type", 0));
		List<EditText> inputs = all(add, EditText.class);
		inputs.get(0).setText("王五");
		// EditTexts come in layout order: name, phone, address. This phone has only 10 digits, so
		// the save is refused with a toast and nothing is stored.
		inputs.get(1).setText("1391234567");
		inputs.get(2).setText("中山路100号");
		List<Spinner> places = all(add, Spinner.class);
		// Positions 3, 2 and 1 in the province, city and district spinners give 浙江, 宁波 and 海曙, as
		// the stored record below shows.
		choose(places.get(0), 3);
		choose(places.get(1), 2);
		choose(places.get(2), 1);
		withText(add, "确 认").performClick();
		settle();
		assertEquals("请输入正确的收货人电话号码", ShadowToast.getTextOfLatestToast());
		assertEquals(0, user.array("Receivers").length());

		inputs.get(1).setText("13912345678");
		withText(add, "确 认").performClick();
		settle();
		// With an 11-digit phone the save goes through and the screen finishes with result code 2.
		// The store held no receivers, so the new one is stored with Default 1.
		assertTrue(add.isFinishing());
		assertEquals(2, shadowOf(add).getResultCode());
		JSONObject stored = user.array("Receivers").getJSONObject(0);
		assertEquals("王五 浙江 宁波 海曙 中山路100号 1", stored.getString("Name") + " " + stored.getString("Province")
				+ " " + stored.getString("City") + " " + stored.getString("District") + " " + stored.getString("Address")
				+ " " + stored.getInt("Default"));
	}

	@Test
	public void anEditOpensWithTheReceiversOwnPlaceAndSavesTheChange() throws Exception {
		Store.User user = CartTest.user();
		JSONObject stored = receiver("7", "张三", "浙江", "宁波", "海曙", 1);
		user.array("Receivers").put(stored);
		HanduReceiver receiver = new HanduReceiver();
		receiver.receiverId = "7";
		receiver.name = "张三";
		receiver.tel = "13912345678";
		receiver.province = "浙江";
		receiver.city = "宁波";
		receiver.district = "海曙";
		receiver.address = "人民路8号";
		HanduAddReceiverActivity edit = open(HanduAddReceiverActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HanduAddReceiverActivity.class).putExtra("type", 1)
						.putExtra("receiver", receiver));
		// withText fails unless the edit title is shown, which checks that type 1 put the screen
		// in edit mode.
		withText(edit, "修改收货人信息");
		List<Spinner> places = all(edit, Spinner.class);
		assertEquals("浙江", ((Province) places.get(0).getSelectedItem()).pname);
		assertEquals("宁波", ((City) places.get(1).getSelectedItem()).cname);
		assertEquals("海曙", ((District) places.get(2).getSelectedItem()).dname);

		// The third EditText is the street address. The assertion reads the same JSONObject that
		// was put into the store, so it passes only if the save updates that record in place.
		all(edit, EditText.class).get(2).setText("人民路9号");
		withText(edit, "确 认").performClick();
		settle();
		assertTrue(edit.isFinishing());
		assertEquals("人民路9号 宁波", stored.getString("Address") + " " + stored.getString("City"));
	}
}
