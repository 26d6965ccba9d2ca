/*
 * Shows every comment on one node as a scrolling list, built from the node id, data source id and
 * index read from the launching Intent. initData loads the comments through
 * CommentUtils.getCommentsOf into commentList, and initViews reads that list, so the list must be
 * loaded before the views are built. Each comment becomes one inflated comment_listview row with
 * its user name, time, text, vote buttons and any attached images; a null or empty list shows a
 * single no-comment line. Voting runs the network call on a worker thread and updates the button
 * label on the UI thread.
 */
package com.talrolio.android.moboapp.module.comment.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.activity.BaseActivity;
import com.talrolio.android.moboapp.module.comment.Comment;
import com.talrolio.android.moboapp.module.comment.CommentUtils;
import com.talrolio.android.moboapp.utils.AppApplication;
import com.talrolio.android.moboapp.utils.ImageUtils;
import com.talrolio.android.moboapp.views.ImageDialog;
import com.talrolio.android.moboapp.views.ImageViewWithBorder;

import java.util.ArrayList;

public class ShowCommentActivity extends BaseActivity {
	private String nodeId;
	private String dataSourceId;
	private int index;
	/**
	 * Null or empty when there is nothing to show; initViews treats both cases the same.
	 */
	private ArrayList<Comment> commentList;
	private LayoutInflater mInflater;
	private boolean isLoggedIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		AppApplication application = (AppApplication) getApplication();
		this.isLoggedIn = application.isLoggedIn;
		// The extras that CommentView sets.
		this.nodeId = getIntent().getStringExtra("nodeId");
		this.dataSourceId = getIntent().getStringExtra("dataSourceId");
		// A missing index falls back to 0.
		this.index = getIntent().getIntExtra("index", 0);
		this.commentList = CommentUtils.getCommentsOf(nodeId, dataSourceId,
				index);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.show_comment_activity);
		final ImageView backButton = (ImageView) findViewById(R.id.showcomment_top_backbutton);
		// Returning true consumes every touch so the DOWN, CANCEL and UP events keep coming here;
		// UP clears the pressed background and closes the screen wherever the finger is lifted.
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				switch (m.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundDrawable(null);
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);
					ShowCommentActivity.this.finish();
					break;
				}
				return true;
			}
		});

		this.mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.showcomment_contentlayout);
		// All rows go in one vertical layout because the ScrollView built below takes a single
		// child.
		LinearLayout commentListLayout = new LinearLayout(this);
		commentListLayout.setOrientation(LinearLayout.VERTICAL);
		commentListLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// Null and empty lists get the same black no-comment text.
		if (commentList == null) {
			TextView tv = new TextView(this);
			tv.setText(getResources().getString(R.string.no_comment));
			tv.setTextColor(Color.BLACK);
			commentListLayout.addView(tv);
		} else {
			if (commentList.size() == 0) {
				TextView tv = new TextView(this);
				tv.setText(getResources().getString(R.string.no_comment));
				tv.setTextColor(Color.BLACK);
				commentListLayout.addView(tv);
			} else {
				// One inflated row per comment, in list order; each row is inflated without a
				// parent and appended to the list layout after its images are added.
				for (int i = 0; i < commentList.size(); i++) {
					// *********************添加评论列表View
					View convertView = mInflater.inflate(
							R.layout.comment_listview, null);
					TextView userName = (TextView) convertView
							.findViewById(R.id.commentlist_username_textview);
					userName.setTextColor(getResources().getColor(
							R.color.showcomment_username));
					userName.setTextSize(12);
					TextView time = (TextView) convertView
							.findViewById(R.id.commentlist_time_textview);
					time.setTextColor(Color.BLACK);
					time.setTextSize(12);
					TextView commentText = (TextView) convertView
							.findViewById(R.id.commentlist_text_textview);
					commentText.setTextColor(Color.WHITE);
					Button badButton = (Button) convertView
							.findViewById(R.id.commentlist_bad_button);
					Button goodButton = (Button) convertView
							.findViewById(R.id.commentlist_good_button);
					badButton.setBackgroundResource(R.drawable.button_style);
					goodButton.setBackgroundResource(R.drawable.button_style);
					
										
					Comment cmt = commentList.get(i);
					// Each vote button gets its own listener bound to this comment and direction.
					setVoteListener(cmt, goodButton, true);
					setVoteListener(cmt, badButton, false);
					userName.setText(cmt.userName);
					time.setText(cmt.time.toLocaleString());
					commentText.setText(cmt.text);
					// Labels read like "-(2)" and "+(5)", the same format setVoteListener uses
					// when it raises a count.
					badButton.setText("-(" + cmt.bad + ")");
					goodButton.setText("+(" + cmt.good + ")");
					
					
					LinearLayout imgLayout = (LinearLayout) convertView.findViewById(R.id.commentlist_contentlayout);
					
					// Comments with no url field get no images.
					if(cmt.url != null){
						String url = cmt.url;
						// The url field may hold several links separated by commas, e.g.
						// "a.jpg,b.jpg" gives two images; a string of only commas splits into
						// nothing.
						String[] urlArray = url.split(","); // 先以逗号把多个图片链接分开
						if(urlArray.length > 0){
							for (int j = 0; j < urlArray.length; j++) {
								// Final copy per image, so each click opens the dialog for its own
								// URL.
								final String imageUrl = urlArray[j];
								ImageView commentImage = new ImageViewWithBorder(
										this);
								ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(
										ViewGroup.LayoutParams.FILL_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								margins.setMargins(0, 15, 0, 10);
								commentImage.setLayoutParams(new LinearLayout.LayoutParams(
										margins));
								ImageUtils imageUtils = ImageUtils
										.getInstance(this);
								imageUtils.setBitmapToImageView(imageUrl,
										commentImage, true);
								// These 200 by 200 params replace the margin params set above, so
								// each image shows at that fixed size.
								commentImage
										.setLayoutParams(new LinearLayout.LayoutParams(
												200, 200));
								commentImage
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												ImageDialog dialog = new ImageDialog(
														ShowCommentActivity.this,
														imageUrl);
												dialog.show();
											}

										});
								imgLayout.addView(commentImage);
							}
						}
						
					}
					
					commentListLayout.addView(convertView);
				}
			}
		}
		// Wrapping the list lets comments beyond the screen height be scrolled.
		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		scrollView.addView(commentListLayout);

		contentLayout.addView(scrollView);
	}

	/**
	 * The button sends its vote on the comment through CommentUtils.goodOrBad and, once the server
	 * has counted it, shows the new count.
	 */
	private void setVoteListener(final Comment cmt, final Button button, final boolean isGood) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The vote request runs off the UI thread; only a true result changes anything,
				// and the label update is posted back to the UI thread.
				new Thread() {
					@Override
					public void run() {
						if (new CommentUtils(ShowCommentActivity.this).goodOrBad(cmt.commentId, isGood)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (isGood) {
										// The count is raised locally by one rather than read
										// back, so good 3 becomes "+(4)"; each successful tap adds
										// one more.
										button.setText("+(" + (++cmt.good) + ")");
									} else {
										button.setText("-(" + (++cmt.bad) + ")");
									}
								}
							});
						}
					}
				}.start();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
