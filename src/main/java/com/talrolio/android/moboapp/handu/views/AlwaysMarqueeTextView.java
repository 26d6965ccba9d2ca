package com.talrolio.android.moboapp.handu.views;

import android.content.Context;
import android.widget.TextView;

/**
 * A text view that always reports itself focused, so its marquee runs without focus.
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	/**
	 * Every caller of isFocused sees true, not only the marquee, whatever the real focus is.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
