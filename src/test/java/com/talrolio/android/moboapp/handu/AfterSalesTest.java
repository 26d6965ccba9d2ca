/*
 * Robolectric tests of the after-sales screens: commenting on a finished order, deleting your own
 * comments, and asking to return or exchange order lines. Each test logs in a fresh user through
 * the helpers in OrdersTest. It then drives the real activities by clicking views, and checks both
 * the visible screen text and what the stub server now holds. When a screen is started for a
 * result, the test opens the started activity by hand. Once that activity finishes, the test feeds
 * a result back to the caller with shadowOf(...).receiveResult, so the caller reloads its lists.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.all;
import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static com.talrolio.android.moboapp.Screens.text;
import static com.talrolio.android.moboapp.Screens.withText;
import static com.talrolio.android.moboapp.handu.OrdersTest.exact;
import static com.talrolio.android.moboapp.handu.OrdersTest.orders;
import static com.talrolio.android.moboapp.handu.OrdersTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduApplyChangeActivity;
import com.talrolio.android.moboapp.handu.activity.HanduApplyReturnActivity;
import com.talrolio.android.moboapp.handu.activity.HanduCommentActivity;
import com.talrolio.android.moboapp.handu.activity.HanduDetailActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMyCommentsActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMyOrderActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMyReturnActivity;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class AfterSalesTest {

	@Before
	public void setUp() {
		Screens.device();
	}

	/** The view after the one with that exact text, in the same row. */
	private static View next(TextView view) {
		ViewGroup row = (ViewGroup) view.getParent();
		return row.getChildAt(row.indexOfChild(view) + 1);
	}

	@Test
	public void commentingAFinishedOrderShowsTheCommentOnTheGoodsAndUnderMyComments() throws Exception {
		user();
		HanduMyOrderActivity finished = orders("finished");
		// Index 0 is the first finished order that still offers a comment button.
		exact(finished, "评 论", 0).performClick();
		HanduCommentActivity comment = Screens.follow(finished, HanduCommentActivity.class);
		// The rating starts at 1 before any tap.
		assertTrue(text(comment).contains("商品1:\n针织开衫\n颜色:白色 尺码:M\n评分：\n1\n"));
		TextView rate = exact(comment, "1", 0);
		// Five taps would take 1 to 6, but the assertion below expects 5, so the rating stops at
		// its top value.
		for (int i = 0; i < 5; i++) {
			Screens.tap(next(rate));
		}
		assertEquals("5", rate.getText().toString());
		all(comment, EditText.class).get(0).setText("很合身");
		exact(comment, "提交评论", 0).performClick();
		// Settling lets the submit request finish before isFinishing is checked.
		Screens.settle();
		assertTrue(comment.isFinishing());

		// A fresh copy of the finished orders no longer offers to comment on the order just
		// commented.
		assertFalse(text(orders("finished")).contains("评 论"));
		String mine = text(open(HanduMyCommentsActivity.class));
		assertTrue(mine, mine.contains("我的评分：5\n很合身\n"));
		// The id is read before the try, so the finally block can remove the comment even when the
		// goods page check fails.
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(HanduUtils.getInstance().getMyComment().get(0).commentId);
		try {
			HanduDetailActivity goods = open(HanduDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					HanduDetailActivity.class).putExtra("goodsId", "103"));
			// The goods page shows its comments only after its comments tab is opened.
			withText(goods, "商品评价").performClick();
			Screens.settle();
			assertTrue(text(goods).contains("很合身"));
		} finally {
			// The goods' comments are shared by all tests.
			HanduUtils.getInstance().deleteComment(ids);
		}
	}

	@Test
	public void checkedCommentsAreDeletedAndASecondDeleteRemovesOnlyTheCheckedOnes() throws Exception {
		Store.User user = user();
		// Three comments on goods 101 go straight into the user's store record, each with its own
		// id from Store.nextId.
		for (String content : new String[] { "评论一", "评论二", "评论三" }) {
			user.array("Comments").put(new JSONObject().put("CommentId", String.valueOf(Store.nextId()))
					.put("GoodsId", "101").put("Content", content).put("Date", "2026-11-05 10:00:00").put("Rate", 4)
					.put("ItemName", "条纹衬衫").put("ItemImageUrl", "http://www.shop.example/images/goods1.png"));
		}
		HanduMyCommentsActivity mine = open(HanduMyCommentsActivity.class);
		// Box 1 belongs to the second comment, so only that one is deleted.
		all(mine, CheckBox.class).get(1).setChecked(true);
		exact(mine, "删除", 0).performClick();
		Screens.settle();
		assertTrue(text(mine).contains("评论一") && text(mine).contains("评论三") && !text(mine).contains("评论二"));

		// After the first delete the list holds the first and third comments, so box 0 is now the
		// first one.
		all(mine, CheckBox.class).get(0).setChecked(true);
		exact(mine, "删除", 0).performClick();
		Screens.settle();
		assertTrue(text(mine), text(mine).contains("评论三") && !text(mine).contains("评论一"));

		((View) withText(mine, "评论三").getParent()).performClick();
		Intent goods = started(mine);
		assertEquals(HanduDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("101", goods.getStringExtra("goodsId"));
	}

	/** Chooses the order in the returns screen's list, as the user does. */
	private static void choose(HanduMyReturnActivity returns, String orderId) {
		// Every entry equal to the id is selected in turn, so the last match wins; with no match
		// the selection stays as it was.
		Spinner orders = all(returns, Spinner.class).get(0);
		for (int i = 0; i < orders.getCount(); i++) {
			if (orderId.equals(orders.getItemAtPosition(i))) {
				orders.setSelection(i);
			}
		}
		// Settling lets the screen load the lines of the chosen order.
		Screens.settle();
	}

	@Test
	public void aReturnedLineIsNoLongerOpenAndTheSubmittedOrderMovesToTheSecondTab() throws Exception {
		user();
		HanduMyReturnActivity returns = open(HanduMyReturnActivity.class);
		choose(returns, "1003");
		assertTrue(text(returns), text(returns).contains("针织开衫\n颜色:白色 尺码:M\n数量：1\n可退换数量：1\n申请换货\n申请退货\n"));
		exact(returns, "申请退货", 0).performClick();
		Intent request = started(returns);
		HanduApplyReturnActivity apply = open(HanduApplyReturnActivity.class, request);
		// The line has one returnable piece, so increasing from 1 must leave the amount at 1.
		TextView amount = exact(apply, "1", 0);
		Screens.tap(next(amount));
		assertEquals("1", amount.getText().toString());
		all(apply, EditText.class).get(0).setText("尺码不合适");
		exact(apply, "提交申请", 0).performClick();
		Screens.settle();
		assertTrue(apply.isFinishing());

		// Result code 0 is delivered for the started request, and the screen reloads its orders.
		// Order 1003 is chosen again because the list is rebuilt.
		shadowOf(returns).receiveResult(request, 0, null);
		Screens.settle();
		choose(returns, "1003");
		String text = text(returns);
		// After the request the returnable count drops to 0 and the pending return shows 139.00
		// for one piece, with a cancel button.
		assertTrue(text, text.contains("可退换数量：0\n退货：\n金额：139.00元\n退货数量：1\n退货原因：尺码不合适\n取消\n"));
		assertFalse(text, text.contains("申请换货"));

		// Submitting sends the whole order; reopening the screen then shows no order list and the
		// empty message, since no order has returnable lines left.
		exact(returns, "提 交", 0).performClick();
		Screens.settle();
		returns = open(HanduMyReturnActivity.class);
		assertTrue(all(returns, Spinner.class).isEmpty());
		withText(returns, "当前无可退换货订单");
		exact(returns, "退换货记录", 0).performClick();
		text = text(returns);
		// The records tab lists 1003 as under review, next to order 1006 shown as returned.
		assertTrue(text, text.contains("订单号：1003\n申请日期：") && text.contains("订单状态：审核中\n"));
		assertTrue(text, text.contains("订单号：1006\n申请日期：") && text.contains("订单状态：已退货\n"));
	}

	@Test
	public void aCancelledRequestGivesItsAmountBackForAnExchange() throws Exception {
		user();
		// The return request is made straight through the shopping utils, so the screen opens with
		// the line already taken.
		assertTrue(HanduShoppingUtils.getInstance().appplyReturn("1003", "103", "10302", 1, "不喜欢"));
		HanduMyReturnActivity returns = open(HanduMyReturnActivity.class);
		choose(returns, "1003");
		assertTrue(text(returns).contains("可退换数量：0\n退货：\n"));
		// Cancelling the pending return gives its one piece back, and the exchange and return
		// buttons come back.
		Screens.tap(exact(returns, "取消", 0));
		choose(returns, "1003");
		assertTrue(text(returns), text(returns).contains("可退换数量：1\n申请换货\n申请退货\n"));
		assertFalse(text(returns).contains("退货原因"));

		exact(returns, "申请换货", 0).performClick();
		Intent request = started(returns);
		HanduApplyChangeActivity change = open(HanduApplyChangeActivity.class, request);
		// An exchange needs a colour and a size chosen before the amount and reason.
		exact(change, "黑色", 0).performClick();
		exact(change, "M", 0).performClick();
		TextView amount = exact(change, "1", 0);
		Screens.tap(next(amount));
		assertEquals("1", amount.getText().toString());
		all(change, EditText.class).get(0).setText("想要黑色");
		exact(change, "提交申请", 0).performClick();
		Screens.settle();
		assertTrue(change.isFinishing());

		shadowOf(returns).receiveResult(request, 0, null);
		Screens.settle();
		choose(returns, "1003");
		assertTrue(text(returns), text(returns).contains("可退换数量：0\n换货为：\n颜色:黑色 尺码:M\n换货数量：1\n换货原因：想要黑色\n"));
	}
}
