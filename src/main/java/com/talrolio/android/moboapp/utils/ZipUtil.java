package com.talrolio.android.moboapp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Unzips a zip file into a folder, which it creates, through ZipUtil3.
 */
public class ZipUtil {

	/**
	 * A missing zip leaves the folder as it is.
	 */
	public void unZip(String zipPath, String dir) {
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		if (!new File(zipPath).exists()) {
			return;
		}
		new File(dir).mkdirs();
		try {
			ZipUtil3.unZip(new FileInputStream(zipPath), dir);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
