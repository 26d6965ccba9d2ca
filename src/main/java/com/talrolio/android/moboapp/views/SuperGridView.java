/*
 * Builds a grid of tappable cells, one per node, with columnNum cells per row; each cell is
 * width/columnNum wide and lineHeight tall. The constructor first drops nodes whose type is not
 * one of the three grid types. It then nests the cells as horizontal rows inside one vertical
 * LinearLayout, the group's single child. A cell shows a full image, an icon with a title, or an
 * icon with a title and text. A tap on its parts opens that node through the activity.
 */
package com.talrolio.android.moboapp.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.activity.BaseActivity;
import com.talrolio.android.moboapp.data.Node;
import com.talrolio.android.moboapp.utils.AppGlobal;
import com.talrolio.android.moboapp.utils.ImageUtils;

import java.util.ArrayList;

public class SuperGridView extends ViewGroup {
	private BaseActivity activity;

	private int width;

	private int lineHeight;

	private int columnNum;

	private ArrayList<Node> nodeList;

	private int lineNum;

	private int itemTotalCount;

	private ImageUtils imageUtils;

	public SuperGridView(Context context, ArrayList<Node> nodeList, int width,
			int lineHeight, int columnNum) {
		super(context);

		// A null or empty list, or one with no grid nodes left after filtering, returns before any
		// field is set and leaves the group with no children.
		if (nodeList == null || nodeList.size() == 0)
			return;

		for (int i = 0; i < nodeList.size(); i++) {
			String type = nodeList.get(i).nodeTypeId;

			if (type.equals(AppGlobal.NODETYPE_SUPERGRIDVIEW_IMAGE)
					|| type.equals(AppGlobal.NODETYPE_SUPERGRIDVIEW_ICON_TITLE)
					|| type.equals(AppGlobal.NODETYPE_SUPERGRIDVIEW_ICON_TITLE_TEXT)) {
				// do nothing
			} else {
				// Non-grid nodes are removed from the caller's own list; stepping i back keeps the
				// element that shifts into slot i from being skipped.
				nodeList.remove(i);
				i--;
			}
		}

		if (nodeList.size() == 0)
			return;

		activity = (BaseActivity) context;

		this.width = width;
		this.nodeList = nodeList;
		this.columnNum = columnNum;
		this.lineHeight = lineHeight;

		imageUtils = ImageUtils.getInstance(activity);

		LinearLayout outestLayout = new LinearLayout(activity);
		outestLayout.setOrientation(LinearLayout.VERTICAL);

		this.itemTotalCount = this.nodeList.size();

		// Rows round up: 7 items in 3 columns give 2 full rows plus 1, and the last row holds a
		// single cell.
		lineNum = itemTotalCount / columnNum;

		if (itemTotalCount % columnNum > 0) {
			lineNum += 1;
		}

		for (int i = 0; i < lineNum; i++) {
			LinearLayout line = new LinearLayout(activity);
			line.setOrientation(LinearLayout.HORIZONTAL);

			for (int j = 0; j < columnNum; j++) {
				// Indexes past the last item are skipped, so the last row may be short.
				if (i * columnNum + j < itemTotalCount)
					line.addView(getView(nodeList.get(i * columnNum + j)));
			}

			outestLayout.addView(line);
		}

		addView(outestLayout);
	}

	private LinearLayout getView(final Node node) {
		LinearLayout result = null;

		// A missing node or params map yields null instead of a cell.
		if (node == null || node.params == null)
			return null;

		result = new LinearLayout(activity);
		result.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				this.width / this.columnNum, this.lineHeight);

		result.setLayoutParams(params);
		result.setBackgroundColor(activity.getResources().getColor(
				R.color.supergridview_background));

		// An image cell fills its whole box and stretches the picture to fit it.
		if (node.nodeTypeId.equals(AppGlobal.NODETYPE_SUPERGRIDVIEW_IMAGE)) {
			ImageView iv = new ImageView(activity);

			LayoutParams params2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			iv.setLayoutParams(params2);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			imageUtils.setBitmapToImageView(
					(String) node.params.get("image"),
					iv,true);

			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					resolveClick(node);
				}
			});

			result.addView(iv);
		}

		if (node.nodeTypeId.equals(AppGlobal.NODETYPE_SUPERGRIDVIEW_ICON_TITLE)) {
			ImageView iv = new ImageView(activity);

			// The icon takes a third of the cell and the title two thirds; with width 720 and 3
			// columns, a 240-pixel cell gives 80 and 160. The division runs left to right, so
			// 240*2/3 is computed as 480/3.
			LayoutParams ivParams = new LinearLayout.LayoutParams(this.width
					/ this.columnNum / 3, this.lineHeight);

			iv.setLayoutParams(ivParams);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageUtils.setBitmapToImageView(
					(String) node.params.get("icon"),
					iv,true);

			TextView tv = new TextView(activity);
			tv.setText((String) node.params
					.get("title"));
			tv.setTextSize(22);
			tv.setGravity(Gravity.CENTER);

			LayoutParams tvParams = new LinearLayout.LayoutParams(this.width
					/ this.columnNum * 2 / 3, this.lineHeight);
			tv.setLayoutParams(tvParams);

			tv.setTextColor(activity.getResources().getColor(R.color.supergridview_text));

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

			result.addView(iv);
			result.addView(tv);
		}

		if (node.nodeTypeId
				.equals(AppGlobal.NODETYPE_SUPERGRIDVIEW_ICON_TITLE_TEXT)) {

			ImageView iv = new ImageView(activity);

			LayoutParams ivParams = new LinearLayout.LayoutParams(this.width
					/ this.columnNum / 3, this.lineHeight);

			iv.setLayoutParams(ivParams);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageUtils.setBitmapToImageView(
					(String) node.params.get("icon"),
					iv,true);

			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			// The 10-pixel padding on each side is why both text views are 20 pixels narrower than
			// the column.
			layout.setPadding(10, 10, 10, 10);

			LayoutParams layoutParams = new LinearLayout.LayoutParams(
					this.width / this.columnNum * 2 / 3, this.lineHeight);
			layout.setLayoutParams(layoutParams);

			TextView titleTextView = new TextView(activity);
			titleTextView.setText((String) node.params
					.get("title"));
			titleTextView.setTextSize(16);
			titleTextView.setTextColor(activity.getResources().getColor(R.color.supergridview_text));

			// Title and text split the height a third to two thirds, each less 10; with lineHeight
			// 150 they get 40 and 90, and with 20 pixels of padding that fills 150.
			LayoutParams tvTitleParams = new LinearLayout.LayoutParams(
					this.width / this.columnNum * 2 / 3 - 20, this.lineHeight
							/ 3 - 10);
			titleTextView.setLayoutParams(tvTitleParams);
			titleTextView.setGravity(Gravity.LEFT);

			TextView contentTextView = new TextView(activity);
			contentTextView.setText((String) node.params
					.get("text"));
			contentTextView.setTextSize(12);
			contentTextView.setTextColor(activity.getResources().getColor(R.color.supergridview_text));

			LayoutParams tvTextParams = new LinearLayout.LayoutParams(
					this.width / this.columnNum * 2 / 3 - 20, this.lineHeight
							* 2 / 3 - 10);
			contentTextView.setLayoutParams(tvTextParams);
			contentTextView.setGravity(Gravity.CENTER_VERTICAL);

			// The icon and both texts each carry their own listener, so a tap on any of them opens
			// the node.
			titleTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resolveClick(node);
				}
			});

			contentTextView.setOnClickListener(new OnClickListener() {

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

			layout.addView(titleTextView);
			layout.addView(contentTextView);

			result.addView(iv);
			result.addView(layout);
		}

		return result;
	}

	private void resolveClick(Node node) {
		activity.startTemplet(node);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The only child, when present, is the outer vertical layout, placed at the top left at
		// its measured size.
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

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY) {
			final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

			// children are only measured when both dimensions are exact
			if (heightMode == MeasureSpec.EXACTLY) {
				final int count = getChildCount();

				for (int i = 0; i < count; i++) {
					View childView = getChildAt(i);

					if (childView == null)
						continue;

					// The outer layout is measured with the group's own exact specs, so it takes
					// the group's full size.
					childView.measure(widthMeasureSpec, heightMeasureSpec);
				}
			}
		}
	}
}
