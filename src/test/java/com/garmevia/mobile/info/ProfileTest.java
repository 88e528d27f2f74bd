package com.garmevia.mobile.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.dialog.Dialog_UpdateName;
import com.garmevia.mobile.dialog.Dialog_force_quit;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.mobile.mycar.WebViewActivity;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.standin.host.Host;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends Steps {

	private static boolean shown(int id) {
		// Looks up the view in whichever activity is on top at call time, so it follows screen
		// changes.
		return Host.get().top().findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static boolean offered() {
		// Only a MyDialog that is still showing counts as an offer; a dismissed dialog or another
		// dialog type does not.
		return ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	private static void clickIn(Dialog d, int id) {
		d.findViewById(id).performClick();
		Host.get().run();
	}

	@Test
	public void profileOffersSignInThenShowsTheNameAndSavesANewNameAndGender() throws Exception {
		account("13900000001", "secret1");
		main(R.id.info);
		// The info block stays hidden until someone signs in.
		assertFalse(shown(R.id.rl_info));
		click(R.id.head_img);
		signIn("13900000001", "secret1");
		assertTrue(shown(R.id.rl_info) && shown(R.id.button_quit));
		assertEquals("13900000001", ((EditText) Host.get().top().findViewById(R.id.et_name)).getText().toString());
		click(R.id.iv_edit);
		Dialog_UpdateName dialog = (Dialog_UpdateName) ShadowDialog.getLatestDialog();
		dialog.et_new_name.setText("老王");
		clickIn(dialog, R.id.btn_confirm);
		// The rename counts as saved once the name reaches shared preferences; then the gender
		// icon sends a further update.
		Host.get().waitFor(() -> "老王".equals(PreferenceUtil.getString(Host.get(), TuHuConfig.PREFE_HEAD_NAME, null)), 10000);
		click(R.id.iv_sex);
		// opening the name dialog sends one more (Fragment_info:211)
		Host.get().waitFor(() -> calls("/api/user/updateUser") == 3, 10000);
		// Signing in again returns the stored user, which proves both the name and gender 1
		// reached the server.
		JSONObject user = post("/api/user/login", "{phone:'13900000001',pwd:'secret1',deviceNo:'" + Host.IMEI + "'}");
		assertEquals("老王", user.getString("name"));
		assertEquals(1, user.getInt("gen"));
	}

	@Test
	public void aboutShowsTheVersionOpensTheAboutPageAndTenTapsToastTheVersion() {
		main(R.id.info);
		click(R.id.about);
		assertEquals("1.0", ((TextView) Host.get().top().findViewById(R.id.tv_version_code)).getText().toString());
		// Nine taps must not yet toast the version; only the tenth does.
		for (int i = 0; i < 9; i++) {
			click(R.id.about_icon);
		}
		assertNotEquals("版本名称：1.0", toast());
		click(R.id.about_icon);
		assertEquals("版本名称：1.0", toast());
		click(R.id.rl_url);
		assertTrue(Host.get().top() instanceof WebViewActivity);
		WebView web = (WebView) Host.get().top().findViewById(R.id.webview);
		// The about row loads the server's /about/ page in the app's WebView.
		assertEquals(Host.server().getUrl() + "/about/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void feedbackSendsTheTextAndTickedReasonsAndItsNextScreenDoesWhatItsButtonsSay() {
		main(R.id.info);
		click(R.id.roast);
		type(R.id.et_word, "很好");
		click(R.id.reason2);
		click(R.id.reason4);
		// Sends the text together with reasons 2 and 4; the server stores them as the text, a
		// comma and the reason texts run together.
		click(R.id.btn_confirm);
		Host.get().waitFor(() -> Host.get().top() instanceof ContinueRoastActivity, 10000);
		assertEquals("吐槽成功", toast());
		click(R.id.btn_roast);
		assertTrue(Host.get().top() instanceof RoastActivity);
		click(R.id.reason1);
		click(R.id.btn_confirm);
		Host.get().waitFor(() -> Host.get().top() instanceof ContinueRoastActivity, 10000);
		click(R.id.btn_backToHome);
		assertTrue(Host.get().top() instanceof MainActivity);
		// The second feedback has no text, so its entry starts with the comma.
		assertTrue(Host.server().feedbacks().containsAll(Arrays.asList("很好,功能不好用其他问题", ",界面不好看")));
	}

	@Test
	public void aNewerVersionIsOfferedAtTheStartAndFromTheProfileOtherwiseItIsTheLatest() {
		// The server now advertises version 2.0 with an apk link; opening the tab alone brings up
		// the offer.
		String apk = Host.server().getUrl() + "/garmevia-2.0.apk";
		Host.server().setNewVersion("2.0", apk);
		main(R.id.info);
		Host.get().waitFor(ProfileTest::offered, 10000);
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_update);
		// Accepting hands the apk URL to another app as an ACTION_VIEW intent, read here as the
		// last intent the app sent out.
		Intent view = Host.get().outside.get(Host.get().outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(apk, view.getDataString());
		click(R.id.update);
		Host.get().waitFor(ProfileTest::offered, 10000);
		// Declining closes the offer. With no newer version, the update button only toasts, and no
		// dialog stays open.
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_no);
		Host.server().setNewVersion(null, null);
		click(R.id.update);
		Host.get().waitFor(() -> "已是最新版本".equals(toast()), 10000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void signOutClearsTheUserAndShowsTheSignedOutState() throws Exception {
		MainActivity main = signedIn("13900000002");
		click(R.id.info);
		click(R.id.button_quit);
		// Sign-out is complete when the main screen's lastIndex is back at 0 and the auth token
		// has gone from preferences.
		Host.get().waitFor(() -> main.lastIndex == 0, 10000);
		assertNull(PreferenceUtil.getString(main, TuHuConfig.PREFE_HEAD_AUTH, null));
		click(R.id.info);
		assertFalse(shown(R.id.rl_info) || shown(R.id.button_quit));
		// The head image is enabled again so a new sign-in can start from it.
		assertTrue(Host.get().top().findViewById(R.id.head_img).isEnabled());
	}

	@Test
	public void anAnswerOfCodeMinusOneSignsOutWithTheForceQuitDialog() throws Exception {
		MainActivity main = signedIn("13900000003");
		click(R.id.info);
		// Logging the same account in from another device makes this phone's next request get
		// answered with code -1.
		post("/api/user/login", "{phone:'13900000003',pwd:'secret1',deviceNo:'another phone'}");
		click(R.id.update);
		// The update check is that next request; its answer replaces the main screen, shows the
		// force-quit dialog and clears auth.
		Host.get().waitFor(() -> Host.get().top() != main, 10000);
		assertTrue(ShadowDialog.getLatestDialog() instanceof Dialog_force_quit);
		assertNull(PreferenceUtil.getString(main, TuHuConfig.PREFE_HEAD_AUTH, null));
		assertEquals(0, ((MainActivity) Host.get().top()).lastIndex);
	}
}
