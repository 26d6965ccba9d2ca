/*
 * Checks that a running DownloadQueue takes download requests as ACTION_ADD_DOWNLOAD broadcasts.
 * It writes nodes under LOCAL_NODE_PATH, named by id, and images under LOCAL_IMAGE_PATH, named by
 * the MD5 that getMD5 gives the URL. A node download also fetches the node's images, and the queue
 * accepts new work after a run has ended.
 */
package com.talrolio.android.moboapp.service;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.utils.AppGlobal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

	private static final String IMAGES = "http://www.shop.example/images/";

	@Before
	public void setUp() {
		Screens.device();
	}

	/**
	 * The extra's type follows the value: Integer for a node id, String for an image URL. Any
	 * other type throws ClassCastException.
	 */
	private static void add(String action, String name, Object value) {
		Intent intent = new Intent(AppGlobal.ACTION_ADD_DOWNLOAD).putExtra("action", action);
		if (value instanceof Integer) {
			intent.putExtra(name, (Integer) value);
		} else {
			intent.putExtra(name, (String) value);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	private static void assertCached(String url) {
		assertTrue(url, new File(AppGlobal.LOCAL_IMAGE_PATH, DownloadQueue.getMD5(url)).isFile());
	}

	@Test
	public void queuedNodesAndImagesLandInTheCaches() {
		// The service is created and started before any broadcast is sent, so that it is running
		// to receive the requests.
		Robolectric.buildService(DownloadQueue.class).create().startCommand(0, 1);

		// Two items at once: one run takes both, then the node's icon and image.
		add(AppGlobal.ACTION_ADD_NODE_DOWNLOAD, "nodeId", 12);
		add(AppGlobal.ACTION_ADD_IMAGE_DOWNLOAD, "url", IMAGES + "goods3.png");
		Screens.settle();
		// Node 12 must be cached together with the image and icon it refers to.
		assertTrue(new File(AppGlobal.LOCAL_NODE_PATH, "12").isFile());
		assertCached(IMAGES + "node_sort.png");
		assertCached(IMAGES + "node_sort_icon.png");
		assertCached(IMAGES + "goods3.png");

		// An item queued after that run has ended starts a new one.
		add(AppGlobal.ACTION_ADD_NODE_DOWNLOAD, "nodeId", 13);
		Screens.settle();
		assertTrue(new File(AppGlobal.LOCAL_NODE_PATH, "13").isFile());
		assertCached(IMAGES + "node_sale.png");
	}
}
