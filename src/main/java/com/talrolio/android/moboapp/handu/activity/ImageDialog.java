package com.talrolio.android.moboapp.handu.activity;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.utils.ImageUtils;

/**
 * The goods page's enlarged image: the image at url, at most the screen's width and two thirds of
 * its height.
 */
public class ImageDialog extends Dialog {

	public ImageDialog(Context context, String url, int width, int height,
			DisplayMetrics dm) {
		super(context);
		setContentView(R.layout.handu_image_dialog);
		ImageView image = (ImageView) findViewById(R.id.handu_imagedialog_image);
		// Max width and height are honoured only with adjusted view bounds, and the image keeps
		// its aspect ratio.
		image.setAdjustViewBounds(true);
		image.setMaxWidth(width);
		// Integer division: a height of 800 gives a cap of 533.
		image.setMaxHeight(height * 2 / 3);
		ImageUtils.getInstance(context).setBitmapToImageView(url, image, true);
	}
}
