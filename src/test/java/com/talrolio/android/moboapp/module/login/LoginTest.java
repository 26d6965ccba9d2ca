/*
 * Tests the account screens. LoginDialog logs in only with the matching password and sets the
 * application's logged-in flag and user key. RegisterDialog and RegisterActivity check each field
 * as it is typed, show a tip for it, and enable the confirm button only when all three fields
 * pass; the registered account can then log in. LoginActivity logs in and finishes. Typing starts
 * checks whose results the tips show, so the tests settle after typing before reading them.
 */
package com.talrolio.android.moboapp.module.login;

import static com.talrolio.android.moboapp.Screens.all;
import static com.talrolio.android.moboapp.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.utils.AppApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.NodeApi;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The application object whose isLoggedIn flag and user key the login paths set.
	 */
	private AppApplication app;

	@Before
	public void setUp() {
		Screens.device();
		app = (AppApplication) RuntimeEnvironment.getApplication();
	}

	/** Types the text into the field of that id, then lets the checks it starts finish. */
	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
		Screens.settle();
	}

	/**
	 * Returns the current text of the tip view with that id.
	 */
	private static String tips(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void login(LoginDialog dialog, String account, String password) {
		type(dialog, R.id.login_input_username, account);
		type(dialog, R.id.login_input_password, password);
		Screens.tap(dialog.findViewById(R.id.login_loginbutton));
	}

	@Test
	public void theLoginDialogLogsInOnlyWithTheRightPassword() {
		// The dialog is hosted by a bare Activity that has been set up.
		LoginDialog dialog = new LoginDialog(Robolectric.buildActivity(Activity.class).setup().get(), 480);
		dialog.show();
		// A wrong password leaves isLoggedIn false. The same dialog then retries with the right
		// password, so a failed attempt must not block a second one.
		login(dialog, "reader@mail.example", "654321");
		assertFalse(app.isLoggedIn);
		login(dialog, "reader@mail.example", "123456");
		assertTrue(app.isLoggedIn);
		assertFalse(app.getUserKey().isEmpty());
	}

	@Test
	public void theRegisterDialogChecksAsTheUserTypesAndRegisters() {
		LoginDialog login = new LoginDialog(Robolectric.buildActivity(Activity.class).setup().get(), 480);
		login.show();
		Screens.tap(login.findViewById(R.id.login_registerbutton));
		// The register button opens RegisterDialog, which is picked up as the latest dialog shown.
		RegisterDialog register = (RegisterDialog) ShadowDialog.getLatestDialog();
		assertTrue(register.isShowing());

		// The account tip moves through three states: a malformed address, an account already
		// registered, and an available one.
		type(register, R.id.register_account, "reader");
		assertEquals("请输入正确的邮箱地址", tips(register, R.id.register_account_tips));
		type(register, R.id.register_account, "reader@mail.example");
		assertEquals("该账号已被注册", tips(register, R.id.register_account_tips));
		type(register, R.id.register_account, "newreader@mail.example");
		assertEquals("该账号可以使用", tips(register, R.id.register_account_tips));

		// Five characters break the 6–16 rule. A second entry of "123465" differs from "123456",
		// which keeps the OK button disabled even though the password itself passes.
		type(register, R.id.register_password, "12345");
		assertEquals("密码须为6-16位", tips(register, R.id.register_password_tips));
		type(register, R.id.register_password, "123456");
		type(register, R.id.register_password_again, "123465");
		assertEquals("密码可用", tips(register, R.id.register_password_tips));
		assertEquals("两次密码不一致", tips(register, R.id.register_password_again_tips));
		assertFalse(register.findViewById(R.id.register_ok).isEnabled());
		type(register, R.id.register_password_again, "123456");
		assertEquals("两次密码一致", tips(register, R.id.register_password_again_tips));
		assertTrue(register.findViewById(R.id.register_ok).isEnabled());

		// Logging in through the still-open login dialog with the new account shows that
		// registering stored it.
		Screens.tap(register.findViewById(R.id.register_ok));
		login(login, "newreader@mail.example", "123456");
		assertTrue(app.isLoggedIn);
	}

	@Test
	public void theRegisterScreenRegistersAndClosesAndCancelCloses() {
		RegisterActivity register = open(RegisterActivity.class);
		((EditText) register.findViewById(R.id.register_account)).setText("pagereader@mail.example");
		// The account's availability check needs a settle before its tip can be read.
		Screens.settle();
		((EditText) register.findViewById(R.id.register_password)).setText("abc12345");
		((EditText) register.findViewById(R.id.register_password_again)).setText("abc12345");
		TextView accountTips = (TextView) register.findViewById(R.id.register_account_tips);
		assertEquals("该账号可以使用", accountTips.getText().toString());
		Screens.tap(register.findViewById(R.id.register_registerbutton));
		assertTrue(register.isFinishing());
		// NodeApi.accounts maps each registered account to its password, so the new account must
		// map to the typed one.
		assertEquals("abc12345", NodeApi.accounts.get("pagereader@mail.example"));

		register = open(RegisterActivity.class);
		View ok = register.findViewById(R.id.register_registerbutton);
		// On a fresh screen the button starts disabled. Here the account is typed last, and the
		// button enables only after that account's check has settled.
		assertFalse(ok.isEnabled());
		((EditText) register.findViewById(R.id.register_password)).setText("abc12345");
		((EditText) register.findViewById(R.id.register_password_again)).setText("abc12345");
		((EditText) register.findViewById(R.id.register_account)).setText("laterreader@mail.example");
		Screens.settle();
		assertTrue(ok.isEnabled());
		((EditText) register.findViewById(R.id.register_account)).setText("laterreader");
		// No settle is needed here: an address without "@" disables the button at once.
		assertFalse(ok.isEnabled());
		Screens.tap(register.findViewById(R.id.register_cancelbutton));
		assertTrue(register.isFinishing());
	}

	@Test
	public void theLoginScreenLogsInAndCloses() {
		LoginActivity login = open(LoginActivity.class);
		all(login, EditText.class).get(0).setText("reader@mail.example");
		all(login, EditText.class).get(1).setText("123456");
		// The second field must mask its text as a password.
		assertTrue(all(login, EditText.class).get(1).getTransformationMethod() instanceof PasswordTransformationMethod);
		Screens.tap(login.findViewById(R.id.login_loginbutton));
		assertTrue(app.isLoggedIn);
		assertTrue(login.isFinishing());
	}
}
