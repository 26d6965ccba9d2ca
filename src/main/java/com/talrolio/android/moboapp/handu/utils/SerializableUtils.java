/*
 * Caches string content per URL as serialized SerializableData files under ".handu/data/" on
 * external storage. Each file is named with the lowercase hex MD5 of its URL, so the same URL
 * always maps to the same file. A lazily created singleton sets up the directory in its
 * constructor, and only when storage is mounted. getData returns "" when no file exists for the
 * URL, and writeData replaces any earlier file for it.
 */
package com.talrolio.android.moboapp.handu.utils;

import android.os.Environment;

import com.talrolio.android.moboapp.handu.data.SerializableData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.security.MessageDigest;

public class SerializableUtils {
	/**
	 * Stays null if external storage was not mounted when the singleton was built.
	 */
	static File directory;
	static SerializableUtils instance;
	private SerializableUtils() {
		if (isSdCardMount()) {
			String sdcard = getSDAppPath();
			directory = new File(sdcard + "/.handu/data/");
			if (!directory.exists()) {
				directory.mkdirs();
			}
		}
	}
	public static SerializableUtils getInstance() {
		if (instance == null) {
			instance = new SerializableUtils();
		}
		return instance;
	}
	public String getData(String url) {
		String content = "";
		String md5 = getMD5(url);
		File file = new File(directory + File.separator + md5);
		SerializableData data = new SerializableData();
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(directory + File.separator + md5);
				ObjectInputStream ois = new ObjectInputStream(fis) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String name = desc.getName();
						// Only SerializableData and String may be resolved. Any other class in the
						// stream raises InvalidClassException, which the catch below handles as a
						// failed read.
						if (!SerializableData.class.getName().equals(name) && !String.class.getName().equals(name)) {
							throw new InvalidClassException(name, "Unexpected class in data file");
						}
						return super.resolveClass(desc);
					}
				};
				data = (SerializableData) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// data is null only when the file held a serialized null object.
			if (data != null) {
				content = data.content;
			}
		}
		return content;
	}
	public boolean writeData(String url, String conent) {
		boolean b = false;
		String md5 = getMD5(url);
		File file = new File(directory + File.separator + md5);
		ObjectOutputStream os = null;
		try {
			if (file.exists()) {
				// Any earlier file for this URL is deleted first, so each URL has at most one
				// cached entry.
				file.delete();
			}
			FileOutputStream fos = new FileOutputStream(directory + File.separator + md5);
			os = new ObjectOutputStream(fos);
			// With null content the file is still created holding only the stream header, and
			// false is returned. A later getData on that file hits end-of-stream in readObject,
			// which is caught.
			if (conent != null) {
				SerializableData data = new SerializableData();
				data.url = url;
				data.content = conent;
				os.writeObject(data);
				b = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return b;
	}
	/**
	 * Returns null if the digest cannot be computed. getBytes uses the platform default charset,
	 * so the name depends on that encoding.
	 */
	private static String getMD5(String str) {
		String md5str = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(str.getBytes());
			md5str = getHashString(messageDigest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5str;
	}
	private static String getHashString(MessageDigest digest) {
		StringBuilder builder = new StringBuilder();
		for (byte b : digest.digest()) {
			// Each byte becomes exactly two hex digits, high nibble first, so names are always 32
			// characters. For example, byte 0x0A gives "0a" and byte -1 gives "ff".
			builder.append(Integer.toHexString((b >> 4) & 0xf));// 取出高位
			builder.append(Integer.toHexString(b & 0xf));// 取出底位
		}
		return builder.toString().toLowerCase();
	}
    public static boolean isSdCardMount() {
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        return sdCardExist;
    }
    public static String getSDAppPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        // sdDir is null when storage is not mounted, so callers check isSdCardMount first, as the
        // constructor does.
        return sdDir.toString();
    }
}
