/*
 * Draws the image, then strokes a border_grey rectangle over it.
 */
package com.talrolio.android.moboapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.talrolio.android.moboapp.R;

/**
 * An image view with a one-pixel grey border around its edges.
 */
public class ImageViewWithBorder extends ImageView {

	public ImageViewWithBorder(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint pt = new Paint();
		pt.setColor(getResources().getColor(R.color.border_grey));
		pt.setStyle(Paint.Style.STROKE);
		// The rectangle ends at width - 1 and height - 1, so its right and bottom edges land on
		// the last pixels inside the view.
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, pt);
	}
}
