/*
 * Covers two template screens that receive their nodes through a nodeIdList extra. ModelA0 shows
 * its nodes as a swipeable banner with a caption, a grid and a list, and a tapped node opens that
 * node's template with the node's children. ActivityGroupModel shows one button per node and
 * embeds the tapped node's template in its container. template() builds the start intent, and
 * assertOpens checks a started intent by class and node ids.
 */
package com.talrolio.android.moboapp.model;

import static com.talrolio.android.moboapp.Screens.all;
import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.views.ScrollImages;
import com.talrolio.android.moboapp.views.TextBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

	@Before
	public void setUp() {
		Screens.device();
	}

	/** The intent BaseActivity.startTemplet sends: the template with the node ids it shows. */
	private static Intent template(Class<?> screen, String... nodeIds) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putStringArrayListExtra("nodeIdList",
				new ArrayList<String>(Arrays.asList(nodeIds)));
	}

	/**
	 * The id lists are compared in order, so children must arrive in the order the node data gives
	 * them.
	 */
	private static void assertOpens(Intent intent, Class<?> screen, String... nodeIds) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(Arrays.asList(nodeIds), intent.getStringArrayListExtra("nodeIdList"));
	}

	/**
	 * The cast fails the test if the view holds anything but a BitmapDrawable.
	 */
	private static int imageWidth(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void a0ShowsItsNodesInBannerGridAndListAndOpensATappedNodesTemplate() {
		ModelA0 a0 = open(ModelA0.class, template(ModelA0.class, "11", "12", "13"));
		String text = Screens.text(a0);
		for (String shown : new String[] { "新品上市", "本周新到的衣服", "分类浏览", "女装和男装", "限时特卖",
				"每天十点开抢" }) {
			assertTrue(text, text.contains(shown));
		}

		// The banner: one page per node with the node's image (320 wide; the placeholder is 96),
		// and the caption of the page it snaps to.
		ScrollImages banner = all(a0, ScrollImages.class).get(0);
		TextBar caption = all(a0, TextBar.class).get(0);
		assertEquals(3, banner.getChildCount());
		assertEquals(320, imageWidth((ImageView) banner.getChildAt(2)));
		assertEquals("新品上市", caption.getText().toString());
		// The drag runs from three quarters of the width to one eighth, for example from 360 to 60
		// on a 480-wide screen. That moves the banner left by five eighths of a page, so it snaps
		// to the second page and the caption follows.
		int w = a0.screenWidth;
		long t = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 3 / 4, 20, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w / 2, 21, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w / 8, 22, 0));
		assertEquals("分类浏览", caption.getText().toString());

		// A tap on the page opens that node's template (the tab group) with its children.
		Screens.tap(banner);
		assertOpens(started(a0), ActivityGroupModel.class, "121", "122");
		// A grid tile opens its node's A0 with its children.
		Screens.tap(Screens.withText(a0, "限时特卖"));
		assertOpens(started(a0), ModelA0.class, "111");
	}

	@Test
	public void theTabGroupShowsTheTappedNodesTemplateInItsContainer() {
		// The host: Robolectric's ActivityThread has no system context, which starting an embedded
		// activity (LocalActivityManager) reads while SDK-sandbox activities are on; turn them off.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);

		ActivityGroupModel group = open(ActivityGroupModel.class, template(ActivityGroupModel.class, "121", "122"));
		ViewGroup buttons = (ViewGroup) group.findViewById(R.id.activitygroup_buttons);
		assertEquals(2, buttons.getChildCount());
		// Each button's first child is its icon, which must be loaded 48 pixels wide.
		ImageView men = (ImageView) ((ViewGroup) buttons.getChildAt(1)).getChildAt(0);
		assertEquals(48, imageWidth(men));

		// The second button shows its template in the container. The first button then replaces it
		// with an item list, so the earlier content must be gone.
		Screens.tap(men);
		assertTrue(Screens.text(group).contains("限时特卖"));
		Screens.tap(((ViewGroup) buttons.getChildAt(0)).getChildAt(0));
		String text = Screens.text(group);
		assertTrue(text, text.contains("条纹衬衫") && text.contains("碎花长裙"));
		assertFalse(text.contains("限时特卖"));
	}
}
