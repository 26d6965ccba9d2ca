/*
 * Builds a bottom bar for one content node: a horizontal row holding a write button and two square
 * text buttons, share and comment, all created in the constructor. The node id, data source id and
 * index given to the constructor are captured by the click handlers. They are passed as Intent
 * extras under the keys "nodeId", "dataSourceId" and "index", to WriteCommentActivity when writing
 * and to ShowCommentActivity when viewing. Writing requires the application-wide login flag;
 * without it a LoginDialog opens instead. onMeasure and onLayout place the single inner row at the
 * bar's top-left corner.
 */
package com.talrolio.android.moboapp.module.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.module.comment.activity.ShowCommentActivity;
import com.talrolio.android.moboapp.module.comment.activity.WriteCommentActivity;
import com.talrolio.android.moboapp.module.login.LoginDialog;
import com.talrolio.android.moboapp.utils.AppApplication;

public class CommentView extends ViewGroup {

	private Context context;
	private int height;
	private String nodeId;
	private AppApplication application;
	/**
	 * Login state copied from the application when the bar is built; nothing here updates it
	 * afterwards.
	 */
	boolean isLoggedIn;

	public CommentView(Context context,int height,final String nodeId,final String dataSourceId,final int index){
		super(context);
		this.context = context;
		this.height = height;
		this.nodeId = nodeId;
		// The application context must be an AppApplication, or this cast throws
		// ClassCastException.
		application = ((AppApplication)context.getApplicationContext());
		isLoggedIn = application.isLoggedIn;
		LinearLayout totalLayout = new LinearLayout(context);
		totalLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The row fills the bar's width and takes the height passed in, the same value that sizes
		// the two square buttons.
		totalLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,height));
		// Padding of 8 on the left and bottom only.
		totalLayout.setPadding(8, 0, 0, 8);
		totalLayout.setBackgroundResource(R.drawable.comment_bottom_background);

		TextView writeButton = new TextView(context);
		writeButton.setBackgroundResource(R.drawable.comment_bottom_writebutton);
		writeButton.setText(context.getResources().getString(R.string.write_comment));
		writeButton.setGravity(Gravity.CENTER_HORIZONTAL);
		writeButton.setTextSize(16f);
		MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.setMargins(0,5,10,0);
		// Wrapping the MarginLayoutParams in LinearLayout.LayoutParams keeps the 5 top and 10
		// right margins inside the row.
		writeButton.setLayoutParams(new LinearLayout.LayoutParams(params));
		writeButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The login state is read on each tap, so logging in through the dialog lets
				// the next tap write.
				if(application.isLoggedIn){
					Intent intent = new Intent();
					intent.setClass(CommentView.this.context,WriteCommentActivity.class);
					Bundle bd = new Bundle();
					bd.putString("nodeId", nodeId);
					bd.putString("dataSourceId", dataSourceId);
					bd.putInt("index", index);
					intent.putExtras(bd);
					CommentView.this.context.startActivity(intent);
				}else{
					// The login dialog's content is laid out 480 pixels wide.
					LoginDialog dialog = new LoginDialog(CommentView.this.context, 480);
					dialog.show();
				}
			}

		});

		TextView shareButton = new TextView(context);
		// A height-by-height square, so with height 60 the button is 60 by 60; the comment button
		// below is sized the same way.
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(height,height));
		shareButton.setText(context.getResources().getString(R.string.share));
		shareButton.setGravity(Gravity.CENTER_HORIZONTAL);
		shareButton.setTextSize(10f);
		shareButton.setTextColor(Color.WHITE);
		shareButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		
		TextView commentButton = new TextView(context);
		commentButton.setLayoutParams(new LinearLayout.LayoutParams(height,height));
		commentButton.setText(context.getResources().getString(R.string.comment));
		commentButton.setGravity(Gravity.CENTER_HORIZONTAL);
		commentButton.setTextSize(10f);
		commentButton.setTextColor(Color.WHITE);
		commentButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommentView.this.context,ShowCommentActivity.class);
				Bundle bd = new Bundle();
				bd.putString("nodeId", nodeId);
				bd.putString("dataSourceId", dataSourceId);
				bd.putInt("index", index);
				intent.putExtras(bd);
				CommentView.this.context.startActivity(intent);
			}
			
		});

		// Added left to right in this order: write, share, comment.
		totalLayout.addView(writeButton);
		totalLayout.addView(shareButton);
		totalLayout.addView(commentButton);

		// The row is the bar's only child.
		addView(totalLayout);

	}

	/**
	 * Places children side by side from x = 0, each at its measured width and height with its top
	 * at 0; widths 300 and 100 would give spans 0-300 and 300-400. Only one child is added, so the
	 * row sits at the top-left corner.
	 */
	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
		int childLeft = 0;
		final int childCount = getChildCount();
		for(int i = 0; i < childCount; i++){
			final View childView = getChildAt(i);
			final int childWidth = childView.getMeasuredWidth();
			childView.layout(childLeft,0,childLeft+childWidth,childView.getMeasuredHeight());
			childLeft += childWidth;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sets the bar's own size from the specs before the children are measured.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Unless both width and height are EXACTLY, children are measured by their own layout
		// params, so the bar takes its given height in any parent.
		if(widthMode != MeasureSpec.EXACTLY){	
			measureChildren(widthMeasureSpec, heightMeasureSpec);
		}else{
			final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			if(heightMode != MeasureSpec.EXACTLY){				
				measureChildren(widthMeasureSpec, heightMeasureSpec);
			}else{
				// With both specs EXACTLY, each child receives the bar's own specs, so the row is
				// measured to exactly the bar's size rather than by its layout params.
				final int count = getChildCount();
				for(int i=0;i < count;++i){
					final View childView = getChildAt(i);
					if(childView!=null){
						childView.measure(widthMeasureSpec,heightMeasureSpec);
					}
				}
			}
		}
	}

}
