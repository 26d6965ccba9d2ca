/*
 * Builds the account screen: it loads the current user and a list of per-status order counts from
 * the HanduUtils singleton, sizes the title bar, icons and rows as fractions of screenWidth, and
 * wires each menu row to open another activity. Each row's touch listener turns its icon, text and
 * arrow to the highlighted look on press, starts the target activity on release if the finger
 * moved less than 200 pixels, and restores the normal look on release or cancel. Tapping the order
 * row runs open or close, which slide moveLayout and show or hide a panel of order-status rows.
 * Each status row starts HanduMyOrderActivity with a "kind" extra. All the listeners share startX,
 * startY and isOpen.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.UserInfo;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.AppApplication;
import com.talrolio.android.moboapp.utils.ImageUtils;

import java.util.ArrayList;

public class HanduAccountActivity extends ShopBaseActivity{
	
	/**
	 * The application object; the logout handler uses it to clear the stored user key and update
	 * the login flag.
	 */
	AppApplication app;
	UserInfo userInfo;
	ImageUtils imageUtils;
	/**
	 * Panel of order-status rows. It is hidden in initViews, shown at the start of open, and
	 * hidden again only when the closing animation ends.
	 */
	FrameLayout listLayout;
	/**
	 * The layout that slides vertically during open and close.
	 */
	LinearLayout moveLayout;
	
	/**
	 * Shown only while the order panel is closed; open hides it and the end of close shows it
	 * again.
	 */
	ImageView orderBottomLine;
	/**
	 * Row icons and arrows. Resources ending in "1" are the pressed look, the others the normal
	 * look. orderArrow is rotated rather than swapped.
	 */
	ImageView 
			orderIcon,
			unpayedArrow,
			payedArrow,
			finishedArrow,
			canceledArrow,
			returnedArrow,

			orderArrow,
			favouriteIcon,
			returnIcon,
			addressIcon,
			commentIcon,
			couponIcon,
			historyIcon,
			favouriteArrow,
			returnArrow,
			addressArrow,
			commentArrow,
			couponArrow,
			historyArrow,
			aboutIcon;
	
	/**
	 * Row labels. The touch listeners turn them to the handu_account_red colour while pressed and
	 * back to opaque black (0xff000000) afterwards.
	 */
	TextView 
			unpayedText,
			payedText,
			finishedText,
			canceledText,
			returnedText,
			favouriteText,
			returnText,
			addressText,
			commentText,
			couponText,
			historyText,
			aboutText;
	
	/**
	 * Panel state read by the order row's click listener. open sets it at once, but close clears
	 * it only in onAnimationEnd, so it stays true for the 300 ms of the closing slide.
	 */
	boolean isOpen=false;
	
	TextView logout;
	
	/**
	 * Order counts by index as read in initViews: 0 canceled, 1 unpayed, 2 payed, 3 finished, 4
	 * returned.
	 */
	ArrayList<Integer> amountList;
	
	/**
	 * Press position written on ACTION_DOWN by every row listener and read on ACTION_UP. All rows
	 * share these two fields.
	 */
	float startX=0,startY=0;
	
	/**
	 * Adds nothing to the superclass's onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	/**
	 * Loads the data that initViews reads: userInfo for the name and VIP label, and amountList for
	 * the order counts. initViews needs both, so this has to run before it.
	 */
	@Override
	protected void initData() {
		super.initData();
		// Fixed label for this screen, kept in the ActivityName field of the superclass.
		this.ActivityName="订单详情页";
		app=(AppApplication) getApplication();
		userInfo=HanduUtils.getInstance().getUserInfo();
		amountList=HanduUtils.getInstance().getOrderAmount();
	}

	/**
	 * Builds the whole view tree and wires its listeners. The deprecation warning is suppressed
	 * for setBackgroundDrawable and FILL_PARENT, which are both used below.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void initViews() {
		super.initViews();
		
		// Must come before every findViewById call below, or those calls find no views.
		setContentView(R.layout.handu_account_activity);
		
		listLayout=(FrameLayout)findViewById(R.id.handu_account_orderlistlayout);
		// The panel starts hidden, which matches isOpen being false.
		listLayout.setVisibility(View.GONE);
		
		moveLayout=(LinearLayout)findViewById(R.id.handu_account_movelayout);
		
		orderBottomLine=(ImageView)findViewById(R.id.handu_account_orderbottomline);
		orderArrow=(ImageView)findViewById(R.id.handu_account_orderarrow);
		
		LinearLayout titleLayout=(LinearLayout)findViewById(R.id.handu_account_titlelayout);
		// Title bar height is 70/480 of the screen width, for example 70 px on a 480 px screen and
		// 105 px on a 720 px screen.
		titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth*70/480));
		
		final ImageView backButton=(ImageView)findViewById(R.id.handu_account_backbutton);
		// Returning true claims the gesture, so later UP and CANCEL events reach this listener. On
		// UP the pressed background is cleared and the activity finishes wherever the finger was
		// released. On CANCEL only the background is cleared.
		backButton.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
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
				}
				return true;
			}});
		// Square back button with the same side as the title bar height (70/480 of the width).
		backButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*70/480, screenWidth*70/480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);
		
		ImageView spaceButton=(ImageView)findViewById(R.id.handu_account_top_searchbutton);
		// Same square size and padding as the back button.
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*70/480, screenWidth*70/480));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);
		
		ImageView userFace=(ImageView)findViewById(R.id.handu_account_userface);
		// Width is one fifth of the screen and height 4/3 of that, worked out left to right in
		// integer maths. On a 480 px screen, 480/5 = 96, then 96*4 = 384, then 384/3 = 128.
		ViewGroup.MarginLayoutParams params=new ViewGroup.MarginLayoutParams(screenWidth/5, screenWidth/5*4/3);
		params.setMargins(30, 20, 25, 20);
		// The LinearLayout.LayoutParams copy constructor keeps the margins set on the
		// MarginLayoutParams.
		userFace.setLayoutParams(new LinearLayout.LayoutParams(params));
		
		TextView userName=(TextView)findViewById(R.id.handu_account_username);	
		logout=(TextView)findViewById(R.id.handu_account_logout);
		// Logout clears the user key to an empty string, calls setIsLoggedIn, sends a "logout"
		// statistics event on a new thread so the UI thread does not wait for it, and then
		// finishes without waiting for that thread.
		logout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				app.setUserKey("");
				app.setIsLoggedIn();
				Thread thread=new Thread(){
					public void run(){
						super.run();
						HanduUtils.getInstance().statistics("logout", "", "用户登出", HanduAccountActivity.this);
					}};thread.start();
				finish();
			}
		});
		TextView vipLevelText=(TextView)findViewById(R.id.handu_account_viplevel);
		// userInfo from initData must not be null here. The VIP name is prefixed with a fixed
		// label.
		vipLevelText.setText("会员级别："+userInfo.vipName);
		userName.setText(userInfo.userName);
		
		LinearLayout orderLayout=(LinearLayout)findViewById(R.id.handu_account_myorderlayout);
		LinearLayout favouriteLayout=(LinearLayout)findViewById(R.id.handu_account_myfavouritelayout);
		LinearLayout commentLayout=(LinearLayout)findViewById(R.id.handu_account_mycommentlayout);
		LinearLayout addressLayout=(LinearLayout)findViewById(R.id.handu_account_myaddresslayout);
		LinearLayout returnLayout=(LinearLayout)findViewById(R.id.handu_account_myreturnlayout);
		LinearLayout couponLayout=(LinearLayout)findViewById(R.id.handu_account_mycouponlayout);
		LinearLayout historyLayout=(LinearLayout)findViewById(R.id.handu_account_historylayout);
		LinearLayout aboutLayout=(LinearLayout)findViewById(R.id.handu_account_aboutlayout);

		// Toggles the order-status panel. Its state is read from isOpen, so a tap during the
		// closing animation calls close again.
		OnClickListener orderListener=new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isOpen)close();
				else open();
			}
		};
		// Press and release handling for the favourites row. On DOWN it records the position and
		// shows the highlighted look. On UP it opens HanduFavoritesActivity only if |dx| + |dy| <
		// 200: a press at (10,10) released at (60,50) gives 50 + 40 = 90 and opens it, while a
		// release at (150,100) gives 140 + 90 = 230 and does not. The normal look is restored on
		// UP in both cases and on CANCEL.
		OnTouchListener favouriteListener=new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						startX=event.getX();
						startY=event.getY();
						favouriteIcon.setImageResource(R.drawable.handu_account_favourite1);
						favouriteText.setTextColor(getResources().getColor(R.color.handu_account_red));
						favouriteArrow.setImageResource(R.drawable.handu_account_arrow_right1);
						break;
					case MotionEvent.ACTION_UP:
						// getX and getY are relative to the child view that received the DOWN
						// event, so both points are in that child's frame.
						if((Math.abs(event.getX()-startX)+Math.abs(event.getY()-startY)<200f)){
							Intent intent=new Intent();
							intent.setClass(HanduAccountActivity.this, HanduFavoritesActivity.class);
							startActivity(intent);
						}
						favouriteIcon.setImageResource(R.drawable.handu_account_favourite);
						favouriteText.setTextColor(0xff000000);
						favouriteArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
					case MotionEvent.ACTION_CANCEL:
						favouriteIcon.setImageResource(R.drawable.handu_account_favourite);
						favouriteText.setTextColor(0xff000000);
						favouriteArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
				}
				return true;
			}
		};
		// Same press, drift and reset logic as the favourites row, but for the comment row; a
		// short release opens HanduMyCommentsActivity.
		OnTouchListener commentListener=new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						startX=event.getX();
						startY=event.getY();
						commentIcon.setImageResource(R.drawable.handu_account_comment1);
						commentText.setTextColor(getResources().getColor(R.color.handu_account_red));
						commentArrow.setImageResource(R.drawable.handu_account_arrow_right1);
						break;
					case MotionEvent.ACTION_UP:
						if((Math.abs(event.getX()-startX)+Math.abs(event.getY()-startY)<200f)){
							Intent intent=new Intent();
							intent.setClass(HanduAccountActivity.this, HanduMyCommentsActivity.class);
							startActivity(intent);
						}
						commentIcon.setImageResource(R.drawable.handu_account_comment);
						commentText.setTextColor(0xff000000);
						commentArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
					case MotionEvent.ACTION_CANCEL:
						commentIcon.setImageResource(R.drawable.handu_account_comment);
						commentText.setTextColor(0xff000000);
						commentArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
				}
				return true;
			}				
		};
		// Same pattern for the address row; a short release opens HanduMyAddressActivity.
		OnTouchListener addressListener=new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						startX=event.getX();
						startY=event.getY();
						addressIcon.setImageResource(R.drawable.handu_account_receiverinfo1);
						addressText.setTextColor(getResources().getColor(R.color.handu_account_red));
						addressArrow.setImageResource(R.drawable.handu_account_arrow_right1);
						break;
					case MotionEvent.ACTION_UP:
						if((Math.abs(event.getX()-startX)+Math.abs(event.getY()-startY)<200f)){
							Intent intent=new Intent();
							intent.setClass(HanduAccountActivity.this, HanduMyAddressActivity.class);
							startActivity(intent);
						}
						addressIcon.setImageResource(R.drawable.handu_account_receiverinfo);
						addressText.setTextColor(0xff000000);
						addressArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
					case MotionEvent.ACTION_CANCEL:
						addressIcon.setImageResource(R.drawable.handu_account_receiverinfo);
						addressText.setTextColor(0xff000000);
						addressArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
				}
				return true;
			}				
		};
		// Same pattern for the return row; a short release opens HanduMyReturnActivity.
		OnTouchListener returnListener=new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						startX=event.getX();
						startY=event.getY();
						returnIcon.setImageResource(R.drawable.handu_account_return1);
						returnText.setTextColor(getResources().getColor(R.color.handu_account_red));
						returnArrow.setImageResource(R.drawable.handu_account_arrow_right1);
						break;
					case MotionEvent.ACTION_UP:
						if((Math.abs(event.getX()-startX)+Math.abs(event.getY()-startY)<200f)){
							Intent intent=new Intent();
							intent.setClass(HanduAccountActivity.this, HanduMyReturnActivity.class);
							startActivity(intent);
						}
						returnIcon.setImageResource(R.drawable.handu_account_return);
						returnText.setTextColor(0xff000000);
						returnArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
					case MotionEvent.ACTION_CANCEL:
						returnIcon.setImageResource(R.drawable.handu_account_return);
						returnText.setTextColor(0xff000000);
						returnArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
				}
				return true;
			}				
		};
		// Same pattern for the coupon row; a short release opens HanduMycouponActivity.
		OnTouchListener couponListener=new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						startX=event.getX();
						startY=event.getY();
						couponIcon.setImageResource(R.drawable.handu_account_coupon1);
						couponText.setTextColor(getResources().getColor(R.color.handu_account_red));
						couponArrow.setImageResource(R.drawable.handu_account_arrow_right1);
						break;
					case MotionEvent.ACTION_UP:
						if((Math.abs(event.getX()-startX)+Math.abs(event.getY()-startY)<200f)){
							Intent intent=new Intent();
							intent.setClass(HanduAccountActivity.this, HanduMycouponActivity.class);
							startActivity(intent);
						}
						couponIcon.setImageResource(R.drawable.handu_account_coupon);
						couponText.setTextColor(0xff000000);
						couponArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
					case MotionEvent.ACTION_CANCEL:
						couponIcon.setImageResource(R.drawable.handu_account_coupon);
						couponText.setTextColor(0xff000000);
						couponArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
				}
				return true;
			}				
		};
		// Same pattern for the history row; a short release opens HanduMyHistoryActivity.
		OnTouchListener historyListener=new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						startX=event.getX();
						startY=event.getY();
						historyIcon.setImageResource(R.drawable.handu_account_history1);
						historyText.setTextColor(getResources().getColor(R.color.handu_account_red));
						historyArrow.setImageResource(R.drawable.handu_account_arrow_right1);
						break;
					case MotionEvent.ACTION_UP:
						if((Math.abs(event.getX()-startX)+Math.abs(event.getY()-startY)<200f)){
							Intent intent=new Intent();
							intent.setClass(HanduAccountActivity.this, HanduMyHistoryActivity.class);
							startActivity(intent);
						}
						historyIcon.setImageResource(R.drawable.handu_account_history);
						historyText.setTextColor(0xff000000);
						historyArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
					case MotionEvent.ACTION_CANCEL:
						historyIcon.setImageResource(R.drawable.handu_account_history);
						historyText.setTextColor(0xff000000);
						historyArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
				}
				return true;
			}				
		};

		// The listener goes on each direct child rather than on the row layout, so a touch on any
		// child of the row counts as a touch on the row.
		for(int i=0;i<orderLayout.getChildCount();i++){
			orderLayout.getChildAt(i).setOnClickListener(orderListener);
		}
		for(int i=0;i<favouriteLayout.getChildCount();i++){
			favouriteLayout.getChildAt(i).setOnTouchListener(favouriteListener);
		}
		for(int i=0;i<commentLayout.getChildCount();i++){
			commentLayout.getChildAt(i).setOnTouchListener(commentListener);
		}
		for(int i=0;i<addressLayout.getChildCount();i++){
			addressLayout.getChildAt(i).setOnTouchListener(addressListener);
		}
		for(int i=0;i<returnLayout.getChildCount();i++){
			returnLayout.getChildAt(i).setOnTouchListener(returnListener);
		}	
		for(int i=0;i<couponLayout.getChildCount();i++){
			couponLayout.getChildAt(i).setOnTouchListener(couponListener);
		}
		for(int i=0;i<historyLayout.getChildCount();i++){
			historyLayout.getChildAt(i).setOnTouchListener(historyListener);
		}
		
		// These fields are assigned after the listeners that use them were created. That works
		// because the listeners read the fields only when a touch happens, after initViews has
		// returned.
		orderIcon=	(ImageView)findViewById(R.id.handu_account_ordericon);
		favouriteIcon=	(ImageView)findViewById(R.id.handu_account_favouriteicon);
		returnIcon=	(ImageView)findViewById(R.id.handu_account_returnicon);
		addressIcon=	(ImageView)findViewById(R.id.handu_account_addressicon);
		commentIcon=	(ImageView)findViewById(R.id.handu_account_commenticon);
		couponIcon=	(ImageView)findViewById(R.id.handu_account_couponicon);
		historyIcon=	(ImageView)findViewById(R.id.handu_account_historyicon);		
		favouriteText=	(TextView)findViewById(R.id.handu_account_favouritetext);
		returnText=	(TextView)findViewById(R.id.handu_account_returntext);
		addressText=	(TextView)findViewById(R.id.handu_account_addresstext);
		commentText=	(TextView)findViewById(R.id.handu_account_commenttext);
		couponText=	(TextView)findViewById(R.id.handu_account_coupontext);
		historyText=	(TextView)findViewById(R.id.handu_account_historytext);			
		aboutText=	(TextView)findViewById(R.id.handu_account_abouttext);	
		aboutText.setTextColor(0xff888888);
		// Shows the installed version name after a fixed label. If the package lookup throws, the
		// text keeps its layout default.
		try {
			aboutText.setText("客户端版本："+getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		favouriteArrow=	(ImageView)findViewById(R.id.handu_account_favouritearrow);
		returnArrow=	(ImageView)findViewById(R.id.handu_account_returnarrow);
		addressArrow=	(ImageView)findViewById(R.id.handu_account_addressarrow);
		commentArrow=	(ImageView)findViewById(R.id.handu_account_commentarrow);
		couponArrow=	(ImageView)findViewById(R.id.handu_account_couponarrow);
		historyArrow=	(ImageView)findViewById(R.id.handu_account_historyarrow);
		
		// p1 is a square of 90/800 of the width: 90 px at 800 px, 54 px at 480 px. One instance is
		// shared by every icon and arrow, so changing it would change all of them.
		LinearLayout.LayoutParams p1=new LinearLayout.LayoutParams(screenWidth*90/800, screenWidth*90/800);
		// The about row's height is 120/800 of the width, for example 72 px on a 480 px screen.
		aboutLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth*120/800));
		orderIcon.setLayoutParams(p1);
		favouriteIcon.setLayoutParams(p1);
		returnIcon.setLayoutParams(p1);
		addressIcon.setLayoutParams(p1);
		commentIcon.setLayoutParams(p1);
		couponIcon.setLayoutParams(p1);
		historyIcon.setLayoutParams(p1);
		orderArrow.setLayoutParams(p1);
		favouriteArrow.setLayoutParams(p1);
		returnArrow.setLayoutParams(p1);
		addressArrow.setLayoutParams(p1);
		commentArrow.setLayoutParams(p1);
		couponArrow.setLayoutParams(p1);
		historyArrow.setLayoutParams(p1);
		orderArrow.setLayoutParams(p1);
		
		// Sets the same normal look that the listeners restore after a press, so each row starts
		// out unpressed.
		favouriteIcon.setImageResource(R.drawable.handu_account_favourite);
		favouriteText.setTextColor(0xff000000);
		favouriteArrow.setImageResource(R.drawable.handu_account_arrow_right);
		commentIcon.setImageResource(R.drawable.handu_account_comment);
		commentText.setTextColor(0xff000000);
		commentArrow.setImageResource(R.drawable.handu_account_arrow_right);
		addressIcon.setImageResource(R.drawable.handu_account_receiverinfo);
		addressText.setTextColor(0xff000000);
		addressArrow.setImageResource(R.drawable.handu_account_arrow_right);
		returnIcon.setImageResource(R.drawable.handu_account_return);
		returnText.setTextColor(0xff000000);
		returnArrow.setImageResource(R.drawable.handu_account_arrow_right);
		couponIcon.setImageResource(R.drawable.handu_account_coupon);
		couponText.setTextColor(0xff000000);
		couponArrow.setImageResource(R.drawable.handu_account_arrow_right);
		historyIcon.setImageResource(R.drawable.handu_account_history);
		historyText.setTextColor(0xff000000);
		historyArrow.setImageResource(R.drawable.handu_account_arrow_right);
		
		// Count badges are squares of 38/640 of the width: 38 px at 640 px, and 480*38/640 = 28 px
		// (truncated from 28.5) at 480 px.
		LinearLayout.LayoutParams p2=new LinearLayout.LayoutParams(screenWidth*38/640, screenWidth*38/640);
		TextView unpayedAmount=(TextView)findViewById(R.id.handu_account_list_unpayedamount);
		// Each count is written only if the list has that index. An empty or short list leaves the
		// missing badges at their layout text.
		if(amountList.size()>1){
			unpayedAmount.setText(""+String.valueOf(amountList.get(1)));
		}
		unpayedAmount.setGravity(Gravity.CENTER);
		unpayedAmount.setLayoutParams(p2);
		TextView payedAmount=(TextView)findViewById(R.id.handu_account_list_payedamount);
		if(amountList.size()>2){
			payedAmount.setText(""+String.valueOf(amountList.get(2)));
		}
		payedAmount.setGravity(Gravity.CENTER);
		payedAmount.setLayoutParams(p2);
		TextView finishedAmount=(TextView)findViewById(R.id.handu_account_list_finishedamount);
		if(amountList.size()>3){
			finishedAmount.setText(""+String.valueOf(amountList.get(3)));
		}
		finishedAmount.setGravity(Gravity.CENTER);
		finishedAmount.setLayoutParams(p2);
		TextView canceledAmount=(TextView)findViewById(R.id.handu_account_list_canceledamount);
		// The canceled count comes from index 0, even though this row is set up fourth.
		if(amountList.size()>0){
			canceledAmount.setText(""+String.valueOf(amountList.get(0)));
		}
		canceledAmount.setGravity(Gravity.CENTER);
		canceledAmount.setLayoutParams(p2);
		TextView returnedAmount=(TextView)findViewById(R.id.handu_account_list_returnedamount);
		if(amountList.size()>4){
			returnedAmount.setText(""+String.valueOf(amountList.get(4)));
		}
		returnedAmount.setGravity(Gravity.CENTER);
		returnedAmount.setLayoutParams(p2);

		// Status-row labels and arrows, assigned before the status listeners below are created.
		// Their arrows use the same p1 square as the menu rows.
		unpayedText=(TextView)findViewById(R.id.handu_account_unpayedtext);
		unpayedArrow=(ImageView)findViewById(R.id.handu_account_unpayedarrow);
		unpayedArrow.setLayoutParams(p1);
		payedText=(TextView)findViewById(R.id.handu_account_payedtext);
		payedArrow=(ImageView)findViewById(R.id.handu_account_payedarrow);
		payedArrow.setLayoutParams(p1);
		finishedText=(TextView)findViewById(R.id.handu_account_finishedtext);
		finishedArrow=(ImageView)findViewById(R.id.handu_account_finishedarrow);
		finishedArrow.setLayoutParams(p1);
		canceledText=(TextView)findViewById(R.id.handu_account_canceledtext);
		canceledArrow=(ImageView)findViewById(R.id.handu_account_canceledarrow);
		canceledArrow.setLayoutParams(p1);
		returnedText=(TextView)findViewById(R.id.handu_account_returnedtext);
		returnedArrow=(ImageView)findViewById(R.id.handu_account_returnedarrow);
		returnedArrow.setLayoutParams(p1);
		
		LinearLayout unpayedLayout=(LinearLayout)findViewById(R.id.handu_account_list_unpayed);
		LinearLayout payedLayout=(LinearLayout)findViewById(R.id.handu_account_list_payed);
		LinearLayout finishedLayout=(LinearLayout)findViewById(R.id.handu_account_list_finished);
		LinearLayout canceledLayout=(LinearLayout)findViewById(R.id.handu_account_list_canceled);
		LinearLayout returnedLayout=(LinearLayout)findViewById(R.id.handu_account_list_returned);

		// Same drift test as the menu rows. On a short release it starts HanduMyOrderActivity with
		// the extra "kind" = "unpayed". These rows change only their text colour and arrow, not an
		// icon.
		OnTouchListener unpayed=new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						startX=event.getX();
						startY=event.getY();
						unpayedText.setTextColor(getResources().getColor(R.color.handu_account_red));
						unpayedArrow.setImageResource(R.drawable.handu_account_arrow_right1);
						break;
					case MotionEvent.ACTION_UP:
						if((Math.abs(event.getX()-startX)+Math.abs(event.getY()-startY)<200f)){
							Intent intent=new Intent();
							intent.putExtra("kind", "unpayed");
							intent.setClass(HanduAccountActivity.this, HanduMyOrderActivity.class);
							startActivity(intent);
						}
						unpayedText.setTextColor(0xff000000);
						unpayedArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
					case MotionEvent.ACTION_CANCEL:
						unpayedText.setTextColor(0xff000000);
						unpayedArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
				}
				return true;
			}
		};
		// Same as the unpayed row, but with "kind" = "payed".
		OnTouchListener payed=new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						startX=event.getX();
						startY=event.getY();
						payedText.setTextColor(getResources().getColor(R.color.handu_account_red));
						payedArrow.setImageResource(R.drawable.handu_account_arrow_right1);
						break;
					case MotionEvent.ACTION_UP:
						if((Math.abs(event.getX()-startX)+Math.abs(event.getY()-startY)<200f)){
							Intent intent=new Intent();
							intent.putExtra("kind", "payed");
							intent.setClass(HanduAccountActivity.this, HanduMyOrderActivity.class);
							startActivity(intent);
						}
						payedText.setTextColor(0xff000000);
						payedArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
					case MotionEvent.ACTION_CANCEL:
						payedText.setTextColor(0xff000000);
						payedArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
				}
				return true;
			}
		};
		// Same as the unpayed row, but with "kind" = "finished".
		OnTouchListener finished=new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						startX=event.getX();
						startY=event.getY();
						finishedText.setTextColor(getResources().getColor(R.color.handu_account_red));
						finishedArrow.setImageResource(R.drawable.handu_account_arrow_right1);
						break;
					case MotionEvent.ACTION_UP:
						if((Math.abs(event.getX()-startX)+Math.abs(event.getY()-startY)<200f)){
							Intent intent=new Intent();
							intent.putExtra("kind", "finished");
							intent.setClass(HanduAccountActivity.this, HanduMyOrderActivity.class);
							startActivity(intent);
						}
						finishedText.setTextColor(0xff000000);
						finishedArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
					case MotionEvent.ACTION_CANCEL:
						finishedText.setTextColor(0xff000000);
						finishedArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
				}
				return true;
			}
		};
		// Same as the unpayed row, but with "kind" = "canceled".
		OnTouchListener canceled=new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						startX=event.getX();
						startY=event.getY();
						canceledText.setTextColor(getResources().getColor(R.color.handu_account_red));
						canceledArrow.setImageResource(R.drawable.handu_account_arrow_right1);
						break;
					case MotionEvent.ACTION_UP:
						if((Math.abs(event.getX()-startX)+Math.abs(event.getY()-startY)<200f)){
							Intent intent=new Intent();
							intent.putExtra("kind", "canceled");
							intent.setClass(HanduAccountActivity.this, HanduMyOrderActivity.class);
							startActivity(intent);
						}
						canceledText.setTextColor(0xff000000);
						canceledArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
					case MotionEvent.ACTION_CANCEL:
						canceledText.setTextColor(0xff000000);
						canceledArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
				}
				return true;
			}
		};
		// Same as the unpayed row, but with "kind" = "returned".
		OnTouchListener returned=new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						startX=event.getX();
						startY=event.getY();
						returnedText.setTextColor(getResources().getColor(R.color.handu_account_red));
						returnedArrow.setImageResource(R.drawable.handu_account_arrow_right1);
						break;
					case MotionEvent.ACTION_UP:
						if((Math.abs(event.getX()-startX)+Math.abs(event.getY()-startY)<200f)){
							Intent intent=new Intent();
							intent.putExtra("kind", "returned");
							intent.setClass(HanduAccountActivity.this, HanduMyOrderActivity.class);
							startActivity(intent);
						}
						returnedText.setTextColor(0xff000000);
						returnedArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
					case MotionEvent.ACTION_CANCEL:
						returnedText.setTextColor(0xff000000);
						returnedArrow.setImageResource(R.drawable.handu_account_arrow_right);
						break;
				}
				return true;
			}
		};
		
		// As with the menu rows, each child of a status row gets that row's listener.
		for(int i=0;i<unpayedLayout.getChildCount();i++){
			unpayedLayout.getChildAt(i).setOnTouchListener(unpayed);
		}
		for(int i=0;i<payedLayout.getChildCount();i++){
			payedLayout.getChildAt(i).setOnTouchListener(payed);
		}
		for(int i=0;i<finishedLayout.getChildCount();i++){
			finishedLayout.getChildAt(i).setOnTouchListener(finished);
		}
		for(int i=0;i<canceledLayout.getChildCount();i++){
			canceledLayout.getChildAt(i).setOnTouchListener(canceled);
		}
		for(int i=0;i<returnedLayout.getChildCount();i++){
			returnedLayout.getChildAt(i).setOnTouchListener(returned);
		}
		
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user, so no call permission is needed.
		ImageView callImage=(ImageView)findViewById(R.id.handu_account_callimage);
		callImage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("tel:4000000000");
				Intent intent = new Intent(Intent.ACTION_DIAL,uri);
				startActivity(intent);
			}
		});
	}
	/**
	 * Shows the panel and hides the bottom line at once, then slides moveLayout from distance
	 * above its place down to its place over 300 ms. distance is 3/5 of the screen width, for
	 * example 288 px on a 480 px screen. isOpen becomes true right away.
	 */
	private void open(){
		orderBottomLine.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		int distance=screenWidth*3/5;
		TranslateAnimation animation=new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE,-distance,Animation.ABSOLUTE, 0);
		animation.setDuration(300);
		moveLayout.setAnimation(animation);
		animation.start();
		isOpen=true;
		// Turns the arrow from 0 to 180 degrees about the centre of its p1 square (27,27 on a 480
		// px screen). setFillAfter keeps it turned after the animation ends.
		RotateAnimation ra=new RotateAnimation(0, 180, 
				screenWidth*90/800/2, screenWidth*90/800/2);
		ra.setDuration(300);
		ra.setFillAfter(true);
		orderArrow.startAnimation(ra);
		// The order icon switches to its highlighted look while the panel is open.
		orderIcon.setImageResource(R.drawable.handu_account_order1);
	}
	/**
	 * Slides moveLayout from its place up by distance (3/5 of the width) over 300 ms and turns the
	 * arrow back from 180 to 0 degrees at the same time. The panel stays visible and isOpen stays
	 * true until the slide ends.
	 */
	private void close(){
		int distance=screenWidth*3/5;
		TranslateAnimation animation=new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE,0,Animation.ABSOLUTE, -distance);
		animation.setDuration(300);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Removes the finished slide from moveLayout before the panel is hidden. The
				// panel, bottom line, order icon and isOpen return to their closed state only
				// here, after the slide ends.
				moveLayout.clearAnimation();
				
				orderBottomLine.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.GONE);
				orderIcon.setImageResource(R.drawable.handu_account_order);
				isOpen=false;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
		});
		moveLayout.startAnimation(animation);
		// Reverses the rotation from open, using the same pivot. setFillAfter leaves the arrow at
		// 0 degrees.
		RotateAnimation ra=new RotateAnimation(180, 0, 
				screenWidth*90/800/2, screenWidth*90/800/2);
		ra.setDuration(300);
		ra.setFillAfter(true);
		orderArrow.startAnimation(ra);
	}
}
