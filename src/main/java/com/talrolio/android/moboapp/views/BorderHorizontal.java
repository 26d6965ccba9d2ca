/*
 * Draws one horizontal line in the border grey colour along the view's top edge, from x 0 to the
 * width given at construction, not the measured width.
 */
package com.talrolio.android.moboapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.talrolio.android.moboapp.R;

public class BorderHorizontal extends View {

	int width;
	Context context;

	public BorderHorizontal(Context context, int width) {
		super(context);

		this.width = width;
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint pt = new Paint();
		pt.setColor(context.getResources().getColor(R.color.border_grey));
		pt.setAntiAlias(true);
		canvas.drawLine(0, 0, width, 0, pt);
	}
}
