/*
 * Builds a fixed vertical list of rows from nodes: each row is a full-width image, an icon beside
 * a title, or an icon beside a title stacked over a body text, and tapping any part of a row hands
 * its node to the hosting activity. The constructor keeps only nodes of those three types and
 * builds one horizontal row per node through getView. It stacks the rows in a single vertical
 * LinearLayout, the one child it adds to this group. Each row is exactly parentWidth by
 * parentHeight, and onMeasure and onLayout then size and place that column.
 */
package com.talrolio.android.moboapp.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.activity.BaseActivity;
import com.talrolio.android.moboapp.data.Node;
import com.talrolio.android.moboapp.utils.AppGlobal;
import com.talrolio.android.moboapp.utils.ImageUtils;

import java.util.ArrayList;

/**
 * only reserve "NODETYPE_SUPERLISTVIEW_IMAGE", "NODETYPE_SUPERLISTVIEW_ICON_TITLE" and
 * "NODETYPE_SUPERLISTVIEW_ICON_TITLE_TEXT"
 */

public class SuperListView extends ViewGroup {

	private BaseActivity activity;

	private ArrayList<Node> nodeList;
	private ImageUtils imageUtils;

	/**
	 * Row width and height in pixels, as given by the caller; rows are not sized from their
	 * content.
	 */
	private int width;
	private int lineHeight;

	public SuperListView(Context context, ArrayList<Node> nodeList,
			int parentWidth, int parentHeight) {
		super(context);

		// With no nodes the view stays empty and every field stays null.
		if (nodeList == null || nodeList.size() == 0)
			return;

		// Removes from the caller's own list each node whose type is not one of the three list
		// types, so the caller's list ends up filtered too.
		for (int i = 0; i < nodeList.size(); i++) {
			String nodeTypeId = nodeList.get(i).nodeTypeId;
			if (nodeTypeId
					.equals(AppGlobal.NODETYPE_SUPERLISTVIEW_IMAGE)
					|| nodeTypeId
							.equals(AppGlobal.NODETYPE_SUPERLISTVIEW_ICON_TITLE)
					|| nodeTypeId
							.equals(AppGlobal.NODETYPE_SUPERLISTVIEW_ICON_TITLE_TEXT)) {
			} else {
				nodeList.remove(i);
				// the next node has moved into slot i
				i--;
			}
		}

		// Every node may have been filtered out, which again leaves an empty view.
		if (nodeList.size() == 0)
			return;

		this.nodeList = nodeList;
		width = parentWidth;
		lineHeight = parentHeight;
		// The context must be a BaseActivity or the cast throws ClassCastException; the activity
		// builds every view, supplies colors and handles clicks.
		activity = (BaseActivity) context;
		imageUtils = ImageUtils.getInstance(activity);
		LinearLayout lLayout = new LinearLayout(activity);
		// The column is sized up front at one lineHeight per node, e.g. 5 nodes at 120 px give 600
		// px, even if some nodes later yield no row.
		lLayout.setLayoutParams(new ViewGroup.LayoutParams(width,
				nodeList.size() * lineHeight));
		lLayout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < nodeList.size(); i++) {
			// getView returns null for a node with no params; such nodes add no row.
			LinearLayout row = getView(nodeList.get(i));
			if (row != null)
				lLayout.addView(row);
		}
		addView(lLayout);
	}

	/**
	 * Returns null when the node or its params are null; otherwise the row is filled by whichever
	 * of the three type checks below matches.
	 */
	private LinearLayout getView(final Node node) {
		LinearLayout lLayout = null;
		if (node == null || node.params == null)
			return lLayout;
		lLayout = new LinearLayout(activity);
		lLayout.setLayoutParams(new LinearLayout.LayoutParams(width, lineHeight));
		lLayout.setOrientation(LinearLayout.HORIZONTAL);

		// The image fills the whole row, stretched to its exact size by FIT_XY, and is loaded
		// through ImageUtils from the "image" param.
		if (node.nodeTypeId.equals(AppGlobal.NODETYPE_SUPERLISTVIEW_IMAGE)) {
			ImageView iv = new ImageView(activity);
			iv.setLayoutParams(new LinearLayout.LayoutParams(width, lineHeight));
			iv.setScaleType(ScaleType.FIT_XY);
			imageUtils.setBitmapToImageView(
					(String) node.params.get("image"), iv, true);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resolveClick(node);

				}
			});
			lLayout.addView(iv);
		}

		// The icon takes a quarter of the width and the centred title the other three quarters,
		// e.g. width 480 gives 120 and 360; integer division can leave a pixel unused, as with
		// 481.
		if (node.nodeTypeId
				.equals(AppGlobal.NODETYPE_SUPERLISTVIEW_ICON_TITLE)) {
			ImageView iv = new ImageView(activity);
			iv.setLayoutParams(new LinearLayout.LayoutParams(width / 4,
					lineHeight));
			iv.setScaleType(ScaleType.CENTER_INSIDE);
			imageUtils.setBitmapToImageView(
					(String) node.params.get("icon"), iv, true);

			TextView tv = new TextView(activity);
			tv.setText((String) node.params.get("title"));
			tv.setTextSize(22);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new LinearLayout.LayoutParams(width * 3 / 4,
					lineHeight));
			tv.setTextColor(activity.getResources().getColor(
					R.color.supergridview_text));
			// Icon and title share the same action, so a tap anywhere on the row opens the node.
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resolveClick(node);
				}
			});
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resolveClick(node);
				}
			});
			lLayout.addView(iv);
			lLayout.addView(tv);
		}

		if (node.nodeTypeId
				.equals(AppGlobal.NODETYPE_SUPERLISTVIEW_ICON_TITLE_TEXT)) {
			ImageView iv = new ImageView(activity);
			iv.setLayoutParams(new LinearLayout.LayoutParams(width / 4,
					lineHeight));
			iv.setScaleType(ScaleType.CENTER_INSIDE);
			imageUtils.setBitmapToImageView(
					(String) node.params.get("icon"), iv, true);

			// Title and text stack in a column beside the icon, splitting the row height one third
			// to two thirds, e.g. lineHeight 120 gives a 40 px title and an 80 px text pushed to
			// the bottom.
			LinearLayout lLayout2 = new LinearLayout(activity);
			lLayout2.setOrientation(LinearLayout.VERTICAL);
			lLayout2.setLayoutParams(new LinearLayout.LayoutParams(width * 3 / 4,
					lineHeight));

			TextView tv1 = new TextView(activity);
			tv1.setText((String) node.params.get("title"));
			tv1.setTextSize(12);
			tv1.setTextColor(activity.getResources().getColor(R.color.supergridview_text));
			tv1.setLayoutParams(new LinearLayout.LayoutParams(width * 3 / 4,
					lineHeight / 3));
			tv1.setGravity(Gravity.LEFT);

			TextView tv2 = new TextView(activity);
			tv2.setText((String) node.params.get("text"));
			tv2.setTextSize(14);
			tv2.setTextColor(activity.getResources().getColor(R.color.supergridview_text));
			tv2.setLayoutParams(new LinearLayout.LayoutParams(width * 3 / 4, lineHeight * 2/3));
			tv2.setGravity(Gravity.BOTTOM);

			tv1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resolveClick(node);
				}
			});

			tv2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resolveClick(node);
				}
			});
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resolveClick(node);
				}
			});

			lLayout2.addView(tv1);
			lLayout2.addView(tv2);

			lLayout.addView(iv);
			lLayout.addView(lLayout2);
		}
		return lLayout;

	}

	/**
	 * Every clickable part of every row ends up here, so the activity decides what opening a node
	 * does.
	 */
	private void resolveClick(Node node) {
		activity.startTemplet(node);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Children are placed side by side from the left edge at the top, each at its measured
		// size; the constructor adds only the one column, so it sits at 0,0.
		int childLeft = 0;

		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			final int childWidth = childView.getMeasuredWidth();
			childView.layout(childLeft, 0, childLeft + childWidth,
					childView.getMeasuredHeight());
			childLeft += childWidth;
		}
	}

	/**
	 * Children get this group's own specs, and only when both are EXACTLY; otherwise they are not
	 * measured here and onLayout uses the size they last measured to, which is zero before any
	 * measure.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
			return;
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			return;
		}

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View childView = getChildAt(i);
			if (childView != null) {
				childView.measure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}
}
