/*
 * Starts a payment through a secure-pay plugin and reports the outcome in a dialog. alipay()
 * checks that the plugin is present and builds one quoted key="value" string from the PayInfo
 * given to the constructor. It appends that order's signature, hands the string and mHandler to
 * MobileSecurePayer, then shows a progress dialog. When an RQF_PAY message arrives, mHandler
 * closes that dialog, reads the status code out of the result text and shows a matching message.
 * mProgress is the state shared by both paths, always cleared through closeProgress().
 */
package com.talrolio.android.moboapp.handu.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.PayInfo;

import java.net.URLEncoder;
import java.text.DecimalFormat;

public class AlixPay {
	
	static String TAG = "AlixPay";
	/**
	 * Progress dialog shown while the plugin works; null means none is held.
	 */
	private ProgressDialog mProgress= null;
	
	private  Context  context=null;
	private PayInfo order=null;
	
	public AlixPay(Context context,PayInfo order)
	{
		this.context=context;
		this.order=order;
	}
	
	/**
	 * Joins fields as key="value" pairs with "&" in a fixed order, inserting values unescaped;
	 * only total_fee is reformatted, and the sign fields are appended later by alipay().
	 */
	String getOrderInfo() {
				
		String total_fee = getPriceString(order.total_fee);
		String strOrderInfo = "partner=" + "\"" + order.partner + "\"";
		strOrderInfo += "&";
		strOrderInfo += "seller=" + "\"" + order.seller + "\"";
		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=" + "\"" + order.out_trade_no + "\"";
		strOrderInfo += "&";
		strOrderInfo += "subject=" + "\"" + order.subject + "\"";
		strOrderInfo += "&";
		strOrderInfo += "body=" + "\"" + order.body + "\"";
		strOrderInfo += "&";
		strOrderInfo += "total_fee=" + "\"" + total_fee + "\"";
		strOrderInfo += "&";
		strOrderInfo += "notify_url=" + "\"" + order.notify_url + "\"";
		return strOrderInfo;
	}

	/**
	 * The pattern gives at least one integer digit, exactly two decimals and no grouping: 12.5f
	 * gives "12.50", 0.5f gives "0.50".
	 */
	private String getPriceString(float price) {
		String total_fee=new String();
		DecimalFormat fnum = new DecimalFormat("##0.00");    
		
		total_fee = fnum.format(price);
		return total_fee;
	}

	
	/**
	 * Returns charset="utf-8" in the same quoted pair form as the order fields.
	 */
	String getCharset() {
		String charset = "charset=" + "\"" + "utf-8" + "\"";
		return charset;
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * constructing AlixPay, which therefore needs one.
	 */
	private Handler mHandler =  new Handler(){
    	
    	public void handleMessage(Message msg) {			
			// msg.obj is cast to String as the plugin's result text; messages whose `what` is not
			// RQF_PAY are ignored.
			String	strRet = (String)msg.obj;
			Log.e(TAG, strRet);
			switch (msg.what) {
				case AlixId.RQF_PAY: {					
					closeProgress();					
					BaseHelper.log(TAG, strRet);
					// Extract the status code between "resultStatus={" and "};memo="
					String tradeStatus="resultStatus={";
					// For "resultStatus={9000};memo=..." the start is 0 + 14 = 14 and the end is
					// 18, giving "9000"; both markers must be present.
					int imemoStart=strRet.indexOf("resultStatus=");
					imemoStart+=tradeStatus.length();
					int imemoEnd=strRet.indexOf("};memo=");
					tradeStatus=strRet.substring(imemoStart,imemoEnd);
					// Codes 9000, 4000, 6000, 6001 and 6002 get their own message; any other code
					// shows the generic failure text with the code appended.
					if(tradeStatus.equals("9000"))
					{
						BaseHelper.showDialog(context,"提示","支付成功。交易状态码："+tradeStatus, R.drawable.handu_alipay_infoicon);
					}else if(tradeStatus.equals("4000"))
					{
						BaseHelper.showDialog(context,"提示","系统异常"+tradeStatus, R.drawable.handu_alipay_infoicon);
					}	
					else if(tradeStatus.equals("6000"))
					{
						BaseHelper.showDialog(context,"提示","支付宝服务正在升级"+tradeStatus, R.drawable.handu_alipay_infoicon);
					}	
					else if(tradeStatus.equals("6001"))
					{
						BaseHelper.showDialog(context,"提示","您取消了支付："+tradeStatus, R.drawable.handu_alipay_infoicon);
					}	
					else if(tradeStatus.equals("6002"))
					{
						BaseHelper.showDialog(context,"提示","网络连接异常："+tradeStatus, R.drawable.handu_alipay_infoicon);
					}
					else
					{
						BaseHelper.showDialog(context,"提示","支付失败。交易状态码:"+tradeStatus, R.drawable.handu_alipay_infoicon);

					}
					break;
				}

				default:
					break;
			}
		}
    	
    };	

	
	/**
	 * When detectMobile_sp() returns false this method returns without building or sending
	 * anything.
	 */
	public void alipay() {
		MobileSecurePayHelper	mspHelper	= new MobileSecurePayHelper(context);
		boolean isMobile_spExist 		= mspHelper.detectMobile_sp();
		if(isMobile_spExist)
		{
											
		    try {
				String orderInfo = getOrderInfo();
				String signType = order.sign_type;
                String strsign   = order.sign;
                Log.v("sign:",strsign);
				System.out.println(orderInfo);
				// Only the signature is URL-encoded; order fields and sign_type go through
				// unescaped.
				strsign = URLEncoder.encode(strsign);
				String info = orderInfo + "&sign=" + "\"" + strsign + "\"" + "&"
						+ "sign_type=" + "\"" + signType + "\"";
				Log.v("orderInfo:" ,info);
				MobileSecurePayer msp	= new MobileSecurePayer();
				
				// mHandler acts only on RQF_PAY, so the same id is passed here.
				boolean bRet			= msp.pay(info, mHandler, AlixId.RQF_PAY, context);

				// closeProgress() first drops any earlier dialog, so mProgress references at most
				// one.
				if (bRet) {
					closeProgress();												
					mProgress		= BaseHelper.showProgress(context, null, "正在准备支付", false, true);	
				}
		    }
		    catch (Exception e) {
		    	// Any exception while building the string or calling the plugin ends as this short
		    	// toast.
		    	Toast.makeText(context, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
			}			

		}

	}
	
		
	/**
	 * Can be called repeatedly: it dismisses only a held dialog, clears the field, and prints
	 * rather than throws any exception.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes a null KeyEvent, so the activity's onKeyDown must cope with a null event.
	 */
	static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		// Cancelling the dialog acts like pressing Back
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
}
