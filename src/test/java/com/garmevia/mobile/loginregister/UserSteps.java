package com.garmevia.mobile.loginregister;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevia.mobile.R;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.standin.host.Host;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/** What the tests' user does: reach a tab of the main screen, type, tap, sign in; and the server's other phones. */
public class UserSteps {

	/** Launches the app, leaves the guide and opens a tab (R.id.mycar, device, async, info) of the main screen. */
	public static MainActivity main(int tab) {
		Activity guide = Host.get().launch();
		((ViewPager) guide.findViewById(R.id.vPager)).setCurrentItem(2);
		Host.get().run();
		guide.findViewById(R.id.btn_fly).performClick();
		Host.get().run();
		click(tab);
		return (MainActivity) Host.get().top();
	}

	public static void type(int id, String text) {
		((EditText) Host.get().top().findViewById(id)).setText(text);
	}

	public static void click(int id) {
		Host.get().top().findViewById(id).performClick();
		Host.get().run();
	}

	/** From the signed-out profile tab: the sign-in screen, phone and password; back on the main screen. */
	public static void signIn(String phone, String pwd) {
		click(R.id.head_img);
		type(R.id.et_tel, phone);
		type(R.id.et_pwd, pwd);
		click(R.id.btn_login);
		Host.get().waitFor(() -> Host.get().top() instanceof MainActivity, 10000);
	}

	/** Whether text is that of the toast shown last, the app's own (ToastUtil) or a plain one. */
	public static boolean toasted(String text) {
		Toast t = ShadowToast.getLatestToast();
		View own = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.message);
		return text.equals(own != null ? ((TextView) own).getText().toString() : ShadowToast.getTextOfLatestToast());
	}

	/** An account registered from another phone: code, check, register. */
	public static void account(String phone, String pwd) throws Exception {
		post("/api/user/sendMessage", "{phone:'" + phone + "',action:1}");
		post("/api/user/validateCode", "{phone:'" + phone + "',code:'" + Host.server().lastCode() + "'}");
		assertEquals(1, post("/api/user/register", "{phone:'" + phone + "',pwd:'" + pwd + "',deviceNo:'other'}").getInt("code"));
	}

	/** A call of another phone to the server. */
	public static JSONObject post(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Host.server().getUrl() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(new JSONObject(json).toString().getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}
}
