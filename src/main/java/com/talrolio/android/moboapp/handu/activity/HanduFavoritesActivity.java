/*
 * Shows the favourites list held by HanduUtils as one row per item (image, name, price, date and a
 * checkbox), followed by a delete panel with a select-all box. initData loads the list that
 * initViews then reads: a null or empty list gives a prompt leading to HanduSortActivity,
 * otherwise the rows and panel are built and every row checkbox is collected in checkBoxList.
 * Delete gathers the item ids of checked boxes and, after the user confirms, a prepared background
 * thread asks HanduUtils to delete them and reports back through refreshHandler or
 * showErrorDialogHandler. Tapping a row's image or text opens HanduDetailActivity with that item's
 * id.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.FavouriteItem;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.handu.utils.NetWorkUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.utils.AppApplication;
import com.talrolio.android.moboapp.utils.ImageUtils;
import com.talrolio.android.moboapp.views.ImageViewWithBorder;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * @function 收藏夹页面
 */
public class HanduFavoritesActivity extends ShopBaseActivity
{
	AppApplication app;

	/**
	 * 删除线程
	 */
	Thread thread;

	/**
	 * 搜藏夹商品列表
	 */
	ArrayList<FavouriteItem> list;

	/**
	 * 每个商品对应的checkbox列表
	 */
	ArrayList<CheckBox> checkBoxList;
	/**
	 * Progress dialog shown when deletion is confirmed and dismissed by the delete thread on both
	 * success and failure.
	 */
	Dialog delDialog;
	Dialog addCartDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData()
	{
		super.initData();
		ActivityName="搜藏夹页面";
		app=(AppApplication)getApplication();
		// May yield null or an empty list; initViews treats both as having no favourites.
		list=HanduUtils.getInstance().getFavouriteItems();
	}

	@Override
	protected void initViews()
	{
		super.initViews();
		setContentView(R.layout.handu_favourite_activity);
		// 标题栏的后退按钮
		final ImageView backButton = (ImageView) findViewById(R.id.handu_favourite_backbutton);
		// Consumes every touch: the pressed background shows on DOWN and is cleared on UP or
		// CANCEL. Because DOWN is consumed, the UP arrives here wherever the finger is released,
		// and that UP closes the page.
		backButton.setOnTouchListener(new OnTouchListener()
		{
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
					HanduFavoritesActivity.this.finish();
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundDrawable(null);
					break;
				}
				return true;
			}
		});
		// The square side scales with screen width against a 480-pixel reference, using integer
		// division; on a 720-wide screen it is 720*70/480 = 105.
		backButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 70 / 480, screenWidth * 70 / 480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);

		// 标题栏的搜索
		ImageView spaceButton = (ImageView) findViewById(R.id.handu_favourite_top_searchbutton);
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 70 / 480, screenWidth * 70 / 480));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);

		
		//删除对话框初始化
		delDialog=new ProgressDialog(this);
		// The dialog is built once here so that the confirm handler and the delete thread show and
		// dismiss the same instance.
		delDialog.setTitle("正在删除");
		addCartDialog=new ProgressDialog(this);
		addCartDialog.setTitle("正在加入购物车");
		final LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_favourite_titlelayout);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 70 / 480));
		/**
		 * 收藏夹内容布局
		 */
		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.handu_favourite_contentlayout);
		/**
		 * 判断是否有收藏
		 */
		if (list == null || list.size() == 0)
		{
			// 没有收藏品
			final TextView tv = new TextView(this);
			tv.setText("你的收藏夹为空  点我去逛一逛");
			tv.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, screenWidth / 4));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.GRAY);
			tv.setTextSize(18);
			// The prompt turns red while pressed. On release it opens HanduSortActivity and
			// finishes this page, so Back does not return to the empty list.
			tv.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						tv.setTextColor(Color.RED);
						break;
					case MotionEvent.ACTION_UP:
						tv.setTextColor(Color.GRAY);
						Intent intent=new Intent();
						intent.setClass(HanduFavoritesActivity.this, HanduSortActivity.class);
						startActivity(intent);
						HanduFavoritesActivity.this.finish();
						break;
					case MotionEvent.ACTION_CANCEL:
						tv.setTextColor(Color.GRAY);
						break;
					}
					return true;
				}
			});
			contentLayout.addView(tv);

		}
		else
		{
			// 有收藏品

			this.checkBoxList = new ArrayList<CheckBox>();
			// 将一个个单品显示出来
			for (int i = 0; i < list.size(); i++)
			{
				// getView appends each non-null item's checkbox to checkBoxList in row order,
				// which is why checkBoxList must exist before this loop.
				contentLayout.addView(getView(i));
			}
			// 显示删除操作面板
			LinearLayout delLayout = new LinearLayout(this);
			delLayout.setOrientation(LinearLayout.HORIZONTAL);
			delLayout.setLayoutParams(new  LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			delLayout.setPadding(0, 15, 15, 35);
			delLayout.setGravity(Gravity.RIGHT);
			Button bt = new Button(this);
			bt.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, screenWidth / 9));
			bt.setText("删 除");
			bt.setTextColor(Color.WHITE);
			bt.setTextSize(14);
			bt.setBackgroundResource(R.drawable.button_blue);
			bt.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 删除相应的操作
					final ArrayList<String> itemIdList = new ArrayList<String>();
					// Collects the tag of each checked box, which is its item id. If no box is
					// checked, the click does nothing.
					if (checkBoxList != null && checkBoxList.size() > 0)
					{
						for (int i = 0; i < checkBoxList.size(); i++)
						{
							if (checkBoxList.get(i).isChecked())
							{
								// Each checkbox carries its own item id as its tag, so null
								// items in list, which add no checkbox, do not matter here.
								itemIdList.add((String) checkBoxList.get(i).getTag());
							}
						}
						// 删除数据
						if (itemIdList.size() > 0)
						{
							// 要求确认是否要删除
							AlertDialog.Builder builder = new AlertDialog.Builder(HanduFavoritesActivity.this);
							builder.setTitle("亲，你真的不打算要我了么(┬＿┬)");

							// The confirm button shows the progress dialog and starts the thread
							// prepared below. The builder is shown before thread is assigned, but
							// a dialog button can only be handled after this click handler returns
							// on the UI thread, by which time thread is set.
							builder.setPositiveButton("我心已决", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									//设置提示对话框并且开线程删除
									delDialog.show();
									DeleteRun();
								}
							});
							// Cancel only closes the dialog; the prepared thread is left unstarted
							// and is replaced on the next Delete click.
							builder.setNegativeButton("给你次机会", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{

								}
							});
							builder.show();
							
							//准备删除线程，确认后启动
							thread=new Thread()
							{
								public void run()
								{
									super.run();
									// Deletes off the UI thread. On success it sends message 0 to
									// refreshHandler; on failure it hides the progress dialog and
									// lets showErrorDialogHandler build the error dialog on the UI
									// thread.
									if (HanduUtils.getInstance().delFavourites(itemIdList))
									{
										refreshHandler.sendEmptyMessage(0);
										delDialog.dismiss();
									}
									else
									{
										delDialog.dismiss();
										showErrorDialogHandler.sendEmptyMessage(0);
									}

								}
							};

						}
					}

				}
			});

			// 显示全选checkBox框
			LinearLayout checkLayout = new LinearLayout(this);
			// This is a row's checkbox column width (screenWidth / 6) plus the 25 left padding set
			// below, so the select-all box sits over the row boxes.
			checkLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 6 + 25, FrameLayout.LayoutParams.FILL_PARENT));
			checkLayout.setOrientation(LinearLayout.VERTICAL);
			checkLayout.setGravity(Gravity.CENTER);
			checkLayout.setPadding(25, 5, 0, 0);
			CheckBox cb = new CheckBox(this);
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Copies the select-all state onto every row box, so unchecking it clears all
					// boxes, including ones checked one by one.
					if (checkBoxList.size() > 0)
					{
						for (int i = 0; i < checkBoxList.size(); i++)
						{
							checkBoxList.get(i).setChecked(isChecked);
						}
					}
				}
			});
			checkLayout.addView(cb);
			delLayout.addView(bt);
			delLayout.addView(checkLayout);
			contentLayout.addView(delLayout);

		}
	}

	/**
	 * 开一条删除线程
	 */
	private void DeleteRun()
	{
		// Starts the thread built by the latest Delete click. A Thread can be started only once,
		// so each confirmation relies on that click having built a fresh one.
		thread.start();
	}

	/**
	 * Builds the row for list[index] as image, text column and checkbox column, from left to
	 * right; the text column has weight 1 and takes the leftover width.
	 */
	private LinearLayout getView(int index)
	{
		LinearLayout result = new LinearLayout(this);
		result.setOrientation(LinearLayout.HORIZONTAL);
		result.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		result.setPadding(0, 0, 15, 0);
		final FavouriteItem item = list.get(index);
		// A null item yields an empty row with no checkbox.
		if (item != null)
		{
			LinearLayout checkLayout = new LinearLayout(this);
			checkLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 6, FrameLayout.LayoutParams.FILL_PARENT));
			checkLayout.setOrientation(LinearLayout.VERTICAL);
			checkLayout.setGravity(Gravity.CENTER);
			CheckBox cb = new CheckBox(this);
			cb.setGravity(Gravity.CENTER);
			// The delete button reads this tag back from each checked box as the id to delete.
			cb.setTag(item.itemId);
			checkLayout.addView(cb);
			checkLayout.setTag(cb);
			checkBoxList.add(cb);

			ImageView iv = new ImageViewWithBorder(this);
			ImageUtils imageUtils = ImageUtils.getInstance(this);
			imageUtils.setBitmapToImageView(item.img, iv, true);
			// Square thumbnail one fifth of the screen width, for example 96 px on a 480-wide
			// screen.
			ViewGroup.MarginLayoutParams imageParams = new ViewGroup.MarginLayoutParams(screenWidth / 5, screenWidth / 5);
			imageParams.setMargins(15, 25, 5, 10);
			iv.setScaleType(ScaleType.FIT_XY);
			iv.setLayoutParams(new LinearLayout.LayoutParams(imageParams));

			LinearLayout textLayout = new LinearLayout(this);
			textLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, 1));
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setPadding(10, 15, 5, 5);

			ViewGroup.MarginLayoutParams textParams = new ViewGroup.MarginLayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			textParams.setMargins(0, 5, 0, 0);

			TextView nameText = new TextView(this);
			nameText.setText(item.name);
			nameText.setTextColor(Color.BLACK);
			nameText.setTextSize(14);
			nameText.setLayoutParams(new LinearLayout.LayoutParams(textParams));

			TextView priceText = new TextView(this);
			priceText.setText("¥ " + getPriceString(item.price));
			priceText.setTextColor(Color.RED);
			priceText.setTextSize(12);
			priceText.setLayoutParams(new LinearLayout.LayoutParams(textParams));

			TextView dateText = new TextView(this);
			dateText.setText("¥ " + getPriceString(item.price));
			dateText.setTextColor(Color.GRAY);
			dateText.setTextSize(12);
			// Shows the item date via toLocaleString, so item.date must not be null for a non-null
			// item.
			dateText.setText(item.date.toLocaleString());

			dateText.setLayoutParams(new LinearLayout.LayoutParams(textParams));

			textLayout.addView(nameText);
			textLayout.addView(priceText);
			textLayout.addView(dateText);
			
			
			result.addView(iv);
			result.addView(textLayout);
			
			result.addView(checkLayout);
			
			// One listener is shared by the image and the three texts. The checkbox column does
			// not get it, so ticking a box does not open the details page.
			OnClickListener listener=new OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					// 跳转到详情界面
					Intent intent = new Intent();
					intent.setClass(HanduFavoritesActivity.this, HanduDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("goodsId", item.itemId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			};
			iv.setOnClickListener(listener);
			nameText.setOnClickListener(listener);
			priceText.setOnClickListener(listener);
			dateText.setOnClickListener(listener);
			
			
			
		}
		return result;

	}

	/**
	 * Formats to two fixed decimals with at least one integer digit; 5.5f gives 5.50, and 0.456f
	 * gives 0.46 because DecimalFormat rounds half-even.
	 */
	private String getPriceString(float price)
	{
		String result = new String();
		DecimalFormat fnum = new DecimalFormat("##0.00");
		result = fnum.format(price);
		return result;
	}
	
	
	/**
	 * 错误提示
	 */
	Handler showErrorDialogHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The handler is created with the activity on the UI thread, so its dialogs are built
			// there. If the network is reported up, the failure is put down to the server;
			// otherwise it is put down to the connection.
			NetWorkUtils nwu=new NetWorkUtils(HanduFavoritesActivity.this);
			//判断是网络连接问题还是服务器返回结果出错
			
			if(nwu.getNetWorkStatus()){
				new AlertDialog.Builder(HanduFavoritesActivity.this).setTitle(getResources().getString(R.string.error)).setMessage(getResources().getString(R.string.server_errormessage)).show();
			}else{
				new AlertDialog.Builder(HanduFavoritesActivity.this).setTitle(getResources().getString(R.string.error)).setMessage(getResources().getString(R.string.net_errormessage)).show();
			}
		}
	};
	
}
