/*
 * Lists the user's own comments from HanduUtils as rows and lets the user delete the checked ones.
 * initData loads list and empties checkBoxList, and initViews must run after it because it reads
 * list and builds one row per comment through getView, which appends that row's check box to
 * checkBoxList so that index i in both lists refers to the same comment. The delete button
 * collects the commentId of every checked row and calls deleteComment on a background thread. It
 * then posts to refreshHandler on success or to showErrorDialogHandler on failure, and the latter
 * picks a server or network message from the current connectivity.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.MyComment;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.handu.utils.NetWorkUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.ImageUtils;
import com.talrolio.android.moboapp.views.ImageViewWithBorder;

import java.util.ArrayList;

public class HanduMyCommentsActivity extends ShopBaseActivity {
	/**
	 * Progress dialog shown from the delete click until the background deletion finishes.
	 */
	Dialog delDialog;
	ArrayList<MyComment> list;
	/**
	 * Parallel to list: the delete handler reads checkBoxList.get(i) together with list.get(i), so
	 * both must be filled in the same order.
	 */
	ArrayList<CheckBox> checkBoxList=new ArrayList<CheckBox>();
	/**
	 * Only assigned when list has rows, because initViews returns before building the delete bar
	 * otherwise.
	 */
	Button deleteButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initData() {
		super.initData();
		this.ActivityName="评论页 ";
		// May be null or empty; initViews checks both cases.
		list=HanduUtils.getInstance().getMyComment();
		// Emptying here keeps checkBoxList from holding boxes of rows built earlier, which would
		// break the index match with list.
		checkBoxList.clear();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.handu_mycomment_activity);

		final ImageView backButton = (ImageView) findViewById(R.id.handu_comment_backbutton);
		backButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);
					finish();
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundDrawable(null);
					break;

				default:
					break;
				}
				return true;
			}
		});
		// Sizes scale against a 480-pixel-wide reference, e.g. screenWidth 720 gives 720*70/480 =
		// 105 pixels square.
		backButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*70/480,screenWidth*70/480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);
		
		ImageView spaceButton=(ImageView)findViewById(R.id.handu_cart_top_searchbutton);
		// Sized like the back button so both ends of the title bar match.
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*70/480,screenWidth*70/480));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);
		

		
		delDialog=new ProgressDialog(this);
		delDialog.setTitle("正在删除");
		
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_mycomment_titlelayout);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 70 / 480));

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.handu_comment_contentlayout);
		// With nothing to show, a plain message replaces the rows and the method returns before
		// the delete bar and its check boxes exist.
		if (list == null || list.size() == 0) {
			TextView tv=new TextView(this);
			tv.setTextColor(0xff000000);
			tv.setTextSize(16);
			tv.setText("无评论信息");
			contentLayout.addView(tv);
			return;
		}
		// Each getView call also registers that row's check box, so after this loop
		// checkBoxList.size() equals list.size().
		for (int i = 0; i < list.size(); i++) {
			contentLayout.addView(getView(list.get(i)));
		}
		LinearLayout delLayout=new LinearLayout(this);
		delLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		delLayout.setGravity(Gravity.RIGHT);
		delLayout.setOrientation(LinearLayout.HORIZONTAL);
		delLayout.setPadding(0, 0, 15, 0);
		
		deleteButton=new Button(this);
		deleteButton.setTextSize(16);
		// For example, screenWidth 480 gives a 96 by 48 pixel button.
		deleteButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/5, screenWidth/10));
		deleteButton.setBackgroundResource(R.drawable.button_blue);
		deleteButton.setText(getResources().getString(R.string.delete));
		deleteButton.setPadding(0,0,0,0);
		deleteButton.setGravity(Gravity.CENTER);
		deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delDialog.show();
				final ArrayList<String> idList=new ArrayList<String>();
				// Walks both lists with the same index, relying on the one-box-per-row order set
				// up in getView.
				for (int i = 0; i < list.size(); i++) {
					if(checkBoxList.get(i).isChecked()){
						idList.add(list.get(i).commentId);
					}
				}
				// The network call runs off the main thread, and its outcome goes back through the
				// handlers, which were created with the activity on the main thread.
				Thread thread=new Thread(){
					@Override
					public void run() {
						super.run();
						if(HanduUtils.getInstance().deleteComment(idList)){
							delDialog.dismiss();
							refreshHandler.sendEmptyMessage(0);
						}else{
							delDialog.dismiss();
							showErrorDialogHandler.sendEmptyMessage(0);
						}
					}
				};
				thread.start();
			}
		});
		// Starts disabled and grey; the check box listeners enable it once a row is checked.
		deleteButton.setEnabled(false);
		deleteButton.setTextColor(Color.GRAY);
		View space=new View(this);
		space.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/9, screenWidth/10));
		
		
		CheckBox checkAll=new CheckBox(this);
		checkAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each setChecked call fires that row's own listener; the branch below then leaves
				// the button matching the select-all state.
				for (int i = 0; i < checkBoxList.size(); i++) {
					checkBoxList.get(i).setChecked(isChecked);
				}
				if(isChecked){
					deleteButton.setEnabled(true);
					deleteButton.setTextColor(Color.WHITE);
				}else{
					deleteButton.setEnabled(false);
					deleteButton.setTextColor(Color.GRAY);
				}
			}
		});
		
		delLayout.addView(deleteButton);
		delLayout.addView(space);
		delLayout.addView(checkAll);
		contentLayout.addView(delLayout);
	}

	/**
	 * Builds one row with three columns: the image and the rating on the left, a weighted middle
	 * column with the content, tag string and date, and a check column on the right. Tapping the
	 * left or middle column opens HanduDetailActivity with the comment's goodsId, and tapping the
	 * check column toggles the row's box.
	 */
	private LinearLayout getView(final MyComment comment) {
		LinearLayout result = new LinearLayout(this);
		result.setOrientation(LinearLayout.HORIZONTAL);
		result.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		result.setPadding(10, 10, 10, 10);
		OnClickListener listener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(HanduMyCommentsActivity.this, HanduDetailActivity.class);
				intent.putExtra("goodsId", comment.goodsId);
				startActivity(intent);
			}
		};
		LinearLayout leftLayout = new LinearLayout(this);
		leftLayout.setOrientation(LinearLayout.VERTICAL);
		leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		leftLayout.setPadding(0, 10, 0, 0);
		leftLayout.setOnClickListener(listener);

		ImageView iv = new ImageViewWithBorder(this);
		iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 5));
		iv.setScaleType(ScaleType.FIT_XY);
		ImageUtils imageUtils = ImageUtils.getInstance(this);
		imageUtils.setBitmapToImageView(comment.imgUrl, iv, true);
		
		TextView tv=new TextView(this);
		tv.setTextColor(0xffff0000);
		tv.setText("我的评分："+comment.rate);
		tv.setTextSize(10);
		
		leftLayout.addView(iv);
		leftLayout.addView(tv);
		
		LinearLayout middleLayout = new LinearLayout(this);
		middleLayout.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 lets the middle column take whatever width the two side columns leave.
		middleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		middleLayout.setPadding(5, 5, 5, 5);
		middleLayout.setOnClickListener(listener);
		
		TextView contentText=new TextView(this);
		contentText.setTextColor(0xff000000);
		contentText.setTextSize(14);
		contentText.setText(comment.content);
		contentText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		LinearLayout bottomLayout=new LinearLayout(this);
		bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout textLayout=new LinearLayout(this);
		textLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		textLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView styleText=new TextView(this);
		styleText.setTextColor(Color.GRAY);
		styleText.setText(comment.tagStr);
		styleText.setTextSize(12);
		styleText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		TextView dateText=new TextView(this);
		dateText.setTextColor(Color.GRAY);
		dateText.setTextSize(12);
		// comment.date must be non-null; it is shown in the device locale's format.
		dateText.setText(comment.date.toLocaleString());
		dateText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		textLayout.addView(styleText);
		textLayout.addView(dateText);
		
		LinearLayout checkLayout = new LinearLayout(this);
		// A sixth of the screen width, so the tap area around the box is larger than the box
		// itself.
		checkLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/6,
				LayoutParams.MATCH_PARENT));
		checkLayout.setOrientation(LinearLayout.VERTICAL);
		checkLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		final CheckBox cb = new CheckBox(this);
		cb.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		checkLayout.addView(cb);
		checkLayout.setTag(cb);
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Rescans all boxes instead of using isChecked, so the button stays enabled while
				// any box is checked, e.g. unchecking one of two checked boxes keeps it enabled.
				boolean isCheck=false;
				for (int i = 0; i < checkBoxList.size(); i++) {
					if(checkBoxList.get(i).isChecked()){
						isCheck=true;
					}
				}
				if(isCheck){
					deleteButton.setEnabled(true);
					deleteButton.setTextColor(Color.WHITE);
				}else{
					deleteButton.setEnabled(false);
					deleteButton.setTextColor(Color.GRAY);
				}
			}
		});
		// Appending here, in the same order initViews walks list, keeps the two lists
		// index-aligned.
		checkBoxList.add(cb);
		checkLayout.setTag(cb);
		// The tag holds the box, so a tap anywhere in the column flips it and fires the listener
		// above.
		checkLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((CheckBox) v.getTag()).setChecked(!((CheckBox) v.getTag()).isChecked());

			}
		});
		
		bottomLayout.addView(textLayout);

		middleLayout.addView(contentText);
		middleLayout.addView(bottomLayout);
		
		result.addView(leftLayout);
		result.addView(middleLayout);
		result.addView(checkLayout);
		return result;
	}
	
	/**
	 * Receives the success message from the deletion thread and calls refresh on the main thread.
	 */
	Handler refreshHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refresh();
		}
	};
	/**
	 * A failed deletion is reported as a server error when the network is up, and as a network
	 * error otherwise.
	 */
	Handler showErrorDialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			NetWorkUtils nwu = new NetWorkUtils(HanduMyCommentsActivity.this);
			if (nwu.getNetWorkStatus()) {
				new AlertDialog.Builder(HanduMyCommentsActivity.this)
						.setTitle(getResources().getString(R.string.error))
						.setMessage(
								getResources().getString(
										R.string.server_errormessage)).show();
			} else {
				new AlertDialog.Builder(HanduMyCommentsActivity.this)
						.setTitle(getResources().getString(R.string.error))
						.setMessage(
								getResources().getString(
										R.string.net_errormessage)).show();
			}
		}
	};
}
