/*
 * Lets the user manage saved receivers (delivery contacts): it lists them with one radio button
 * each, lets the user pick one, and sets it as default, deletes it or edits it. initData loads the
 * receiver list, and initViews then builds one row per entry plus a bottom bar of three action
 * buttons. The fields checkList, list and checkedIndex are parallel state shared by every click
 * listener, since row i pairs with radio button i and receiver i. Set-default and delete run the
 * network call on a background thread and report back through handlers. Adding and editing open
 * HanduAddReceiverActivity, and a result code of 2 triggers a refresh.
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
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.HanduReceiver;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.handu.utils.NetWorkUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;

import java.util.ArrayList;

public class HanduMyAddressActivity extends ShopBaseActivity
{
	LinearLayout contentLayout;
	/**
	 * Receivers as loaded in initData; null means nothing could be loaded, and initViews then
	 * builds no content at all.
	 */
	ArrayList<HanduReceiver> list;
	/**
	 * One radio button per receiver, in the same order as list, so a view's Integer tag indexes
	 * both lists.
	 */
	ArrayList<RadioButton> checkList;
	/**
	 * Position of the selected row in list, or -1 until the user taps a row; the action buttons
	 * stay disabled while it is -1.
	 */
	int checkedIndex = -1;
	Button defaultButton;
	Button delButton;
	Button editButton;
	Dialog delDialog;
	Dialog setDefaultDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	}
	@Override
	protected void initData()
	{
		super.initData();
		ActivityName = "地址管理";

		// initViews reads this field, so it must be filled before the views are built.
		list = HanduUtils.getInstance().getReceiverList(this);
	}

	@Override
	protected void initViews()
	{
		super.initViews();
		setContentView(R.layout.handu_myaddress_activity);
		
		final ImageView backButton = (ImageView)findViewById(R.id.handu_address_backbutton);
		backButton.setOnTouchListener(new OnTouchListener() {
			
			// Returning true consumes every event, so this listener keeps getting the rest of the
			// gesture after ACTION_DOWN; the pressed background is cleared on UP or CANCEL, and
			// only UP closes the screen.
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					backButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);
					finish();
					break;
				// Falls through to default, which only breaks.
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundDrawable(null);
				default:
					break;
				}
				return true;
			}
		});
		// Sizes scale from a 480-pixel-wide design: on a 720-pixel screen 70*720/480 gives a
		// 105-pixel square.
		LayoutParams param = new LayoutParams(70*screenWidth/480,70*screenWidth/480);
		backButton.setLayoutParams(param);
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);
		
		// Given the same size as the back button, so the title bar stays balanced.
		ImageView spaceButton = (ImageView)findViewById(R.id.handu_cart_top_searchbutton);
		LayoutParams param1 = new LayoutParams(70*screenWidth/480,70*screenWidth/480);
		spaceButton.setLayoutParams(param1);
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);
		
		LinearLayout titleLayout = (LinearLayout)findViewById(R.id.handu_myaddress_titlelayout);
		LayoutParams param2 = new LayoutParams(screenWidth,70*screenWidth/480);
		titleLayout.setLayoutParams(param2);
		
		delDialog = new ProgressDialog(this);
		delDialog.setTitle("正在删除");
		setDefaultDialog = new ProgressDialog(this);
		setDefaultDialog.setTitle("正在设置默认收货人");
		
		contentLayout = (LinearLayout)findViewById(R.id.handu_myaddress_contentlayout);
		checkList = new ArrayList<RadioButton>();
		// With no list, the method leaves after the dialogs and checkList exist, so no add entry
		// and no action buttons are created.
		if (list == null)
		{
			return ;
		}
		LinearLayout addButtonLayout = new LinearLayout(this);
		addButtonLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		addButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		addButtonLayout.setGravity(Gravity.LEFT);
		addButtonLayout.setPadding(20, 20, 0, 10);
		
		TextView addButton = new TextView(this);
		addButton.setTextColor(getResources().getColor(R.color.handu_address_blue));
		addButton.setTextSize(16);
		addButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		addButton.setText("+ 添加新的收货人信息");
		addButton.setPadding(0, 0, 0, 0);
		addButton.setGravity(Gravity.CENTER);
		addButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(Color.GRAY);
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.TRANSPARENT);
					Intent intent = new Intent();
					intent.setClass(HanduMyAddressActivity.this, HanduAddReceiverActivity.class);
					Bundle bundle = new Bundle();
					// Type 0 opens the form empty for a new receiver; request code 1 is shared
					// with editing, and onActivityResult does not check it.
					bundle.putInt("type", 0);
					intent.putExtras(bundle);
					startActivityForResult(intent,1);
					break;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.TRANSPARENT);
				default:
					break;
				}
				return true;
			}
		});
		addButtonLayout.addView(addButton);
		contentLayout.addView(addButtonLayout);
		
		// An empty list shows only the add entry; defaultButton, delButton and editButton are
		// never created in this case.
		if (list.size() == 0)
		{
			return ;
		}
		
		for (int i = 0 ; i < list.size() ; i ++)
		{
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams param3 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(param3);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			RadioButton radioButton = new RadioButton(this);
			// The tag carries the row index for the shared click logic below.
			radioButton.setTag(i);
			radioButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					// Editing is allowed for any row, but the current default receiver can neither
					// be made default again nor deleted, so those two buttons are greyed out for
					// it.
					int index = (Integer)v.getTag();
					editButton.setEnabled(true);
					editButton.setTextColor(Color.WHITE);
					// Every radio button is cleared and then only the tapped one is checked, which
					// makes the rows act as a single-choice group.
					for (int i = 0 ;i < checkList.size() ;i ++)
					{
						checkList.get(i).setChecked(false);
						checkList.get(index).setChecked(true);
						checkedIndex = index;
						if (list.get(checkedIndex).isDefault)
						{
							defaultButton.setEnabled(false);
							defaultButton.setTextColor(Color.GRAY);
							delButton.setEnabled(false);
							delButton.setTextColor(Color.GRAY);
						}else {
							defaultButton.setEnabled(true);
							defaultButton.setTextColor(Color.WHITE);
							delButton.setEnabled(true);
							delButton.setTextColor(Color.WHITE);
						}
					}
				}
			});
			checkList.add(radioButton);
			layout.addView(radioButton);
			// The row body from getView repeats this selection logic, so tapping the text selects
			// the row too.
			layout.addView(getView(i));
			contentLayout.addView(layout);
		}
		//加上底部的按钮
		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.RIGHT);
		buttonLayout.setPadding(0, 20, 5, 35);
		
		// Button height scales from a 416-pixel-wide base, for example 40*720/416 = 69 pixels on a
		// 720-pixel screen; this button is a quarter of the screen wide and the other two a fifth.
		MarginLayoutParams mp = new MarginLayoutParams(screenWidth/4, 40*screenWidth/416);
		mp.setMargins(5, 0, 15, 0);
		LinearLayout.LayoutParams p = new LayoutParams(mp);
		
		defaultButton = new Button(this);
		defaultButton.setTextColor(Color.WHITE);
		defaultButton.setTextSize(16);
		defaultButton.setLayoutParams(p);
		defaultButton.setBackgroundResource(R.drawable.button_blue);
		defaultButton.setText("设为默认");
		defaultButton.setPadding(0, 0, 0, 0);
		defaultButton.setGravity(Gravity.CENTER);
		defaultButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{	
				// The progress dialog is shown on the UI thread before the blocking network call
				// starts on a worker thread.
				setDefaultDialog.show();
				Thread thread = new Thread()
				{
					@Override
					public void run() {
						super.run();
						// refreshHandler is not declared here, so it comes from ShopBaseActivity;
						// on failure, showErrorDialogHandler posts the error alert back to the
						// main thread.
						if (HanduUtils.getInstance().setDefaultReceiver(list.get(checkedIndex).receiverId))
						{
							refreshHandler.sendEmptyMessage(0);
							setDefaultDialog.dismiss();
						}else {
							setDefaultDialog.dismiss();
							showErrorDialogHandler.sendEmptyMessage(0);
						}
					}
				};
				thread.start();
			}
		});
		
		MarginLayoutParams mp1 = new MarginLayoutParams(screenWidth/5, 40*screenWidth/416);
		mp1.setMargins(5, 0, 15, 0);
		// The delete and edit buttons share this one LayoutParams object.
		LinearLayout.LayoutParams p1 = new LayoutParams(mp1);
		
		delButton = new Button(this);
		delButton.setTextColor(Color.WHITE);
		delButton.setTextSize(16);
		delButton.setLayoutParams(p1);
		delButton.setBackgroundResource(R.drawable.button_blue);
		delButton.setText("删 除");
		delButton.setPadding(0, 0, 0, 0);
		delButton.setGravity(Gravity.CENTER);
		delButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				delDialog.show();
				Thread thread = new Thread(){
					public void run()
					{
						super.run();
						delDialog.show();
						// Uses the receiverId of the selected row; checkedIndex is valid because
						// the button stays disabled until a row is tapped.
						if (HanduUtils.getInstance().deleteReceiver(list.get(checkedIndex).receiverId))
						{
							refreshHandler.sendEmptyMessage(0);
							delDialog.dismiss();
						}else {
							delDialog.dismiss();
							showErrorDialogHandler.sendEmptyMessage(0);
						}
					}
				};
				thread.start();
			}
		});
		editButton = new Button(this);
		editButton.setTextColor(Color.WHITE);
		editButton.setTextSize(16);
		editButton.setLayoutParams(p1);
		editButton.setBackgroundResource(R.drawable.button_blue);
		editButton.setText("修 改");
		editButton.setPadding(0, 0, 0, 0);
		editButton.setGravity(Gravity.CENTER);
		editButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(HanduMyAddressActivity.this, HanduAddReceiverActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				// Type 1 with the selected receiver attached opens the same form in edit mode.
				bundle.putSerializable("receiver", list.get(checkedIndex));
				intent.putExtras(bundle);
				startActivityForResult(intent,1);
			}
		});
		
		// All three actions start disabled because nothing is selected yet.
		defaultButton.setEnabled(false);
		defaultButton.setTextColor(Color.GRAY);
		delButton.setEnabled(false);
		delButton.setTextColor(Color.GRAY);
		editButton.setEnabled(false);
		editButton.setTextColor(Color.GRAY);
		
		buttonLayout.addView(defaultButton);
		buttonLayout.addView(delButton);
		buttonLayout.addView(editButton);
		
		contentLayout.addView(buttonLayout);
		
	}
	
	/**
	 * Created with the activity, so it runs on the main thread and can show dialogs for worker
	 * threads. If the network is up the failure is reported as a server error, and otherwise as a
	 * network error.
	 */
	Handler showErrorDialogHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			NetWorkUtils workUtils = new NetWorkUtils(HanduMyAddressActivity.this);
			if (workUtils.getNetWorkStatus())
			{
				new AlertDialog.Builder(HanduMyAddressActivity.this).setTitle(getResources().getString(R.string.error)).setMessage(getResources().getString(R.string.server_errormessage)).show();
			}else
			{
				new AlertDialog.Builder(HanduMyAddressActivity.this).setTitle(getResources().getString(R.string.error)).setMessage(getResources().getString(R.string.net_errormessage)).show();
			}
		};
	};
	
	/**
	 * Builds the two-line text block for receiver index: name and phone, then the address parts
	 * joined by spaces. The block is tagged with index and, when tapped, runs the same selection
	 * logic as that row's radio button.
	 */
	private LinearLayout getView(int index)
	{
		LinearLayout result = new LinearLayout(this);
		result.setOrientation(LinearLayout.VERTICAL);
		result.setPadding( 10 , 20 , 10 ,5 );
		result.setTag(index);
		result.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				int index = (Integer)v.getTag();
				editButton.setEnabled(true);
				editButton.setTextColor(Color.WHITE);
				for (int i = 0 ;i < checkList.size() ;i ++)
				{
					checkList.get(i).setChecked(false);
					checkList.get(index).setChecked(true);
					checkedIndex = index;
					if (list.get(checkedIndex).isDefault)
					{
						defaultButton.setEnabled(false);
						defaultButton.setTextColor(Color.GRAY);
						delButton.setEnabled(false);
						delButton.setTextColor(Color.GRAY);
					}else {
						defaultButton.setEnabled(true);
						defaultButton.setTextColor(Color.WHITE);
						delButton.setEnabled(true);
						delButton.setTextColor(Color.WHITE);
					}
				}
			}
		});
		
		HanduReceiver receiver = list.get(index);
		
		TextView nameAndTel = new TextView(this);
		// The default receiver gets a marker suffix and fake-bold text so it stands out in the
		// list.
		if (!receiver.isDefault)
		{
			nameAndTel.setText(receiver.name + " , " + receiver.tel);
		}else 
		{
			nameAndTel.setText(receiver.name + " , " + receiver.tel + "  (默认收货人)");
			TextPaint paint = nameAndTel.getPaint();
			paint.setFakeBoldText(true);
		}
		nameAndTel.setTextColor(Color.BLACK);
		nameAndTel.setTextSize(14);
		nameAndTel.setPadding(5, 2, 5, 2);

		String province = receiver.province;
		String city = receiver.city;
		String district = receiver.district;
		String address = receiver.address;

		TextView address1 = new TextView(this);
		address1.setText(province + " " + city + " " + district + " " + address	);
		address1.setTextSize(12);
		address1.setTextColor(Color.GRAY);
		address1.setPadding(5, 2, 5, 2);
		
		result.addView(nameAndTel);
		result.addView(address1);
		
		return result;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 from the add or edit form reloads the screen, through refresh() from
		// the base class; any other result leaves the list as it is.
		if (resultCode==2)refresh();
	}
}
