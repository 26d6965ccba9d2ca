/*
 * Builds the product category screen in code: one row per top-level sort, and each row can open a
 * panel of its child sorts. initData loads the sort list, and initViews reads that list, so
 * initData must run first. Tapping a row calls resolveClick. A sort with no children goes straight
 * to the item list. A sort with children toggles `index`, rebuilds the whole screen through
 * initViews and scrolls toward the opened row. Tapping a child cell calls resolveChildrenClick,
 * which starts HanduItemListActivity with that ChildSort.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.shop.data.ChildSort;
import com.talrolio.android.moboapp.shop.data.Sort;

import java.util.ArrayList;

public class HanduSortActivity extends ShopBaseActivity {

	String titleText = new String();

	LinearLayout contentLayout;
	ScrollView scrollView;

	// 标题
	TextView title;

	ArrayList<ImageView> ivList;

	ArrayList<Sort> list;
	/**
	 * -1 means no row is expanded; otherwise it is the position in `list` of the open sort.
	 * initViews never resets it, so the open row survives each rebuild.
	 */
	int index = -1; // 点开的是哪个

	boolean isIvListLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initData() {
		super.initData();

		ActivityName = "商品分类页";

		// initViews renders one row per entry here, and resolveClick finds a row with indexOf.
		// Both depend on each row's tag being the same Sort object taken from this list.
		list = HanduUtils.getInstance().getSortList(0);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.handu_sortactivity);

		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_sort_titlelayout);
		// Top-bar height scales with screen width at 70/480 using integer division: 480 px wide
		// gives 70, and 720 gives 105.
		titleLayout.setLayoutParams(new LayoutParams(screenWidth,
				(screenWidth * 70 / 480)));

		final ImageView backButton = (ImageView) findViewById(R.id.handu_sort_top_back);
		// Returning true consumes ACTION_DOWN, so the view also receives the later UP or CANCEL.
		// DOWN shows the pressed background, CANCEL only clears it, and the activity finishes only
		// on UP.
		backButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);
					finish();
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundDrawable(null);
					break;

				}
				return true;
			}
		});
		backButton.setLayoutParams(new LayoutParams(
				(screenWidth * 70 / 480), (screenWidth * 70 / 480)));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);

		final ImageView searchButton = (ImageView) findViewById(R.id.handu_sort_top_searchbutton);
		searchButton.setLayoutParams(new LayoutParams(
				(screenWidth * 70 / 480), (screenWidth * 70 / 480)));
		searchButton.setPadding(5, 5, 5, 5);
		searchButton.setScaleType(ScaleType.FIT_XY);
		// Uses the same press handling as the back button, but on UP it opens HanduSearchActivity
		// instead of finishing.
		searchButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					searchButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					searchButton.setBackgroundDrawable(null);
					
					Intent intent = new Intent();
					intent.setClass(HanduSortActivity.this, HanduSearchActivity.class);
					startActivity(intent);
					break;
				case MotionEvent.ACTION_CANCEL:
					searchButton.setBackgroundDrawable(null);
					break;
				}
				return true;
			}
		});

		// setContentView above inflates a fresh hierarchy on every call, so these fields are
		// reassigned to the current views on each rebuild.
		contentLayout = (LinearLayout) findViewById(R.id.handu_sort_contentlayout);
		scrollView = (ScrollView) findViewById(R.id.handu_sort_scrollview);

		title = (TextView) findViewById(R.id.handu_sort_top_title);

		contentLayout.removeAllViews();
		// Each row is one sixth of the screen width, e.g. 80 px on a 480 px screen.
		final int lineHeight = screenWidth / 6;
		for (int i = 0; i < list.size(); i++) {
			// The text and the arrow in a row share one listener. It reads the Sort from the
			// clicked view's tag, so both views must carry the same tag.
			final OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					resolveClick((Sort) v.getTag());
				}
			};

			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			layout.setBackgroundColor(Color.WHITE);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			final Sort sort = list.get(i);

			TextView tv = new TextView(this);
			tv.setText("    -  " + sort.name);
			tv.setTag(list.get(i));
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(16);
			// Weight 1 lets the label take whatever width the fixed-size arrow leaves.
			tv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					lineHeight, 1));

			tv.setPadding(10, 0, 0, 0);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setOnClickListener(listener);
			layout.addView(tv);

			ImageView iv2 = new ImageView(this);
			iv2.setImageResource(R.drawable.handu_arrow_right);
			iv2.setScaleType(ScaleType.FIT_XY);
			iv2.setPadding(0, 12, 12, 0);
			iv2.setTag((list.get(i)));

			// The arrow is 55/480 of the width, e.g. 55 px on a 480 px screen.
			iv2.setLayoutParams(new LayoutParams((screenWidth * 55 / 480),
					(screenWidth * 55 / 480)));
			iv2.setOnClickListener(listener);

			layout.addView(iv2);

			// Each row is followed by a divider. For the open row only, the child panel comes
			// next, and then a second divider. The panel therefore sits between two lines.
			View lv = new View(this);
			lv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
			lv.setBackgroundColor(getResources().getColor(R.color.handu_line));
			contentLayout.addView(layout);
			contentLayout.addView(lv);

			View lv2 = new View(this);
			lv2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
			lv2.setBackgroundColor(getResources().getColor(R.color.handu_line));

			// At most one row matches. While index is -1, no row matches and no panel is added.
			if (i == index)
				contentLayout.addView(getOpenedLayout());
			contentLayout.addView(lv2);

		}

	}

	/**
	 * 得到展开的分类表
	 */
	public LinearLayout getOpenedLayout() {
		// The panel stacks a top shadow image, the grid of child sorts and a bottom shadow image.
		LinearLayout result = new LinearLayout(this);
		result.setOrientation(LinearLayout.VERTICAL);
		result.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		result.setPadding(0, 0, 0, 0);

		ImageView shadow1 = new ImageView(this);
		shadow1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		shadow1.setScaleType(ScaleType.FIT_XY);
		shadow1.setImageResource(R.drawable.handu_account_shadow1);
		result.addView(shadow1);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		// The left padding of one seventh of the width indents the child grid under the parent
		// label.
		layout.setPadding(screenWidth / 7, 5, 20, 5);

		// Out of range, including -1, the panel holds only the two shadows.
		if (index >= 0 && index < list.size()) {
			ArrayList<ChildSort> children = list.get(index).children;

			if (children != null && children.size() > 0) {
				// Children are placed two per line. With 5 children, i takes 0, 2 and 4, giving
				// lines (0,1), (2,3) and (4). On the last line, i < size-1 fails, so it holds a
				// single cell. The value i/2 is the line number, which sets that line's animation
				// start.
				for (int i = 0; i < children.size(); i += 2) {
					LinearLayout lineLayout = new LinearLayout(this);
					lineLayout.setLayoutParams(new LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							screenWidth / 10));
					lineLayout.setOrientation(LinearLayout.HORIZONTAL);
					lineLayout.addView(getChildSortViews(children.get(i), i / 2));
					if (i < children.size() - 1) {
						lineLayout.addView(getChildSortViews(
								children.get(i + 1), i / 2));
					}
					layout.addView(lineLayout);
				}
			}

		}

		ImageView shadow2 = new ImageView(this);
		shadow2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		shadow2.setScaleType(ScaleType.FIT_XY);
		shadow2.setImageResource(R.drawable.handu_account_shadow2);

		result.addView(layout);

		result.addView(shadow2);

		return result;

	}

	/**
	 * 得到子分类的控件列表
	 * 
	 * @param sort
	 * @param index
	 *            所在行号,决定动画的起始位置
	 */
	private LinearLayout getChildSortViews(ChildSort sort, int index) {
		// Each cell is 5/12 of the screen width, so a line of two cells covers 10/12 of it.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(new LayoutParams(screenWidth * 5 / 12,
				screenWidth / 10));

		TextView nameText = new TextView(this);
		nameText.setLayoutParams(new LayoutParams(screenWidth * 5 / 12,
				screenWidth / 10));
		nameText.setText(sort.childSortName);
		nameText.setTextColor(Color.BLACK);
		nameText.setTextSize(14);
		nameText.setTag(sort);
		nameText.setGravity(Gravity.CENTER_VERTICAL);
		nameText.setPadding(10, 0, 0, 0);

		// The cell turns gray on press and opens the child sort on release. Returning true keeps
		// the UP and CANCEL events coming to this view.
		nameText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.GRAY);
					break;
				case MotionEvent.ACTION_UP:
					resolveChildrenClick((ChildSort) v.getTag());
					v.setBackgroundColor(Color.TRANSPARENT);
					break;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.TRANSPARENT);
					break;
				}
				return true;
			}
		});
		layout.addView(nameText);

		// 加入渐显动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(500);

		// 上移动画
		TranslateAnimation transAnimation = new TranslateAnimation(0, 0,
				-index * (screenWidth / 10) - screenWidth / 20, 0); // 从索引index起
		transAnimation.setDuration(500);

		// 补间动画集
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(transAnimation);

		// setAnimation attaches the set to the cell, and start begins it right away, so the cells
		// animate in the first time the rebuilt panel is drawn.
		layout.setAnimation(animationSet);
		animationSet.start();

		return layout;
	}

	/**
	 * Passes the child through the Bundle with putSerializable, so ChildSort has to be
	 * Serializable. The "action" value tells the item list this came from a category.
	 */
	public void resolveChildrenClick(ChildSort child) {

		Intent intent = new Intent();
		intent.setClass(this, HanduItemListActivity.class);
		Bundle bd = new Bundle();
		bd.putString("action", "sort");
		bd.putSerializable("child", child);
		intent.putExtras(bd);
		startActivity(intent);
	}

	/**
	 * A sort without children is wrapped as a ChildSort with the same id and name. That way leaf
	 * parents and real children take the same path into the item list.
	 */
	public void resolveClick(Sort sort) {
		if (sort.children == null || sort.children.size() == 0) {
			ChildSort child = new ChildSort();
			child.childSortId = sort.sortId;
			child.childSortName = sort.name;
			resolveChildrenClick(child);
		} else {
			// 有子分类则展开或收起该分类
			int touchIndex = list.indexOf(sort);
			// Tapping the open row collapses it. Tapping any other row opens that one, and since
			// only one index is kept, any previously open row closes.
			if (index == touchIndex)
				index = -1;
			else
				index = touchIndex;
			contentLayout.removeAllViews();
			// The scroll view stays invisible while initViews rebuilds the screen, so the jump to
			// the new scroll position is not seen.
			scrollView.setVisibility(View.INVISIBLE);

			initViews();
			// post runs the scroll after the rebuilt views are laid out. The scroll offset is
			// width*index/7, e.g. 480*3/7 = 205 px for row 3.
			scrollView.post(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollBy(0, screenWidth * index / 7);
					scrollView.setVisibility(View.VISIBLE);
				}
			});

		}
	}

}
