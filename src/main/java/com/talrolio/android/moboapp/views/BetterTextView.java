/*
 * Draws its text one character at a time and wraps to a new line when the next character would not
 * fit. The line width is the screen width minus padding, margins and 20 pixels. onDraw does all
 * the wrapping and then sets the view's height from the number of lines drawn.
 */
package com.talrolio.android.moboapp.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;

public class BetterTextView extends TextView {
	private final String namespace = "http://schemas.android.com/apk/res/android";
	private float textSize;
	private int textColor;
	private float paddingLeft;
	private float paddingRight;
	private float marginLeft;
	private float marginRight;
	private float textShowWidth;// 每一行的宽度
	private String text;
	private Paint paint1 = new Paint();// 画笔

	public BetterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = attrs.getAttributeValue(namespace, "text");
		textSize = attrs.getAttributeIntValue(namespace, "textSize", 22);
		textColor = attrs.getAttributeIntValue(
				namespace,
				"textColor",
				context.getResources().getColor(R.color.better_text_view_text));
		paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 0);
		paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 0);
		marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft", 0);
		marginRight = attrs.getAttributeIntValue(namespace, "marginRight", 0);
		paint1.setTextSize(textSize);
		paint1.setColor(textColor);
		paint1.setAntiAlias(true);

		// With a 720-pixel screen and no padding or margins, each line holds up to 700 pixels of
		// glyphs.
		textShowWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth()
				- paddingLeft
				- paddingRight
				- marginLeft
				- marginRight - 20;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		text = getText().toString();
		if (text != null) {
			char[] textCharArray = text.toCharArray();
			// drawedWidth表示当前行已绘制的宽度，cur为当前行号
			float drawedWidth = 0;
			int cur = 0;
			for (int i = 0; i < textCharArray.length; i++) {
				float charWidth = paint1.measureText(textCharArray, i, 1);
				if (textCharArray[i] == '\n') {
					drawedWidth = 0;
					cur++;
				} else {
					// A line breaks before any character that would overrun the remaining width; a
					// newline only starts a new line and draws nothing.
					if (textShowWidth - drawedWidth < charWidth) {
						drawedWidth = 0;
						cur++;
					}
					// The baseline of line cur is textSize*(cur+1), so at size 22 the second line
					// sits at y 44.
					canvas.drawText(textCharArray, i, 1, paddingLeft
							+ drawedWidth, textSize * (cur + 1), paint1);
					drawedWidth += charWidth;
				}
			}
			// Three lines at size 22 give a height of 3*22+5 = 71.
			setHeight((cur + 1) * (int) textSize + 5);
		}
	}
}
