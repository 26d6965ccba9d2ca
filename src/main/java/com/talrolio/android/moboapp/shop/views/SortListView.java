/*
 * Builds a vertical list of clickable rows, one per Sort entry, inside a custom ViewGroup that
 * lays its children out left to right. The constructor creates one LinearLayout column, width wide
 * and lineHeight per entry tall, and getView fills it with a title bar and a divider image for
 * each entry. A click on a row's text or arrow passes its Sort to the hosting TotalSort activity,
 * so the context given to the constructor must be that activity. onMeasure measures children only
 * when both dimensions are exact, and onLayout places each measured child at the top edge.
 */
package com.talrolio.android.moboapp.shop.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.shop.activity.TotalSort;
import com.talrolio.android.moboapp.shop.data.Sort;

import java.util.ArrayList;

public class SortListView extends ViewGroup {
	private int width;
	private int lineHeight;
	private Context context;

	public SortListView(Context context, ArrayList<Sort> list, int lineHeight,
			int width) {
		super(context);
		this.context = context;
		this.width = width;
		this.lineHeight = lineHeight;
		// A null or empty list leaves the view with no children, so measuring and layout then do
		// nothing.
		if (list == null || list.size() == 0) {
			return;
		}
		LinearLayout layout = new LinearLayout(context);
		// Column height is lineHeight per entry, e.g. 5 entries at 80 px give 400 px; entries that
		// getView skips still count toward this height.
		layout.setLayoutParams(new ViewGroup.LayoutParams(width, list.size()
				* lineHeight));
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < list.size(); i++) {
			LinearLayout item = getView(list.get(i));
			if (item != null) {
				layout.addView(item);
			}
		}
		this.addView(layout);
	}

	/**
	 * Returns null for a null Sort or one without a name, and the caller then drops that entry.
	 * Each row is lineHeight tall: a horizontal title bar of lineHeight - 2 above a divider image.
	 */
	private LinearLayout getView(final Sort sort) {
		if (sort == null || sort.name == null) {
			return null;
		}
		final LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(width,
				lineHeight));
		layout.setOrientation(LinearLayout.VERTICAL);

		// 显示标题和右箭头
		LinearLayout ll2 = new LinearLayout(context);
		ll2.setLayoutParams(new LinearLayout.LayoutParams(width, lineHeight - 2));
		ll2.setOrientation(LinearLayout.HORIZONTAL);
		TextView tv = new TextView(context);
		tv.setText(sort.name);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(16f);
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, lineHeight - 2, 1));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(50, 0, 0, 0);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				resolveClick(sort);
			}
		});
		ll2.addView(tv);

		// The arrow appears only for entries with at least one child; it and the text call the
		// same click handler.
		if (sort.children != null && sort.children.size() > 0) {// 有孩子

			ImageView iv3 = new ImageView(context);
			iv3.setImageResource(R.drawable.shop_right_arrow);
			iv3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					resolveClick(sort);
				}
			});

			ll2.addView(iv3);
		}

		// 分割线
		ImageView iv2 = new ImageView(context);
		iv2.setImageResource(R.drawable.detail_a_line);
		layout.addView(ll2);
		layout.addView(iv2);
		return layout;
	}

	/**
	 * Requires the construction context to be a TotalSort; the cast throws ClassCastException for
	 * any other context.
	 */
	private void resolveClick(Sort sort) {
		((TotalSort) context).resolveClick(sort);
	}

	/**
	 * Children are placed side by side from the left, each at its measured size; the single column
	 * added by the constructor therefore starts at the top-left corner.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);

			int childWidth = childView.getMeasuredWidth();
			childView.layout(childLeft, 0, childLeft + childWidth, childView
					.getMeasuredHeight());
			childLeft += childWidth;
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 只有宽高都为EXACTLY时才测量子视图
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Under AT_MOST or UNSPECIFIED specs the children are not measured and keep their previous
		// measured size, which is zero before the first exact pass.
		if (widthMode == MeasureSpec.EXACTLY) {
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			if (heightMode == MeasureSpec.EXACTLY) {
				int count = getChildCount();
				for (int i = 0; i < count; i++) {
					View childView = getChildAt(i);
					if (childView != null) {
						// This view's own specs are passed straight down, so the column takes this
						// view's full exact size rather than its own layout params.
						childView.measure(widthMeasureSpec, heightMeasureSpec);
					}
				}
			}
		}
	}
}
