/*
 * Builds a row of tab-like buttons from the inherited node list and shows the chosen child screen
 * inside a container below them. initViews keeps only the three activity-group node types. If any
 * match, it inflates the layout and adds one square cell per node, holding an icon, an icon over a
 * title, or a title. Each clickable view in a cell calls resolveClick with its node, which swaps
 * the container's content for the child screen started for that node id. initViews reads nodeList,
 * screenWidth and imageUtils from the superclass, so these must be ready before it runs.
 */
package com.talrolio.android.moboapp.model;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.activity.BaseActivity;
import com.talrolio.android.moboapp.data.Node;
import com.talrolio.android.moboapp.utils.AppGlobal;

import java.util.ArrayList;

public class ActivityGroupModel extends  BaseActivity{

	 
    /**
     * Holds the decor view of the child currently shown. It is assigned only when at least one
     * button node exists, so resolveClick depends on initViews having found one.
     */
    private LinearLayout container;  
     /**
      * Receives one cell per button node, in the same order as nodeList.
      */
     private LinearLayout buttonsLayout;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    

	@Override
	public void startTemplet(Node node) {
		super.startTemplet(node);
	}


	@Override
	protected void initViews() {
		
		// With no nodes, nothing is inflated and the screen keeps whatever content the superclass
		// set.
		if(nodeList==null||nodeList.size()==0) return;
		
		 ArrayList<Node> bnlist= new ArrayList<Node>();
		
		
		for(int i=0;i<nodeList.size();i++){
			String str=nodeList.get(i).nodeTypeId;
			// Nodes of any other type are ignored; matching nodes keep their relative order.
			if(str.equals(AppGlobal.NODETYPE_ACTIVITYGROUP_ICON)
					|| str.equals(AppGlobal.NODETYPE_ACTIVITYGROUP_ICON_TITLE)
					|| str.equals(AppGlobal.NODETYPE_ACTIVITYGROUP_TITLE)){
				bnlist.add(nodeList.get(i));
			}
		}
		
		// If no node matched, the layout is never set and container stays null.
		if(bnlist.size()!=0){
			setContentView(R.layout.activitygroupmodel_activity);
			container=(LinearLayout)findViewById(R.id.activitygroup_container);
			buttonsLayout=(LinearLayout)findViewById(R.id.activitygroup_buttons);
			
			for(int i=0;i<bnlist.size();i++){
				 final Node node=bnlist.get(i);
                 LinearLayout thisButton=new LinearLayout(this);
                 thisButton.setOrientation(LinearLayout.VERTICAL);
                 
                 // Cells share the screen width equally and are square; for example, 720 pixels
                 // with 3 buttons gives 240 by 240, and integer division drops any remainder.
                 thisButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/bnlist.size(),screenWidth/bnlist.size()));
				 if(node.nodeTypeId.equals(AppGlobal.NODETYPE_ACTIVITYGROUP_ICON)){
					  ImageView iconView=new ImageView(this);
					  imageUtils.setBitmapToImageView((String)node.params.get("icon"),iconView,false);
					 
                      iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                      // The listener is on the image rather than the cell, so only taps on the
                      // image switch screens.
                      iconView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							resolveClick(node);
						}
					});
                      thisButton.addView(iconView);
				 }else if(node.nodeTypeId.equals(AppGlobal.NODETYPE_ACTIVITYGROUP_ICON_TITLE)){
					 
					  ImageView iconTitleIconView=new ImageView(this);
					  imageUtils.setBitmapToImageView((String)node.params.get("icon"),iconTitleIconView,false);
					  // The icon and the title each take half the cell height, so the 240 pixel
					  // example gives two 240 by 120 views.
					  iconTitleIconView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/bnlist.size(),screenWidth/bnlist.size()/2));
					  iconTitleIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					  iconTitleIconView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								resolveClick(node);
							}
						});
					  
					  
					  
					  TextView iconTitleTextView=new TextView(this);
					  iconTitleTextView.setText((String)node.params.get("title"));
					  iconTitleTextView.setGravity(Gravity.CENTER);
					  iconTitleTextView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/bnlist.size(),screenWidth/bnlist.size()/2));
					  iconTitleTextView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								resolveClick(node);
								
							}
						});
					 
					  thisButton.addView(iconTitleIconView);
					  thisButton.addView(iconTitleTextView);	
					  
				 }else if(node.nodeTypeId.equals(AppGlobal.NODETYPE_ACTIVITYGROUP_TITLE)){
					 // A title-only cell gets no explicit layout params, so the TextView uses the
					 // LinearLayout defaults.
					 TextView titleView=new TextView(this);
					 titleView.setText((String)node.params.get("title"));
					 titleView.setGravity(Gravity.CENTER);
					 titleView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								resolveClick(node);
							}
						});
					
					 thisButton.addView(titleView);
				 }
				 
				 
				 
				 buttonsLayout.addView(thisButton);
				
			}
		}
		
		
	}
	
	/**
	 * Clearing the container first keeps only one child view on screen. setChildren and setClass
	 * run before the inherited intent is passed to startActivity, and the string form of the node
	 * id names the child activity.
	 */
	private void resolveClick(Node node){

		container.removeAllViews();
		setChildren(node.nodeId);
		setClass(node.nodeId);
	    container.addView(getLocalActivityManager().startActivity(String.valueOf(node.nodeId),intent).getDecorView());
	
		
	}
	
}
