/*
 * Pages through images, one per node, laid side by side; finger drags scroll them and a Scroller
 * animation snaps them to a page. currentPosition is the rest offset, and each drag scrolls
 * relative to it. On release, the offset plus a throw based on velocity is rounded to a page.
 * computeScroll animates the move there, and the companion ScrollImageAndText is told the new
 * index. A short tap opens the node under the finger.
 */
package com.talrolio.android.moboapp.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.talrolio.android.moboapp.activity.BaseActivity;
import com.talrolio.android.moboapp.data.Node;
import com.talrolio.android.moboapp.utils.AppGlobal;
import com.talrolio.android.moboapp.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Date;

public class ScrollImages extends ViewGroup {
	private VelocityTracker velocityTracker;
	private Scroller scroller;

	private int touchDownX;
	private int touchDownY;
	private long onTouchDownTime;

	private int screenWidth;

	private BaseActivity activity;

	private ArrayList<Node> nodeList;

	private ScrollImageAndText sat;

	private int currentPosition;
	private int targetPosition;

	private ImageUtils imageUtils;

	public ScrollImages(Context context, ArrayList<Node> nodeList,
			ScrollImageAndText sat) {
		super(context);

		activity = (BaseActivity) context;
		this.nodeList = nodeList;
		this.screenWidth = this.activity.screenWidth;

		imageUtils = ImageUtils.getInstance(activity);

		scroller = new Scroller(activity);

		this.sat = sat;

		if (nodeList != null && nodeList.size() > 0) {
			for (int i = 0; i < nodeList.size(); i++) {
				ImageView iv = new ImageView(activity);

				String imgUrl = new String();
				// Scroll-image nodes take their picture from the image param, and icon-title nodes
				// from the icon param.
				if (nodeList.get(i).nodeTypeId
						.equals(AppGlobal.NODETYPE_SCROLL_IMAGE)) {
					imgUrl = (String) nodeList.get(i).params.get("image");
				} else if (nodeList.get(i).nodeTypeId
						.equals(AppGlobal.NODETYPE_SCROLL_ICON_TITLE)) {
					imgUrl = (String) nodeList.get(i).params.get("icon");
				}
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				imageUtils.setBitmapToImageView(imgUrl, iv,true);

				addView(iv);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);

			final int childWidth = childView.getMeasuredWidth();

			// Children sit edge to edge at their measured widths, so page-wide children put page i
			// at i times the width, the same multiples of screenWidth used when snapping.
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

					childView.measure(widthMeasureSpec, heightMeasureSpec);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		velocityTracker.addMovement(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = (int) event.getX();
			touchDownY = (int) event.getY();

			Date dt = new Date();
			onTouchDownTime = dt.getTime();
			break;
		case MotionEvent.ACTION_MOVE:
			// 由X和Y轴滑动距离大小判断是要X轴滑动还是Y轴滑动
			if (Math.abs(event.getX() - touchDownX) > Math.abs(event.getY()
					- touchDownY)) {
				int moveLength = (int) event.getX() - touchDownX;
				// Only moves that are mostly horizontal scroll; dragging left 100 pixels from rest
				// offset 720 shows offset 820.
				scrollTo(currentPosition - moveLength, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			int moveLength = (int) event.getX() - touchDownX;
			currentPosition += -moveLength;

			// Velocity is in pixels per second, capped at ten screen widths per second.
			velocityTracker.computeCurrentVelocity(1000, this.screenWidth * 10);

			int velocityX = (int) velocityTracker.getXVelocity();

			Date dt2 = new Date();
			long onTouchUpTime = dt2.getTime();
			// A touch that lasts under 500 ms and moves under 30 pixels is a tap; it opens the
			// page at the release offset before the snap runs.
			if (onTouchUpTime - onTouchDownTime < 500
					&& Math.abs(moveLength) < 30)
				resolveClick();

			int targetScreen = getTargetScreen(currentPosition, velocityX);

			// getTargetScreen stores the snapped offset in targetPosition, which becomes the rest
			// offset for the next drag.
			currentPosition = targetPosition;

			scrollToTargetScreen(targetScreen);

			break;

		// Cancel settles the pager the same way as a finger lift, but is never taken as a tap.
		case MotionEvent.ACTION_CANCEL:
			moveLength = (int) event.getX() - touchDownX;
			currentPosition += -moveLength;

			velocityTracker.computeCurrentVelocity(1000, this.screenWidth * 10);

			velocityX = (int) velocityTracker.getXVelocity();

			targetScreen = getTargetScreen(currentPosition, velocityX);

			currentPosition = targetPosition;

			scrollToTargetScreen(targetScreen);

			break;
		}

		return true;
	}

	private void resolveClick() {
		// The page index is the scroll offset divided by the page width, rounded to the nearest
		// page; a 720-pixel screen at offset 1440 gives page 2.
		int index = (currentPosition + this.screenWidth / 2) / this.screenWidth;

		if (index >= nodeList.size())
			return;

		activity.startTemplet(nodeList.get(index));
	}

	private void postIndexChanged(int index) {

	}

	private int getTargetScreen(int screenPosition, int v) {
		// The throw adds a ninth of the velocity in the opposite direction, then rounds to the
		// nearest page. With width 720, position 900 and velocity -1800, the throw is 200, giving
		// 1100. Its remainder of 380 is at least half a page, so the target is 1440, page 2.
		int lengthSlip = -v / 9;
		int slipTargetPosition = screenPosition + lengthSlip;
		int targetLengthOver = slipTargetPosition % screenWidth;
		if (targetLengthOver < screenWidth / 2)
			targetPosition = slipTargetPosition - targetLengthOver;
		else
			targetPosition = this.screenWidth + slipTargetPosition
					- targetLengthOver;

		// The target is clamped between the first and last page offsets.
		if (targetPosition < 0)
			targetPosition = 0;

		if (targetPosition > this.screenWidth * (getChildCount() - 1))
			targetPosition = this.screenWidth * (getChildCount() - 1);
		return targetPosition / this.screenWidth;
	}

	public void scrollToTargetScreen(int targetScreen) {

		// The index is clamped to the children, and the Scroller starts from the current scroll
		// position, not the rest offset.
		if (targetScreen < 0)
			targetScreen = 0;

		if (targetScreen >= getChildCount())
			targetScreen = getChildCount() - 1;

		targetPosition = this.screenWidth * targetScreen;

		int dx = targetPosition - getScrollX();

		scroller.startScroll(getScrollX(), 0, dx, 0);

		invalidate();

		postIndexChanged(targetScreen - 1);
		sat.changeIndex(targetScreen);
	}

	@Override
	public void computeScroll() {
		// Each frame advances the Scroller and schedules another redraw until the animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
