/*
 * Keeps a list of viewed goods records in memory and mirrors it to the private file history.txt
 * using Java serialization. The one shared instance loads the file once, when it is first created.
 * addHistory and clearHistory change the in-memory list and then rewrite the whole file. Records
 * are unique by goodsId and capped at 30, with the oldest dropped first.
 */
package com.talrolio.android.moboapp.handu.utils;

import android.content.Context;

import com.talrolio.android.moboapp.handu.data.HistoryRecord;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class HanduHistoryUtils {
	private Context context;
	ArrayList<HistoryRecord> list;

	private static HanduHistoryUtils instance = null;

	private HanduHistoryUtils(Context context) {
		this.context = context;
		list = getRecordsFromLocal();
	}

	/**
	 * The instance is built with the Context from the first call; Contexts passed in later calls
	 * are ignored.
	 */
	public static HanduHistoryUtils getInstance(Context context) {
		if (instance == null) {
			instance = new HanduHistoryUtils(context);
		}
		return instance;
	}

	public void addHistory(HistoryRecord item) {
		if (!isHistoryExist(item)) {
			// At 30 entries the oldest, at index 0, is removed before appending, so the size stays
			// at 30.
			if (list.size() < 30)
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

	private void writeRecordsToLocal() {
		ObjectOutputStream out = null;
		try {
			FileOutputStream fos = context.openFileOutput("history.txt",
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
	 * Any failure, including a missing file on the first run, leaves the empty list, so the
	 * constructor never stores null.
	 */
	private ArrayList<HistoryRecord> getRecordsFromLocal() {
		ArrayList<HistoryRecord> recoLists = new ArrayList<HistoryRecord>();
		try {
			FileInputStream fis = context.openFileInput("history.txt");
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

	/**
	 * Stored entries with a null goodsId are skipped, and a new item whose goodsId is null never
	 * matches, so it is always added.
	 */
	private boolean isHistoryExist(HistoryRecord item) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); ++i) {
				if (list.get(i) != null && list.get(i).goodsId != null)
					if (list.get(i).goodsId.equals(item.goodsId))
						return true;
			}
			return false;
		} else
			return false;
	}

	/**
	 * Returns the live list: a caller's changes show here but reach the file only at the next add
	 * or clear.
	 */
	public ArrayList<HistoryRecord> getHistoryRecords() {
		return list;
	}
}
