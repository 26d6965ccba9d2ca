/*
 * Runs as a started service that keeps a list of pending downloads. Each item is a map whose
 * "type" is "node" or "image" and whose "param" holds the node id or the image URL. Broadcasts for
 * ACTION_ADD_DOWNLOAD are received once onStart registers for them, and their "action" extra
 * routes to addNodeToList or addImageToList; items whose local file already exists are skipped.
 * Adding an item starts a DownloadQueueThread if none is running, and that thread takes items from
 * the end of the list until it is empty. Finishing a node queues its icon and image URLs.
 */
package com.talrolio.android.moboapp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.talrolio.android.moboapp.data.Node;
import com.talrolio.android.moboapp.utils.AppGlobal;
import com.talrolio.android.moboapp.utils.NodeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 任务队列，后台完成下载
 * 任务包括：节点，节点中的图片
 * */
public class DownloadQueue extends Service {
	/**
	 * Images are stored here under getMD5(url), and nodes under nodeDirectory by id; isExist looks
	 * for these same names.
	 */
	private File imageDirectory = new File(AppGlobal.LOCAL_IMAGE_PATH);
	private File nodeDirectory = new File(AppGlobal.LOCAL_NODE_PATH);
	private mReceiver receiver;
	/**
	 * Once created, the list is read and changed only under this service's lock, by the add
	 * methods and by the download thread.
	 */
	private ArrayList<HashMap<String, Object>> queue;

	private NodeUtils nodeUtils;

	@Override
	public IBinder onBind(Intent arg0) {
		// Not bound; items arrive only through broadcasts or direct calls to the add methods.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new mReceiver();
		if (!imageDirectory.exists()) {
			imageDirectory.mkdirs();
		}
		queue = new ArrayList<HashMap<String, Object>>();
		nodeUtils = new NodeUtils(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		registerReceiver(receiver, new IntentFilter(
				AppGlobal.ACTION_ADD_DOWNLOAD));
	}

	private class mReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bd = intent.getExtras();
			// The "action" extra picks the kind of item; a missing or unknown value adds nothing.
			String action = bd.getString("action");
			if (null == action) {
				return;
			}
			if (action.equals(AppGlobal.ACTION_ADD_NODE_DOWNLOAD)) {
				// Added with toEnd true, so the item goes to the end of the list, which is where
				// the thread takes its next item.
				addNodeToList(bd.getInt("nodeId"), true);
			} else if (action.equals(AppGlobal.ACTION_ADD_IMAGE_DOWNLOAD)) {
				addImageToList(bd.getString("url"), true);
			}
		}
	}

	private boolean isExist(HashMap<String, Object> hashMap) {
		boolean isExist = false;
		String type = (String) hashMap.get("type");
		// Node files are named by the decimal id, so id 42 checks nodeDirectory/42.
		if (type.equals("node")) {
			File nodeFile = new File(nodeDirectory, String.valueOf((Integer) hashMap.get("param")));
			if (nodeFile.exists()) {
				isExist = true;
			}
		} else if (type.equals("image")) {
			String url = (String) hashMap.get("param");
			File imageFile = new File(imageDirectory, getMD5(url));
			if (imageFile.exists()) {
				isExist = true;
			}
		}
		return isExist;
	}

	/**
	 * Only the file on disk is checked, not the list, so an id added twice before its file exists
	 * is queued twice; toEnd false puts it at index 0, which the thread reaches last.
	 */
	public synchronized void addNodeToList(final int nodeId, boolean toEnd) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("type", "node");
		hashMap.put("param", nodeId);
		if (!isExist(hashMap)) {
			if (toEnd) {
				queue.add(hashMap);
			} else {
				queue.add(0, hashMap);
			}
			onItemAdded();
		}
	}

	public synchronized void addImageToList(final String url, boolean toEnd) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("type", "image");
		hashMap.put("param", url);
		if (!isExist(hashMap)) {
			if (toEnd) {
				queue.add(hashMap);
			} else {
				queue.add(0, hashMap);
			}
			onItemAdded();
		}
	}

	// Whether a run is taking the queue; read and set under this service's lock.
	private boolean running;

	/**
	 * A Thread can be started only once, so each run is a new one: a run takes the queue until it
	 * is empty, and a new run starts only when none is running.
	 */
	private synchronized void onItemAdded() {
		if (!running) {
			running = true;
			new DownloadQueueThread().start();
		}
	}

	// Tells the run whether items are left; when none are, the run ends.
	private synchronized boolean hasItemsLeft() {
		running = queue.size() > 0;
		return running;
	}

	private class DownloadQueueThread extends Thread {

		@Override
		public void run() {
			super.run();
			do {
				HashMap<String, Object> hashMap;
				synchronized (DownloadQueue.this) {
					// Takes the last item, so the list acts as a stack: the newest item added with
					// toEnd true is downloaded next.
					hashMap = queue.get(queue.size() - 1);
				}
				// The download runs outside the lock, so adds from the receiver or from
				// onNoteDownloadEnded are not blocked meanwhile.
				String type = (String) hashMap.get("type");
				if (type.equals("node")) {
					// node ids are queued as Integer
					String nodeId = String.valueOf(hashMap.get("param"));
					downloadNode(nodeId);
					onNoteDownloadEnded(nodeId);
				} else if (type.equals("image")) {
					String url = (String) hashMap.get("param");
					downloadImage(url);
				}
				synchronized (DownloadQueue.this) {
					// Removed only after its work is done; the loop then calls hasItemsLeft, which
					// clears running and ends the run when the list is empty.
					queue.remove(hashMap);
				}
			} while (hasItemsLeft());
		}

		private void onNoteDownloadEnded(String nodeId) {
			// Reads the node back through NodeUtils and queues its "icon" and "image" URLs;
			// running is still true, so no new thread starts, and this same run takes them next
			// because they go to the end.
			Node node = nodeUtils.getNode(nodeId);
			if (null != node) {
				if (null != node.params) {
					String iconUrl = (String) node.params.get("icon");
					String imageUrl = (String) node.params.get("image");
					if (null != iconUrl) {
						addImageToList(iconUrl, true);
					}
					if (null != imageUrl) {
						addImageToList(imageUrl, true);
					}
				}
			}
		}
	}

	private void downloadNode(String nodeId) {

	}

	private void downloadImage(String url) {
		// The file name is the URL's MD5 hex, the same name isExist checks.
		File imageFile = new File(imageDirectory, getMD5(url));
		try {
			URL mUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
			// The connect timeout is 5000 ms; no read timeout is set here.
			conn.setConnectTimeout(5 * 1000);
			InputStream inStream = conn.getInputStream();

			FileOutputStream out = new FileOutputStream(imageFile);

			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			out.close();
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure deletes the partial file, so isExist does not count it as downloaded and
			// a later add can queue it again.
			imageFile.delete();
		}
	}

	public static String getMD5(String content) {
		String result = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(content.getBytes());
			// Returns null if the digest cannot be computed; the string is hashed in the
			// platform's default charset.
			result = getHashString(messageDigest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String getHashString(MessageDigest digest) {
		StringBuilder builder = new StringBuilder();
		// Each of the 16 digest bytes becomes two hex digits, high nibble first, giving 32
		// characters; for byte -1, (b >> 4) & 0xf is 15, so both digits are "f".
		for (byte b : digest.digest()) {
			builder.append(Integer.toHexString((b >> 4) & 0xf));
			builder.append(Integer.toHexString(b & 0xf));
		}
		return builder.toString().toLowerCase();
	}
}
