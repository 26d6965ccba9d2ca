/*
 * Robolectric test of the browsing history screen. Visits are recorded through HanduHistoryUtils,
 * and the screen should list only the newest thirty, open a visit's goods and clear the whole
 * history. The history is cleared first, since it belongs to the application rather than to a
 * user, so the test does not depend on earlier runs.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduDetailActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMyHistoryActivity;
import com.talrolio.android.moboapp.handu.data.HistoryRecord;
import com.talrolio.android.moboapp.handu.utils.HanduHistoryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Before
	public void setUp() {
		Screens.device();
	}

	@Test
	public void theVisitedGoodsAreListedNewestThirtyAndCanBeCleared() {
		// The goods page records each visit this way.
		HanduHistoryUtils history = HanduHistoryUtils.getInstance(RuntimeEnvironment.getApplication());
		history.clearHistory();
		// Thirty-one visits get goods ids 201 to 231 and prices 1 to 31, one more than the screen
		// lists.
		for (int i = 1; i <= 31; i++) {
			HistoryRecord visit = new HistoryRecord();
			visit.goodsId = String.valueOf(200 + i);
			visit.goodsName = "看过的商品" + i;
			visit.img = "http://www.shop.example/images/goods1.png";
			visit.price = i;
			visit.date = new Date();
			history.addHistory(visit);
		}

		HanduMyHistoryActivity screen = open(HanduMyHistoryActivity.class);
		// The text is split into lines so that "看过的商品1" is matched only as a whole line, not
		// inside "看过的商品10" to "看过的商品19".
		List<String> shown = Arrays.asList(Screens.text(screen).split("\n"));
		assertTrue(shown.contains("看过的商品31"));
		assertTrue(shown.contains("¥ 31.00"));
		assertTrue(shown.contains("看过的商品2"));
		// The oldest visit, number 1, is the one dropped.
		assertFalse(shown.contains("看过的商品1"));

		withText(screen, "看过的商品31").performClick();
		Intent goods = started(screen);
		assertEquals(HanduDetailActivity.class.getName(), goods.getComponent().getClassName());
		// Visit 31 carries goods id 200 + 31 = 231.
		assertEquals("231", goods.getStringExtra("goodsId"));

		withText(screen, "清空浏览记录").performClick();
		Screens.settle();
		withText(screen, "浏览记录为空");
	}
}
