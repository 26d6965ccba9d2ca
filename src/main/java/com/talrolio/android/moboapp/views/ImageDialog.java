/*
 * Shows one image in a dialog at screen width and lets touch gestures scale it through an image
 * matrix. A two-finger pinch scales about the fingers' midpoint. A one-finger drag that turns by
 * 10 to 90 degrees scales once by 0.9 or 1.1, depending on the direction of the turn. matrix holds
 * the current transform and savedMatrix holds the transform at the start of each step; every event
 * ends by applying matrix to the view.
 */
package com.talrolio.android.moboapp.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrolio.android.moboapp.utils.ImageUtils;

public class ImageDialog extends Dialog {
	private static final int NONE = 0;
	private static final int MOVE = 1;
	private static final int ZOOM = 2;
	// 缩放模式

	private int mode = NONE;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDistance;
	private float scale = 0;
	private int rotate = 0;
	private static final int ROTATION = 1;
	private Context context;

	public ImageDialog(Context context, String imagePath) {
		super(context);
		this.context = context;

		int width = ((Activity) this.context).getWindowManager()
				.getDefaultDisplay().getWidth();

		ImageView image = new ImageView(this.context);
		image.setLayoutParams(new FrameLayout.LayoutParams(width,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		ImageUtils.getInstance(this.context).setBitmapToImageView(imagePath,
				image,true);

		image.setScaleType(ImageView.ScaleType.MATRIX);
		setContentView(image);

		View.OnTouchListener listener = new View.OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView iv = (ImageView) v;
				// Masking strips the pointer index, so a second finger going down or up matches
				// the POINTER cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// 主点按下
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					// One-finger gestures use the value 1 stored as ROTATION; rotate 0 means the
					// next move records a pivot point.
					mode = ROTATION;
					rotate = 0;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDistance = (float) Math.sqrt((event.getX(0) - event
							.getX(1))
							* (event.getX(0) - event.getX(1))
							+ (event.getY(0) - event.getY(1))
							* (event.getY(0) - event.getY(1)));
					// Zoom starts only when the fingers are more than 10 pixels apart, so the
					// starting distance used in the ratio is above 10.
					if (oldDistance > 10f) {
						savedMatrix.set(matrix);
						mid.set((event.getX(0) + event.getX(1)) / 2,
								(event.getY(0) + event.getY(1)) / 2);
						mode = ZOOM;
					}
					// falls through to the move handling
				case MotionEvent.ACTION_MOVE:
					if (mode == ROTATION) {
						if (rotate == 0) {
							savedMatrix.set(matrix);
							mid.set(event.getX(), event.getY());
							rotate = 1;
						} else {
							double aStart, aEnd;
							matrix.set(savedMatrix);
							// Each angle is the atan of a slope, between -90 and 90 degrees;
							// adding PI and taking the remainder moves a negative angle into the
							// upper half so turns across the vertical still compare.
							aStart = Math.atan((mid.y - start.y)
									/ (mid.x - start.x));
							aEnd = Math.atan((event.getY() - mid.y)
									/ (event.getX() - mid.x));
							// With aStart 0.1 and aEnd 0.5 radians the turn is 0.4, which lies
							// between 10 and 90 degrees, so the image scales by 0.9.
							if ((aEnd - aStart < Math.PI / 2 && aEnd - aStart > Math.PI / 180 * 10)
									|| ((Math.PI + aEnd) % Math.PI) - aStart < Math.PI / 2
									&& ((Math.PI + aEnd) % Math.PI) - aStart > Math.PI / 180 * 10)
								matrix.postScale((float) 0.9, (float) 0.9);
							else if ((aStart - aEnd < Math.PI / 2
									&& aStart - aEnd > Math.PI / 180 * 10)
									|| ((Math.PI + aStart) % Math.PI) - aEnd < Math.PI / 2
									&& ((Math.PI + aStart) % Math.PI) - aEnd > Math.PI / 180 * 10)
								matrix.postScale((float) 1.1, (float) 1.1);

							// Resetting start and rotate makes the next move record a new pivot,
							// so each scale step takes two more moves.
							start.set(event.getX(), event.getY());
							rotate = 0;
						}
					} else if (mode == ZOOM) {
						float newDistance = (float) Math.sqrt((event.getX(0) - event
								.getX(1))
								* (event.getX(0) - event.getX(1))
								+ (event.getY(0) - event.getY(1))
								* (event.getY(0) - event.getY(1)));
						if (newDistance > 10f) {
							matrix.set(savedMatrix);
							// Fingers that go from 100 to 120 pixels apart scale the image by 1.2
							// about their midpoint; saving the new distance and matrix makes the
							// next move apply only the change since this one.
							matrix.postScale(newDistance / oldDistance,
									newDistance / oldDistance, mid.x, mid.y);
							oldDistance = newDistance;
							savedMatrix.set(matrix);
						}
					}

					break;
				case MotionEvent.ACTION_POINTER_UP:// 多点松开
				case MotionEvent.ACTION_UP:
					mode = NONE;
					break;
				}
				iv.setImageMatrix(matrix);
				return true;
			}
		};

		image.setOnTouchListener(listener);
	}
}
