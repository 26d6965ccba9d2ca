/*
 * Fetches files over HTTP and keeps the event screen's two images on disk, recording in shared
 * preferences which URL each image file came from. downloadImageWithCache picks the current and
 * next images from a ShockInfo and hands each to the private overload. That overload downloads
 * through downloadFile only when the URL differs from the saved one or the file is gone.
 */
package com.talrolio.android.moboapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrolio.android.moboapp.handu.data.ShockInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {

	/**
	 * Downloads url to the file at path, creating its folder.
	 */
	public static void downloadFile(String url, String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take 5 s and each read 15 s before an exception; any status but 200
		// throws before a file is created.
		conn.setConnectTimeout(5 * 1000);
		conn.setReadTimeout(15 * 1000);
		if (conn.getResponseCode() != 200) {
			throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buff = new byte[1024];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	/**
	 * Saves the current and the next event's images where the event screen reads them; an image
	 * whose URL was saved before and whose file is there is not fetched again.
	 */
	public static void downloadImageWithCache(ShockInfo info, Context context)
			throws IOException {
		SharedPreferences sp = context.getSharedPreferences(
				AppGlobal.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The current image is skipped only when Status equals STATUS_BOOLEAN_UNDOING, and the
		// next image is skipped only when NextEvent is false.
		if (info.Status != ShockInfo.STATUS_BOOLEAN_UNDOING) {
			downloadImageWithCache(sp, AppGlobal.SHARED_PREFERENCES_CURRENT_IMAGE_ID,
					info.CurrentEvent_Image, AppGlobal.SHOCK_CURRENT_IMAGE_PATH);
		}
		if (info.NextEvent) {
			downloadImageWithCache(sp, AppGlobal.SHARED_PREFERENCES_NEXT_IMAGE_ID,
					info.NextEvent_Image, AppGlobal.SHOCK_NEXT_IMAGE_PATH);
		}
	}

	private static void downloadImageWithCache(SharedPreferences sp, String key,
			String url, String path) throws IOException {
		if (url == null || url.length() == 0) {
			return;
		}
		if (url.equals(sp.getString(key, null)) && new File(path).exists()) {
			return;
		}
		// The URL is saved only after downloadFile returns, so a failed download leaves the old
		// key and the next call tries again.
		downloadFile(url, path);
		sp.edit().putString(key, url).commit();
	}
}
