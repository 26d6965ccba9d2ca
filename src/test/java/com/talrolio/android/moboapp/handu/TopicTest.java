/*
 * A Robolectric test of the topic screen for topic 1. It checks that the topic HTML loads into the
 * first WebView and that the goods list shows its first page, not yet including the trench coat.
 * Tapping "more" loads the rest and hides the button. Both a list row and a goods link clicked
 * inside the HTML open the goods detail screen with the right id.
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

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduDetailActivity;
import com.talrolio.android.moboapp.handu.activity.HanduTopicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {

	@Before
	public void setUp() {
		Screens.device();
	}

	@Test
	public void theTopicShowsItsPageAndGoodsTenAtATimeAndOpensTheGoodsPage() {
		HanduTopicActivity topic = open(HanduTopicActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				HanduTopicActivity.class).putExtra("topicId", "1"));
		WebView page = all(topic, WebView.class).get(0);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("秋冬专题"));
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("New Arrivals"));
		String text = Screens.text(topic);
		assertTrue(text, text.contains("条纹衬衫") && text.contains("小西装") && text.contains("促销价 ： ¥ 109.00"));
		// The trench coat lies beyond the first page, so it only appears after "more".
		assertFalse(text.contains("风衣"));

		View more = topic.findViewById(R.id.handu_topic_more);
		Screens.tap(more);
		assertTrue(Screens.text(topic).contains("风衣"));
		// Once the last page is loaded, the more button hides itself.
		assertFalse(more.isShown());

		((View) withText(topic, "风衣").getParent().getParent()).performClick();
		assertEquals("112", started(topic).getStringExtra("goodsId"));

		// Returning true means the screen handled the goods link itself. It opens the detail
		// screen with the id 101 taken from the link instead of navigating the WebView.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://www.shop.example/goods-101.html"));
		Intent intent = started(topic);
		assertEquals(HanduDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("101", intent.getStringExtra("goodsId"));
	}
}
