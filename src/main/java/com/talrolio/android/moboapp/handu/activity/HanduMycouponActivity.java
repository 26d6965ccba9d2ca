/*
 * Shows the user's coupons in two tabs, split by kind code, with a status filter on each tab and a
 * form on the first tab for adding a coupon by serial number. initData reads the coupon list from
 * HanduUtils and sorts it into list1 and list2. initViews builds the title bar, the tabs and both
 * tab bodies; each body's content layout is refilled from its list whenever its spinner selection
 * changes. Adding a coupon runs the network call on a new thread and reports back through two
 * Handlers, which show the result dialogs on the thread that created them.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.Coupon;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.handu.utils.NetWorkUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.AppApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HanduMycouponActivity extends ShopBaseActivity{
	/**
	 * Coupons with kindCode 0, shown under the first tab; list2 holds kindCode 1 for the second
	 * tab. Both are rebuilt in initData, and a coupon with any other kindCode appears in neither.
	 */
	ArrayList<Coupon> list1;
	ArrayList<Coupon> list2;
	/**
	 * Status to show on the first tab, where -1 means no filter; any other value is compared with
	 * Coupon.status (0 not started, 1 expired, 2 unused, 3 used). showStatus2 plays the same role
	 * for the second tab.
	 */
	int showStatus1=-1;//需要显示的优惠券状态
	int showStatus2=-1;
	
	TextView tag1;
	TextView tag2;
	
	LinearLayout layout1;
	LinearLayout layout2;
	/**
	 * Hold the coupon cards of each tab inside a ScrollView; they are emptied and refilled on
	 * every filter change.
	 */
	LinearLayout contentLayout1;
	LinearLayout contentLayout2;
	
	EditText et;
	
	/**
	 * Progress dialog shown while the add-coupon thread runs.
	 */
	Dialog addCouponDialog;
	AppApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void initData() {
		super.initData();
		app = (AppApplication)getApplication();
		ArrayList<Coupon> list = HanduUtils.getInstance().getCouponList();
		list1 = new ArrayList<Coupon>();
		list2 = new ArrayList<Coupon>();
		// A null or empty source list leaves both lists empty, so each tab shows its no-coupon
		// text.
		if (list != null && list.size() != 0) {
			Coupon cp;
			for (int i = 0; i < list.size(); i++) {
				cp = list.get(i);
				switch (cp.kindCode) {
				case 0:
					list1.add(cp);
					break;
				case 1:
					list2.add(cp);
					break;
				}
			}
		}
	}

	
	@Override
	protected void initViews() {
		super.initViews();
		this.setContentView(R.layout.handu_mycoupon_activity);
		//添加上部菜单栏视图
		ImageView backButton = (ImageView)this.findViewById(R.id.handu_coupon_backbutton);
		// Returning true consumes the whole gesture, so the later UP or CANCEL event reaches this
		// listener. UP clears the pressed background and closes the activity, while CANCEL only
		// clears it, so sliding off the button does not leave the screen.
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
			}
			
		});
		// Sizes scale from a 480-pixel-wide design: at screenWidth 720, 720*70/480 gives a
		// 105-pixel square button. Multiplying before dividing keeps the integer truncation to a
		// single step.
		LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(screenWidth*70/480, screenWidth*70/480);
		backButton.setLayoutParams(backParams);
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);
		
		ImageView spaceButton = (ImageView)this.findViewById(R.id.handu_cart_top_searchbutton);
		LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(screenWidth*70/480, screenWidth*70/480);
		spaceButton.setLayoutParams(spaceParams);
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);
		
		LinearLayout titleLayout = (LinearLayout)this.findViewById(R.id.handu_mycoupon_titlelayout);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenWidth*70/480));
		
		//添加选项卡
		tag1 = (TextView)this.findViewById(R.id.handu_coupon_couponTab1);
		tag2 = (TextView)this.findViewById(R.id.handu_coupon_couponTab2);
		// Each tab takes half the screen width and one eighth of it as height, e.g. 240 by 60 at a
		// width of 480.
		tag1.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2,screenWidth/8));
		tag2.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2,screenWidth/8));
		// The two listeners mirror each other: the clicked tab gets the selected background and
		// red text, the other tab gets the plain background and gray text, and only the matching
		// body is VISIBLE. They read layout1 and layout2, which are assigned below, so they must
		// not fire before those lines run.
		tag1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				tag1.setBackgroundResource(R.drawable.handu_coupon_button1);
				tag1.setTextColor(Color.RED);
				tag2.setBackgroundResource(R.drawable.handu_coupon_button2);
				tag2.setTextColor(Color.GRAY);
				
				layout1.setVisibility(LinearLayout.VISIBLE);
				layout2.setVisibility(LinearLayout.GONE);
			}
			
		});
		tag2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				tag2.setBackgroundResource(R.drawable.handu_coupon_button1);
				tag2.setTextColor(Color.RED);
				tag1.setBackgroundResource(R.drawable.handu_coupon_button2);
				tag1.setTextColor(Color.GRAY);
				
				layout2.setVisibility(LinearLayout.VISIBLE);
				layout1.setVisibility(LinearLayout.GONE);
			}
			
		});
		//初始化两个选项卡对应的布局文件
		layout1 = (LinearLayout)this.findViewById(R.id.handu_coupon_layout1);
		layout2 = (LinearLayout)this.findViewById(R.id.handu_coupon_layout2);
		layout1.setPadding(15, 2, 15, 2);
		layout2.setPadding(15, 2, 15, 2);
		//初始化两个内容显示的视图
		contentLayout1 = new LinearLayout(this);
		contentLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		contentLayout1.setOrientation(LinearLayout.VERTICAL);
		contentLayout2 = new LinearLayout(this);
		contentLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));		
		contentLayout2.setOrientation(LinearLayout.VERTICAL);
		setLayout1();
		setLayout2();
		addCouponDialog = new ProgressDialog(this);
		addCouponDialog.setTitle("正在添加优惠券");
		
		// Selects the first tab at start, which also hides the second tab's body.
		tag1.performClick();
	}
	
	
	//初始化第一个选项卡视图
	private void setLayout1(){
		//上部文字输入框
		et = new EditText(this);
		et.setHint("输入优惠券序列号");
		et.setBackgroundResource(R.drawable.handu_coupon_inputback);
		et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,screenWidth/8));
		et.setGravity(Gravity.CENTER_VERTICAL);
		et.setPadding(0, 0, 0, 0);
		
		
		LinearLayout buttonAndSpinner = new LinearLayout(this);
		buttonAndSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonAndSpinner.setOrientation(LinearLayout.HORIZONTAL);
		buttonAndSpinner.setPadding(0, 5, 0, 5);
		
		//第二层布局文件从左到右放置
		//初始化左侧的下拉列表
		final Spinner sp = new Spinner(this);
		StatusAdapter adapter = new StatusAdapter();
		sp.setAdapter(adapter);
		sp.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/3,screenWidth/8));
		// Spinner position p maps to status p-1, and position 0 means all (-1). For example,
		// picking position 3, the unused label, sets showStatus1 to 2. The positions follow the
		// labels in StatusAdapter, so both switches must change together.
		sp.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				//初始化要显示的状态类型
				switch(arg2){
				case 0:
					showStatus1 = -1;
					break;
				case 1:
					showStatus1 = 0;
					break;
				case 2:
					showStatus1 = 1;
					break;
				case 3:
					showStatus1 = 2;
					break;
				case 4:
					showStatus1 = 3;
					break;
				}
				// Clearing first keeps old cards from staying next to the refilled ones.
				contentLayout1.removeAllViews();
				setContentLayout1();
				// This case is only reached with no children when list1 has coupons but none match
				// the filter, since an empty list already gets the no-coupon text.
				if(contentLayout1.getChildCount()==0){
					TextView tv = new TextView(HanduMycouponActivity.this);
					tv.setTextColor(Color.BLACK);
					tv.setText("无相应的优惠券信息");
					contentLayout1.addView(tv);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		//添加空的视图
		View space = new View(this);
		// Width WRAP_CONTENT with weight 1 takes the spare width of the row, pushing the button to
		// the right edge.
		space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,screenWidth/8,1));
		
		//初始化按钮
		Button bt = new Button(this);
		bt.setTextColor(Color.WHITE);
		bt.setTextSize(16);
		bt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,screenWidth/8));
		bt.setBackgroundResource(R.drawable.button_blue);
		bt.setText("添加优惠券");
		bt.setPadding(0, 0, 0, 0);
		bt.setGravity(Gravity.CENTER);
		bt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The text is read on the UI thread before the worker starts, and it is captured
				// as final for the anonymous thread.
				final String couponNum = et.getText().toString();
				addCouponDialog.show();
				Thread thread = new Thread(){

					@Override
					public void run() {
						super.run();
						// An addCoupon result of 0 leads to the success dialog, 1 to addHandler's
						// server-error branch, and any other value to showErrorDialogHandler,
						// which also checks the network. Results go through Handlers because both
						// were created with the activity on the UI thread, so their handleMessage
						// runs there and can show dialogs.
						int result = HanduUtils.getInstance().addCoupon(couponNum);
						if(result==0){
							addHandler.sendEmptyMessage(0);
							addCouponDialog.dismiss();
						}else if(result==1){
							addCouponDialog.dismiss();
							addHandler.sendEmptyMessage(1);
						}else{
							addCouponDialog.dismiss();
							showErrorDialogHandler.sendEmptyMessage(0);
						}
					}
					
				};
				thread.start();
			}
			
		});
		
		buttonAndSpinner.addView(sp);
		buttonAndSpinner.addView(space);
		buttonAndSpinner.addView(bt);
		
		
		// The order of these calls sets the vertical order of the first tab: input field, spinner
		// row, then the scrolling list.
		layout1.addView(et);
		layout1.addView(buttonAndSpinner);
		
		
		
		setContentLayout1();
		
		// A ScrollView takes one child, so the cards go into contentLayout1 and that layout is
		// wrapped.
		ScrollView sv1 = new ScrollView(this);
		
		sv1.addView(contentLayout1);
		
		sv1.setVerticalScrollBarEnabled(false);
		
		layout1.addView(sv1);
	}
	
	//来填充contentLayout1内容的方法
	private void setContentLayout1(){
		// Adds one card per coupon in list1 whose status matches showStatus1, or every coupon when
		// it is -1. A null or empty list instead gets a single no-coupon line and returns. Callers
		// clear contentLayout1 first when refilling.
		if(list1==null||list1.size()==0){
			TextView tv = new TextView(this);
			tv.setText(this.getResources().getString(R.string.handu_nocoupon));
			tv.setTextColor(Color.BLACK);
			contentLayout1.addView(tv);
			return;
		}
		
		Coupon item;
		for(int i=0;i<list1.size();i++){
			item = list1.get(i);
			if(showStatus1==-1){
				contentLayout1.addView(getView(item));
			}else{
				if(item.status==showStatus1){
					contentLayout1.addView(getView(item));
				}
			}
		}
	}
	
	
	
	//初始化第二个选项卡视图
	private void setLayout2(){
		// Works like setLayout1 but puts only the status filter above the list: the second tab has
		// no input or add button, and it filters list2 through showStatus2.
		final Spinner sp = new Spinner(this);
		StatusAdapter adapter = new StatusAdapter();
		sp.setAdapter(adapter);
		sp.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/3,screenWidth/8));
		
		sp.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				//初始化要显示的状态类型
				switch(arg2){
				case 0:
					showStatus2 = -1;
					break;
				case 1:
					showStatus2 = 0;
					break;
				case 2:
					showStatus2 = 1;
					break;
				case 3:
					showStatus2 = 2;
					break;
				case 4:
					showStatus2 = 3;
					break;
				}
				contentLayout2.removeAllViews();
				setContentLayout2();
				if(contentLayout2.getChildCount()==0){
					TextView tv = new TextView(HanduMycouponActivity.this);
					tv.setTextColor(Color.BLACK);
					tv.setText("无相应的优惠券信息");
					contentLayout2.addView(tv);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		layout2.addView(sp);
		
		
		setContentLayout2();
		
		ScrollView sv2 = new ScrollView(this);
		sv2.addView(contentLayout2);
		sv2.setVerticalScrollBarEnabled(false);
		layout2.addView(sv2);
	}
	
	//来填充contentLayout2内容的方法
	private void setContentLayout2(){
		// Same filtering as setContentLayout1, applied to list2 and showStatus2.
		if(list2==null||list2.size()==0){
			TextView tv = new TextView(this);
			tv.setText(this.getResources().getString(R.string.handu_nocoupon));
			tv.setTextColor(Color.BLACK);
			contentLayout2.addView(tv);
			return;
		}
		Coupon item;
		for(int i=0;i<list2.size();i++){
			item = list2.get(i);
			if(showStatus2==-1){
				contentLayout2.addView(getView(item));
			}else{
				if(item.status==showStatus2){
					contentLayout2.addView(getView(item));
				}
			}
		}
	}
	
	//构造spinner要显示的子视图
	private class StatusAdapter extends BaseAdapter{


		@Override
		public int getCount() {
			// Five rows: all, then the four statuses in Coupon.status order 0 to 3.
			return 5;
		}

		@Override
		public Object getItem(int position) {
			// The position itself serves as item and id; the selection listeners use only the
			// position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// BaseAdapter's drop-down view falls back to getView, so these TextViews serve both
			// the closed spinner and its open list.
			TextView tv = new TextView(HanduMycouponActivity.this);
			tv.setTextSize(16);
			tv.setTextColor(Color.BLACK);
			switch(position){
			case 0:
				tv.setText("全  部");
				break;
			case 1:
				tv.setText("未开始");
				break;
			case 2:
				tv.setText("已过期");
				break;
			case 3:
				tv.setText("未使用");
				break;
			case 4:
				tv.setText("已使用");
				break;
			}
			return tv;
		}
		
	}
	
	//构造一个优惠券的视图
	private LinearLayout getView(Coupon item){
		// Builds one card from top to bottom: a pink title row with name and status, the amount,
		// optional start and end dates, and the minimum order amount.
		LinearLayout result = new LinearLayout(this);
		result.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		result.setPadding(5, 10, 5, 5);
		result.setOrientation(LinearLayout.VERTICAL);
		
		//子视图上部
		LinearLayout titleLayout = new LinearLayout(this);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		titleLayout.setBackgroundResource(R.color.handu_coupon_pink);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView nameText = new TextView(this);
		
		nameText.setText(item.name);
		nameText.setTextColor(this.getResources().getColor(R.color.handu_coupon_red));
		nameText.setTextSize(14);
		nameText.setGravity(Gravity.LEFT);
		// Zero width with weight 1 lets the name fill the row and push the status text to the
		// right edge.
		nameText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		
		TextView statusText = new TextView(this);
		
		// A status outside 0 to 3 leaves the text empty.
		String status = "";
		switch(item.status){
		case 0:
			status = "未开始";
			break;
		case 1:
			status = "已过期";
			break;
		case 2:
			status = "未使用";
			break;
		case 3:
			status = "已使用";
			break;
		}
		statusText.setText(status);
		statusText.setTextColor(Color.BLACK);
		statusText.setTextSize(14);
		titleLayout.addView(nameText);
		titleLayout.addView(statusText);
		
		TextView valueText = new TextView(this);
		valueText.setText("金额: "+getPriceString(item.value)+"元");
		valueText.setTextColor(Color.BLACK);
		valueText.setTextSize(14);
		
		TextView startDateText = new TextView(this);
		// Date lines are styled and added only when the date is set, so a coupon without dates has
		// no blank rows.
		if(item.startDate!=null){
			startDateText.setText("开始时间： "+item.startDate.toLocaleString());
			startDateText.setTextColor(Color.BLACK);
			startDateText.setTextSize(14);
		}
		
		TextView endDateText = new TextView(this);
		if(item.endDate!=null){
			endDateText.setText("到期时间： "+item.endDate.toLocaleString());
			endDateText.setTextColor(Color.BLACK);
			endDateText.setTextSize(14);
		}
		
		TextView priceText = new TextView(this);
		priceText.setText("最小订单金额： "+getPriceString(item.startPrice)+"元");
		priceText.setTextColor(Color.BLACK);
		priceText.setTextSize(14);
		
		result.addView(titleLayout);
		result.addView(valueText);
		if(item.startDate!=null){
			result.addView(startDateText);
		}
		if(item.endDate!=null){
			result.addView(endDateText);
		}
		result.addView(priceText);
		
		return result;
	}
	
	private String getPriceString(float price){
		
		String result = new String();
		// The pattern ##0.00 always prints two decimals and at least one integer digit, without
		// grouping: 5 gives 5.00, 0.5 gives 0.50, and 1234.5 gives 1234.50.
		DecimalFormat fnum = new DecimalFormat("##0.00");
		result = fnum.format(price);
		return result;
	}
	
	//利用Handler来实现添加优惠券后的提示信息返回
	Handler addHandler = new Handler()
	{
		// A what of 0 means success; any other value, sent for result 1, shows the generic server
		// error.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0)
				new AlertDialog.Builder(HanduMycouponActivity.this)
				.setTitle("添加优惠券成功")
				.setMessage("已成功添加优惠券")
				.show();
			else
			{
				new AlertDialog.Builder(HanduMycouponActivity.this)
				.setTitle(HanduMycouponActivity.this.getResources().getString(R.string.error))
				.setMessage(HanduMycouponActivity.this.getResources().getString(R.string.server_errormessage))
				.show();;
			}
		}
	};
	
	//利用Handler来实现自定义错误信息
	Handler showErrorDialogHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message is chosen by connectivity: with a network the failure is reported as a
			// server error, without one as a network error.
			NetWorkUtils nwu = new NetWorkUtils(HanduMycouponActivity.this);
			if (nwu.getNetWorkStatus()) {
				new AlertDialog.Builder(HanduMycouponActivity.this)
					.setTitle(
							HanduMycouponActivity.this.getResources().getString(R.string.error))
					.setMessage(
							HanduMycouponActivity.this.getResources().getString(R.string.server_errormessage))
					.show();
			} else {
				new AlertDialog.Builder(HanduMycouponActivity.this)
					.setTitle(
							HanduMycouponActivity.this.getResources().getString(R.string.error))
					.setMessage(
							HanduMycouponActivity.this.getResources().getString(R.string.net_errormessage)).show();
			}
		}
	};
	
}
