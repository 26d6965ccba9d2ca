/*
 * Drives the search screen from start to finish. A typed keyword opens a results list that holds
 * only the matching items. Tapping a history entry starts a search that carries the keyword as an
 * extra. Ten more searches then push the oldest keyword out of the history. setUp clears the
 * search history before each test, because the test's first check expects a fresh search screen to
 * show the empty-history text.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.all;
import static com.talrolio.android.moboapp.Screens.follow;
import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduItemListActivity;
import com.talrolio.android.moboapp.handu.activity.HanduSearchActivity;
import com.talrolio.android.moboapp.handu.utils.HanduSearchHistoryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		Screens.device();
		// Keywords left from an earlier test would still be listed, so the empty-history check
		// that follows would fail without this line.
		HanduSearchHistoryUtils.getInstance(RuntimeEnvironment.getApplication()).clearHistory();
	}

	/**
	 * Sets the text of the screen's first EditText and clicks its first Button, so those must be
	 * the keyword box and the search button.
	 */
	private static void search(HanduSearchActivity search, String keyword) {
		all(search, EditText.class).get(0).setText(keyword);
		all(search, Button.class).get(0).performClick();
	}

	@Test
	public void aKeywordOpensItsResultsAndStaysInTheHistoryOfTen() {
		HanduSearchActivity search = open(HanduSearchActivity.class);
		withText(search, "搜索记录为空");
		search(search, "衬衫");
		// The results must list the three shirt items and not the coat, and the load-more view
		// must stay hidden.
		HanduItemListActivity results = follow(search, HanduItemListActivity.class);
		String text = Screens.text(results);
		assertTrue(text, text.contains("搜索结果") && text.contains("条纹衬衫") && text.contains("格子衬衫")
				&& text.contains("商务衬衫"));
		assertFalse(text.contains("风衣"));
		assertFalse(results.findViewById(R.id.handu_itemlist_more).isShown());

		// On a fresh search screen the earlier keyword is a history entry, and tapping it must
		// start a search intent whose action is "search" and whose keyword is that entry.
		search = open(HanduSearchActivity.class);
		Screens.tap(withText(search, "衬衫"));
		Intent intent = started(search);
		assertEquals("search", intent.getStringExtra("action"));
		assertEquals("衬衫", intent.getStringExtra("keyword"));
		// Ten new keywords are searched in turn, and both the first and the last of them must
		// still be listed. The earlier "衬衫" must be gone, which holds only if the history keeps
		// ten entries and drops the oldest.
		for (int i = 0; i < 10; i++) {
			search(search, "关键词" + i);
		}
		text = Screens.text(open(HanduSearchActivity.class));
		assertTrue(text, text.contains("关键词0") && text.contains("关键词9"));
		assertFalse(text.contains("衬衫"));
	}
}
