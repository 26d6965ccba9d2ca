/*
 * Tests signing in from the login screen in two ways. One types an account and password into its
 * first two inputs. The other uses third-party sign-in pages loaded in a WebView, whose last link
 * the test hands to the screen's WebViewClient. Results are checked on the application
 * (isLoggedIn, the user key) and, through Store.user, on the record that key belongs to. A new
 * identity lands on the binding screen, which registers a new account or binds an existing one;
 * afterwards the same identity logs in directly.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.all;
import static com.talrolio.android.moboapp.Screens.follow;
import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.started;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduAccountActivity;
import com.talrolio.android.moboapp.handu.activity.HanduBindingLoginActivity;
import com.talrolio.android.moboapp.handu.activity.HanduLoginActivity;
import com.talrolio.android.moboapp.utils.AppApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The application holds the login state the tests assert on; each setUp reads it afresh.
	 */
	private AppApplication app;

	@Before
	public void setUp() {
		Screens.device();
		app = (AppApplication) RuntimeEnvironment.getApplication();
	}

	private static HanduLoginActivity login(String target, String name, String password) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HanduLoginActivity.class);
		// With a null target the intent carries no "target" extra; with "account", a successful
		// login starts the account screen and finishes.
		HanduLoginActivity login = open(HanduLoginActivity.class, target == null ? intent : intent.putExtra("target", target));
		// Inputs are found by order: index 0 takes the account name and index 1 the password.
		List<EditText> inputs = all(login, EditText.class);
		inputs.get(0).setText(name);
		inputs.get(1).setText(password);
		withText(login, "登 录").performClick();
		Screens.settle();
		return login;
	}

	@Test
	public void theAccountAndPasswordLogInAndOpenTheTarget() {
		HanduLoginActivity login = login("account", Screens.USER, Screens.PASSWORD);
		assertEquals(HanduAccountActivity.class.getName(), started(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(app.isLoggedIn);
		assertEquals(Screens.USER, Store.user(app.getUserKey()).name);
	}

	@Test
	public void aWrongPasswordShowsTheFailureAndStaysLoggedOut() {
		HanduLoginActivity login = login(null, Screens.USER, "654321");
		// The failure is read from the latest alert dialog, while the login screen stays open.
		assertEquals("用户名或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(login.isFinishing());
		assertFalse(app.isLoggedIn);
	}

	/** Taps the platform's row, signs in on its page as that identity and follows where it ends. */
	private static HanduLoginActivity signIn(String platform, String identity) throws Exception {
		HanduLoginActivity login = open(HanduLoginActivity.class);
		// The platform's label sits inside its row, so the tap goes to the label's parent, the row
		// itself.
		Screens.tap((View) withText(login, platform).getParent());
		WebView page = all(login, WebView.class).get(0);
		// The WebView does not run the page here, so the test fetches the last loaded URL itself:
		// first the form, which must hold an Identity field, then the submit with the identity
		// appended.
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(fetch(url).contains("name=\"Identity\""));
		// The pattern takes the first callback link, up to the closing quote, out of the answered
		// page; that is the link the page would go to at the end.
		Matcher end = Pattern.compile("http://url/\\?[^\"]+").matcher(fetch(url + "&Identity=" + identity));
		assertTrue(end.find());
		// The screen's client must consume that link by returning true, and the login screen must
		// then finish.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, end.group()));
		Screens.settle();
		assertTrue(login.isFinishing());
		return login;
	}

	/**
	 * Reads the whole body as UTF-8; try-with-resources closes the stream even when reading fails.
	 */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void aNewIdentityIsBoundToANewAccountAndThenLogsIn() throws Exception {
		// Store.nextId() makes the identity and the phone new in each run. For id 5, for example,
		// the phone is "137" + 10000005 = 13710000005, eleven digits.
		String identity = "qq" + Store.nextId();
		String phone = "137" + (10000000 + Store.nextId());
		// The sign-in ends on the binding screen, and the app is still logged out.
		HanduBindingLoginActivity binding = follow(signIn("使用QQ账号登录", identity), HanduBindingLoginActivity.class);
		assertFalse(app.isLoggedIn);
		List<EditText> inputs = all(binding, EditText.class);
		// The register form's inputs in order: phone, password, repeated password.
		inputs.get(0).setText(phone);
		inputs.get(1).setText("abc123");
		inputs.get(2).setText("abc123");
		withText(binding, "注册并绑定账号").performClick();
		Screens.settle();
		assertTrue(binding.isFinishing());
		assertTrue(app.isLoggedIn);
		assertEquals(phone, Store.user(app.getUserKey()).name);

		// An empty user key is set first; the second sign-in with the same identity must then log
		// in to the phone account bound above.
		app.setUserKey("");
		signIn("使用QQ账号登录", identity);
		assertTrue(app.isLoggedIn);
		assertEquals(phone, Store.user(app.getUserKey()).name);
	}

	@Test
	public void aNewIdentityCanBeBoundToAnExistingAccount() throws Exception {
		HanduBindingLoginActivity binding = follow(signIn("使用新浪微博账号登录", "wb" + Store.nextId()),
				HanduBindingLoginActivity.class);
		// Switching to the existing-account form makes its inputs 3 and 4, after the three
		// register inputs.
		Screens.tap(withText(binding, "已有旧账号绑定"));
		List<EditText> inputs = all(binding, EditText.class);
		// The account 13900000000 with password 123456 must already exist in the store.
		inputs.get(3).setText("13900000000");
		inputs.get(4).setText("123456");
		withText(binding, "绑定我的账号").performClick();
		Screens.settle();
		assertTrue(binding.isFinishing());
		assertEquals("13900000000", Store.user(app.getUserKey()).name);
	}
}
