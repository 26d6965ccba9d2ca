package com.talrolio.android.moboapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talrolio.android.moboapp.activity.EntranceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the app as Android does, with the stand-in servers up, follows the
 * screens it starts, prints the text of the screen it lands on and saves it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Screens.device();
		Activity screen = Screens.open(EntranceActivity.class);
		Intent next;
		// Each screen is opened from the intent it started, until one starts none. A screen that
		// always starts another keeps this loop going.
		while ((next = Screens.started(screen)) != null) {
			screen = Screens.open(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next);
		}
		System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + Screens.text(screen));

		View root = screen.getWindow().getDecorView();
		// Sized from the laid-out decor view. NATIVE graphics makes the draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working folder, and target must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG ignores the quality value.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
