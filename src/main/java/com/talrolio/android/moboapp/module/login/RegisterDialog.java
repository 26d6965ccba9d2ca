/*
 * Shows a registration form with account, password and repeated-password fields, checks each field
 * as the user types, and starts registration on a new thread when OK is pressed. Three watchers
 * set the shared flags isAccountLegal, isPasswordLegal and isPasswordAgainLegal and the tip text
 * under each field. OK is enabled only when all three flags are true. An account in a valid format
 * also starts an AsyncTask that asks LoginUtils whether the account can be used, and that task
 * writes the answer into the account tip.
 */
package com.talrolio.android.moboapp.module.login;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterDialog extends Dialog {

	/**
	 * Only the watchers and checkPasswords set these flags, and together they decide whether OK is
	 * enabled.
	 */
	boolean isAccountLegal;
	boolean isPasswordLegal;
	boolean isPasswordAgainLegal;

	Context context;
	/**
	 * Width for the form's outer layout, which is set in pixels; its height follows the content.
	 */
	int width;

	LinearLayout totalLayout;

	EditText accountEdit;
	TextView accountTips;
	EditText passwordEdit;
	TextView passwordTips;
	EditText passwordAgainEdit;
	TextView passwordAgainTips;

	Button ok;

	public RegisterDialog(Context context, int width) {
		super(context);
		this.context = context;
		this.width = width;
		setContentView(R.layout.register_dialog);

		totalLayout = (LinearLayout) findViewById(R.id.register_totallayout);
		FrameLayout.LayoutParams pm = new FrameLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		totalLayout.setLayoutParams(pm);

		accountEdit = (EditText) findViewById(R.id.register_account);
		accountEdit.addTextChangedListener(accountWatcher);
		passwordEdit = (EditText) findViewById(R.id.register_password);
		passwordEdit.addTextChangedListener(passwordWatcher);
		passwordAgainEdit = (EditText) findViewById(R.id.register_password_again);
		passwordAgainEdit.addTextChangedListener(passwordAgainWatcher);

		accountTips = (TextView) findViewById(R.id.register_account_tips);
		passwordTips = (TextView) findViewById(R.id.register_password_tips);
		passwordAgainTips = (TextView) findViewById(R.id.register_password_again_tips);

		ok = (Button) findViewById(R.id.register_ok);
		// OK stays disabled until every field passes its check.
		ok.setEnabled(false);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click starts its own thread, so LoginUtils.register does not run on the UI
				// thread; its result is not read here.
				Thread thread = new Thread() {

					@Override
					public void run() {
						super.run();
						LoginUtils.register(accountEdit.getText().toString(),
								passwordEdit.getText().toString());
					}

				};
				thread.start();
			}
		});
	}

	private boolean isEmailAddress(String email) {
		if (null == email) {
			return false;
		}
		email = email.toLowerCase().replaceAll(" ", "");
		Pattern pattern = Pattern.compile("\\w+@(\\w+.)+[a-z]{2,3}");// 简单匹配
		Matcher mc = pattern.matcher(email);
		return mc.matches();
	}

	/**
	 * Checks off the UI thread whether an account can be used, then writes the answer into the
	 * given tip view; the view is held weakly so a pending check does not keep it alive.
	 */
	class AccountExsitTask extends AsyncTask<String, Void, Boolean> {

		private final WeakReference<TextView> textViewReference;

		public AccountExsitTask(TextView textView) {
			textViewReference = new WeakReference<TextView>(textView);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the account text passed to execute.
			boolean isLegal = LoginUtils.isAccountCanUse(params[0]);
			return isLegal;
		}

		/**
		 * Runs on the UI thread after doInBackground, so it can set the view's text directly.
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
						textView.setText(context.getResources().getString(
								R.string.tips_account_canuse));
					} else {
						textView.setText(context.getResources().getString(
								R.string.tips_account_cannotuse));
					}
				}
			}
		}
	}

	private TextWatcher accountWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (null != s) {
				// The flag follows the format check alone; the existence check below only changes
				// the tip text, which it overwrites when it finishes.
				if (isEmailAddress(s.toString())) {
					isAccountLegal = true;
					accountTips.setText(context.getResources().getString(
							R.string.tips_account_legal));
					// A new task starts for each edit that leaves a valid address, so typing
					// several characters can start several checks.
					AccountExsitTask task = new AccountExsitTask(accountTips);
					task.execute(s.toString());
				} else {
					isAccountLegal = false;
					accountTips.setText(context.getResources().getString(
							R.string.tips_account_illegal));
				}
				ok.setEnabled(isAccountLegal && isPasswordLegal
						&& isPasswordAgainLegal);
			}
		}
	};

	private TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (null != s) {
				// Both password watchers run the same check, because a change to either field can
				// change whether the two match.
				checkPasswords();
			}
		}
	};

	private TextWatcher passwordAgainWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (null != s) {
				checkPasswords();
			}
		}
	};

	private void checkPasswords() {
		// Length must be 6 to 16 characters inclusive: 5 fails, 6 and 16 pass, 17 fails.
		if (passwordEdit.getText().toString().length() >= 6
				&& passwordEdit.getText().toString().length() <= 16) {
			isPasswordLegal = true;
			passwordTips.setText(context.getResources().getString(
					R.string.tips_password_legal));
		} else {
			isPasswordLegal = false;
			passwordTips.setText(context.getResources().getString(
					R.string.tips_password_illegal));
		}
		// The repeat passes only if it equals the password and the password itself is legal, so
		// "abc12" typed in both fields fails even though they match.
		if (passwordAgainEdit.getText().toString()
				.equals(passwordEdit.getText().toString())&&isPasswordLegal) {
			isPasswordAgainLegal = true;
			passwordAgainTips.setText(context.getResources().getString(
					R.string.tips_password_again_legal));
		} else {
			// On a failed repeat, a repeat of legal length gets the mismatch tip, and one of
			// illegal length gets the password-length tip instead.
			if (passwordAgainEdit.getText().toString().length() >= 6
					&& passwordAgainEdit.getText().toString().length() <= 16) {
				isPasswordAgainLegal = false;
				passwordAgainTips.setText(context.getResources().getString(
						R.string.tips_password_again_illegal));
			} else {
				isPasswordAgainLegal = false;
				passwordAgainTips.setText(context.getResources().getString(
						R.string.tips_password_illegal));
			}
		}
		// Recomputed here as well as in accountWatcher, since the flags can change from either
		// side.
		if(isAccountLegal&&isPasswordLegal&&isPasswordAgainLegal){
			ok.setEnabled(true);
		}else{
			ok.setEnabled(false);
		}
	}
}
