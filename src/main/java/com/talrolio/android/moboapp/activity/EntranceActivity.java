/*
 * Start-up screen that records login state, loads the root node and then hands off to the shop.
 * onCreate lets the base class start loading, then sets isLoggedIn from whether a saved "key" is
 * non-empty. Once loading ends, initViews starts the DownloadQueue service, launches the root node
 * through startTemplet and closes itself. setClass is overridden so the root always opens the
 * guide or the home screen, whatever its templetId.
 */
package com.talrolio.android.moboapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.talrolio.android.moboapp.data.Node;
import com.talrolio.android.moboapp.handu.activity.HanduGuideActivity;
import com.talrolio.android.moboapp.handu.activity.HanduMainActivity;
import com.talrolio.android.moboapp.service.DownloadQueue;
import com.talrolio.android.moboapp.utils.AppApplication;
import com.talrolio.android.moboapp.utils.AppGlobal;

import java.util.ArrayList;

public class EntranceActivity extends BaseActivity {

	private Node rootNode;
	ImageView iv;
	Bitmap bm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppApplication application = (AppApplication) getApplication();
		
		SharedPreferences sp = getSharedPreferences(AppGlobal.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		// A missing key reads as "", which counts as logged out.
		String key = sp.getString("key", "");
		
		if(key.equals("")){
			application.isLoggedIn = false;
		}else{
			application.isLoggedIn = true;
		}
	}

	@Override
	protected void initData() {
		super.initData();
		// 获得根节点数据
		rootNode = getRootNode();
		if (rootNode != null) {
			bm = imageUtils.getWelcomeBitmap();
			if (rootNode != null && rootNode.childNodeIdList != null
					&& rootNode.childNodeIdList.size() != 0) {
				ArrayList<Node> firstNodeList = new ArrayList<Node>();
				for (int i = 0; i < rootNode.childNodeIdList.size(); i++) {
					firstNodeList.add(super.getNode(rootNode.childNodeIdList
							.get(i)));
				}
			}
		}
	}

	@Override
	protected void initViews() {
		iv = new ImageView(this);
		// Replaces the base class's spinner.
		setContentView(iv);
		
		Intent intent = new Intent();
		intent.setClass(EntranceActivity.this, DownloadQueue.class);
		startService(intent);
		
		startTemplet(rootNode);
		// Closing here keeps this screen off the back stack, so Back from the shop does not return
		// to it.
		finish();
	}

	/**
	 * The root template is the shop: the guide on the first run, the home screen once it has
	 * been shown.
	 */
	@Override
	protected void setClass(String nodeId) {
		// Same preferences file that onCreate reads the login key from.
		SharedPreferences sp = getSharedPreferences(AppGlobal.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		// Defaults to true, so the guide is shown until something stores isFirst as false.
		if (sp.getBoolean("isFirst", true)) {
			intent.setClass(this, HanduGuideActivity.class);
		} else {
			intent.setClass(this, HanduMainActivity.class);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
