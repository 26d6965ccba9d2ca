/*
 * Runs the registration screen: an account field that must look like an email address, a password
 * field and a repeat field. Text watchers keep four flags up to date: account format, account
 * availability reported by an AsyncTask, password length and repeat match. The OK button is
 * enabled and white only when all four are true, and grey and disabled otherwise. OK sends the
 * account and password to LoginUtils.register on a worker thread, then on the UI thread closes the
 * screen on success or shows a connection-error toast.
 */
package com.talrolio.android.moboapp.module.login;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.android.moboapp.R;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity {

	EditText accountEdit;
	EditText passwordEdit;
	EditText passwordAgainEdit;
	Button ok;
	Button cancel;
	TextView accountTips;
	TextView passwordTips;
	TextView passwordAgainTips;
	/**
	 * Set true only when the availability task reports the account usable; cleared on every
	 * account edit.
	 */
	boolean isAccountExist;
	boolean isAccountLegal;
	boolean isPasswordLegal;
	boolean isPasswordAgainLegal;

	private TextWatcher accountWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Every account edit clears availability and disables OK first, so an earlier check's
			// result cannot keep OK on for new text.
			isAccountExist = false;
			ok.setEnabled(false);
			ok.setTextColor(Color.GRAY);
			if (s != null) {
				if (isEmailAddress(s.toString())) {
					// 设置样式为合法的
					isAccountLegal = true;
					accountTips.setText(getResources().getString(
							R.string.tips_account_legal));
					// Availability is asked only for text that passes the email check; a new task
					// starts on each such edit.
					AccountExsitTask task = new AccountExsitTask(accountTips);
					task.execute(s.toString());
				} else {
					// 设置样式为不合法的
					isAccountLegal = false;
					accountTips.setText(getResources().getString(
							R.string.tips_account_illegal));
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	};

	private TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if (s != null) {
				// Both password watchers run the same check, since a change in either field can
				// change whether they match.
				checkPasswords();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	};

	private TextWatcher passwordAgainWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if (s != null) {
				checkPasswords();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		final ImageView backButton = (ImageView) findViewById(R.id.register_top_backbutton);
		// Returning true consumes the whole gesture so UP arrives; DOWN shows the pressed
		// background, CANCEL clears it, and UP clears it and closes the screen.
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				switch (m.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundDrawable(null);
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);
					RegisterActivity.this.finish();
					break;
				}
				return true;
			}
		});
		accountEdit = (EditText) findViewById(R.id.register_account);
		accountEdit.addTextChangedListener(accountWatcher);
		passwordEdit = (EditText) findViewById(R.id.register_password);
		passwordEdit.addTextChangedListener(passwordWatcher);
		passwordAgainEdit = (EditText) findViewById(R.id.register_password_again);
		passwordAgainEdit.addTextChangedListener(passwordAgainWatcher);
		accountTips = (TextView) findViewById(R.id.register_account_tips);
		passwordTips = (TextView) findViewById(R.id.register_password_tips);
		passwordAgainTips = (TextView) findViewById(R.id.register_password_again_tips);
		ok = (Button) findViewById(R.id.register_registerbutton);
		cancel = (Button) findViewById(R.id.register_cancelbutton);
		// OK starts disabled; only checkPasswords or the availability task turn it on.
		ok.setEnabled(false);
		ok.setTextColor(Color.GRAY);
		isAccountExist = false;
		// Register registers the account and closes the screen; cancel closes it.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read on the UI thread before the worker starts.
				final String account = accountEdit.getText().toString();
				final String password = passwordEdit.getText().toString();
				new Thread() {
					@Override
					public void run() {
						final boolean success = LoginUtils.register(account, password);
						// finish and the toast run back on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (success) {
									finish();
								} else {
									Toast.makeText(RegisterActivity.this,
											R.string.tips_server_connect_error,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}.start();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class AccountExsitTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Held weakly so a pending task does not keep the tip view alive.
		 */
		private final WeakReference<TextView> textViewReference;

		public AccountExsitTask(TextView textView) {
			textViewReference = new WeakReference<TextView>(textView);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Only the first argument is checked; execute is called with the current account text.
			return LoginUtils.isAccountCanUse(params[0]);
		}

		/**
		 * onPostExecute runs on the UI thread, so it can set the tip and flags as the watchers do.
		 */
		@Override
		protected void onPostExecute(Boolean isLegal) {
			if (isCancelled()) {
				isLegal = null;
			}
			if (textViewReference != null) {
				TextView textView = textViewReference.get();
				if (textView != null) {
					if (isLegal) {
						textView.setText(getResources().getString(
								R.string.tips_account_canuse));
						// Sets the flag and turns OK on when the passwords are already valid.
						isAccountExist = true;
						if (isAccountLegal && isPasswordLegal && isPasswordAgainLegal) {
							ok.setEnabled(true);
							ok.setTextColor(Color.WHITE);
						}
					} else {
						textView.setText(getResources().getString(
								R.string.tips_account_cannotuse));
						isAccountExist = false;
					}
				}
			}
		}

	}

	private boolean isEmailAddress(String email) {
		boolean result;
		if (email == null) {
			result = false;
		} else {
			String checkStr = email.toLowerCase().replaceAll(" ", "");
			Pattern pattern = Pattern.compile("\\w+@(\\w+.)+[a-z]{2,3}");
			Matcher matcher = pattern.matcher(checkStr);
			result = matcher.matches();
		}
		return result;
	}

	/**
	 * The password is legal at 6 to 16 characters inclusive. The repeat is legal only when equal
	 * to a legal password; otherwise its tip reports a mismatch if its own length is 6-16, and a
	 * bad length if not. E.g. "abcdef" with "abcdeg" gives the mismatch tip, with "abc" the length
	 * tip.
	 */
	private void checkPasswords() {
		if (passwordEdit.getText().toString().length() >= 6
				&& passwordEdit.getText().toString().length() <= 16) {
			isPasswordLegal = true;
			passwordTips.setText(getResources().getString(
					R.string.tips_password_legal));
		} else {
			isPasswordLegal = false;
			passwordTips.setText(getResources().getString(
					R.string.tips_password_illegal));
		}
		if (passwordAgainEdit.getText().toString()
				.equals(passwordEdit.getText().toString())
				&& isPasswordLegal) {
			isPasswordAgainLegal = true;
			passwordAgainTips.setText(getResources().getString(
					R.string.tips_password_again_legal));
		} else if (passwordAgainEdit.getText().toString().length() >= 6
				&& passwordAgainEdit.getText().toString().length() <= 16) {
			isPasswordAgainLegal = false;
			passwordAgainTips.setText(getResources().getString(
					R.string.tips_password_again_illegal));
		} else {
			isPasswordAgainLegal = false;
			passwordAgainTips.setText(getResources().getString(
					R.string.tips_password_illegal));
		}
		// All four flags, including availability, are needed to enable OK.
		if (isAccountLegal && isPasswordLegal && isPasswordAgainLegal
				&& isAccountExist) {
			ok.setEnabled(true);
			ok.setTextColor(Color.WHITE);
		} else {
			ok.setEnabled(false);
			ok.setTextColor(Color.GRAY);
		}
	}
}
