package com.talrolio.android.moboapp.handu.views;

import android.content.Context;
import android.widget.Gallery;

/**
 * The goods page's image strip.
 */
public class GalleryFlow extends Gallery {

	/**
	 * With only this constructor the view is built in code, because layout inflation needs a
	 * constructor that takes attributes.
	 */
	public GalleryFlow(Context context) {
		super(context);
	}
}
