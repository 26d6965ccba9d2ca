/*
 * Draws a rounded input box split into two rows, an account field above a password field, each an
 * EditText with a transparent background. Both fields sit in a vertical LinearLayout that is the
 * view's only child, sized from the width and height given to the constructor. onDraw paints the
 * box and a two-line divider from those same stored sizes, not from the measured size. The context
 * must be a LoginActivity, since the constructor casts it.
 */
package com.talrolio.android.moboapp.module.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talrolio.android.moboapp.R;

public class LoginInputView extends ViewGroup {

	private LoginActivity activity;
	private int height;
	private int width;
	/**
	 * Public fields holding the account and password inputs.
	 */
	public EditText nameEdit;
	public EditText pwEdit;

	public LoginInputView(Context context, final int width, final int height) {
		super(context);
		activity = (LoginActivity) context;
		this.height = height;
		this.width = width;

		// ViewGroups skip onDraw by default; without this the box and divider would not be drawn.
		setWillNotDraw(false);

		LinearLayout layout = new LinearLayout(activity);
		layout.setLayoutParams(new LayoutParams(width, height));
		layout.setOrientation(LinearLayout.VERTICAL);
		// The 15 top and bottom padding is why each field gets (height - 30) / 2.
		layout.setPadding(30, 15, 30, 15);

		nameEdit = new EditText(activity);
		nameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// E.g. height 130 leaves 100 after padding, so each field is 50 high.
		nameEdit.setLayoutParams(new LinearLayout.LayoutParams(width,
				(height - 30) / 2));
		// Transparent, so the rounded box drawn in onDraw shows behind the text.
		nameEdit.setBackgroundColor(0);
		nameEdit.setHint(activity.getResources().getString(
				R.string.input_account));
		nameEdit.setTextSize(14f);
		nameEdit.setGravity(Gravity.BOTTOM);

		pwEdit = new EditText(activity);
		// Text class with the password variation masks the typed characters.
		pwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwEdit.setLayoutParams(new LinearLayout.LayoutParams(width,
				(height - 30) / 2));
		pwEdit.setBackgroundColor(0);
		pwEdit.setHint(activity.getResources()
				.getString(R.string.input_password));
		pwEdit.setTextSize(14f);
		pwEdit.setGravity(Gravity.BOTTOM);

		layout.addView(nameEdit);
		layout.addView(pwEdit);

		addView(layout);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.getClipBounds();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(activity.getResources().getColor(R.color.login_border_grey));
		// The box is inset 10 on every side; with width 400 and height 130 it spans 10-390 by
		// 10-120, with corner radius 10.
		RectF recf = new RectF();
		recf.bottom = height-10;
		recf.left = 10;
		recf.top = 10;
		recf.right = width-10;
		canvas.drawRoundRect(recf, 10, 10, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(activity.getResources().getColor(R.color.login_input_back));
		canvas.drawRoundRect(recf, 10, 10, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(activity.getResources().getColor(R.color.login_border_grey));
		// A grey line at mid-height and a white one a pixel below form the divider, e.g. at y 65
		// and 66 for height 130.
		canvas.drawLine(10, height/2, width-10, height/2, paint);
		paint.setColor(Color.WHITE);
		canvas.drawLine(10, height/2+1, width-10, height/2+1, paint);
	}

	/**
	 * Places measured children left to right with top at 0; the single layout child lands at the
	 * top-left corner.
	 */
	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
		int childLeft = 0;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			final int childWidth = childView.getMeasuredWidth();
			childView.layout(childLeft, 0, childLeft + childWidth,
					childView.getMeasuredHeight());
			childLeft += childWidth;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Children are measured only when both specs are EXACTLY, each with this view's own specs;
		// in other modes only super.onMeasure runs, which sets this view's own size.
		if (widthMode != MeasureSpec.EXACTLY) {
		} else {
			final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			if (heightMode != MeasureSpec.EXACTLY) {
			} else {
				final int count = getChildCount();
				for (int i = 0; i < count; ++i) {
					final View childView = getChildAt(i);
					if (childView != null) {
						childView.measure(widthMeasureSpec, heightMeasureSpec);
					}
				}
			}
		}
	}
}
