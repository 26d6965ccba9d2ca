/*
 * Robolectric test of the favourites screen. The user's favourites are seeded in the stub store
 * before login, and then some are checked and deleted through the confirm dialog. The test checks
 * the screen and the stored list after each delete, and that an entry opens its goods page. The
 * delete helper presses the dialog's positive button and settles, so the store is updated before
 * the next assertion.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.all;
import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduDetailActivity;
import com.talrolio.android.moboapp.handu.activity.HanduFavoritesActivity;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.utils.AppApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Before
	public void setUp() {
		Screens.device();
	}

	/** Deletes the checked favourites and confirms. */
	private static void delete(HanduFavoritesActivity favourites) {
		withText(favourites, "删 除").performClick();
		// The delete waits for the user's confirmation; pressing the positive button is what
		// removes the checked entries.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
	}

	@Test
	public void theCheckedFavouritesAreDeletedAndAnItemOpensTheGoods() throws Exception {
		Store.User user = Store.addUser("fav" + Store.nextId(), "123456");
		for (String goods : new String[] { "101", "102", "103" }) {
			// The day of each date comes from the goods id's last digit, so the three favourites
			// have different dates.
			user.array("Favourites").put(new JSONObject().put("GoodsId", goods).put("Date", "2026-11-1" + goods.charAt(2) + " 09:00:00"));
		}
		((AppApplication) RuntimeEnvironment.getApplication())
				.setUserKey(HanduShoppingUtils.getInstance().login(user.name, "123456"));

		HanduFavoritesActivity favourites = open(HanduFavoritesActivity.class);
		assertTrue(Screens.text(favourites).contains("条纹衬衫\n¥ 99.00\n"));
		// Boxes 0 and 2 are the first and third favourites shown, the striped shirt and the knit
		// cardigan.
		all(favourites, CheckBox.class).get(0).setChecked(true);
		all(favourites, CheckBox.class).get(2).setChecked(true);
		delete(favourites);
		String shown = Screens.text(favourites);
		assertTrue(shown, shown.contains("白色T恤\n¥ 109.00\n"));
		assertFalse(shown.contains("条纹衬衫") || shown.contains("针织开衫"));
		// Only the unchecked favourite, the white T-shirt at 109.00, stays in the store.
		assertEquals(1, user.array("Favourites").length());

		// Clicking a favourite's name opens the goods page for its id.
		withText(favourites, "白色T恤").performClick();
		Intent goods = started(favourites);
		assertEquals(HanduDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("102", goods.getStringExtra("goodsId"));

		// The last box checks them all.
		all(favourites, CheckBox.class).get(1).setChecked(true);
		delete(favourites);
		withText(favourites, "你的收藏夹为空");
		assertEquals(0, user.array("Favourites").length());
	}
}
