/*
 * Lays out a screen from the inherited node list as three stacked sections: a scrolling image
 * strip, a two-column grid and a list. initViews sorts the nodes by type into three lists,
 * inflates the layout, and then builds each custom view from its list. Each view's height is
 * computed from screenWidth so that the grid and list show every item without scrolling. The
 * lifecycle overrides only delegate to the superclass.
 */
package com.talrolio.android.moboapp.model;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.activity.BaseActivity;
import com.talrolio.android.moboapp.data.Node;
import com.talrolio.android.moboapp.utils.AppGlobal;
import com.talrolio.android.moboapp.utils.ImageUtils;
import com.talrolio.android.moboapp.views.ScrollImageAndText;
import com.talrolio.android.moboapp.views.SuperGridView;
import com.talrolio.android.moboapp.views.SuperListView;

import java.util.ArrayList;

public class ModelA0 extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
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

	
	

	@Override
	protected void initViews() {
		// An empty node list returns before any layout is inflated.
		if(nodeList==null||nodeList.size()==0) return;
		
		 ArrayList<Node> scrollimglist= new ArrayList<Node>();
		 ArrayList<Node> superlistviewlist= new ArrayList<Node>();
		 ArrayList<Node> supergridviewlist= new ArrayList<Node>();
		
		// The layout is inflated before sorting, and all three sections are built even when their
		// list is empty.
		setContentView(R.layout.modela0_activity);
		
		// Each node is checked against all three type groups in turn; a node whose type matches
		// none of them is dropped.
		for(int i=0;i<nodeList.size();i++){
			String str=nodeList.get(i).nodeTypeId;
			if(str.equals(AppGlobal.NODETYPE_SCROLL_IMAGE)||str.equals(AppGlobal.NODETYPE_SCROLL_ICON_TITLE))
				scrollimglist.add(nodeList.get(i));
			if(str.equals(AppGlobal.NODETYPE_SUPERGRIDVIEW_ICON_TITLE_TEXT)||str.equals(AppGlobal.NODETYPE_SUPERGRIDVIEW_IMAGE)||str.equals(AppGlobal.NODETYPE_SUPERGRIDVIEW_ICON_TITLE))
				supergridviewlist.add(nodeList.get(i));
			if(str.equals(AppGlobal.NODETYPE_SUPERLISTVIEW_IMAGE)||str.equals(AppGlobal.NODETYPE_SUPERLISTVIEW_ICON_TITLE)||str.equals(AppGlobal.NODETYPE_SUPERLISTVIEW_ICON_TITLE_TEXT))
				superlistviewlist.add(nodeList.get(i));
		}
		
		{
			LinearLayout scrollLayout=(LinearLayout)findViewById(R.id.scrollLayout);
			ScrollImageAndText scrollImageAndText = new ScrollImageAndText
					 (this,scrollimglist,imageUtils,screenWidth); 
			 
			
			 // The strip is half as tall as it is wide; for example, a 720 pixel width gives a
			 // height of 360.
			 scrollImageAndText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenWidth/2));
			 scrollLayout.addView(scrollImageAndText);
		}
		{

			int columnNum=2;
			SuperGridView superGridView =new SuperGridView(this,supergridviewlist,screenWidth,screenWidth/4,columnNum);
			LinearLayout listMenuLayout=(LinearLayout)findViewById(R.id.gridLayout);
		    
			// Row count is the item count divided by columnNum, rounded up. For example, 5 items
			// give 2 + 1 = 3 rows, and at a width of 720 each row is 180 pixels, so the grid is
			// 540 pixels tall.
			int layoutHeight=(supergridviewlist.size()/columnNum)+(supergridviewlist.size()%columnNum>0?1:0);
			layoutHeight*=screenWidth/4;
			
		    superGridView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, layoutHeight));
		    listMenuLayout.addView(superGridView);
			
		}
		{
				
			SuperListView superListView=new SuperListView(this,superlistviewlist,screenWidth,screenWidth/5);
		    LinearLayout lly=(LinearLayout)findViewById(R.id.listLayout);
		    // Each row is screenWidth/5 tall, and the multiplication happens before the division;
		    // for example, 3 items at 720 give 2160/5 = 432.
		    superListView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, (superlistviewlist.size())*screenWidth/5));
		    lly.addView(superListView);
			
		}
		
		

	}
	
}
