/*
 * Shows a two-button dialog after an item has been added to the cart. The stored Activity supplies
 * the title string and launches the cart screen from the go-to-cart button before the dialog
 * dismisses itself; the other button only dismisses.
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
 * Dialog when successfully added item to cart
 */
public class AddToCartDialogSuccess extends Dialog{

	Activity activity;
	
	public AddToCartDialogSuccess(Context context){
		super(context);
		// Only an Activity context works here; any other Context fails this cast with a
		// ClassCastException.
		this.activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Requesting a window feature is allowed only before setContentView adds content, so this
		// order matters.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.shop_addtocart_success_dialog);
		Button goToCart = (Button) findViewById(R.id.shop_addtocart_successdialog_gotocart);
		Button goOnBuying = (Button) findViewById(R.id.shop_addtocart_successdialog_goonbuying);
		setTitle(activity.getResources().getString(R.string.shop_addtocart));
		goToCart.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// go to cart activity
				Intent intent = new Intent();
				intent.setClass(activity, HanduCartActivity.class);
				activity.startActivity(intent);
				AddToCartDialogSuccess.this.dismiss();
			}
		});
		
		goOnBuying.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				AddToCartDialogSuccess.this.dismiss();
			}
		});
	}
}
