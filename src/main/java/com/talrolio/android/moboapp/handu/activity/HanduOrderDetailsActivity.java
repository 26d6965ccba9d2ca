/*
 * Builds the order-confirmation screen for a list of cart items and submits the order. initData
 * loads the default receiver, the freight options for the items and the user's coupon list, and
 * initViews builds the page sections only when all of these and the item list are non-null. The
 * pay, delivery, red-packet and coupon spinners write shared fields (deliverPrice, coupon, bonus,
 * activityPrice, the two ids), and each listener recomputes payPrice from them into the summary
 * panel's text views. Adding a coupon, changing the address and submitting the order run on plain
 * threads and report back through the Handler, which updates views or opens the next activity.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.Coupon;
import com.talrolio.android.moboapp.handu.data.Freight;
import com.talrolio.android.moboapp.handu.data.HanduCartItem;
import com.talrolio.android.moboapp.handu.data.HanduCartPriceInfo;
import com.talrolio.android.moboapp.handu.data.HanduReceiver;
import com.talrolio.android.moboapp.handu.data.Order;
import com.talrolio.android.moboapp.handu.data.OrderDetail;
import com.talrolio.android.moboapp.handu.utils.HanduShoppingUtils;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.handu.views.AlwaysMarqueeTextView;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.shop.data.ChildSort;
import com.talrolio.android.moboapp.utils.ImageUtils;
import com.talrolio.android.moboapp.views.ImageViewWithBorder;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Relies on screenWidth, ActivityName, refresh() and the initData/initViews hooks from its
 * superclass chain, since none of them is declared here; every size in the built views is a
 * fraction of screenWidth.
 */
public class HanduOrderDetailsActivity extends ShopBaseActivity{
	
	/**
	 * Values of Message.what sent to handlers; each picks one branch of its switch. initData posts
	 * this one as the literal 10, which is the same value.
	 */
	final static private int MESSAGE=10;
	final static private int PAY_SUCCESS=0;
	final static private int ADD_COUPON=1;
	final static private int PAY_FAIL=2;

	/**
	 * RECEIVER is posted when there is no default receiver, FREIGHT_FAIL when the freight reload
	 * after an address change returns null; ADDRESS_FAIL has a handler branch that shows a dialog
	 * and closes the screen.
	 */
	final static private int RECEIVER = 3;
	final static private int FREIGHT_FAIL = 6;
	final static private int ADDRESS_FAIL=13;
	
	/**
	 * Posted by the onActivityResult thread once freights for the new receiver are loaded.
	 */
	final static private int FREIGHT_SUCCESS = 5;

	ArrayAdapter<String> redAdpater, coupAdpater, deliverAdpater, payAdpater;
	// 总价
	float totalPrice;
	/**
	 * Money parts of the order. Every assignment to payPrice uses totalPrice + deliverPrice -
	 * coupon - bonus - activityPrice, made by whichever spinner listener ran last; totalCoupon =
	 * coupon + bonus is only displayed. Example: 149.8 + 10 - 20 - 0 - 5 gives 134.8.
	 */
	float payPrice, deliverPrice, coupon, bonus, totalCoupon, activityPrice;
	/**
	 * Ids passed to submitOrder. Choosing position 0 in a spinner sets couponId or bonusId to the
	 * empty string; before any listener has run they are null, and deliverMethodId is only set
	 * when a delivery label matches a freight.
	 */
	String deliverMethodId, couponId, bonusId;

	/**
	 * Price info from the "priceInfo" extra; getDetailView replaces it with a fresh empty instance
	 * when its text is null or empty, and the coupon spinner reads the extra again when returning
	 * to position 0.
	 */
	HanduCartPriceInfo info;
	String orderId;
	OrderDetail orderDetail;
	TextView payButton, deliverButton, couponButton, redButton;

	ChildSort sort;

	// 支付界面
	Spinner coupSpinner, redSpinner, deliverSpinner, paySpinner;

	TextView selectCoupon;
	TextView payTv, pref, prefText, PromotionsContext;
	EditText remarkEdit;
	PopupWindow popu;
	/**
	 * Time of the last accepted tap, shared by the add-coupon button (3000 ms gap) and the submit
	 * button (4000 ms gap). Example: a coupon add at time t blocks a submit tap at t + 2000,
	 * because 2000 is not above 4000.
	 */
	long startTime;

	/**
	 * payWays holds two labels whose positions match Freight.payMethod 0 and 1. delivers holds
	 * "name  price" labels for the current pay method. coups and reds are label lists kept in step
	 * with redPackets and coupons, so spinner position i reads entity i.
	 */
	ArrayList<String> payWays, delivers, coups, reds;
	/**
	 * freights is every option returned for the receiver and items; deliverWays keeps only those
	 * with payMethod 0.
	 */
	ArrayList<Freight> freights, deliverWays;
	ArrayList<Coupon> preferentials;

	/**
	 * Set to the pay spinner position when the order is submitted, passed to submitOrder and
	 * forwarded to the pay screen.
	 */
	int payWay = 1;
	ProgressDialog pd;
	String[] methods = { "支付宝支付", "支付宝网页支付" };
	TextView t1, t2, t3;
	int payId = 0;
	ArrayList<HanduCartItem> list;
	HanduReceiver receiver;

	LinearLayout contentLayout;

	/**
	 * False by default; only the coupon spinner's position-0 branch sets it, to info.couponUseMode
	 * == 0. While it is false, choosing a real entry in the red-packet or coupon spinner resets
	 * the other spinner to position 0.
	 */
	public boolean useCoupBoth;
	TextView deliver, useCoupBothText;
	// 红包实体列表
	ArrayList<Coupon> coupons;
	// 优惠券实体列表
	ArrayList<Coupon> redPackets;
	/**
	 * Read from the extras with a default of true; decides whether the item section is shown and
	 * is passed through to submitOrder.
	 */
	boolean isFromCart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initData() {
		super.initData();
		ActivityName = "查看订单详情界面";
		// With no default receiver nothing else is loaded, so the list and freight fields stay
		// null and initViews builds no sections while the RECEIVER dialog is shown.
		receiver = HanduShoppingUtils.getInstance().getDefaultReceiver();

		if (receiver == null) {
			Message message = new Message();
			message.what = RECEIVER;
			handlers.sendMessage(message);
		} else {
			Intent intent = this.getIntent(); // 获得Intent
			Bundle bd = intent.getExtras();// 获得Bundle
			// getExtras() is dereferenced directly, so this screen must be started with extras;
			// "itemList" is expected to be a serializable ArrayList of HanduCartItem.
			isFromCart = bd.getBoolean("isFromCart", true);
			list = (ArrayList<HanduCartItem>) bd.getSerializable("itemList");

			if (list != null) {
				// Freights and coupons are fetched synchronously here, one call after the other,
				// on the thread that runs initData.
				freights = HanduUtils.getInstance().getFreight(
						receiver.receiverId, list);
				if (freights != null) {
					Log.d("test", "size=" + freights.size());
				}
				preferentials = HanduUtils.getInstance().getCouponList();

				// Either lookup failing posts the MESSAGE dialog, which returns to the cart;
				// totalPrice and all the label lists then stay unbuilt.
				if (freights == null || preferentials == null) {
					Message message = new Message();
					message.what = 10;
					handlers.sendMessage(message);
				} else {
					// Sums price * amount over all items. Example: 59.9 x 2 plus 30 x 1 gives
					// 149.8. The sum is added onto the current field value, which starts at 0.
					for (int i = 0; i < list.size(); i++) {
						System.out.println("商品个数"+list.get(i).amount);
						totalPrice = totalPrice + list.get(i).price
								* list.get(i).amount;
					}
					Log.d("totalPrice", totalPrice + "");
					payWays = new ArrayList<String>();

					// Position 0 and 1 of this list are read as payMethod 0 and 1 by the pay
					// spinner listener, so the order of these two adds matters.
					payWays.add("在线支付");
					payWays.add("货到付款");
					// 只显示在线支付方式
					ArrayList<Freight> onlinePay = new ArrayList<Freight>();
					delivers = new ArrayList<String>();
					// Builds the first delivery labels from payMethod-0 freights as name, two
					// spaces, price; the delivery listener rebuilds the same text to find the
					// freight again.
					for (Freight freight : freights) {
						if (freight.payMethod == 0) {
							onlinePay.add(freight);
							delivers.add(freight.deliverMethodName + "  "
									+ freight.price);
						}

					}
					deliverWays = onlinePay;
				
					coups = new ArrayList<String>();
					reds = new ArrayList<String>();
					coupons = new ArrayList<Coupon>();
					// Each selectable list starts with a placeholder entity whose name is the
					// prompt, so spinner position 0 means "none chosen" and real entries start at
					// index 1 in both the label list and the entity list.
					Coupon cp =new Coupon();
					cp.name = "选择红包";
					reds.add(cp.name);
					coupons.add(cp);
					redPackets = new ArrayList<Coupon>();
					Coupon rp = new Coupon();
					rp.name = "选择优惠券";
					coups.add(rp.name);
					redPackets.add(rp);
					
					// 优惠券信息处理
					for (Coupon coupon : preferentials) {
						 System.out.println(coupon.startPrice+"=="+totalPrice);
						// Only entries with status 2 are offered. kindCode 0 goes to
						// redPackets/coups (coupon spinner) and kindCode 1 to coupons/reds
						// (red-packet spinner); any other kindCode is dropped.
						if (coupon.kindCode == 0 && 2 == coupon.status) {
							// 优惠券处理
							if (totalPrice >= coupon.startPrice) {
								System.out.println("COUPON="+coupon.couponId);
								redPackets.add(coupon);
								coups.add(coupon.name);
							}
						} else {
							// 红包处理
							if (1 == coupon.kindCode  && 2 == coupon.status) {
								if (totalPrice >= coupon.startPrice) {
									System.out.println("RED="+coupon.couponId);
									coupons.add(coupon);
									reds.add(coupon.name);
								}
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Created with the no-argument constructor during field initialisation, so it runs on the
	 * thread that constructs the activity. The worker threads below post here instead of touching
	 * views themselves.
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After confirming, the user is sent to add a receiver and this screen finishes, so
			// the order page has to be opened again afterwards.
			case RECEIVER:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HanduOrderDetailsActivity.this);
				builder.setTitle("提示");
				builder.setMessage("没有默认收货人，请添加");
				builder.setPositiveButton(R.string.Ensure, null);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(HanduOrderDetailsActivity.this,
										HanduAddReceiverActivity.class);
								HanduOrderDetailsActivity.this
										.startActivity(intent);
								HanduOrderDetailsActivity.this.finish();
							}
						});
				builder.show();
			
				break;
			// Runs after an address change. pd is the dialog shown by onActivityResult. The
			// receiver texts t1 to t3 come from getReceiverLayout, and delivery labels are rebuilt
			// from the newly loaded freights for payMethod 0.
			case FREIGHT_SUCCESS:
				pd.dismiss();
				ArrayList<Freight> onlinePay = new ArrayList<Freight>();
				delivers = new ArrayList<String>();
				t1.setText("收货人："+receiver.name);	
				t2.setText("手机："+receiver.tel);
				t3.setText("地址："+receiver.province+"省"
							+receiver.city+"市"
							+receiver.district+"区"
							+receiver.address);
				for (Freight freight : freights) {
					if (freight.payMethod == 0) {
						onlinePay.add(freight);
						delivers.add(freight.deliverMethodName + "  "
								+ freight.price);
					}

				}
				deliverWays = onlinePay;
				payAdpater.notifyDataSetChanged();
				deliverAdpater.notifyDataSetChanged();
				paySpinner.setAdapter(payAdpater);
				deliverSpinner.setAdapter(deliverAdpater);
				break;
			// On a failed freight reload the superclass refresh() is called after the toast.
			case FREIGHT_FAIL:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "获取运费失败", Toast.LENGTH_LONG).show();
				refresh();
				break;
			// msg.obj is the Order returned by submitOrder, already checked for a non-blank id and
			// a positive total. The pay screen gets its id, the server total (not the locally
			// computed payPrice) and the chosen pay position, and this screen finishes.
			case PAY_SUCCESS:
				pd.dismiss();
				Order payInfo = (Order) msg.obj;
				System.out.println("进入支付界面");
				Intent intent = new Intent(HanduOrderDetailsActivity.this,
						HanduPayOrderActivity.class);
				intent.putExtra("orderId", payInfo.orderId);
				intent.putExtra("totalPrice", payInfo.totalPrice);
				intent.putExtra("payWay", payWay);
				HanduOrderDetailsActivity.this.startActivity(intent);
				HanduOrderDetailsActivity.this.finish();
				break;
			case PAY_FAIL:
				pd.dismiss();
				Toast.makeText(HanduOrderDetailsActivity.this, "订单提交失败",
						Toast.LENGTH_LONG).show();
				break;

			// Shown when freights or coupons could not be loaded; confirming opens the cart screen
			// and finishes this one.
			case MESSAGE:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						HanduOrderDetailsActivity.this);
				builder1.setTitle("提示");
				builder1.setMessage("获取订单信息失败");
				builder1.setPositiveButton(R.string.Ensure, null);
				builder1.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
							    intent.setClass(HanduOrderDetailsActivity.this, HanduCartActivity.class);
							    HanduOrderDetailsActivity.this.startActivity(intent);
							    HanduOrderDetailsActivity.this.finish();
							}
						});
				builder1.show();
				break;
			case ADD_COUPON:
				// arg1 carries the addCoupon result: 0 means added, 1 means rejected, and any
				// other value is shown as a server error. msg.obj is the refreshed coupon list
				// only when the result is 0.
				int resultCode = msg.arg1;
				pd.dismiss();
				if(resultCode==0){
					//更新红包列表
					Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_LONG).show();
					// The lists are rebuilt with the same placeholder and filter rules as
					// initData, using the current totalPrice, so a newly added coupon below its
					// startPrice still does not appear.
					preferentials = (ArrayList<Coupon>) msg.obj;
				
					//优惠券信息处理
					if(preferentials!=null){
						
						coups = new ArrayList<String>();
						reds = new ArrayList<String>();
						coupons = new ArrayList<Coupon>();
						Coupon cp =new Coupon();
						cp.name = "选择红包";
						reds.add(cp.name);
						coupons.add(cp);
						redPackets = new ArrayList<Coupon>();
						Coupon rp = new Coupon();
						rp.name = "选择优惠券";
						coups.add(rp.name);
						redPackets.add(rp);
					
						for (Coupon coupon : preferentials) {
						
							if (coupon.kindCode == 0 && 2 == coupon.status) {
								// 优惠券处理
								if (totalPrice >= coupon.startPrice) {
								
									redPackets.add(coupon);
									coups.add(coupon.name);
								}
							} else {
								// 红包处理
								if (1 == coupon.kindCode  && 2 == coupon.status) {
									if (totalPrice >= coupon.startPrice) {
									
										coupons.add(coupon);
										reds.add(coupon.name);
									}
								}
							}
						}
						// Fresh adapters are built because the old ones still hold the replaced
						// list objects; setting them on the spinners shows the new entries.
						redAdpater = new ArrayAdapter<String>(HanduOrderDetailsActivity.this,
								android.R.layout.simple_spinner_item, reds);
						redAdpater
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						redSpinner.setAdapter(redAdpater);					
										
						coupAdpater = new ArrayAdapter<String>(HanduOrderDetailsActivity.this,
								android.R.layout.simple_spinner_item, coups);
						coupAdpater
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						coupSpinner.setAdapter(coupAdpater);
					
					}
				}else if(1==resultCode){
					Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_LONG).show();
				}
				break;
			// Confirming only closes this screen.
			case ADDRESS_FAIL:
				AlertDialog.Builder builders = new AlertDialog.Builder(HanduOrderDetailsActivity.this);
				builders.setTitle("提示");
				builders.setMessage("没有支持该地区的快递");
				builders.setPositiveButton(R.string.Ensure, null);
				builders.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							
								finish();
							}
						});
				builders.show();
				break;
			}
		}
	};
	@Override
	protected void initViews() {
		super.initViews();

		// The layout is set before the guard, so when loading failed the screen shows the empty
		// layout behind the error dialog.
		setContentView(R.layout.handu_order_details_activity);
		// All four must come from initData; the section builders and spinner listeners dereference
		// them without further checks.
		if (receiver != null && freights	!=null && preferentials!=null && list != null) {
			ImageView backButton = (ImageView) findViewById(R.id.handu_order_details_backbutton);
			// Returning true consumes the gesture so the UP event also arrives here; DOWN
			// highlights the button, UP clears it and finishes, CANCEL only clears it.
			backButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						backButton
								.setBackgroundResource(R.drawable.comment_top_backbutton_back);
						break;
					}
					case MotionEvent.ACTION_UP: {
						backButton
								.setBackgroundDrawable(null);
						finish();
						break;
					}
					case MotionEvent.ACTION_CANCEL: {
						backButton
								.setBackgroundDrawable(null);
						break;
					}
					}

					return true;
				}
			});
			// Square button scaled from a 480-pixel-wide design. Example: screenWidth 720 gives
			// 720 * 70 / 480 = 105 pixels.
			backButton.setLayoutParams(new LinearLayout.LayoutParams(
					(screenWidth * 70) / 480, (screenWidth * 70) / 480));
			backButton.setPadding(5, 5, 5, 5);
			backButton.setScaleType(ImageView.ScaleType.FIT_XY);

			ImageView spaceButton = (ImageView) findViewById(R.id.handu_cart_top_searchbutton);
			spaceButton.setLayoutParams(new LinearLayout.LayoutParams(
					(screenWidth * 70) / 480, (screenWidth * 70) / 480));
			spaceButton.setPadding(5, 5, 5, 5);
			spaceButton.setScaleType(ImageView.ScaleType.FIT_XY);

			LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_order_details_titlelayout);
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
					screenWidth, (screenWidth * 70) / 480));

			contentLayout = (LinearLayout) findViewById(R.id.handu_order_details_contentlayout);
			// The item list section is added only when isFromCart is true.
			if (isFromCart) {
				Log.d("handduOrder", String.valueOf(isFromCart));
				LinearLayout itemLayout = getItemLayout();
				contentLayout.addView(itemLayout);
			}
			// Section order on screen. The detail panel is built last, yet the spinner listeners
			// use its views (payTv, deliver, selectCoupon, pref); this works because spinners
			// report selections after this method has finished.
			LinearLayout receiverLayout = getReceiverLayout();
			contentLayout.addView(receiverLayout);
			LinearLayout remarkLayout = getRemarkLayout();
			contentLayout.addView(remarkLayout);
			LinearLayout payLayout = getPayLayout();
			contentLayout.addView(payLayout);
			LinearLayout coupLayout = getCouponLayout();
			contentLayout.addView(coupLayout);
			LinearLayout redLayout = getRedPacketLayout();
			contentLayout.addView(redLayout);
			LinearLayout detailLayout = getDetailView();
			contentLayout.addView(detailLayout);
		}
	}

	/**
	 * Returns an empty padded container when the item list is empty, so no title is shown in that
	 * case.
	 */
	private LinearLayout getItemLayout() {
		LinearLayout result = new LinearLayout(HanduOrderDetailsActivity.this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		result.setLayoutParams(p);
		result.setOrientation(LinearLayout.VERTICAL);
		result.setPadding(10, 10, 10, 10);
		TextView titleText = new TextView(HanduOrderDetailsActivity.this);
		titleText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		titleText.setBackgroundColor(Color.GRAY);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(16);
		titleText.setText("订单商品：");
		titleText.setPadding(5, 3, 5, 3);
		if (list != null && list.size() != 0) {
			result.addView(titleText);
			HorizontalScrollView sv = new HorizontalScrollView(
					HanduOrderDetailsActivity.this);
			sv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			LinearLayout itemLayout = new LinearLayout(
					HanduOrderDetailsActivity.this);
			LinearLayout tempLayout;

			// More than three items are shown as a horizontally scrolling row of compact cards
			// (getView2); three or fewer as full-width vertical rows (getView). Example: four
			// items give four cards each screenWidth / 3 + 5 wide.
			if (list.size() > 3) {
				itemLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				itemLayout.setOrientation(LinearLayout.HORIZONTAL);
				for (int i = 0; i < list.size(); i++) {
					tempLayout = getView2(list.get(i));
					itemLayout.addView(tempLayout);
				}
				sv.addView(itemLayout);
				result.addView(sv);
			} else {
				itemLayout.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i < list.size(); i++) {
					tempLayout = getView(list.get(i));
					itemLayout.addView(tempLayout);
				}
				result.addView(itemLayout);

			}
		}
		return result;
	}

	/**
	 * A null item yields an empty row rather than an error.
	 */
	private LinearLayout getView(final HanduCartItem item) {

		LinearLayout result = new LinearLayout(HanduOrderDetailsActivity.this);

		result.setOrientation(LinearLayout.HORIZONTAL);
		result.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		result.setPadding(15, 20, 10, 0);
		if (item != null) {
			LinearLayout leftLayout = new LinearLayout(
					HanduOrderDetailsActivity.this);
			leftLayout.setOrientation(LinearLayout.VERTICAL);
			// Left column is one fifth of the screen plus 5 for padding. Example: screenWidth 480
			// gives a 96-pixel square image in a 101-pixel column, with the price centred under
			// it.
			leftLayout.setLayoutParams(new LinearLayout.LayoutParams(
					screenWidth / 5 + 5, LinearLayout.LayoutParams.WRAP_CONTENT));
			leftLayout.setPadding(5, 5, 0, 0);
			leftLayout.setTag(item);
			ImageView iv = new ImageViewWithBorder(
					HanduOrderDetailsActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5,
					screenWidth / 5));
			ImageUtils imageUtils = ImageUtils
					.getInstance(HanduOrderDetailsActivity.this);
			imageUtils.setBitmapToImageView(item.imgUrl, iv, true);

			TextView priceText = new TextView(HanduOrderDetailsActivity.this);
			priceText.setLayoutParams(new LinearLayout.LayoutParams(
					screenWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT));
			priceText.setTextColor(Color.RED);
			priceText.setText("¥ " + getPriceString(item.price));
			priceText.setTextSize(14);
			priceText.setGravity(Gravity.CENTER_HORIZONTAL);
			leftLayout.addView(iv);
			leftLayout.addView(priceText);
			LinearLayout textLayout = new LinearLayout(
					HanduOrderDetailsActivity.this);
			textLayout.setOrientation(LinearLayout.VERTICAL);
			// Weight 1 lets the text column take the width left over by the image column and the
			// right-hand spacer.
			textLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

			textLayout.setPadding(20, 0, 5, 5);
			textLayout.setTag(item);

			TextView nameText = new TextView(HanduOrderDetailsActivity.this);
			nameText.setText(item.goodsName);
			nameText.setTextColor(Color.BLACK);
			nameText.setTextSize(14);
			nameText
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView tagsText = new TextView(HanduOrderDetailsActivity.this);
			tagsText.setText(item.tags);
			tagsText.setTextColor(Color.GRAY);
			tagsText.setTextSize(14);
			tagsText.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView amountWord = new TextView(HanduOrderDetailsActivity.this);
			amountWord.setText("数量：" + String.valueOf(item.amount));
			amountWord.setTextColor(Color.GRAY);
			amountWord.setTextSize(14);
			amountWord
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));

			textLayout.addView(nameText);
			textLayout.addView(tagsText);
			textLayout.addView(amountWord);

			// An empty centred column of screenWidth / 7 that only reserves space at the right
			// edge of the row.
			LinearLayout checkLayout = new LinearLayout(
					HanduOrderDetailsActivity.this);
			checkLayout.setLayoutParams(new LinearLayout.LayoutParams(
					(int) screenWidth / 7, LinearLayout.LayoutParams.MATCH_PARENT));
			checkLayout.setOrientation(LinearLayout.VERTICAL);
			checkLayout.setGravity(Gravity.CENTER);

			result.addView(leftLayout);
			result.addView(textLayout);
			result.addView(checkLayout);
		}
		return result;
	}

	/**
	 * Compact card for the horizontal row; it shows the image plus size and colour tags with the
	 * quantity, and no price.
	 */
	private LinearLayout getView2(HanduCartItem item) {

		LinearLayout result = new LinearLayout(HanduOrderDetailsActivity.this);
		result.setOrientation(LinearLayout.VERTICAL);
		result.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 3 + 5, LinearLayout.LayoutParams.WRAP_CONTENT));
		result.setPadding(15, 20, 10, 0);
		if (item != null) {			
			ImageView iv = new ImageViewWithBorder(
					HanduOrderDetailsActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3,
					screenWidth / 3));
			ImageUtils imageUtils = ImageUtils
					.getInstance(HanduOrderDetailsActivity.this);
			imageUtils.setBitmapToImageView(item.imgUrl, iv, true);
			
			TextView priceText = new TextView(HanduOrderDetailsActivity.this);
			priceText.setLayoutParams(new LinearLayout.LayoutParams(
					screenWidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT));
			priceText.setTextColor(Color.GRAY);
			
			// Removes the two label prefixes and the line breaks from the tags. Example: tags
			// "颜色:红\n尺码:M" with amount 2 become "红M*2".
			String tags=item.tags.replace("颜色:", "").replace("尺码:", "").replace("\n", "");
			Log.d("OrderMessage", tags);
			priceText.setText(tags+"*" +String.valueOf(item.amount));
			priceText.setTextSize(16);
			priceText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			result.addView(iv);
			result.addView(priceText);
		}
		return result;
	}

	/**
	 * Builds a one-line row of the goods name followed by "x" and the amount.
	 */
	private LinearLayout getItemView(HanduCartItem item) {
		LinearLayout result = new LinearLayout(HanduOrderDetailsActivity.this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		result.setLayoutParams(p);
		result.setOrientation(LinearLayout.HORIZONTAL);
		result.setPadding(10, 10, 10, 10);
		TextView nameText = new TextView(HanduOrderDetailsActivity.this);
		nameText.setTextSize(16);
		nameText.setTextColor(Color.BLACK);
		nameText.setText(item.goodsName + "  " + "x" + item.amount);
		nameText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		result.addView(nameText);
		return result;
	}

	/**
	 * Appends a one-pixel divider in the handu_detail_line1 colour to contentLayout, so it needs
	 * initViews to have set contentLayout.
	 */
	private void setGridList() {
		int i = 0;
		for (i = 0; i < list.size(); i += 2) {
		}
		View lineView1 = new View(HanduOrderDetailsActivity.this);
		lineView1.setBackgroundColor(getResources().getColor(
				R.color.handu_detail_line1));
		lineView1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		contentLayout.addView(lineView1);
	}

	/**
	 * Clickable card with image, scrolling name and price; a click opens the goods detail screen
	 * with the item's goodsId.
	 */
	private LinearLayout getProductDetailLayout(final HanduCartItem item) {

		LinearLayout result = new LinearLayout(HanduOrderDetailsActivity.this);
		result.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		result.setOrientation(LinearLayout.VERTICAL);
		result.setPadding(5, 5, 5, 5);
		result.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView iv = new ImageViewWithBorder(HanduOrderDetailsActivity.this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageUtils imageUtils = ImageUtils
				.getInstance(HanduOrderDetailsActivity.this);
		imageUtils.setBitmapToImageView(item.imgUrl, iv, true);
		iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3 - 20,
				screenWidth / 3 - 20));

		// One layout-params object is shared by the name and price texts, so both are half the
		// screen minus 20 wide.
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				screenWidth / 2 - 20, ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView nameText = new AlwaysMarqueeTextView(
				HanduOrderDetailsActivity.this);
		nameText.setTextColor(getResources().getColor(
				R.color.handu_goodlist_word1));
		nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		nameText.setTextSize(14);
		nameText.setText(item.goodsName);
		nameText.setPadding(0, 5, 0, 2);
		nameText.setLayoutParams(p);
		nameText.setGravity(Gravity.CENTER_HORIZONTAL);
		nameText.setSingleLine(true);
		// A repeat limit of -1 makes the marquee scroll indefinitely; it only scrolls because the
		// text is single-line with MARQUEE ellipsizing.
		nameText.setMarqueeRepeatLimit(-1);

		TextView priceText = new TextView(HanduOrderDetailsActivity.this);
		priceText.setTextColor(getResources().getColor(
				R.color.handu_goodlist_wordred));
		priceText.setTextSize(14);
		priceText.setText("价格 ： ¥ " + getPriceString(item.price));
		priceText.setPadding(0, 0, 0, 2);
		priceText.setLayoutParams(p);
		priceText.setGravity(Gravity.CENTER_HORIZONTAL);

		result.addView(iv);
		result.addView(nameText);
		result.addView(priceText);
		result.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HanduOrderDetailsActivity.this,
						HanduDetailActivity.class);
				intent.putExtra("goodsId", item.goodsId);
				startActivity(intent);
			}
		});
		return result;
	}

	/**
	 * Reads receiver without a null check, so it must only run after initData found a receiver,
	 * which the initViews guard ensures.
	 */
	private LinearLayout getReceiverLayout() {
		LinearLayout result = new LinearLayout(HanduOrderDetailsActivity.this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		result.setLayoutParams(p);
		result.setOrientation(LinearLayout.VERTICAL);
		result.setPadding(10, 10, 10, 10);
		TextView titleText = new TextView(HanduOrderDetailsActivity.this);
		titleText.setTextColor(Color.WHITE);
		titleText.setBackgroundColor(Color.GRAY);
		titleText.setText("收货人信息:");
		titleText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		titleText.setTextSize(16);
		titleText.setPadding(5, 3, 5, 3);
		result.addView(titleText);

		LinearLayout addressLayout = new LinearLayout(
				HanduOrderDetailsActivity.this);
		addressLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addressLayout.setOrientation(LinearLayout.HORIZONTAL);

		ViewGroup.LayoutParams p1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout address = new LinearLayout(HanduOrderDetailsActivity.this);
		address.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		address.setOrientation(LinearLayout.VERTICAL);
		
		ArrayList<TextView> textList = new ArrayList<TextView>();
		
		// t1 to t3 are kept in fields so the FREIGHT_SUCCESS branch can rewrite them after the
		// address changes. The address line joins province, city and district with their unit
		// suffixes and then the street address.
		t1 = new TextView(HanduOrderDetailsActivity.this);
		t1.setText("收货人："+receiver.name);	
		t2 = new TextView(HanduOrderDetailsActivity.this);
		t2.setText("手机："+receiver.tel);
		t3 = new TextView(HanduOrderDetailsActivity.this);
		t3.setText("地址："+receiver.province+"省"
				+receiver.city+"市"
				+receiver.district+"区"
				+receiver.address);
		textList.add(t1);
		textList.add(t2);
		textList.add(t3);

		for (int i = 0; i < textList.size(); i++) {
			textList.get(i).setTextColor(Color.BLACK);
			textList.get(i).setLayoutParams(p1);
			textList.get(i).setPadding(10, 2, 10, 2);
			textList.get(i).setTextSize(14);
			address.addView(textList.get(i));
			

		}

		ImageView arrow = new ImageView(HanduOrderDetailsActivity.this);
		arrow.setImageResource(R.drawable.handu_account_arrow_right);
		arrow.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		arrow.setScaleType(ImageView.ScaleType.FIT_XY);
		addressLayout.addView(address);
		addressLayout.addView(arrow);
		result.addView(addressLayout);
		// Tapping the whole block opens the address list with request code 1; the chosen receiver
		// comes back through onActivityResult.
		result.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					result.setBackgroundResource(R.color.background_grey);
					break;
				}
				case MotionEvent.ACTION_UP: {
					result.setBackgroundDrawable(null);
					Intent intent = new Intent(HanduOrderDetailsActivity.this, HanduOrderAddressActivity.class);
					HanduOrderDetailsActivity.this.startActivityForResult(intent, 1);
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					result.setBackgroundDrawable(null);
					break;
				}
				}
				return true;
			}
		});
		return result;
	}

	/**
	 * remarkEdit is multi-line with its text at the top, one quarter of the screen width tall; the
	 * submit thread reads it as the order remark.
	 */
	private LinearLayout getRemarkLayout() {
		LinearLayout result = new LinearLayout(HanduOrderDetailsActivity.this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		result.setLayoutParams(p);
		result.setOrientation(LinearLayout.VERTICAL);
		result.setPadding(10, 10, 10, 10);
		TextView titleText = new TextView(HanduOrderDetailsActivity.this);
		titleText.setTextColor(Color.WHITE);
		titleText.setText("订单附言:");
		titleText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		titleText.setTextSize(16);
		titleText.setBackgroundColor(Color.GRAY);
		titleText.setPadding(5, 3, 5, 3);
		remarkEdit = new EditText(HanduOrderDetailsActivity.this);
		remarkEdit.setSingleLine(false);
		remarkEdit.setGravity(Gravity.TOP);
		remarkEdit.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (screenWidth) / 4));
		result.addView(titleText);

		result.addView(remarkEdit);
		return result;
	}

	private LinearLayout getPayLayout() {

		LinearLayout result = new LinearLayout(HanduOrderDetailsActivity.this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		result.setLayoutParams(p);
		result.setOrientation(LinearLayout.VERTICAL);
		result.setPadding(10, 10, 10, 10);

		LinearLayout payLayout = new LinearLayout(HanduOrderDetailsActivity.this);
		payLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		payLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView titleText = new TextView(HanduOrderDetailsActivity.this);
		titleText.setTextColor(Color.WHITE);
		titleText.setText("支付及配送:");
		titleText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		titleText.setTextSize(16);
		titleText.setBackgroundColor(Color.GRAY);
		titleText.setPadding(5, 3, 5, 3);
		result.addView(titleText);
		View space1 = new View(HanduOrderDetailsActivity.this);
		space1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,20));
		result.addView(space1);
		TextView payText = new TextView(HanduOrderDetailsActivity.this);
		payText.setTextColor(Color.BLACK);
		payText.setText("支付方式");
		payText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		payText.setTextSize(14);
		payText.setPadding(20, 2, 15, 2);
		// The pay adapter wraps payWays directly, so spinner positions match the payMethod codes 0
		// and 1.
		payAdpater = new ArrayAdapter<String>(HanduOrderDetailsActivity.this,
				android.R.layout.simple_spinner_item, payWays);
		paySpinner = new Spinner(HanduOrderDetailsActivity.this);
		paySpinner.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 2 + 60, LinearLayout.LayoutParams.WRAP_CONTENT));
		payAdpater
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paySpinner.setAdapter(payAdpater);

		paySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// delivers is cleared in place and a new adapter is built over it for every pay
				// choice. Any pay position other than 0 or 1 leaves the list empty, and the submit
				// button then refuses to send.
				delivers.clear();
				if (arg2 == 0) {
					for (Freight freight : freights) {
						if (freight.payMethod == 0) {
							// For payMethod 0, an option whose deliverMethodId is "9" is inserted
							// at index 0, so it is the one the delivery spinner shows at position
							// 0. Example: freights A (id 3) and B (id 9) give labels B then A.
							if ("9".equals(freight.deliverMethodId)) {//优先显示
								delivers.add(0, freight.deliverMethodName + "  "
										+ freight.price);
							} else {
								delivers.add(freight.deliverMethodName + "  "
										+ freight.price);
							}

						}

					}
					System.out
							.println(payAdpater.getItem(arg2) + "0选择" + arg2
									+ arg3 + "=" + freights.size()
									+ delivers.size());
					deliverAdpater = new ArrayAdapter<String>(
							HanduOrderDetailsActivity.this,
							android.R.layout.simple_spinner_item, delivers);
					deliverAdpater
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					deliverSpinner.setAdapter(deliverAdpater);
				} else if (1 == arg2) {
					// For payMethod 1 the labels keep the server order, with no option moved to
					// the front.
					for (Freight freight : freights) {
						if (freight.payMethod == 1) {
							delivers.add(freight.deliverMethodName + "  "
									+ freight.price);
						}
					}
					System.out
							.println(payAdpater.getItem(arg2) + "1选择" + arg2
									+ arg3 + "=" + freights.size()
									+ delivers.size());
					deliverAdpater = new ArrayAdapter<String>(
							HanduOrderDetailsActivity.this,
							android.R.layout.simple_spinner_item, delivers);
					deliverAdpater
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					deliverSpinner.setAdapter(deliverAdpater);

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		payLayout.addView(payText);
		payLayout.addView(paySpinner);
		result.addView(payLayout);

		LinearLayout payLayout2 = new LinearLayout(HanduOrderDetailsActivity.this);
		payLayout2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		payLayout2.setOrientation(LinearLayout.HORIZONTAL);

		TextView deliverText = new TextView(HanduOrderDetailsActivity.this);
		deliverText.setTextColor(Color.BLACK);
		deliverText.setText("配送方式");
		deliverText.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
		deliverText.setTextSize(14);
		deliverText.setPadding(20, 2, 15, 2);
		// Initial adapter over the delivers list built in initData; the pay listener replaces it
		// once the pay spinner reports its first selection.
		deliverAdpater = new ArrayAdapter<String>(
				HanduOrderDetailsActivity.this, android.R.layout.simple_spinner_item,
				delivers);
		deliverSpinner = new Spinner(HanduOrderDetailsActivity.this);
		deliverSpinner.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 2 + 60, LinearLayout.LayoutParams.WRAP_CONTENT));
		deliverAdpater
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		deliverSpinner.setAdapter(deliverAdpater);
		deliverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The selected view is cast to TextView, which holds for the platform
				// simple_spinner_item layout used by these adapters; MARQUEE lets a long label
				// scroll.
				if (arg1 != null) {
					((TextView) arg1)
							.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
				}
				// The selected label is mapped back to a freight of the chosen pay method whose
				// label is exactly equal. The first such freight sets both price and method id.
				String deliverStr = delivers.get(arg2);
				System.out.println("运费=" + deliverStr);
				// The pay spinner position is matched against payMethod, so a label shared by both
				// pay methods resolves to the one currently chosen. If no freight matches,
				// deliverPrice and deliverMethodId keep their previous values.
				int selectedPayMethod = paySpinner.getSelectedItemPosition();
				for (Freight freight : freights) {
					// Labels are built as name + "  " + price, so the same text is rebuilt here.
					if (freight.payMethod == selectedPayMethod
							&& deliverStr.equals(freight.deliverMethodName + "  "
									+ freight.price)) {
						deliverPrice = freight.price;
						deliverMethodId=freight.deliverMethodId;
						break;
					}
				}
				deliver.setText("+ " + getPriceString(deliverPrice) + "元");
				System.out.println("运=" + deliverPrice);
				System.out.println("zongjia" + totalPrice);
				// Recomputes the total with the new freight. Example: 149.8 + 12 - 0 - 0 - 5 =
				// 156.8, shown as "156.80元".
				payPrice = totalPrice + deliverPrice - coupon - bonus - activityPrice;

				payTv.setText(getPriceString(payPrice) + "元");

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		payLayout2.addView(deliverText);
		payLayout2.addView(deliverSpinner);
		result.addView(payLayout2);

		return result;
	}

	/**
	 * Despite its name, this builds the section title with the hidden conflict notice and the
	 * red-packet spinner over reds/coupons (kindCode 1 entries).
	 */
	private LinearLayout getCouponLayout() {
		LinearLayout result = new LinearLayout(HanduOrderDetailsActivity.this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		result.setLayoutParams(p);
		result.setOrientation(LinearLayout.VERTICAL);
		result.setPadding(10, 0, 10, 0);

		LinearLayout payLayout = new LinearLayout(HanduOrderDetailsActivity.this);
		payLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		payLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView titleText = new TextView(HanduOrderDetailsActivity.this);
		titleText.setText("选择优惠券/红包:");
		titleText.setTextColor(Color.WHITE);
		titleText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		titleText.setTextSize(16);
		titleText.setPadding(5, 3, 5, 3);
		
		// Hidden at first; made visible when one choice cancels the other because both kinds are
		// not allowed together.
		useCoupBothText = new TextView(HanduOrderDetailsActivity.this);
		useCoupBothText.setText("亲，优惠券和红包无法无同时使用哦！");
		useCoupBothText.setTextColor(Color.rgb(216, 61, 78));
		useCoupBothText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		useCoupBothText.setTextSize(14);
		useCoupBothText.setPadding(5, 3, 5, 3);
		useCoupBothText.setVisibility(View.GONE);
		
		
		LinearLayout titleLayout = new LinearLayout(HanduOrderDetailsActivity.this);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setBackgroundColor(Color.GRAY);
		titleLayout.addView(titleText);
		titleLayout.addView(useCoupBothText);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		result.addView(titleLayout);
		
		View space1 = new View(HanduOrderDetailsActivity.this);
		space1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,20));
		result.addView(space1);
		
		TextView payText = new TextView(HanduOrderDetailsActivity.this);
		payText.setTextColor(Color.BLACK);
		payText.setText("红包 ");
		payText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		payText.setTextSize(14);
		payText.setPadding(20, 2, 15, 2);
		redAdpater = new ArrayAdapter<String>(HanduOrderDetailsActivity.this,
				android.R.layout.simple_spinner_item, reds);
		redSpinner = new Spinner(HanduOrderDetailsActivity.this);
		redSpinner.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 2 + 60, LinearLayout.LayoutParams.WRAP_CONTENT));
		redAdpater
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		redSpinner.setAdapter(redAdpater);

		redSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Position 0 clears the red packet: bonus becomes 0 and bonusId the empty string,
				// and only the coupon part stays in the displayed discount.
				if(arg2==0){
					//选择取消选择红包处理
						bonus=0;
						bonusId="";
						totalCoupon=coupon+bonus;
					selectCoupon.setText("- "
							+ getPriceString(totalCoupon) + "元");
				}
				
				if(arg2!=0){
					//判断是否可以同时使用两种优惠券
					if(!useCoupBoth &&coupSpinner.getSelectedItemPosition()!=0){
						// Moving the coupon spinner back to 0 makes Android call its listener when
						// the position changes, which clears coupon and restores the promotion
						// discount from the price info.
						coupSpinner.setSelection(0);
						useCoupBothText.setVisibility(View.VISIBLE);
					}else{
						useCoupBothText.setVisibility(View.GONE);
					}
					System.out.println("选择" + arg2);				
					// Position arg2 indexes coupons because reds and coupons were filled in the
					// same order with one shared placeholder. Example: choosing the second real
					// red packet reads coupons.get(2).
					bonus = coupons.get(arg2).value;
					bonusId =coupons.get(arg2).couponId;
				
					totalCoupon = coupon + bonus;			
					selectCoupon.setText("- "
							+ getPriceString(totalCoupon) + "元");
				}
				// Every red-packet choice, including position 0, recomputes payPrice with the
				// current freight, coupon and promotion values.
				payPrice = totalPrice + deliverPrice - coupon
						- bonus - activityPrice;

				payTv.setText(getPriceString(payPrice) + "元");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		payLayout.addView(payText);
		payLayout.addView(redSpinner);
		result.addView(payLayout);
		return result;
	}

	/**
	 * Despite its name, this builds the coupon spinner over coups/redPackets (kindCode 0 entries),
	 * the promotion line and the field plus button for adding a coupon code.
	 */
	private LinearLayout getRedPacketLayout() {
		LinearLayout result = new LinearLayout(HanduOrderDetailsActivity.this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		result.setLayoutParams(p);
		result.setOrientation(LinearLayout.VERTICAL);
		result.setPadding(10, 0, 10, 0);
		LinearLayout payLayout = new LinearLayout(HanduOrderDetailsActivity.this);
		payLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		payLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView deliverText = new TextView(HanduOrderDetailsActivity.this);
		deliverText.setTextColor(Color.BLACK);
		deliverText.setText("优惠券");
		deliverText.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
		deliverText.setTextSize(14);
		deliverText.setPadding(20, 2, 15, 2);
		coupAdpater = new ArrayAdapter<String>(HanduOrderDetailsActivity.this,
				android.R.layout.simple_spinner_item, coups);
		coupSpinner = new Spinner(HanduOrderDetailsActivity.this);
		coupSpinner.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 2 + 60, LinearLayout.LayoutParams.WRAP_CONTENT));
		coupAdpater
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		coupSpinner.setAdapter(coupAdpater);
		coupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			
				// Position 0 means no coupon: coupon becomes 0 and couponId the empty string, and
				// the promotion discount is restored from the extras.
				if(arg2==0){
					//选择取消选择优惠券处理
					coupon = 0;
					couponId = "";
					
					totalCoupon=coupon+bonus;
					selectCoupon.setText("- "
							+ getPriceString(totalCoupon) + "元");
					
			
					// The price info is read again from the intent extras instead of reusing the
					// field, which getDetailView may have replaced with an empty instance.
					Bundle bd = HanduOrderDetailsActivity.this.getIntent().getExtras();
					info = (HanduCartPriceInfo) bd.getSerializable("priceInfo");
					if(info!=null&&	info.info!=null&&	info.info.length()!=0){
						// This is the only place useCoupBoth is set; with no promotion text in the
						// extras it keeps its previous value.
						useCoupBoth = (info.couponUseMode==0);
						Log.d("useCoupBoth", info.couponUseMode+"");
						
						// pref and prefText exist only when getDetailView found promotion text, so
						// without a promotion this branch changes nothing on screen.
						if(pref!=null&&	info!=null&&	prefText!=null){
							pref.setText("-"
									+ getPriceString(info.discount) + "元");
							prefText.setText(info.info);
							activityPrice = info.discount;
					
							PromotionsContext.setTextColor(Color.rgb(0, 0, 0));
							PromotionsContext.setText(info.info);
						}
					}
				}else{
					
					// Same exclusion rule as the red-packet spinner, applied the other way: a real
					// coupon resets the red-packet spinner to 0 unless useCoupBoth allows both.
					if(!useCoupBoth &&redSpinner.getSelectedItemPosition()!=0){
						redSpinner.setSelection(0);
						useCoupBothText.setVisibility(View.VISIBLE);
					}else{
						useCoupBothText.setVisibility(View.GONE);
					}
					
					// redPackets holds the coupon entities in the same order as the coups labels,
					// so arg2 maps straight to the chosen coupon.
					coupon = redPackets.get(arg2).value;
					couponId =redPackets.get(arg2).couponId;
			
					totalCoupon=coupon+bonus;
					selectCoupon.setText("- "
							+ getPriceString(totalCoupon) + "元");
					// Choosing a coupon removes the promotion discount: activityPrice becomes 0,
					// the discount row is blanked, and the promotion line turns red with a note
					// that coupons and the promotion do not combine.
					if(pref!=null&&	info!=null&&	prefText!=null){
						prefText.setText("");
						pref.setText("");
						activityPrice=0;
				
						PromotionsContext.setText(info.info+"(亲，已选优惠劵无法参加满减活动哦！)");
						PromotionsContext.setTextColor(Color.rgb(216, 61, 78));
					}
				}
				// Example: 149.8 + 10 - 20 - 0 - 0 = 139.8, because activityPrice was zeroed
				// above.
				payPrice = totalPrice + deliverPrice - coupon
						- bonus - activityPrice;
				payTv.setText(getPriceString(payPrice) + "元");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		LinearLayout PromotionsLayout = new LinearLayout(HanduOrderDetailsActivity.this);
		PromotionsLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		PromotionsLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView PromotionsText = new TextView(HanduOrderDetailsActivity.this);
		PromotionsText.setTextColor(Color.BLACK);
		PromotionsText.setText("满减活动");
		PromotionsText.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
		PromotionsText.setTextSize(14);
		PromotionsText.setPadding(20, 2, 15, 2);
		PromotionsContext = new TextView(HanduOrderDetailsActivity.this);
		PromotionsContext.setTextColor(Color.BLACK);
		PromotionsContext.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
		PromotionsContext.setTextSize(14);
		PromotionsContext.setPadding(20, 2, 15, 2);
		
		PromotionsLayout.addView(PromotionsText);
		PromotionsLayout.addView(PromotionsContext);
		
		// The copy constructor keeps these margins, giving the coupon-code row 20 pixels above and
		// 40 below.
		ViewGroup.MarginLayoutParams p1 = new ViewGroup.MarginLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		p1.topMargin = 20;
		p1.bottomMargin = 40;
		
		LinearLayout editCoupon = new LinearLayout(HanduOrderDetailsActivity.this);
		
		editCoupon.setLayoutParams(new LinearLayout.LayoutParams(p1));
		final EditText edit = new EditText(HanduOrderDetailsActivity.this);
		edit.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2,screenWidth/9));
		Button button = new Button(HanduOrderDetailsActivity.this);
		button.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		button.setText("添加优惠券");
		button.setBackgroundResource(R.color.handu_address_blue);
		button.setTextColor(Color.WHITE);
		button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue));
		TextView space =new TextView(HanduOrderDetailsActivity.this);
		space.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
		TextView text =new TextView(HanduOrderDetailsActivity.this);
		text.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*1/6, 20));
		editCoupon.addView(text);
		  editCoupon.addView(edit);
		  editCoupon.addView(space);
		  editCoupon.addView(button);
		
		// Ignores taps within 3000 ms of the last accepted tap of either button; an empty code
		// gives a toast and sends nothing.
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				long endTime = System.currentTimeMillis();
				if(endTime - startTime > 3000){ //两次点击大于3秒
				startTime = System.currentTimeMillis();
				final String couponNum = edit.getText().toString();
				if(TextUtils.isEmpty(couponNum)){
					Toast.makeText(getApplicationContext(), "不能为空", Toast.LENGTH_SHORT).show();
				}else{
					pd = new ProgressDialog(HanduOrderDetailsActivity.this);
					pd.setTitle("请稍等");
					pd.show();
					// addCoupon and the follow-up coupon list fetch run off the UI thread; the
					// result goes back through ADD_COUPON, whose branch dismisses pd.
					new Thread(){
						public void run() {
							
							int resultCode = HanduUtils.getInstance().addCoupon(couponNum);
					
							System.out.println("添加优惠券结果"+resultCode);
							Message message = new Message();
							
						
							// The list is fetched again only when the add succeeded, so msg.obj
							// stays null for the failure codes.
							if(resultCode==0){
								ArrayList<Coupon> list= HanduUtils.getInstance().getCouponList();
								message.obj=list;
							}
				
							message.arg1=resultCode;
							message.what=ADD_COUPON;	
							
							handlers.sendMessage(message);
						};
					}.start();
				}
				}
			}
			
		});
		
		payLayout.addView(deliverText);
		payLayout.addView(coupSpinner);
		TextView useText =new TextView(HanduOrderDetailsActivity.this);
		useText.setText("holle word");
		result.addView(payLayout);
		result.addView(PromotionsLayout);
		result.addView(editCoupon);
		
		return result;
	}

	/**
	 * Summary panel: order amount, freight, discount, optional promotion row and payable total
	 * with the submit button. It creates the views the spinner listeners write to (deliver,
	 * selectCoupon, pref, prefText, payTv).
	 */
	private LinearLayout getDetailView() {
		LinearLayout result = new LinearLayout(HanduOrderDetailsActivity.this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		result.setLayoutParams(p);
		result.setPadding(5, 10, 5, 5);
		result.setBackgroundResource(R.color.handu_coupon_pink);
		result.setOrientation(LinearLayout.VERTICAL);
		LinearLayout valueLayout = new LinearLayout(
				HanduOrderDetailsActivity.this);
		valueLayout.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT));
		valueLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView valueText = new TextView(HanduOrderDetailsActivity.this);
		valueText.setText("订单金额: ");
		valueText.setTextColor(Color.BLACK);
		valueText.setTextSize(14);
		ViewGroup.MarginLayoutParams valuep = new ViewGroup.MarginLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView value = new TextView(HanduOrderDetailsActivity.this);

		// The order amount is fixed when the panel is built, from the totalPrice summed in
		// initData.
		value.setText(getPriceString(totalPrice) + "元");
		valuep.leftMargin = screenWidth / 5;
		value.setLayoutParams(new LinearLayout.LayoutParams(valuep));
		value.setTextColor(Color.RED);
		value.setTextSize(14);
		valueLayout.addView(valueText);
		valueLayout.addView(value);

		LinearLayout deliverLayout = new LinearLayout(
				HanduOrderDetailsActivity.this);
		deliverLayout.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT));
		deliverLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView deliverText = new TextView(HanduOrderDetailsActivity.this);
		deliverText.setText("运费：     ");
		deliverText.setTextColor(Color.BLACK);
		deliverText.setTextSize(14);
		ViewGroup.MarginLayoutParams deliverp = new ViewGroup.MarginLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		deliverp.leftMargin = screenWidth / 5;
		deliver = new TextView(HanduOrderDetailsActivity.this);
		deliver.setLayoutParams(new LinearLayout.LayoutParams(deliverp));
		deliver.setText("+ 0.00元");
		deliver.setTextColor(Color.RED);
		deliver.setTextSize(14);
		deliverLayout.addView(deliverText);
		deliverLayout.addView(deliver);

		LinearLayout couponLayout = new LinearLayout(
				HanduOrderDetailsActivity.this);
		couponLayout.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT));
		couponLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView couponText = new TextView(HanduOrderDetailsActivity.this);
		couponText.setText("优惠券：    ");
		couponText.setTextColor(Color.BLACK);
		couponText.setTextSize(14);
		ViewGroup.MarginLayoutParams couponp = new ViewGroup.MarginLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		couponp.leftMargin = screenWidth / 5;
		selectCoupon = new TextView(HanduOrderDetailsActivity.this);

		selectCoupon.setLayoutParams(new LinearLayout.LayoutParams(couponp));

		selectCoupon.setText("- 0.00元");
		selectCoupon.setTextColor(Color.RED);
		selectCoupon.setTextSize(14);
		couponLayout.addView(couponText);
		couponLayout.addView(selectCoupon);

		LinearLayout prefLayout = new LinearLayout(
				HanduOrderDetailsActivity.this);
		prefLayout.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth / 3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT));
		prefLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Extras are dereferenced again, so the same extras that initData read must be present.
		Bundle bd = HanduOrderDetailsActivity.this.getIntent().getExtras();
		info = (HanduCartPriceInfo) bd.getSerializable("priceInfo");
		// A promotion applies only when its text is non-empty; then activityPrice takes the
		// discount and the promotion row gets the text plus the "-x.xx元" amount.
		if(info!=null&&	info.info!=null&&	info.info.length()!=0){
			activityPrice=info.discount;
			prefText = new TextView(HanduOrderDetailsActivity.this);
			prefText.setText(info.info);
			prefText.setTextColor(Color.BLACK);
			prefText.setTextSize(14);

			ViewGroup.MarginLayoutParams prefp = new ViewGroup.MarginLayoutParams(
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			prefp.leftMargin = screenWidth / 5 - 40;
			pref = new TextView(HanduOrderDetailsActivity.this);
			pref.setLayoutParams(new LinearLayout.LayoutParams(prefp));
			
			pref.setText("-"
					+ getPriceString(info.discount) + "元");
			
			pref.setTextColor(Color.RED);
			
			pref.setTextSize(14);
			prefLayout.addView(prefText);
			prefLayout.addView(pref);
			
		}else{	
			// Replacing info with an empty instance keeps the info checks in the coupon listener
			// non-null, while pref and prefText stay null so the promotion row remains empty.
			info = new HanduCartPriceInfo();
			Log.i("Log","促销信息为空");
		}

		View view = new View(HanduOrderDetailsActivity.this);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 2));
		view.setBackgroundColor(Color.GRAY);
		LinearLayout payLayout = new LinearLayout(HanduOrderDetailsActivity.this);
		prefLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						screenWidth / 3 * 2,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		prefLayout.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.MarginLayoutParams payp = new ViewGroup.MarginLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		payp.leftMargin = screenWidth / 5;
		TextView payText = new TextView(HanduOrderDetailsActivity.this);
		payText.setText("支付： ");
		payText.setTextColor(Color.BLACK);
		payText.setTextSize(16);
		
		payTv= new TextView(HanduOrderDetailsActivity.this);
	
		payTv.setLayoutParams(new LinearLayout.LayoutParams(payp));

		// payPrice is normally still 0 here; the delivery and discount listeners write the real
		// figure once the spinners report their selections.
		payTv.setText(getPriceString(payPrice) + "元");
		payTv.setTextColor(Color.RED);
		payTv.setTextSize(16);
		ViewGroup.MarginLayoutParams buttonp = new ViewGroup.MarginLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonp.leftMargin = screenWidth / 8;

		Button button = new Button(HanduOrderDetailsActivity.this);
		button.setLayoutParams(new LinearLayout.LayoutParams(buttonp));
		button.setText("提交订单");
		button.setTextColor(Color.WHITE);
		button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long endTime = System.currentTimeMillis();
				// Shares startTime with the add-coupon button and needs more than 4000 ms since
				// the last accepted tap of either button, which guards against double submission.
				if(endTime - startTime > 4000){ //两次点击大于4秒
					startTime = System.currentTimeMillis();
					// payWays is never emptied in the code shown, so in practice this checks that
					// the chosen pay method has at least one delivery option.
					if (payWays.isEmpty() ||delivers.isEmpty() ) {
								Toast.makeText(HanduOrderDetailsActivity.this,
									"请选择支付配送方式", Toast.LENGTH_LONG).show();
					
					}
					else {
						// The position is copied into a final local for the worker thread, and
						// payWay keeps it for the PAY_SUCCESS branch.
						payWay = paySpinner.getSelectedItemPosition();
										
						pd = new ProgressDialog(HanduOrderDetailsActivity.this);
						pd.setTitle("请稍等");
						pd.show();
						final int payMeasure = payWay;
						Thread th = new Thread() {
							public void run() {	
								System.out.println("receiverId="+receiver.receiverId+",deliverMethodId="+deliverMethodId+",payMeasure="+payMeasure);
								String remark="";
								// The remark is read on the worker thread from the EditText built
								// in getRemarkLayout; when getText() returns null an empty remark
								// is sent.
								if(remarkEdit.getText()!=null){
									remark= remarkEdit.getText().toString();
								}			
									// The order is sent with ids only (receiver, coupon, red
									// packet, delivery method) plus the items, pay position,
									// isFromCart flag and remark; the amount is whatever the
									// server returns.
									Order payInfo = HanduUtils.getInstance()
											.submitOrder(receiver.receiverId, list,
													couponId, bonusId,
													deliverMethodId, payMeasure,isFromCart,remark);
									System.out.println("订单金额=" + totalPrice + "运费="
											+ deliverPrice + "优惠券=" + coupon + "+"
											+ bonus + "支付=" + payPrice);

									// A null order, a null or blank id, or a total that is not
									// above 0 counts as failure. The !(x > 0) form also treats NaN
									// as failure, since NaN > 0 is false.
									if (payInfo == null
											|| payInfo.orderId == null
											|| "".equals(payInfo.orderId.trim())
											|| !(payInfo.totalPrice > 0)) {
										Message message = new Message();
										message.what = PAY_FAIL;
										handlers.sendMessage(message);
									} else {
										System.out.println("支付="
												+ payInfo.totalPrice + "订单号"
												+ payInfo.orderId);
										// The statistics call gets its own thread so that the
										// success message is posted without waiting for it.
										Thread statisticsThread = new Thread() {
											public void run() {
												super.run();
												HanduUtils.getInstance()
														.statistics(
																"order",
																payInfo.orderId,
																"下订单",
																HanduOrderDetailsActivity.this);
											}
										};
										statisticsThread.start();

										Message message = new Message();
										message.obj = payInfo;
										message.what = PAY_SUCCESS;
										handlers.sendMessage(message);

									}
				

							}
						};

						th.start();
					}
				}
			}
		});
		payLayout.addView(payText);
		payLayout.addView(payTv);
		payLayout.addView(button);
		result.addView(valueLayout);
		result.addView(deliverLayout);
		result.addView(couponLayout);
		result.addView(prefLayout);
		result.addView(view);
		result.addView(payLayout);
		return result;
	}

	/**
	 * Formats with two fixed decimals and at least one integer digit, without grouping. Examples:
	 * 0.5 gives "0.50", 1234 gives "1234.00", 156.8 gives "156.80".
	 */
	private String getPriceString(float price) {
		String result = new String();
		DecimalFormat fnum = new DecimalFormat("##0.00");
		result = fnum.format(price);
		return result;
	}
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only resultCode is checked, so any child that returns RESULT_OK with a "receiver" extra
	    // triggers a reload, whatever the request code.
	    switch (resultCode) {
	    case RESULT_OK:
	    	// A result without a receiver calls the superclass refresh(); otherwise freights are
	    	// reloaded for the new receiver with the same item list.
	    	receiver = (HanduReceiver) data.getExtras().get("receiver");
	    	if(receiver == null){
	    		refresh();
	    	} else {
	    		// This dialog has no title; the FREIGHT_SUCCESS and FREIGHT_FAIL branches dismiss
	    		// it.
	    		pd = new ProgressDialog(HanduOrderDetailsActivity.this);
				pd.show();
	    		new Thread(){
					@Override
					public void run() {
						// The freight field is overwritten from the worker thread before the
						// message is posted, and the handler then rebuilds the delivery labels
						// from it.
						freights = HanduUtils.getInstance().getFreight(
										receiver.receiverId, list);
						Message message = new Message();
						if (freights != null) {
							message.what = FREIGHT_SUCCESS;
						} else {
							message.what = FREIGHT_FAIL;
							
						}
						handlers.sendMessage(message);
					}
	    		}.start();
	    	}
	    	break;
	    default:
	        break;
	    }
	}

	/**
	 * Back finishes the screen and consumes the key; every other key returns false without calling
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			flag = true;
			break;
		}
		return flag;
	}
}
