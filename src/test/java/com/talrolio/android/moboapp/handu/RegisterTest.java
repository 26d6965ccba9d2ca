/*
 * A Robolectric test of registration by SMS code. It opens the register screen from login, fills
 * phone and password, and requests a code that the stub UserApi hands back. A wrong code must
 * store nothing. The right code must create the user and log them in, and the screen closes only
 * once the success dialog is confirmed. A last pass presses back while a request is still pending
 * and checks that its reply shows no dialog.
 */
package com.talrolio.android.moboapp.handu;

import static com.talrolio.android.moboapp.Screens.all;
import static com.talrolio.android.moboapp.Screens.follow;
import static com.talrolio.android.moboapp.Screens.open;
import static com.talrolio.android.moboapp.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.talrolio.android.moboapp.Screens;
import com.talrolio.android.moboapp.handu.activity.HanduLoginActivity;
import com.talrolio.android.moboapp.handu.activity.HanduRegisterActivity;
import com.talrolio.android.moboapp.utils.AppApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubserver.Store;
import stubserver.UserApi;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		Screens.device();
	}

	private static String register(HanduRegisterActivity register, String code) {
		// The fourth field is the SMS code. The fields come in the order phone, password, password
		// again, code.
		all(register, EditText.class).get(3).setText(code);
		withText(register, "注 册").performClick();
		Screens.settle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void theSmsCodeRegistersTheNumberAndLogsIn() {
		HanduLoginActivity login = open(HanduLoginActivity.class);
		withText(login, "注 册").performClick();
		HanduRegisterActivity register = follow(login, HanduRegisterActivity.class);
		// For small ids, 10000000 plus the id keeps the number at 11 digits, and each run gets a
		// new one.
		String phone = "136" + (10000000 + Store.nextId());
		List<EditText> inputs = all(register, EditText.class);
		inputs.get(0).setText(phone);
		inputs.get(1).setText("abc123");
		inputs.get(2).setText("abc123");
		withText(register, "获取短信验证码").performClick();
		Screens.settle();
		String code = UserApi.sms(phone);
		// After the code is sent, the button reads "resend".
		withText(register, "重新获取");

		// Picks whichever of the two fixed codes differs from the real one, so this attempt always
		// uses a wrong code.
		assertEquals("注册新用户失败", register(register, code.equals("111111") ? "222222" : "111111"));
		assertNull(Store.users.get(phone));

		assertEquals("注册新用户成功", register(register, code));
		AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.isLoggedIn);
		assertEquals(phone, Store.user(app.getUserKey()).name);
		// Success leaves the screen open until its dialog's positive button is pressed.
		assertFalse(register.isFinishing());
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertTrue(register.isFinishing());

		// Back while a request runs: its result shows nothing on the closed screen.
		ShadowAlertDialog.reset();
		register = open(HanduRegisterActivity.class);
		inputs = all(register, EditText.class);
		inputs.get(1).setText("abc123");
		inputs.get(2).setText("abc123");
		inputs.get(3).setText("000000");
		withText(register, "注 册").performClick();
		// Back is pressed before settle, so the registration request is still running when the
		// screen closes.
		register.onBackPressed();
		Screens.settle();
		assertTrue(register.isFinishing());
		AlertDialog late = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(late == null || !late.isShowing());
	}
}
