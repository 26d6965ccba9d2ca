/*
 * Draws a stroked rounded frame with two horizontal dividers, scaling each vertical position from
 * a 416-unit reference width to the screenWidth given to the constructor.
 */
package com.talrolio.android.moboapp.handu.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.talrolio.android.moboapp.R;

public class HanduOrderListBackground extends View {
	int screenWidth;
	Context c;
	public HanduOrderListBackground(Context context, int screenWidth) {
		super(context);
		this.screenWidth = screenWidth;
		this.c = context;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint pt = new Paint();
		pt.setColor(c.getResources().getColor(R.color.handu_order_gray));
		pt.setAntiAlias(true);
		pt.setStrokeWidth(2);
		pt.setStyle(Paint.Style.STROKE);
		RectF recf = new RectF();
		// Integer arithmetic truncates; for screenWidth 832 the frame bottom is 530 and the
		// dividers below sit at y 88 and 328.
		recf.bottom = screenWidth*265/416;
		recf.left = 10;
		recf.top = 10;
		recf.right = screenWidth-10;
		canvas.drawRoundRect(recf, 10, 10, pt);
		canvas.drawLine(10, 20 + screenWidth*34/416, screenWidth-10, 20+screenWidth*34/416, pt);
		canvas.drawLine(10, 20 + screenWidth*154/416, screenWidth-10, 20+screenWidth*154/416, pt);
		
	}
}
