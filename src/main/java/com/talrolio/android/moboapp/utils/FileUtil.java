package com.talrolio.android.moboapp.utils;

import java.io.File;

public class FileUtil {

	/**
	 * Deletes a folder with everything in it.
	 */
	public static void delFiles(String dir) {
		File file = new File(dir);
		// Null for a plain file or a missing folder, and a plain file is then just deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delFiles(child.getPath());
			}
		}
		// Children go first, because a folder that still has contents is not deleted. Failures
		// pass silently.
		file.delete();
	}

	/**
	 * Creates a folder and its missing parents.
	 */
	public static void makeDirPlus(String dir) {
		new File(dir).mkdirs();
	}

	public static boolean isFileExist(String name, String dir) {
		return new File(dir, name).exists();
	}
}
