/*
 * Screen for filing a return request for one item of an order. initData reads the order id and the
 * serialized item from the launching intent, and initViews uses that item to build most of the
 * content in code: name, tags, a quantity stepper, a reason box and a submit button. Submitting
 * shows a progress dialog and calls HanduShoppingUtils.appplyReturn on a worker thread. The worker
 * posts 0 or 1 to applyHandler, which either finishes the screen with result 0 or passes the
 * failure to showErrorDialogHandler. The quantity lives in the shared amount field, which the
 * touch listeners change and the worker thread reads.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.ItemToChange;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.handu.utils.NetWorkUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;

public class HanduApplyReturnActivity extends ShopBaseActivity {
	String orderId;
	ItemToChange itemToChange;
	LinearLayout contentLayout;
	ProgressDialog progressDialog;
	TextView amountShow;
	EditText reasonEdit;
	/**
	 * Selected return quantity. It starts at 1, and the minus and plus listeners keep it between 1
	 * and itemToChange.amount.
	 */
	int amount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All screen setup happens in initData and initViews; this override adds nothing.
		super.onCreate(savedInstanceState);
	}

	// handler通用错误处理信息
	Handler showErrorDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is ignored here. If the network is up, the failure is shown as a rejected
			// submission; otherwise the generic network error strings are shown.
			NetWorkUtils netWorkUtils = new NetWorkUtils(
					HanduApplyReturnActivity.this);
			if (netWorkUtils.getNetWorkStatus()) {
				new AlertDialog.Builder(HanduApplyReturnActivity.this)
						.setTitle("退货申请").setMessage("退货申请提交失败").show();
			} else {
				new AlertDialog.Builder(HanduApplyReturnActivity.this)
						.setTitle(getResources().getString(R.string.error))
						.setMessage(
								getResources().getString(
										R.string.net_errormessage)).show();
			}

		};
	};
    //handler提交退货申请结果
	Handler applyHandler = new Handler() {
		// This handler is created along with the activity, so it handles messages on the main
		// thread, which is what lets the worker's result dismiss dialogs and finish the activity.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before branching, so the progress dialog closes on success and on failure.
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				HanduApplyReturnActivity.this.setResult(0);
				HanduApplyReturnActivity.this.finish();
				break;
			default:
				// Passes the code on, though the error handler does not read it.
				showErrorDialogHandler.sendEmptyMessage(msg.what);
				break;
			}
		};
	};

	@Override
	protected void initData() {
		super.initData();
		ActivityName = "退货申请页 ";
		Bundle extras = this.getIntent().getExtras();
		// The intent must carry extras with "OrderId" and "Item"; if getExtras() returns null,
		// these lines throw.
		orderId = extras.getString("OrderId");
		itemToChange = (ItemToChange) extras.getSerializable("Item");
	}

	@Override
	protected void initViews() {
		super.initViews();
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.handu_apllyreturn_activity);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在提交");
		// 返回按钮
		final ImageView backButton = (ImageView) findViewById(R.id.handu_applyreturn_backbutton);
		// Returning true consumes every touch event. Down highlights the button, cancel clears it,
		// and up clears it and closes the screen, so no click listener is needed.
		backButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundDrawable(null);
					break;
				// 松开时
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);
					HanduApplyReturnActivity.this.finish();
				}
				return true;
			}
		});
		// Sizes scale from a 480-pixel-wide design, multiplying before dividing, e.g. screenWidth
		// 720 gives 720*70/480 = 105 pixels square.
		backButton.setLayoutParams(new LinearLayout.LayoutParams(
				(screenWidth * 70 / 480), (screenWidth * 70 / 480)));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ScaleType.FIT_XY);
		// 占位图
		ImageView spaceButton = (ImageView) findViewById(R.id.handu_myapplyreturn_top_searchbutton);
		// Gets the same size as the back button on the other side of the title bar.
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams(
				(screenWidth * 70 / 480), (screenWidth * 70 / 480)));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ScaleType.FIT_XY);
		// 标题布局
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_applyreturn_titlelayout);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				(screenWidth * 70 / 480)));
		// 内容布局
		contentLayout = (LinearLayout) findViewById(R.id.handu_applyreturn_contentlayout);
		contentLayout.setPadding(15, 10, 15, 10);
		// 商品标题文本
		TextView nameText = new TextView(this);
		nameText.setText(itemToChange.goodsName);
		nameText.setTextColor(Color.BLACK);
		nameText.setTextSize(16);
		nameText.setGravity(Gravity.LEFT);
		nameText.setPadding(15, 5, 5, 5);
		// -2 is WRAP_CONTENT and -1 is MATCH_PARENT in the layout params used below.
		nameText.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		// 商品标签文本
		TextView tagsText = new TextView(this);
		tagsText.setText(itemToChange.tags);
		tagsText.setTextColor(Color.GRAY);
		tagsText.setTextSize(14);
		tagsText.setGravity(Gravity.LEFT);
		tagsText.setPadding(15, 5, 5, 5);
		tagsText.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		// 退货数量文本
		TextView amountText = new TextView(this);
		amountText.setTextColor(getResources().getColor(
				R.color.handu_goodlist_word1));
		amountText.setTextSize(14);
		// Shows the upper limit the plus button enforces.
		amountText.setText("退货数量(共" + itemToChange.amount + "件可退换)  ");
		amountText.setPadding(15, 15, 5, 0);
		// 数量选择布局
		LinearLayout amountLayout = new LinearLayout(this);
		amountLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		amountLayout.setOrientation(LinearLayout.HORIZONTAL);
		amountLayout.setPadding(15, 5, 5, 5);

		// -按钮
		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
				screenWidth / 8, screenWidth / 8);
		marginParams.setMargins(5, 0, 5, 0);
		LayoutParams minusButtonParamsLayoutParams = new LinearLayout.LayoutParams(
				marginParams);
		final ImageView minus = new ImageView(this);
		minus.setLayoutParams(minusButtonParamsLayoutParams);
		minus.setScaleType(ScaleType.FIT_XY);
		minus.setImageResource(R.drawable.handu_detail_amountminus);
		minus.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					minus.setImageResource(R.drawable.handu_detail_amountminus2);
					break;
				case MotionEvent.ACTION_CANCEL:
					minus.setImageResource(R.drawable.handu_detail_amountminus);
					break;
				// 松开时
				case MotionEvent.ACTION_UP:
					minus.setImageResource(R.drawable.handu_detail_amountminus);
					// Lower bound: the count never drops below 1.
					if (amount > 1) {
						amount--;
						amountShow.setText(String.valueOf(amount));
					}
					break;
				}
				return true;
			}
		});
		// 数量显示背景
		amountShow = new TextView(this);
		amountShow.setBackgroundResource(R.drawable.handu_detail_amountback);
		amountShow.setLayoutParams(minusButtonParamsLayoutParams);
		amountShow.setGravity(Gravity.CENTER);
		// Matches the initial value of amount.
		amountShow.setText("1");
		amountShow.setTextSize(16);
		amountShow.setTextColor(Color.BLACK);
		// +按钮
		final ImageView plus = new ImageView(this);
		plus.setLayoutParams(minusButtonParamsLayoutParams);
		plus.setScaleType(ScaleType.FIT_XY);
		plus.setImageResource(R.drawable.handu_detail_amountplus);
		plus.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					plus.setImageResource(R.drawable.handu_detail_amountplus2);
					break;
				case MotionEvent.ACTION_CANCEL:
					plus.setImageResource(R.drawable.handu_detail_amountplus);
					break;
				// 松开时
				case MotionEvent.ACTION_UP:
					plus.setImageResource(R.drawable.handu_detail_amountplus);
					// Upper bound is the item's returnable amount; if that is 1 or less, plus
					// changes nothing.
					if (amount < itemToChange.amount) {
						amount++;
						amountShow.setText(String.valueOf(amount));
					}

					break;
				}
				return true;
			}
		});
		amountLayout.addView(minus);
		amountLayout.addView(amountShow);
		amountLayout.addView(plus);

		// 退货原因文本
		TextView reasonText = new TextView(this);
		reasonText.setTextColor(getResources().getColor(
				R.color.handu_goodlist_word1));
		reasonText.setTextSize(14);
		reasonText.setText("退货原因：");
		reasonText.setPadding(15, 15, 5, 0);
		// 原因界面Edit
		reasonEdit = new EditText(this);
		reasonEdit.setTextColor(Color.BLACK);
		reasonEdit.setTextSize(14);
		reasonEdit.setHint("请输入退货原因");
		reasonEdit.setPadding(15, 15, 5, 0);
		// The reason box is half the screen width tall, multi-line and top-aligned.
		reasonEdit.setLayoutParams(new LinearLayout.LayoutParams(-1,
				(screenWidth / 2)));
		reasonEdit.setSingleLine(false);
		reasonEdit.setGravity(Gravity.TOP);
		// 按钮布局
		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setPadding(15, 5, 15, 5);
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// 确定按钮
		Button okButton = new Button(this);
		okButton.setTextColor(Color.WHITE);
		okButton.setBackgroundResource(R.drawable.button_blue);
		okButton.setText("提交申请");
		okButton.setTextSize(14);
		okButton.setLayoutParams(new LinearLayout.LayoutParams(
				(screenWidth / 3), (screenWidth / 9)));
		okButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Shown before the worker starts; only applyHandler dismisses it.
				progressDialog.show();
				// The network call runs off the main thread, and its outcome reaches the UI only
				// through applyHandler.
				Thread okThread = new Thread() {

					@Override
					public void run() {
						super.run();
						// amount and the reason text are read when the thread runs. The reason is
						// sent as typed, even if empty.
						if (HanduShoppingUtils.getInstance().appplyReturn(
								orderId, itemToChange.goodsId,
								itemToChange.productId, amount,
								reasonEdit.getText().toString().toString())) {
							// 0 means accepted and 1 means failed; applyHandler switches on these
							// codes.
							applyHandler.sendEmptyMessage(0);
						} else {
							applyHandler.sendEmptyMessage(1);
						}
					}

				};
				okThread.start();
			}
		});
		buttonLayout.addView(okButton);

		// Views stack vertically in the order they are added here.
		contentLayout.addView(nameText);
		contentLayout.addView(tagsText);
		contentLayout.addView(amountText);
		contentLayout.addView(amountLayout);
		contentLayout.addView(reasonText);
		contentLayout.addView(reasonEdit);
		contentLayout.addView(buttonLayout);

	}
}
