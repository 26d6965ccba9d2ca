/*
 * Walks through shop browsing. TotalSort lists categories that open ShowItemList with the chosen
 * Sort, and its cart button opens the cart. ShowItemList shows a category's items as a grid or,
 * after the style switch, a list; item names open DetailActivity and cart icons open
 * BuyItemActivity. DetailActivity shows prices and sales, opens HtmlActivity with the item's page,
 * and opens BuyItemActivity to add to the cart or buy now. Expected names, texts and URLs come
 * from ShopUtils items "1" and "2".
 */
package com.talrolio.android.moboapp.shop;

import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static com.talrolio.android.moboapp.Screens.text;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.shop.activity.BuyItemActivity;
import com.talrolio.android.moboapp.shop.activity.CartActivity;
import com.talrolio.android.moboapp.shop.activity.DetailActivity;
import com.talrolio.android.moboapp.shop.activity.HtmlActivity;
import com.talrolio.android.moboapp.shop.activity.ShowItemList;
import com.talrolio.android.moboapp.shop.activity.TotalSort;
import com.talrolio.android.moboapp.shop.data.Item;
import com.talrolio.android.moboapp.shop.data.Sort;
import com.talrolio.android.moboapp.shop.utils.ShopUtils;
import com.talrolio.android.moboapp.shop.views.ItemGridView;
import com.talrolio.android.moboapp.shop.views.ItemListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * These fields are read when JUnit creates the test instance, which happens before setUp runs.
	 */
	private final Item first = ShopUtils.getInstance().getItem("1");
	private final Item second = ShopUtils.getInstance().getItem("2");

	@Before
	public void setUp() {
		Screens.device();
	}

	/** The screen that the activity started last, which must be the given one. */
	private static Intent next(Activity from, Class<?> screen) {
		Intent intent = started(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void categoriesOpenTheirItemListAndTheCartButtonTheCart() {
		TotalSort sorts = open(TotalSort.class);
		assertTrue(text(sorts).contains("全部分类"));
		assertTrue(text(sorts).contains("手机"));

		// The clicked row's Sort travels in the started intent under "sort".
		withText(sorts, "电脑").performClick();
		assertEquals("电脑", ((Sort) next(sorts, ShowItemList.class).getSerializableExtra("sort")).name);

		Screens.tap(sorts.findViewById(R.id.shop_totalsort_top_cartbutton));
		next(sorts, CartActivity.class);
	}

	@Test
	public void itemsShowAsGridOrListAndOpenTheirDetailOrTheOptionChooser() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowItemList.class);
		// Entry 1 of the sort list is the phone category, whose title is checked below.
		intent.putExtra("sort", ShopUtils.getInstance().getSortList(null).get(1));
		ShowItemList list = open(ShowItemList.class, intent);
		assertEquals("手机", ((android.widget.TextView) list.findViewById(R.id.shop_showitem_top_title)).getText().toString());
		assertEquals(1, Screens.all(list, ItemGridView.class).size());
		assertTrue(text(list).contains(first.name) && text(list).contains("¥ 1000.00"));

		// The style switch replaces the grid view with a list view.
		list.findViewById(R.id.shop_showitem_style_list).performClick();
		assertEquals(0, Screens.all(list, ItemGridView.class).size());
		assertEquals(1, Screens.all(list, ItemListView.class).size());

		withText(list, second.name).performClick();
		assertEquals("2", next(list, DetailActivity.class).getStringExtra("itemId"));

		// Looks for ImageViews drawn from shop_cart. carts++ == 1 is true only at the second such
		// icon: the first gives 0 and the second gives 1. So only the second row's cart is
		// clicked, and the chooser must receive item "2".
		int carts = 0;
		for (ImageView view : Screens.all(list, ImageView.class)) {
			if (view.getDrawable() != null
					&& shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.shop_cart && carts++ == 1) {
				view.performClick();
			}
		}
		intent = next(list, BuyItemActivity.class);
		assertEquals("2", ((Item) intent.getSerializableExtra("item")).itemId);
		assertEquals("addtocart", intent.getStringExtra("action"));
	}

	@Test
	public void theDetailShowsTheItemItsPageAndOpensTheOptionChooser() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		intent.putExtra("itemId", "1");
		DetailActivity detail = open(DetailActivity.class, intent);
		String shown = text(detail);
		assertTrue(shown, shown.contains("现价：2000.00") && shown.contains("市场价：2388.00")
				&& shown.contains(first.text) && shown.contains(": 3228"));

		// The arrow opens the page screen, whose WebView must have loaded the item's htmlUrl.
		detail.findViewById(R.id.shop_detail_htmlarrow).performClick();
		HtmlActivity page = Screens.follow(detail, HtmlActivity.class);
		assertTrue(text(page).contains(first.name));
		assertEquals(first.htmlUrl, shadowOf((WebView) page.findViewById(R.id.shop_html_webview)).getLastLoadedUrl());

		// Both buttons open the option chooser, and only the action extra tells adding to the cart
		// apart from buying now.
		detail.findViewById(R.id.shop_detail_addtocart).performClick();
		assertEquals("addtocart", next(detail, BuyItemActivity.class).getStringExtra("action"));
		detail.findViewById(R.id.shop_detail_buy).performClick();
		intent = next(detail, BuyItemActivity.class);
		assertEquals("buynow", intent.getStringExtra("action"));
		assertEquals(first.name, ((Item) intent.getSerializableExtra("item")).name);
	}
}
