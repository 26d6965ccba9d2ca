/*
 * Shows the login screen, adds a LoginInputView sized to the display, and on the login button
 * reads its two fields and runs LoginUtils.login on a worker thread. The result comes back through
 * runOnUiThread. A success finishes the activity. A failure shows the tips_login_failed toast and
 * leaves the screen open for another try.
 */
package com.talrolio.android.moboapp.module.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrolio.android.moboapp.R;

/**
 * The framework's login screen: account and password in a LoginInputView; a login that succeeds
 * closes the screen.
 */
public class LoginActivity extends Activity {

	private LoginInputView inputView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		ImageView backButton = (ImageView) findViewById(R.id.login_top_backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The input view is as wide as the display and 160 pixels tall, and the same size goes
		// both to its constructor and to its layout params.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		inputView = new LoginInputView(this, width, 160);
		inputView.setLayoutParams(new LinearLayout.LayoutParams(width, 160));
		LinearLayout content = (LinearLayout) findViewById(R.id.login_activity_content);
		content.addView(inputView);

		Button loginButton = (Button) findViewById(R.id.login_loginbutton);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are read here on the UI thread before the worker starts, and
				// captured as finals for it.
				final String account = inputView.nameEdit.getText().toString();
				final String password = inputView.pwEdit.getText().toString();
				// LoginUtils makes a blocking HTTP POST, so it runs off the UI thread; finish and
				// the toast touch the UI and are posted back to the UI thread.
				new Thread() {
					@Override
					public void run() {
						final boolean success = new LoginUtils(LoginActivity.this)
								.login(account, password);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (success) {
									finish();
								} else {
									Toast.makeText(LoginActivity.this,
											R.string.tips_login_failed,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}.start();
			}
		});
	}
}
