/*
 * Shows a login dialog of a given pixel width with account and password fields and login and
 * register buttons. Login copies the two fields on the UI thread and passes them to
 * LoginUtils.login on a new thread; its result is not used here. Register opens a RegisterDialog
 * of the same width with the register title.
 */
package com.talrolio.android.moboapp.module.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talrolio.android.moboapp.R;

public class LoginDialog extends Dialog{
	
	Context context;
	Button loginButton;
	Button registerButton;
	EditText userNameEdit;
	EditText passwordEdit;
	int width;
	String username;
	String password;

	public LoginDialog(Context context,int width) {
		super(context);
		this.context = context;
		this.width = width;
		setContentView(R.layout.login_dialog);
		setTitle(context.getResources().getString(R.string.login));
		LinearLayout totalLayout = (LinearLayout) findViewById(R.id.login_totallayout);
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(new ViewGroup.LayoutParams(
				width, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The content keeps the width passed in and wraps its height.
		totalLayout.setLayoutParams(new FrameLayout.LayoutParams(params));

		loginButton = (Button) findViewById(R.id.login_loginbutton);
		registerButton = (Button) findViewById(R.id.login_registerbutton);
		userNameEdit = (EditText) findViewById(R.id.login_input_username);
		passwordEdit = (EditText) findViewById(R.id.login_input_password);
		loginButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The fields are read here on the UI thread and stored, so the worker
						// thread only reads these copies.
						username = userNameEdit.getText().toString();
						password = passwordEdit.getText().toString();
						Thread thread = new Thread(){

							@Override
							public void run() {
								super.run();
								LoginUtils login = new LoginUtils(LoginDialog.this.context);
								login.login(username, password);
							}
							
						};
						thread.start();
					}

				});
		
		registerButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The register dialog gets the same width as this one.
				RegisterDialog registerDialog = new RegisterDialog(LoginDialog.this.context,LoginDialog.this.width);
				registerDialog.setTitle(LoginDialog.this.context.getResources().getString(R.string.register));
				registerDialog.show();
			}
			
		});
	}

	private boolean isInputLegal() {
		return false;
	}
	
}
