/*
 * Shows three full-screen guide images in a ViewPager and opens HanduMainActivity when the user
 * flings far enough to the left on the last page. The page-change listener records the selected
 * page in currentItem. Every touch first passes through dispatchTouchEvent to a GestureDetector
 * whose fling handler reads currentItem. When that handler takes the fling, the event is turned
 * into a cancel for the rest of the view tree.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class HanduGuideActivity extends ShopBaseActivity implements OnClickListener {

	private GestureDetector gestureDetector;

	private ViewPager vp;

	private List<View> list;

	private ViewGroup vg;

	/**
	 * Index of the selected page, written by GuidePageChangeListener and read by the fling
	 * handler.
	 */
	private int currentItem = 0;

	/**
	 * Minimum leftward fling distance needed to leave the guide: a third of screenWidth, as read
	 * when this field is initialised.
	 */
	private int flaggingWidth = screenWidth / 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		init();
	}

	private void init() {
		setContentView(R.layout.guide);
		gestureDetector = new GestureDetector(new GuideViewTouch());

		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		iv.setBackgroundResource(R.drawable.handu_guide_1);
		ll.addView(iv);

		LinearLayout ll2 = new LinearLayout(this);
		ll2.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		ImageView iv2 = new ImageView(this);
		iv2.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		iv2.setBackgroundResource(R.drawable.handu_guide_2);
		ll2.addView(iv2);

		LinearLayout ll3 = new LinearLayout(this);
		ll3.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		ImageView iv3 = new ImageView(this);
		iv3.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		iv3.setBackgroundResource(R.drawable.handu_guide_3);
		ll3.addView(iv3);

		// The order of views in list is the page order in the pager.
		list = new ArrayList<View>();
		list.add(ll);
		list.add(ll2);
		list.add(ll3);

		vp = (ViewPager) findViewById(R.id.guidePages);
		vg = (ViewGroup) findViewById(R.id.viewGroup);
		for (int i = 0; i < list.size(); i++) {
			ImageView img = new ImageView(this.getApplicationContext());
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(20, 20);
			img.setLayoutParams(lp);
			img.setPadding(30, 0, 30, 0);
			if (i == 0)
				img.setBackgroundColor(Color.WHITE);
			else
				img.setBackgroundColor(R.color.background_grey);
		}
		vp.setAdapter(new GuidePagerAdapter());
		vp.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the fling handler informed of which page is showing; it acts only when this
			// index is the last one.
			currentItem = arg0;
			System.out.println("到了最后一个界面了" + arg0);
		}

	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			vp.removeView(list.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself is returned as the page key, so isViewFromObject can match it
			// by identity, and destroyItem removes that same view by position.
			vp.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private class GuideViewTouch extends SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			System.out.println("currentItem" + currentItem);
			// 在最后一页向左滑动足够距离时进入主界面
			if (currentItem == list.size() - 1) {
				System.out.println("获取到了手势了" + currentItem);
				// Only flings that move more horizontally than vertically count.
				if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
					// The combined test reduces to start x minus end x being at least
					// flaggingWidth, which means a right-to-left movement. With screenWidth 480,
					// the finger must travel at least 160 px.
					if ((e1.getX() - e2.getX() <= -flaggingWidth || e1.getX() - e2.getX() >= flaggingWidth) && e1.getX() - e2.getX() >= flaggingWidth) {
						Intent intent = new Intent(HanduGuideActivity.this, HanduMainActivity.class);
						 startActivity(intent);
						 finish();
						 return true;
					}
				}
			}
			return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the detector takes a fling, the event is changed to ACTION_CANCEL before normal
		// dispatch, so the pager and other views drop that gesture.
		if (gestureDetector.onTouchEvent(event))
			event.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onClick(View v) {

	}

}
