/*
 * Shows a grey bar with a white title above a row of indicator dots, one dot per node, with the
 * dot at index green and the rest grey. The constructor colors the bar and gathers titles only
 * when the first node is of the scroll icon-title type. Callers then move the highlight and title
 * with changeIndex, which redraws through postInvalidate.
 */
package com.talrolio.android.moboapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.activity.BaseActivity;
import com.talrolio.android.moboapp.data.Node;
import com.talrolio.android.moboapp.utils.AppGlobal;

import java.util.ArrayList;
import java.util.List;

public class TextBar extends TextView {
	private BaseActivity activity;
	/**
	 * Non-null titles in node order; it can be shorter than nodeList, because nodes without a
	 * title are skipped.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * The highlighted dot and shown title; changeIndex is the path that also updates the text and
	 * redraws.
	 */
	public int index = 0;
	private ArrayList<Node> nodeList;
	boolean hasText = false;

	public TextBar(Context context, ArrayList<Node> originalList) {
		super(context);
		this.nodeList = originalList;
		this.activity = (BaseActivity) context;

		// Only the first node's type is checked; later nodes do not affect hasText.
		if (nodeList != null&&nodeList.size() > 0
				&& nodeList.get(0).nodeTypeId
						.equals(AppGlobal.NODETYPE_SCROLL_ICON_TITLE)) {
			hasText = true;
		}

		if (hasText) {
			setBackgroundColor(activity.getResources().getColor(
					R.color.background_grey));
			for (int i = 0; i < originalList.size(); i++) {
				if (originalList.get(i).params.get("title") != null) {
					String title = (String) originalList.get(i).params
							.get("title");
					list.add(title);
				}
			}
			// Shows the first title, if there is one, before the first draw.
			changeIndex(0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint pt_grey = new Paint();

		pt_grey.setAntiAlias(true);
		pt_grey.setStyle(Paint.Style.FILL);
		pt_grey.setColor(activity.getResources().getColor(R.color.paint_grey));

		Paint pt_green = new Paint();

		pt_green.setAntiAlias(true);
		pt_green.setStyle(Paint.Style.FILL);
		pt_green
				.setColor(activity.getResources().getColor(R.color.paint_green));

		canvas.drawColor(Color.TRANSPARENT);

		// Dot radius is a tenth of the height, with centres three radii above the bottom, e.g.
		// height 100 gives radius 10 at y 70.
		int radius = getHeight() / 10;
		int cy = getHeight() - radius * 3;
		// Dots sit 4 radii apart, centred on the middle: with 3 nodes, width 300 and radius 10 the
		// centres fall at 110, 150 and 190. Dots come from nodeList, not from the title list.
		for (int i = 0; i < nodeList.size(); i++) {
			if (i != index)
				canvas.drawCircle(getWidth() / 2 - (nodeList.size() - 1) * 2
						* radius + i * 4 * radius, cy, radius, pt_grey);
			if (i == index)
				canvas.drawCircle(getWidth() / 2 - (nodeList.size() - 1) * 2
						* radius + i * 4 * radius, cy, radius, pt_green);
		}

		// Text is sized to a quarter of the bar height in pixels, so it scales with the bar.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getHeight() / 4);
		setPadding(0, 6, 0, 0);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setTextColor(Color.WHITE);
	}

	public void changeIndex(int index) {
		this.index = index;
		// An out-of-range index is still stored, so no dot turns green and the previous title
		// stays.
		if (list.size() != 0 && this.index >= 0 && this.index < list.size()) {
			setText(list.get(this.index));
		}
		// postInvalidate queues a redraw and may be called from a thread other than the UI thread.
		postInvalidate();
	}
}
