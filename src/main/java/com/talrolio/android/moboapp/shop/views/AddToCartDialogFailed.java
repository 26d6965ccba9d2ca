/*
 * Shows a two-button dialog after adding an item to the cart fails. The constructor keeps the
 * context as an Activity, which onCreate and both click handlers use for resources and for
 * starting the cart screen. One button opens the cart and dismisses; the other only dismisses.
 */
package com.talrolio.android.moboapp.shop.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.activity.HanduCartActivity;

/**
 * Dialog when failed to add item to cart
 */
public class AddToCartDialogFailed extends Dialog{

	Activity activity;
	
	public AddToCartDialogFailed(Context context){
		super(context);
		// The context must be an Activity; any other Context fails this cast with a
		// ClassCastException.
		this.activity = (Activity) context;
		setTitle(activity.getResources().getString(R.string.shop_addtocart));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature can only be requested before
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.shop_addtocart_failed_dialog);
		Button goToCart = (Button) findViewById(R.id.shop_addtocart_faileddialog_gotocart);
		Button goOnBuying = (Button) findViewById(R.id.shop_addtocart_faileddialog_goonbuying);
		setTitle(activity.getResources().getString(R.string.shop_addtocart));
		goToCart.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// go to cart activity
				Intent intent = new Intent();
				intent.setClass(activity, HanduCartActivity.class);
				activity.startActivity(intent);
				AddToCartDialogFailed.this.dismiss();
			}
		});
		
		goOnBuying.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				AddToCartDialogFailed.this.dismiss();
			}
		});
	}
}
