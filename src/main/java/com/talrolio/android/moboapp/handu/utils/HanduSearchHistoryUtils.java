/*
 * Keeps recent search entries in memory, deduplicated by content and capped at ten, and saves them
 * to the private file searchhistory.txt by serializing the whole list. One shared instance reads
 * the file in its constructor. Each add or clear rewrites the file from the in-memory list, so
 * after a successful write the file matches the list.
 */
package com.talrolio.android.moboapp.handu.utils;

import android.content.Context;

import com.talrolio.android.moboapp.handu.data.HanduSearchHistoryItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class HanduSearchHistoryUtils {
	private Context context;
	private ArrayList<HanduSearchHistoryItem> list;

	private static HanduSearchHistoryUtils instance = null;

	private HanduSearchHistoryUtils(Context context) {
		this.context = context;
		list = getRecordsFromLocal();
	}

	/**
	 * Only the first caller's Context is stored and used for all later file access.
	 */
	public static HanduSearchHistoryUtils getInstance(Context context) {
		if (instance == null) {
			instance = new HanduSearchHistoryUtils(context);
		}
		return instance;
	}

	public void addHistory(HanduSearchHistoryItem item) {
		if (!isHistoryExist(item)) {
			// With ten entries present, index 0, the earliest added, is dropped first; adding an
			// eleventh term keeps the nine newest old terms plus the new one.
			if (list.size() < 10)
				list.add(item);
			else {
				list.remove(0);
				list.add(item);
			}
			writeRecordsToLocal();
		}
	}

	public void clearHistory() {
		list.clear();
		writeRecordsToLocal();
	}

	/**
	 * MODE_PRIVATE replaces the file's contents. Errors are only printed, so the in-memory list
	 * stays changed even if the file was not written.
	 */
	private void writeRecordsToLocal() {
		ObjectOutputStream out = null;
		try {
			FileOutputStream fos = context.openFileOutput("searchhistory.txt",
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(list);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A missing or unreadable file yields an empty list, as on the first run before anything is
	 * saved.
	 */
	private ArrayList<HanduSearchHistoryItem> getRecordsFromLocal() {
		ArrayList<HanduSearchHistoryItem> recoLists = new ArrayList<HanduSearchHistoryItem>();
		try {
			FileInputStream fis = context.openFileInput("searchhistory.txt");
			ObjectInputStream ois = new ObjectInputStream(fis);
			recoLists = (ArrayList) ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return recoLists;
	}

	private boolean isHistoryExist(HanduSearchHistoryItem item) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); ++i) {
				// equals is called on each stored entry's content, so stored entries must have
				// non-null content; the match is exact and case-sensitive.
				if (list.get(i).content.equals(item.content))
					return true;
			}
			return false;
		} else
			return false;
	}

	public ArrayList<HanduSearchHistoryItem> getHistoryRecords() {
		return list;
	}
}
