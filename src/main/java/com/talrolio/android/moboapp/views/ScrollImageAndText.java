package com.talrolio.android.moboapp.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.talrolio.android.moboapp.data.Node;
import com.talrolio.android.moboapp.utils.ImageUtils;

import java.util.ArrayList;

/**
 * The banner: the node images (ScrollImages) over a caption bar (TextBar) that follows the page.
 */
public class ScrollImageAndText extends LinearLayout {

	private TextBar textBar;

	public ScrollImageAndText(Context context, ArrayList<Node> nodeList,
			ImageUtils imageUtils, int screenWidth) {
		super(context);
		setOrientation(VERTICAL);

		// The strip is screenWidth / 2 tall; the caption bar takes a fifth of it.
		ScrollImages scrollImages = new ScrollImages(context, nodeList, this);
		// For width 480: strip 192, bar 48, together 240. Integer division can lose a pixel: 479
		// gives 191 + 47 = 238, not 239.
		scrollImages.setLayoutParams(new LayoutParams(screenWidth,
				screenWidth * 2 / 5));
		textBar = new TextBar(context, nodeList);
		textBar.setLayoutParams(new LayoutParams(screenWidth, screenWidth / 10));

		addView(scrollImages);
		addView(textBar);
	}

	/**
	 * Only the caption bar changes; the image strip is not moved here.
	 */
	public void changeIndex(int index) {
		textBar.changeIndex(index);
	}
}
