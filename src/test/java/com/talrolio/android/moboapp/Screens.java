package com.talrolio.android.moboapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.utils.AppApplication;
import com.talrolio.android.moboapp.utils.AppGlobal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Drives the app as Android would: a device with an SD card, the stand-in servers, taps. */
public final class Screens {

	public static final String USER = "13800000000";
	public static final String PASSWORD = "123456";

	private Screens() {
	}

	/** A fresh device: the servers up, the SD card mounted and its files gone, nobody logged in. */
	public static void device() {
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app keeps its SD card paths and keys in statics, which outlive a test in this JVM;
		// the folders stay, as the app made them once when it started.
		File sdcard = new File(AppGlobal.LOCAL_ROOT).getParentFile();
		sdcard.mkdirs();
		// The folder is made first, because deleteFiles needs an existing folder.
		deleteFiles(sdcard);
		HanduUtils.getInstance().key = "";
		HanduShoppingUtils.getInstance().key = "";
		AppGlobal.USER_KEY = "";
	}

	/** Logs the seeded user in as the login screen does. */
	public static void login() {
		// The key comes from the server and is set the way LoginUtils sets it.
		String key = HanduShoppingUtils.getInstance().login(USER, PASSWORD);
		((AppApplication) RuntimeEnvironment.getApplication()).setUserKey(key);
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Starts the screen on a copy of the intent, as a device copies its extras, and waits until it has loaded. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// The round trip gives the screen its own copy. Extras must therefore be parcelable, and
		// Serializable ones arrive as new objects.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// setup takes the screen through create to resume and makes it visible.
		T activity = Robolectric.buildActivity(screen, copy).setup().get();
		settle();
		return activity;
	}

	/** Opens the screen that the activity started last, which must be the given one. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = started(from);
		assertNotNull("no screen was started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return open(screen, next);
	}

	/** The intent that the activity started last, or null. */
	public static Intent started(Activity from) {
		// Settles first, so a start made from a worker's result is recorded.
		settle();
		// Each call takes the intent off the record, so each intent is returned once.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Runs the main looper until the app's worker threads and the looper are idle. */
	public static void settle() {
		// Twenty seconds before giving up.
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		// Needs three quiet passes in a row, 20 ms apart, since a worker may start just after a
		// check.
		while (quiet < 3) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy() ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not settle");
			}
		}
	}

	private static boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Unnamed new Thread() workers get names of the form Thread-N. && binds tighter than
			// ||, so the RUNNABLE check applies only to AsyncTask pool threads, which stay alive
			// while idle. Any Thread-N that never ends makes settle fail after 20 s.
			if (t.isAlive() && (t.getName().startsWith("Thread-")
					|| t.getName().startsWith("AsyncTask") && t.getState() == Thread.State.RUNNABLE)) {
				return true;
			}
		}
		// Pending messages on the main looper also count as busy.
		return !shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** A finger down and up in the middle of the view, then the app settles. */
	public static void tap(View view) {
		tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** A finger down and up at x, y in the view, then the app settles. */
	public static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger lifts 50 ms after going down, at the same point on the same view.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** The text of every shown TextView (buttons included) on the screen, one per line. */
	public static String text(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden view hides everything it contains.
		if (!view.isShown()) {
			return;
		}
		// EditText is a TextView, so typed text is listed too. Empty texts are not.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** The first shown TextView whose text contains the given text. */
	public static TextView withText(Activity activity, String text) {
		TextView found = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no \"" + text + "\" on the screen:\n" + text(activity), found);
		return found;
	}

	private static TextView find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		// Searches depth first, parent before children. A partial match counts, so a short text
		// can hit a longer one.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Every view of that type on the screen, shown or not, in layout order. */
	public static <T extends View> List<T> all(Activity activity, Class<T> type) {
		List<T> found = new ArrayList<T>();
		all(activity.getWindow().getDecorView(), type, found);
		return found;
	}

	private static <T extends View> void all(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	private static void deleteFiles(File folder) {
		// Files at every depth are deleted; folders are kept. listFiles gives null for a missing
		// folder, which throws here.
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				deleteFiles(file);
			} else {
				file.delete();
			}
		}
	}
}
