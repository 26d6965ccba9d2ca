/*
 * Holds the ring's geometry in background-image pixels and turns touch points into hit codes. RC's
 * static blocks work out angular sizes from widths and radii, clamp each button's target rotation
 * and place the three icon rectangles. RC.scales and RotateView.heightOffset, written by
 * RotateView's layout, map screen coordinates back to image pixels. inWhichButton returns a
 * 1-based ring button, a negative AREA_ code for an icon, or AREA_NOTING.
 */
package com.talrolio.android.moboapp.handu.views;

import android.graphics.Point;
import android.graphics.Rect;

public class RotateViewUtil {

	static int offset=45;

	static public class RC {
		public static float btnWidth = 197;
		public static float btnHeight = 83;
		public static float btnTopRadius = 856;
		public static float btnBottomRadius = 781;
		public static float btnMiddleRadius = 0f;
		public static float btnAngle = 0f;

		public static float bgWidth = 721;
		public static float bgHeight = 180;
		public static float bgShadowHeight = 12;
		public static float bgAngle;
		public static float bgRadius = 866;

		public static int buttonCount = 6;
		public static Rect cartArea =new Rect();
		public static Rect accountArea =new Rect();
		public static Rect homeArea =new Rect();

		public static float scales=0f;
		static {
			// bgAngle = 2 * asin(360.5 / 866), about 0.859 rad; btnAngle = 2 * asin(98.5 / 856),
			// about 0.231 rad; midPoint (360, 878) is the ring centre, below the image.
			bgAngle = (float) (Math.asin(bgWidth / 2f / bgRadius) * 2);
			btnAngle = (float) (Math.asin(btnWidth / 2f / btnTopRadius) * 2);
			btnMiddleRadius = btnBottomRadius + (btnTopRadius - btnBottomRadius)
					/ 2f;
			midPoint = new Point((int)(bgWidth/2f), (int)(bgShadowHeight+bgRadius));
		}

		public static Point midPoint;
		public static float[] buttonPosition = new float[buttonCount];

		/**
		 * About -0.519 rad; it is declared after the block that sets btnAngle, and moved above it
		 * btnAngle would still be 0.
		 */
		public static float min_rotate = -btnAngle * (buttonCount - 1.5f) / 2f;;
		public static float max_rotate = 0f;
		
		static{
			for (int i = 0; i < buttonCount; i++) {
				// Equals btnAngle * (0.5 - 0.5i): i = 0 gives 0.115, clamped to 0; i = 5 gives
				// -0.461, within min_rotate.
				buttonPosition[i] = -(i * 0.5f * btnAngle - btnAngle * 0.5f);
				if (buttonPosition[i] > max_rotate) {
					buttonPosition[i] = max_rotate;
				}	else if (buttonPosition[i] < (min_rotate)) {
					buttonPosition[i] = min_rotate;
				}
			}
			// The icon rectangles in image pixels, widened by offset on the right and bottom.
			accountArea .set(212, 117, 270+offset, 175+offset);
			homeArea .set(330, 117, 388+offset, 175+offset);
			cartArea .set(449, 117, 507+offset, 175+offset);
			

		}
	}
	
	public static final int AREA_NOTING=0;
	
	public static final int AREA_CART=-1;
	public static final int AREA_ACCOUNT=-2;
	public static final int AREA_HOME=-3;
	
	/**
	 * 判断是否在圆环内
	 * 
	 * @param x=
	 *            触屏的x坐标
	 * @param y=
	 *            触屏y坐标
	 * @return
	 */
	public static boolean inButtonCircleArae(float x, float y) {
		// Undoes the view scale and vertical offset so the point can be compared with RC values.
		x=x/RotateViewUtil.RC.scales;
		y=(y-RotateView.heightOffset)/RotateViewUtil.RC.scales;
		float radius = (float) Math.sqrt(Math.pow(RC.midPoint.x - x, 2)
				+ Math.pow(RC.midPoint.y - y, 2));
		return (radius <= RC.btnTopRadius + 10 && radius >= RC.btnBottomRadius - 5);
	}

	/**
	 * 判断点击在那个按钮上
	 * 
	 * @param x=
	 *            触屏的x坐标
	 * @param y=
	 *            触屏y坐标
	 * @return
	 */
	public static int inWhichButton(float current_degree,float x, float y) {
		x=x/RotateViewUtil.RC.scales;
		y=(y-RotateView.heightOffset)/RotateViewUtil.RC.scales;
		float radius = (float) Math.sqrt(Math.pow(RC.midPoint.x - x, 2)
				+ Math.pow(RC.midPoint.y - y, 2));
		if (radius <= RC.btnTopRadius + 10 && radius >= RC.btnBottomRadius - 5) {
			int btn=0;
			float offset = RC.midPoint.x - x;
			float beta = 0f;
			// beta is the angle from the arc's left edge to the touch about midPoint; removing the
			// rotation and dividing by btnAngle then rounding up gives the button. Example: x 360
			// at rotation 0 gives 0.429 / 0.231 = 1.86, so button 2.
			if (offset > 0) {
				beta = (float) (RC.bgAngle / 2f - Math.asin(offset / radius));
			} else {
				beta = (float) (RC.bgAngle / 2f + Math.asin(Math.abs(offset)
						/ radius));
			}
			float change = -current_degree + beta;
			btn=(int) Math.ceil((change / RC.btnAngle));
			return btn;
		} else{
			if(isPointInRect(x, y, RC.cartArea)){
				return AREA_CART;
			}else if(isPointInRect(x, y, RC.accountArea)){
				return AREA_ACCOUNT;
			}else if(isPointInRect(x, y, RC.homeArea)){
				return AREA_HOME;
			}else{
				return AREA_NOTING;
			}
		}
	}

	/**
	 * The left edge is also widened by offset, matching the right and bottom widening in RC.
	 */
	private static boolean isPointInRect(float x,float y,Rect rect){
		return rect.left-offset<=x&&rect.right>=x&&rect.top<=y&&rect.bottom>=y;
	}
	
	/**
	 * Receives focusButton: a 1-based ring button or a negative AREA_ code.
	 */
	public interface  OnRotateViewClickListener {
		public void onViewClicked(int position);
	}
}
