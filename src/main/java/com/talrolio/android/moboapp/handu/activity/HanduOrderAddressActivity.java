/*
 * Shows the user's saved delivery receivers as a single-choice list and hands the chosen one back
 * to the caller. initData loads the receiver list into list, and initViews, which reads that list,
 * builds the screen in code: a back button, an add-receiver link, one row per receiver with a
 * RadioButton next to a tappable text block, and finally a confirm button. Row taps and radio taps
 * share the same selection logic through checkList, list and receiver, whose indices line up.
 * Confirm returns the selected receiver as the "receiver" extra with RESULT_OK and closes the
 * screen.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.HanduReceiver;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;

import java.util.ArrayList;

public class HanduOrderAddressActivity extends ShopBaseActivity

{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initData()
	{
		ActivityName = "收货人列表页";
		super.initData();
		// initViews reads this list, so it relies on initData having run first; a null result
		// makes initViews stop after the add link, with no rows and no confirm button.
		list = HanduUtils.getInstance().getReceiverList(this);
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		// Calls refresh each time the activity comes back from a stopped state, which includes
		// returning from the add-receiver screen started below.
		refresh();
	}

	/**
	 * Index of the row last picked by the user; it stays -1 until a row or radio is tapped, even
	 * when a default receiver was pre-checked while building the rows.
	 */
	int checkedIndex = -1;

	@Override
	protected void initViews()
	{
		super.initViews();
		setContentView(R.layout.handu_myaddress_activity);

		final ImageView backButton = (ImageView) findViewById(R.id.handu_address_backbutton);
		backButton.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true consumes every touch so the later ACTION_UP reaches this
				// listener; the pressed background shows from down until up or cancel, and only up
				// closes the screen.
				switch (event.getAction())
				{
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
		// Sizes are scaled from a 480-pixel-wide design: on a 720-pixel screen 720 * 70 / 480
		// gives a 105-pixel square, and integer division drops fractions, so 1080 gives 157.
		backButton.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth * 70 / 480, screenWidth * 70 / 480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);

		// Given the same square size as the back button, so both ends of the title bar take the
		// same width.
		ImageView spaceButton = (ImageView) findViewById(R.id.handu_cart_top_searchbutton);
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth * 70 / 480, screenWidth * 70 / 480));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);

		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_myaddress_titlelayout);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth, screenWidth * 70 / 480));

		contentLayout = (LinearLayout) findViewById(R.id.handu_myaddress_contentlayout);

		TextView addButton = new TextView(this);
		addButton.setTextColor(getResources().getColor(
				R.color.handu_address_blue));
		addButton.setTextSize(18);
		addButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addButton.setText("+ 添加新的收货人信息");
		addButton.setPadding(0, 0, 0, 0);
		addButton.setGravity(Gravity.CENTER);

		addButton.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(Color.GRAY);
						break;
					case MotionEvent.ACTION_UP:
					{
						v.setBackgroundColor(Color.TRANSPARENT);
						Intent intent = new Intent();
						intent.setClass(HanduOrderAddressActivity.this,
								HanduAddReceiverActivity.class);
						Bundle bd = new Bundle();
						// The add screen is opened with a "type" of 0 under request code 1.
						bd.putInt("type", 0);
						intent.putExtras(bd);
						startActivityForResult(intent, 1);
						break;
					}
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundColor(Color.TRANSPARENT);
						break;
				}
				return true;
			}
		});

		contentLayout.addView(addButton);

		// Created before the null check, so checkList is never null once initViews has run, even
		// when there are no receivers.
		checkList = new ArrayList<RadioButton>();

		if (list == null)return;
		LinearLayout addButtonLayout = new LinearLayout(this);
		addButtonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		addButtonLayout.setGravity(Gravity.CENTER);
		addButtonLayout.setPadding(20, 20, 0, 10);
		button = new Button(this);
		button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		button.setText("确认");
		button.setTextColor(Color.WHITE);
		button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue));
		// receiver is read when the click happens, so it holds the row last selected, or the
		// default entry chosen while the rows were built.
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("receiver", receiver);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		addButtonLayout.addView(button);

		// With an empty list neither rows nor the confirm button are added, leaving only the add
		// link.
		if (list.size() != 0)
		{
			for (int i = 0; i < list.size(); i++)
			{
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				layout.setGravity(Gravity.CENTER_VERTICAL);
				RadioButton cb = new RadioButton(this);
				// The tag holds the row index, which matches this RadioButton's position in
				// checkList and its receiver's position in list, because all three are filled in
				// the same loop order.
				cb.setTag(i);
				// The default entry starts selected; if several are marked default, receiver ends
				// on the last one found.
				if (list.get(i).isDefault)
				{
					cb.setChecked(true);
					receiver = list.get(i);
				}
				cb.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						int index = (Integer) v.getTag();
						// The RadioButtons sit in separate LinearLayouts rather than a RadioGroup,
						// so exclusivity is kept by hand: every button is cleared and the tapped
						// index checked again, e.g. tapping row 2 leaves only checkList.get(2)
						// checked and sets receiver to list.get(2).
						for (int i = 0; i < checkList.size(); i++)
						{
							checkList.get(i).setChecked(false);
							checkList.get(index).setChecked(true);
							checkedIndex = index;
							receiver = list.get(index);
						}
					}
				});
				checkList.add(cb);

				layout.addView(cb);
				layout.addView(getView(i));
				contentLayout.addView(layout);
			}
			contentLayout.addView(addButtonLayout);
		}
	}
	
	/**
	 * Confirm button; it stays null when list is null, since it is only created after that check.
	 */
	Button button;

	/**
	 * Builds the text block for one receiver: a name-and-phone line, bold and suffixed when
	 * isDefault is set, above a gray line joining province, city, district and address with
	 * spaces. Tapping the block selects its row exactly as the row's RadioButton does, using the
	 * index stored in the tag.
	 */
	private LinearLayout getView(int index)
	{
		LinearLayout result = new LinearLayout(this);
		result.setOrientation(LinearLayout.VERTICAL);
		result.setPadding(10, 20, 10, 5);
		result.setTag(index);
		result.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int index = (Integer) v.getTag();
				for (int i = 0; i < checkList.size(); i++)
				{
					checkList.get(i).setChecked(false);
					checkList.get(index).setChecked(true);
					checkedIndex = index;
					receiver = list.get(index);
				}
			}
		});
		HanduReceiver info = list.get(index);

		TextView nameAndTel = new TextView(this);
		if (!info.isDefault)
		{
			nameAndTel
					.setText(info.name + " , " + info.tel);
		} else
		{
			nameAndTel.setText(info.name + " , " + info.tel
					+ "  (默认收货人)");
			TextPaint tp = nameAndTel.getPaint();
			tp.setFakeBoldText(true);
		}
		nameAndTel.setTextColor(Color.BLACK);
		nameAndTel.setTextSize(14);
		nameAndTel.setPadding(5, 2, 5, 2);

		String province = info.province;
		String city = info.city;
		String district = info.district;
		String address = info.address;

		TextView address1 = new TextView(this);
		address1.setText(province + " " + city + " " + district + " "
				+ address);
		address1.setTextSize(12);
		address1.setTextColor(Color.GRAY);
		address1.setPadding(5, 2, 5, 2);

		result.addView(nameAndTel);
		result.addView(address1);

		return result;
	}

	LinearLayout contentLayout;
	ArrayList<HanduReceiver> list;
	HanduReceiver receiver;
	ArrayList<RadioButton> checkList;
}
