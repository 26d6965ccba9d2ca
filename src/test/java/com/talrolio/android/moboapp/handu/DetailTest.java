/*
 * Robolectric tests that drive the goods detail screen against the stub server. They cover the
 * shown prices and options, image gallery, tabs and visit history, the login redirect, add to
 * cart, favourites, share and buy now. Each test opens the screen with a goodsId extra. Tests that
 * need a user create one in Store and log it in, then read that user's stored arrays to check what
 * the screen sent.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.all;
import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduCartActivity;
import com.talrolio.android.moboapp.handu.activity.HanduDetailActivity;
import com.talrolio.android.moboapp.handu.activity.HanduFavoritesActivity;
import com.talrolio.android.moboapp.handu.activity.HanduLoginActivity;
import com.talrolio.android.moboapp.handu.activity.HanduOrderDetailsActivity;
import com.talrolio.android.moboapp.handu.activity.ImageDialog;
import com.talrolio.android.moboapp.handu.data.HanduCartItem;
import com.talrolio.android.moboapp.handu.data.HanduCartPriceInfo;
import com.talrolio.android.moboapp.handu.data.HistoryRecord;
import com.talrolio.android.moboapp.handu.utils.HanduHistoryUtils;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.handu.views.GalleryFlow;
import com.talrolio.android.moboapp.utils.AppApplication;
import com.umeng.socialize.controller.UMWXHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

import stubserver.StubServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Before
	public void setUp() {
		// Resets the simulated device before each test.
		Screens.device();
	}

	/**
	 * Opens the detail screen for a goods id, passed as the "goodsId" extra.
	 */
	private static HanduDetailActivity goods(String id) {
		return open(HanduDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				HanduDetailActivity.class).putExtra("goodsId", id));
	}

	/** Logs in a new user of the test's own, whose stored state it returns. */
	private static Store.User newUser() throws Exception {
		// Store.nextId makes each user name unique, so one test's cart or favourites never leak
		// into another's. The password given to login must match the one stored here.
		Store.User user = Store.addUser("137" + Store.nextId(), "123456");
		String key = HanduShoppingUtils.getInstance().login(user.name, "123456");
		((AppApplication) RuntimeEnvironment.getApplication()).setUserKey(key);
		return user;
	}

	/** The amount row's view at that index: 1 minus, 3 plus, 5 share, 6 favourite. */
	private static View amountRow(HanduDetailActivity detail, int index) {
		// Finds the amount label, then takes a sibling by position from the same row. The indices
		// in the comment above only hold while the row keeps its current child order.
		return ((ViewGroup) withText(detail, "数量").getParent()).getChildAt(index);
	}

	private static AlertDialog dialog(String title) {
		// Lets pending work finish so the dialog built from the server reply exists before it is
		// read.
		Screens.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Screens.settle();
	}

	@Test
	public void theGoodsPageShowsTheGoodsItsTabsAndKeepsTheVisit() {
		// Clears the history first, so the last record can only come from this visit.
		HanduHistoryUtils.getInstance(RuntimeEnvironment.getApplication()).clearHistory();
		HanduDetailActivity detail = goods("101");
		String text = Screens.text(detail);
		// Goods 101 shows a market price, a special price of 99.00 and a member price of 94.00.
		assertTrue(text, text.contains("条纹衬衫") && text.contains("市场价: ¥ 199.00") && text.contains("特惠价: ¥ 99.00")
				&& text.contains("会员价: ¥ 94.00"));
		assertTrue(text.contains("颜色") && text.contains("黑色") && text.contains("尺码") && text.contains("L"));
		ArrayList<HistoryRecord> history = HanduHistoryUtils.getInstance(detail).getHistoryRecords();
		assertEquals("101", history.get(history.size() - 1).goodsId);

		GalleryFlow gallery = all(detail, GalleryFlow.class).get(0);
		assertEquals(2, gallery.getAdapter().getCount());
		// Clicking gallery position 1, the second of the two images, opens an ImageDialog titled
		// with the goods name.
		gallery.performItemClick(null, 1, 1);
		Dialog image = ShadowDialog.getLatestDialog();
		assertTrue(image instanceof ImageDialog && image.isShowing());
		assertEquals("条纹衬衫", shadowOf(image).getTitle().toString());
		image.dismiss();

		withText(detail, "宝贝详情").performClick();
		Screens.settle();
		WebView html = (WebView) ((ViewGroup) detail.findViewById(R.id.handu_detail_webviewlayout)).getChildAt(0);
		// The detail HTML is loaded into the first child of the webview layout.
		assertTrue(html.isShown() && shadowOf(html).getLastLoadDataWithBaseURL().data.contains("面料舒适"));

		withText(detail, "商品评价").performClick();
		Screens.settle();
		withText(detail, "此款商品暂无评论。");

		withText(detail, "商品尺码").performClick();
		WebView size = (WebView) ((ViewGroup) detail.findViewById(R.id.handu_detail_sizeinfolayout)).getChildAt(0);
		assertTrue(size.isShown() && shadowOf(size).getLastLoadDataWithBaseURL().data.contains("胸围"));

		// No one is logged in yet, so the cart button opens login with target "cart" instead of
		// the cart.
		Screens.tap(detail.findViewById(R.id.handu_detail_top_cartbutton));
		Intent login = started(detail);
		assertEquals(HanduLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("cart", login.getStringExtra("target"));
		Screens.login();
		// Once logged in, the reopened screen's cart button goes straight to the cart.
		detail = goods("101");
		Screens.tap(detail.findViewById(R.id.handu_detail_top_cartbutton));
		assertEquals(HanduCartActivity.class.getName(), started(detail).getComponent().getClassName());
	}

	@Test
	public void commentsOfTheGoodsAndAPageWithoutSizeChart() {
		HanduDetailActivity detail = goods("102");
		// Goods 102 has no size chart, so its size tab button is hidden, and it shows a promotion
		// price instead.
		assertFalse(detail.findViewById(R.id.handu_detail_sizebutton).isShown());
		assertTrue(Screens.text(detail).contains("促销价: ¥ 109.00"));
		withText(detail, "商品评价").performClick();
		Screens.settle();
		String text = Screens.text(detail);
		// Commenter names show masked, with only their first and last parts visible.
		assertTrue(text, text.contains("尺码合适。") && text.contains("顾***客1") && text.contains("2026-11-02 12:00:00"));
		assertTrue(text, text.contains("顾***号老会员"));
	}

	@Test
	public void addToCartStoresTheLineAndRefusesAShortStock() throws Exception {
		HanduDetailActivity detail = goods("101");
		// Adding to the cart while logged out sends the user to login first.
		withText(detail, "加入购物车").performClick();
		Screens.settle();
		assertEquals(HanduLoginActivity.class.getName(), started(detail).getComponent().getClassName());

		Store.User user = newUser();
		detail = goods("101");
		withText(detail, "加入购物车").performClick();
		// Adding before any colour and size are chosen is refused with a prompt dialog.
		dialog("请选择商品的颜色尺寸等信息");
		withText(detail, "白色").performClick();
		withText(detail, "M").performClick();
		// One tap on plus raises the amount from its default of 1 to 2.
		Screens.tap(amountRow(detail, 3));
		withText(detail, "加入购物车").performClick();
		AlertDialog added = dialog("加入购物车成功");
		// White in size M is stored as product 10102 with amount 2.
		JSONObject line = user.array("Cart").getJSONObject(0);
		assertEquals("10102", line.getString("ProductId"));
		assertEquals(2, line.getInt("Amount"));
		click(added, DialogInterface.BUTTON_POSITIVE);
		assertEquals(HanduCartActivity.class.getName(), started(detail).getComponent().getClassName());

		// Switching to S keeps amount 2, which that size cannot cover. The server refuses, and the
		// cart still holds its single line.
		withText(detail, "S").performClick();
		Screens.tap(amountRow(detail, 3));
		withText(detail, "加入购物车").performClick();
		assertEquals("商品库存不足", shadowOf(dialog("加入购物车失败")).getMessage().toString());
		assertEquals(1, user.array("Cart").length());

		withText(detail, "L").performClick();
		withText(detail, "加入购物车").performClick();
		// The negative button of the success dialog closes the detail screen.
		click(dialog("加入购物车成功"), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aFavouriteIsKeptOnceAndOffersTheFavourites() throws Exception {
		Store.User user = newUser();
		HanduDetailActivity detail = goods("103");
		// Index 6 of the amount row is the favourite button.
		Screens.tap(amountRow(detail, 6));
		dialog("成功加入收藏夹");
		JSONArray favourites = user.array("Favourites");
		assertEquals("103", favourites.getJSONObject(0).getString("GoodsId"));

		// A second tap finds the goods already kept. The positive button opens the favourites
		// list, and the stored list still holds one entry.
		Screens.tap(amountRow(detail, 6));
		click(dialog("这件商品已经在收藏夹中"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(HanduFavoritesActivity.class.getName(), started(detail).getComponent().getClassName());
		assertEquals(1, favourites.length());
	}

	@Test
	public void shareListsThePlatformsAndRecordsTheShare() {
		HanduDetailActivity detail = goods("101");
		// The action count is taken before tapping, so index "actions" is the first action this
		// share records.
		int actions = StubServer.actions.size();
		// Clearing the static title means only this share can set it.
		UMWXHandler.CONTENT_TITLE = null;
		Screens.tap(amountRow(detail, 5));
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] platforms = shadowOf(share).getItems();
		assertEquals("微信", platforms[3].toString());
		assertEquals("朋友圈", platforms[4].toString());
		// Picking item 3 shares to the first of the two listed platforms. That sets the share
		// title and records a "share" action for goods 101.
		shadowOf(share).clickOnItem(3);
		assertEquals("分享到微信", UMWXHandler.CONTENT_TITLE);
		Map<String, String> action = StubServer.actions.get(actions);
		assertEquals("share", action.get("action"));
		assertEquals("101", action.get("Other_id"));
	}

	@Test
	public void buyNowPricesTheLineAndOpensCheckoutOrRefusesAShortStock() throws Exception {
		newUser();
		HanduDetailActivity detail = goods("101");
		withText(detail, "黑色").performClick();
		withText(detail, "M").performClick();
		Screens.tap(amountRow(detail, 3));
		withText(detail, "立即购买").performClick();
		Intent checkout = started(detail);
		assertEquals(HanduOrderDetailsActivity.class.getName(), checkout.getComponent().getClassName());
		assertFalse(checkout.getBooleanExtra("isFromCart", true));
		HanduCartItem line = ((ArrayList<HanduCartItem>) checkout.getSerializableExtra("itemList")).get(0);
		// Black in size M is product 10105.
		assertEquals("10105", line.productId);
		assertEquals(2, line.amount);
		// 198 is 2 × 99.00, the special price, not the 94.00 member price.
		assertEquals(198f, ((HanduCartPriceInfo) checkout.getSerializableExtra("priceInfo")).price, 0.001);

		withText(detail, "S").performClick();
		Screens.tap(amountRow(detail, 3));
		withText(detail, "立即购买").performClick();
		assertEquals("商品库存不足", shadowOf(dialog("立即购买失败")).getMessage().toString());
		// After the stock refusal no checkout screen is started.
		assertEquals(null, started(detail));
	}
}
