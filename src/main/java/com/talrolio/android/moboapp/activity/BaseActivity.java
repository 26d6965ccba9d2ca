/*
 * Base screen that shows a centred progress spinner and loads its data off the UI thread before
 * drawing its views. onCreate starts a worker thread that runs initData and then posts message 1,
 * which the handler answers by calling initViews on the thread that built the activity. initData
 * turns the "nodeIdList" extra of the launching intent into Node objects in nodeList. startTemplet
 * fills the shared intent field with a node's child ids and target class, then starts it from
 * another worker thread. Subclasses override initData (calling super first), initViews and
 * setClass.
 */
package com.talrolio.android.moboapp.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.talrolio.android.moboapp.data.DataSource;
import com.talrolio.android.moboapp.data.Node;
import com.talrolio.android.moboapp.utils.DataSourceUtils;
import com.talrolio.android.moboapp.utils.ImageUtils;
import com.talrolio.android.moboapp.utils.NodeUtils;

import java.util.ArrayList;

public class BaseActivity extends ActivityGroup {

	// 节点工具
	protected NodeUtils nodeUtils;
	// 数据源工具
	protected DataSourceUtils dataSourceUtils;
	// 父意图
	protected Intent fatherIntent;
	// 意图
	protected Intent intent = new Intent();
	// 自身节点id列表
	protected ArrayList<String> nodeIdList;
	//图片工具
	protected ImageUtils imageUtils;
	//屏幕宽度
	public int screenWidth;
	
	//节点对象集合
	protected ArrayList<Node> nodeList = new ArrayList<Node>();
	
	/**
	 * Created with the activity, so it is bound to that thread's looper; initViews therefore runs
	 * on the UI thread even though initData ran on a worker.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			//初始化数据完毕 显示view
			case 1:
				initViews();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(BaseActivity.this);
		layout.setGravity(Gravity.CENTER);
		ProgressBar pb = new ProgressBar(this);
		layout.addView(pb);
		setContentView(layout);
		
		//获得屏幕宽度
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		//初始化数据
		Thread thread = new Thread(){
			public void run() {
				initData();
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		thread.start();
		
	}

	protected void initData(){
		
		//初始化工具
		nodeUtils = new NodeUtils(BaseActivity.this);
		imageUtils = ImageUtils.getInstance(BaseActivity.this);
		dataSourceUtils = new DataSourceUtils(this);
		
		//获得父节点
		fatherIntent = getIntent();
		
		Bundle fatherBundle = fatherIntent.getExtras();
		if(fatherBundle != null){
			// The key is absent when the screen was started without a child list, leaving
			// nodeIdList null and nodeList empty.
			nodeIdList = fatherBundle.getStringArrayList("nodeIdList");
			
			if(nodeIdList != null && nodeIdList.size() > 0){
				for(int i=0; i < nodeIdList.size(); i++){
					// One lookup per id, in list order, so nodeList lines up index by index with
					// nodeIdList, duplicates included.
					nodeList.add(getNode(nodeIdList.get(i)));
				}
			}
		}
	}
	
	// 由子类重写
	protected void initViews(){
		
	}
	
	/**
	 * 设置子节点信息
	 */
	protected void setChildren(String fatherNodeId){
		//获得子节点列表
		ArrayList<Node> childNodeList = getChildNodes(fatherNodeId);
		
		//设置bundle
		ArrayList<String> childNodeIdList = new ArrayList<String>();
		
		// With no children the empty list is still stored, so the next screen gets an empty
		// "nodeIdList" rather than none.
		if(childNodeList != null && childNodeList.size() > 0){
			for(int i=0; i < childNodeList.size(); i++){
				childNodeIdList.add(childNodeList.get(i).nodeId);
			}
		}
		
		Bundle bd = new Bundle();
		bd.putStringArrayList("nodeIdList", childNodeIdList);
		// The intent field is reused across calls; putExtras replaces the "nodeIdList" entry each
		// time.
		intent.putExtras(bd);
	}
	
	// 由子类重写; by default the node's templetId names its template's class, relative to the
	// app's package (e.g. model.ModelA0)
	protected void setClass(String nodeId){
		Node node = getNode(nodeId);
		// When the node has no usable templetId, the intent keeps whatever class an earlier call
		// set.
		if(node != null && node.templetId != null && !node.templetId.equals("")){
			intent.setClassName(this, getPackageName() + "." + node.templetId);
		}
	}
	
	/**
	 * Runs on its own thread; setChildren and setClass must both finish before startActivity reads
	 * the intent.
	 */
	public void startTemplet(final Node node){
		//初始化 获得子节点信息 设置intent 相应class信息
		Thread threadStartTemplet = new Thread(){
			public void run() {
				super.run();
				setChildren(node.nodeId);
				setClass(node.nodeId);
				startActivity(intent);
			}
		};
		threadStartTemplet.start();
		
	}
	
	// 获得根节点对象
	protected Node getRootNode(){
		return nodeUtils.getRootNode();
	}
	
	// 由节点id获得子节点列表
	protected ArrayList<Node> getChildNodeIdList(String nodeId){
		return nodeUtils.getChildNodeList(nodeId);
	}
	
	// 由父节点对象获得子节点对象
	protected ArrayList<Node> getChildNodes(String nodeId){
		return nodeUtils.getChildNodeList(nodeId);
	}
	
	protected Node getNode(String nodeId){
		return nodeUtils.getNode(nodeId);
	}
	protected DataSource getDataSource(String dataSourceId, int index){
		return dataSourceUtils.getDataSource(dataSourceId, index);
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
