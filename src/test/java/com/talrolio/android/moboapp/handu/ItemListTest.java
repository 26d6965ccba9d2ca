/*
 * Drives one category's item list under Robolectric and reads back what it shows. setUp opens the
 * list the way the category screen does. Each test then taps paging, a sort tab or the mode
 * button, and checks the shown text or the children of the content layout. The expected names,
 * prices and counts are fixed test data for category ids 11 and 12.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduDetailActivity;
import com.talrolio.android.moboapp.handu.activity.HanduItemListActivity;
import com.talrolio.android.moboapp.shop.data.ChildSort;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemListTest {

	/**
	 * Opened anew in every setUp on the first page of category 11; the short-list test replaces it
	 * with category 12.
	 */
	private HanduItemListActivity list;

	@Before
	public void setUp() {
		Screens.device();
		// Category 11 has more than one page of items, while category 12 is the short one used in
		// aTabOnAShortListLeavesMoreHidden.
		list = category("11", "上衣");
	}

	/** The item list of a category, as the category screen opens it. */
	private static HanduItemListActivity category(String id, String name) {
		// The ChildSort goes in the "child" extra together with action "sort", the pair a category
		// tap passes to the list.
		ChildSort child = new ChildSort();
		child.childSortId = id;
		child.childSortName = name;
		return open(HanduItemListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				HanduItemListActivity.class).putExtra("action", "sort").putExtra("child", child));
	}

	/**
	 * Every row, card or picture the list adds lands in this layout, so its child count measures
	 * how much of the list is on screen.
	 */
	private static ViewGroup content(Activity list) {
		return (ViewGroup) list.findViewById(R.id.handu_itemlist_contentlayout);
	}

	@Test
	public void newestFirstInPagesOfTenAndTheLastPageHidesMore() {
		String text = Screens.text(list);
		assertTrue(text, text.contains("上衣") && text.contains("风衣") && text.contains("特惠价： ¥ 319.00"));
		assertTrue(text.contains("促销价 ： ¥ 269.00"));
		assertFalse(text.contains("条纹衬衫"));
		// Five children for a first page of ten items: the default grid puts two items in each
		// row.
		assertEquals(5, content(list).getChildCount());

		View more = list.findViewById(R.id.handu_itemlist_more);
		// Tapping "more" appends the second page after the first; it is the last page here, so the
		// button must then be hidden.
		Screens.tap(more);
		text = Screens.text(list);
		assertTrue(text, text.contains("白色T恤") && text.contains("条纹衬衫"));
		assertFalse(more.isShown());

		((ViewGroup) content(list).getChildAt(5)).getChildAt(1).performClick();
		Intent intent = started(list);
		assertEquals(HanduDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("101", intent.getStringExtra("goodsId"));
	}

	@Test
	public void aTabAsksForItsOrderAndASecondTapFlipsIt() {
		View price = list.findViewById(R.id.handu_itemlist_select_price_layout);
		// A sort tab reloads from the first page in its own order, so an item of page two now
		// comes first and "风衣" drops off, with "more" shown again.
		price.performClick();
		Screens.settle();
		String text = Screens.text(list);
		assertTrue(text, text.indexOf("条纹衬衫") < text.indexOf("白色T恤"));
		assertFalse(text.contains("风衣"));
		assertTrue(list.findViewById(R.id.handu_itemlist_more).isShown());

		// A second tap on the same tab flips the order, so the two asserted names swap places.
		price.performClick();
		Screens.settle();
		text = Screens.text(list);
		assertTrue(text, text.indexOf("风衣") < text.indexOf("牛仔外套"));
		assertFalse(text.contains("条纹衬衫"));

		// The sold and comment tabs each reload in their own order; in the comment order "毛衣"
		// falls off the first page.
		list.findViewById(R.id.handu_itemlist_select_sold_layout).performClick();
		Screens.settle();
		text = Screens.text(list);
		assertTrue(text, text.indexOf("毛衣") < text.indexOf("蕾丝上衣"));
		list.findViewById(R.id.handu_itemlist_select_comment_layout).performClick();
		Screens.settle();
		assertFalse(Screens.text(list).contains("毛衣"));
	}

	@Test
	public void aTabOnAShortListLeavesMoreHidden() {
		list = category("12", "裙装");
		// After sorting, category 12 fills a single grid row, so there is no next page and "more"
		// stays hidden.
		list.findViewById(R.id.handu_itemlist_select_price_layout).performClick();
		Screens.settle();
		assertFalse(list.findViewById(R.id.handu_itemlist_more).isShown());
		assertEquals(1, content(list).getChildCount());
	}

	@Test
	public void theModeButtonCyclesGridPictureAndList() {
		View mode = list.findViewById(R.id.handu_itemlist_top_modebutton);
		// The display width is what the picture and list modes size their rows from.
		int width = list.getWindowManager().getDefaultDisplay().getWidth();
		Screens.tap(mode);
		// First tap: picture mode, one item per child and each child as high as the screen is
		// wide.
		assertEquals(10, content(list).getChildCount());
		assertEquals(width, content(list).getChildAt(0).getLayoutParams().height);
		Screens.tap(mode);
		assertEquals(10, content(list).getChildCount());
		// Second tap: list mode; on a 480-pixel-wide screen, for example, each row is 480 / 4 + 20
		// = 140 high.
		assertEquals(width / 4 + 20, content(list).getChildAt(0).getLayoutParams().height);
		Screens.tap(mode);
		// Third tap returns to the grid: five children again, with the first page's "风衣" shown.
		assertEquals(5, content(list).getChildCount());
		withText(list, "风衣");
	}
}
