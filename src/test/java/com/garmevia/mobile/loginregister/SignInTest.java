/*
 * Drives the registration, sign-in and forgotten-password screens from the main screen's profile
 * tab by typing into fields and clicking buttons. Each test then checks which screen is on top,
 * the last toast and the values saved in preferences. Verification codes are read back from the
 * server reached through Host.server(), so a flow waits until the code has been sent before typing
 * it. Each test uses a different phone number.
 */
package com.garmevia.mobile.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.standin.host.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends Steps {

	/**
	 * Reads a saved preference; the null default makes a missing key come back as null, which the
	 * assertNull checks rely on.
	 */
	private static String pref(String key) {
		return PreferenceUtil.getString(Host.get(), key, null);
	}

	@Test
	public void registerSendsTheCodeCountsDownAndLandsSignedInOnTheMainScreen() {
		main(R.id.info);
		click(R.id.head_img);
		click(R.id.btn_register);
		type(R.id.et_tel, "13800000001");
		click(R.id.btn_verify);
		Button verify = (Button) Host.get().top().findViewById(R.id.btn_verify);
		// The verify button's label becoming digits followed by s, such as 60s, is the sign the
		// countdown started, so the test waits for it before reading the code.
		Host.get().waitFor(() -> verify.getText().toString().matches("\\d+s"), 10000);
		// lastCode() is the code the server sent most recently, typed as the user would copy it.
		type(R.id.et_verify, Host.server().lastCode());
		click(R.id.btn_next);
		Host.get().waitFor(() -> Host.get().top() instanceof SettingPwdActivity, 10000);
		type(R.id.et_pwd, "secret1");
		type(R.id.et_repwd, "secret1");
		click(R.id.btn_done_login);
		Host.get().waitFor(() -> Host.get().top() instanceof MainActivity, 10000);
		// A finished registration must leave an auth value saved, the phone number as the name and
		// "0" under PREFE_HEAD_GEN.
		assertNotNull(pref(TuHuConfig.PREFE_HEAD_AUTH));
		assertEquals("13800000001", pref(TuHuConfig.PREFE_HEAD_NAME));
		assertEquals("0", pref(TuHuConfig.PREFE_HEAD_GEN));
	}

	@Test
	public void signInStoresTheUserRefreshesTheDevicesAndReturns() throws Exception {
		account("13800000002", "secret2");
		MainActivity main = main(R.id.info);
		click(R.id.head_img);
		signIn("13800000002", "secret2");
		// Signing in returns to the same MainActivity instance instead of starting a new one.
		assertEquals(main, Host.get().top());
		assertEquals("登录成功", toast());
		assertNotNull(pref(TuHuConfig.PREFE_HEAD_AUTH));
		assertEquals("13800000002", pref(TuHuConfig.PREFE_HEAD_NAME));
		// The device list must be asked for after the login call, so the last positions of the two
		// paths in the server's call log are compared, for example login at 3 and DeviceList at 5.
		// lastIndexOf gives -1 for a path never called, and -1 > -1 is false, so the wait goes on.
		Host.get().waitFor(() -> {
			List<String> calls = Host.server().calls();
			return calls.lastIndexOf("/api/User/DeviceList") > calls.lastIndexOf("/api/user/login");
		}, 10000);
	}

	@Test
	public void forgotPasswordSetsANewOneThatSignsIn() throws Exception {
		account("13800000003", "secret3");
		main(R.id.info);
		click(R.id.head_img);
		click(R.id.forget_pwd);
		type(R.id.et_tel, "13800000003");
		click(R.id.btn_verify);
		// The code-sent toast is what this flow waits on before reading the code.
		Host.get().waitFor(() -> "验证码已发送至您的手机,请注意查收!".equals(toast()), 10000);
		type(R.id.et_verify, Host.server().lastCode());
		click(R.id.btn_next);
		Host.get().waitFor(() -> Host.get().top() instanceof AlertPwdActivity, 10000);
		type(R.id.et_pwd, "newpass3");
		type(R.id.et_repwd, "newpass3");
		click(R.id.btn_done_login);
		Host.get().waitFor(() -> Host.get().top() instanceof LoginActivity, 10000);
		signIn("13800000003", "newpass3");
		assertEquals("13800000003", pref(TuHuConfig.PREFE_HEAD_NAME));
	}

	@Test
	public void aBadPhoneAShortPasswordAndAWrongPasswordEachGiveTheirMessage() throws Exception {
		account("13800000004", "secret4");
		main(R.id.info);
		click(R.id.head_img);
		// A number starting with 12 is refused; this toast and the length toast are read straight
		// after the click, and only the wrong password has to wait for the server's answer.
		type(R.id.et_tel, "12800000004");
		type(R.id.et_pwd, "secret4");
		click(R.id.btn_login);
		assertEquals("手机号错误", toast());
		type(R.id.et_tel, "13800000004");
		// "short" has five characters, one fewer than the six required.
		type(R.id.et_pwd, "short");
		click(R.id.btn_login);
		assertEquals("密码不能少于6位", toast());
		type(R.id.et_pwd, "secret5");
		click(R.id.btn_login);
		Host.get().waitFor(() -> "手机号或密码错误".equals(toast()), 10000);
		assertTrue(Host.get().top() instanceof LoginActivity);
		// The failed attempt must leave no auth value saved.
		assertNull(pref(TuHuConfig.PREFE_HEAD_AUTH));
	}

	@Test
	public void registrationTakesOnlyTheRightCodeAndTwoEqualPasswordsOfSixOrMore() {
		main(R.id.info);
		click(R.id.head_img);
		click(R.id.btn_register);
		type(R.id.et_tel, "13800000005");
		click(R.id.btn_verify);
		Host.get().waitFor(() -> "验证码已发送至您的手机,请注意查收!".equals(toast()), 10000);
		// Prefixing x keeps the real code inside the typed text, so only an exact match may pass.
		type(R.id.et_verify, "x" + Host.server().lastCode());
		click(R.id.btn_next);
		Host.get().waitFor(() -> "验证码错误".equals(toast()), 10000);
		assertTrue(Host.get().top() instanceof RegisterActivity);
		type(R.id.et_verify, Host.server().lastCode());
		click(R.id.btn_next);
		Host.get().waitFor(() -> Host.get().top() instanceof SettingPwdActivity, 10000);
		// Both fields hold five characters, so the length toast is the one shown.
		type(R.id.et_pwd, "short");
		type(R.id.et_repwd, "short");
		click(R.id.btn_done_login);
		assertEquals("密码长度不能少于6位", toast());
		// Both are six or more characters but differ, so only the match check can fail.
		type(R.id.et_pwd, "secret5");
		type(R.id.et_repwd, "secret6");
		click(R.id.btn_done_login);
		assertEquals("两次密码不一致", toast());
		assertTrue(Host.get().top() instanceof SettingPwdActivity);
		assertNull(pref(TuHuConfig.PREFE_HEAD_AUTH));
	}
}
