/*
 * Checks the category screen. At first only the top-level categories are shown, and clicking one
 * expands its children with its "all" entry first. Tapping a child starts the item list with
 * action "sort" and that child's ChildSort, and the title bar's search button opens the search
 * screen.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduItemListActivity;
import com.talrolio.android.moboapp.handu.activity.HanduSearchActivity;
import com.talrolio.android.moboapp.handu.activity.HanduSortActivity;
import com.talrolio.android.moboapp.shop.data.ChildSort;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortTest {

	@Before
	public void setUp() {
		Screens.device();
	}

	@Test
	public void aCategoryShowsItsChildrenWhichOpenTheirItemLists() {
		HanduSortActivity sort = open(HanduSortActivity.class);
		String text = Screens.text(sort);
		assertTrue(text, text.contains("女装") && text.contains("男装") && text.contains("配饰"));
		assertFalse(text.contains("上衣"));

		// The settle lets the expansion redraw before the text is read again.
		withText(sort, "女装").performClick();
		Screens.settle();
		text = Screens.text(sort);
		// The "all" entry must come before the first child, and item names such as 衬衫 must not
		// appear on this screen.
		assertTrue(text, text.indexOf("全部女装") < text.indexOf("上衣") && text.contains("裙装"));
		assertFalse(text.contains("衬衫"));

		Screens.tap(withText(sort, "全部女装"));
		Intent intent = started(sort);
		assertEquals(HanduItemListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("sort", intent.getStringExtra("action"));
		// The ids come from the category data: "1" for the women's "all" entry and "12" for 裙装.
		assertEquals("1", ((ChildSort) intent.getSerializableExtra("child")).childSortId);
		Screens.tap(withText(sort, "裙装"));
		assertEquals("12", ((ChildSort) started(sort).getSerializableExtra("child")).childSortId);

		Screens.tap(sort.findViewById(R.id.handu_sort_top_searchbutton));
		assertEquals(HanduSearchActivity.class.getName(), started(sort).getComponent().getClassName());
	}
}
