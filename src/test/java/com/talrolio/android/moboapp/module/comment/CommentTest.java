/*
 * Robolectric tests of node comments against the stub NodeApi. They check that a node's stored
 * comments show with their images, that good and bad votes update both the buttons and the stored
 * counts, that a written comment then appears in the list, and that the comment bar sends a
 * logged-out user to login and a logged-in one to the write screen. The helper below builds the
 * same intent for both comment screens.
 */
package com.talrolio.android.moboapp.module.comment;

import static com.talrolio.android.moboapp.Screens.all;
import static com.talrolio.android.moboapp.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.module.comment.activity.ShowCommentActivity;
import com.talrolio.android.moboapp.module.comment.activity.WriteCommentActivity;
import com.talrolio.android.moboapp.module.login.LoginDialog;
import com.talrolio.android.moboapp.views.ImageDialog;
import com.talrolio.android.moboapp.views.ImageViewWithBorder;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.NodeApi;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	@Before
	public void setUp() {
		Screens.device();
	}

	/** The intent CommentView sends for a node's data item. */
	private static Intent comments(Class<?> screen, String nodeId, int index) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("nodeId", nodeId)
				.putExtra("dataSourceId", "").putExtra("index", index);
	}

	/** The shown TextView whose whole text is the given one. */
	private static TextView exactly(Activity activity, String text) {
		// Only shown views whose whole text matches count. A missing text fails the test with the
		// screen's text.
		for (TextView view : all(activity, TextView.class)) {
			if (view.isShown() && view.getText().toString().equals(text)) {
				return view;
			}
		}
		throw new AssertionError("no \"" + text + "\" on the screen:\n" + Screens.text(activity));
	}

	@Test
	public void aNodesCommentsShowWithTheirImagesAndCountEachVoteOnce() throws Exception {
		// The seeded comments are copied first and put back in finally, because the votes below
		// change the shared static store that other tests read.
		String seeded = NodeApi.comments.get("111/1").toString();
		try {
			ShowCommentActivity show = open(ShowCommentActivity.class, comments(ShowCommentActivity.class, "111", 1));
			String text = Screens.text(show);
			for (String shown : new String[] { "小林", "面料很舒服，颜色和图片一样", "-(0)", "阿梅", "尺码偏大，建议买小一号",
					"+(1)" }) {
				assertTrue(text, text.contains(shown));
			}
			assertTrue(text, text.contains("2026"));

			// Two bordered images appear. Tapping the second opens an ImageDialog.
			assertEquals(2, all(show, ImageViewWithBorder.class).size());
			Screens.tap(all(show, ImageViewWithBorder.class).get(1));
			assertTrue(ShadowDialog.getLatestDialog() instanceof ImageDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());

			// The good button starts at 3. The first tap makes it 4 and the second 5, and each tap
			// also reaches the store.
			Button good = (Button) exactly(show, "+(3)");
			Screens.tap(good);
			assertEquals("+(4)", good.getText().toString());
			Screens.tap(good);
			assertEquals("+(5)", good.getText().toString());
			Button bad = (Button) exactly(show, "-(2)");
			Screens.tap(bad);
			assertEquals("-(3)", bad.getText().toString());
			// The store now holds Good 5 on the first comment and Bad 3 on the second.
			assertEquals(5, NodeApi.comments.get("111/1").getJSONObject(0).getInt("Good"));
			assertEquals(3, NodeApi.comments.get("111/1").getJSONObject(1).getInt("Bad"));

			// Index 2 of node 111 has no comments, so the empty notice shows.
			text = Screens.text(open(ShowCommentActivity.class, comments(ShowCommentActivity.class, "111", 2)));
			assertTrue(text, text.contains("暂无评论"));
		} finally {
			NodeApi.comments.put("111/1", new JSONArray(seeded));
		}
	}

	@Test
	public void aWrittenCommentShowsInTheNodesComments() {
		WriteCommentActivity write = open(WriteCommentActivity.class, comments(WriteCommentActivity.class, "112", 2));
		all(write, EditText.class).get(0).setText("版型很好看 会回购");
		// The first Button is the send button added in onCreate. Posting succeeds, so the screen
		// finishes.
		Screens.tap(all(write, Button.class).get(0));
		assertTrue(write.isFinishing());

		String text = Screens.text(open(ShowCommentActivity.class, comments(ShowCommentActivity.class, "112", 2)));
		assertTrue(text, text.contains("版型很好看 会回购"));
	}

	@Test
	public void theCommentBarWritesWhenLoggedInAndShowsTheNodesComments() {
		// A bare host activity is enough to hold a CommentView.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout row = new LinearLayout(host);
		// The layout params are match_parent wide and wrap_content high.
		row.addView(new CommentView(host, 60, "111", "", 1), new LinearLayout.LayoutParams(-1, -2));
		host.setContentView(row);
		Screens.settle();
		// A width above zero shows the bar was laid out, not just added.
		assertTrue(exactly(host, "写评论").getWidth() > 0);
		Screens.tap(exactly(host, "写评论"));
		// When logged out, "write comment" opens a LoginDialog instead of the write screen.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);

		// Reading comments works without login.
		Screens.tap(exactly(host, "评论"));
		ShowCommentActivity show = Screens.follow(host, ShowCommentActivity.class);
		assertTrue(Screens.text(show).contains("面料很舒服，颜色和图片一样"));

		Screens.login();
		// After login the same tap starts WriteCommentActivity with the bar's node id and index.
		Screens.tap(exactly(host, "写评论"));
		Intent write = Screens.started(host);
		assertEquals(WriteCommentActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("111", write.getStringExtra("nodeId"));
		assertEquals(1, write.getIntExtra("index", 0));
	}
}
