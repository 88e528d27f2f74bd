package com.garmevia.mobile.async;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevia.mobile.R;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.ftp.Activity_ftp_main;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.standin.host.Host;
import com.garmevia.standin.server.AppServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the way to the downloads: start the app, connect to the dash-cam, sign in. */
class Steps {
	static MainActivity main() {
		Activity guide = Host.get().launch();
		((ViewPager) guide.findViewById(R.id.vPager)).setCurrentItem(2);
		Host.get().run();
		guide.findViewById(R.id.btn_fly).performClick();
		Host.get().run();
		return (MainActivity) Host.get().top();
	}

	/** Connects on the device tab and opens a folder of the card (R.id.pics, videos); returns Activity_ftp once it lists. */
	static Activity browse(MainActivity main, int folder) {
		final Host h = Host.get();
		main.findViewById(R.id.device).performClick();
		h.run();
		main.findViewById(R.id.firstBtn).performClick();
		main.findViewById(R.id.firstBtn).performClick();
		main.findViewById(R.id.secondBtn).performClick();
		h.waitFor(() -> h.top() instanceof Activity_ftp_main, 15000);
		h.top().findViewById(folder).performClick();
		h.run();
		final Activity ftp = h.top();
		h.waitFor(() -> ((GridView) ftp.findViewById(R.id.gridview)).getCount() > 0, 15000);
		return ftp;
	}

	/** Selects the file at position (-1: all) and downloads it. */
	static void download(Activity ftp, int position) {
		if (position < 0) {
			ftp.findViewById(R.id.all_select).performClick();
		} else {
			((GridView) ftp.findViewById(R.id.gridview)).performItemClick(null, position, 0);
		}
		ftp.findViewById(R.id.download).performClick();
		Host.get().run();
	}

	/** Registers the phone at the server and signs in on the sign-in screen (from the car tab's button). */
	static void signIn(MainActivity main, String phone) throws Exception {
		post("/api/user/sendMessage", new JSONObject().put("phone", phone).put("action", 1));
		post("/api/user/validateCode", new JSONObject().put("phone", phone).put("code", Host.server().lastCode()));
		post("/api/user/register", new JSONObject().put("phone", phone).put("pwd", "secret1"));
		Host h = Host.get();
		main.findViewById(R.id.mycar).performClick();
		h.run();
		main.findViewById(R.id.btn_login).performClick();
		h.run();
		Activity login = h.top();
		((EditText) login.findViewById(R.id.et_tel)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		h.waitFor(() -> h.top() == main, 10000);
	}

	/** The car's device takes a photo on the signed-in user's remote control; the server pushes it (action "4") to the app. */
	static void capture(MainActivity main) throws Exception {
		JSONObject head = new JSONObject().put("auth", PreferenceUtil.getString(main, TuHuConfig.PREFE_HEAD_AUTH, null));
		post("/api/user/loginByScan", new JSONObject().put("head", head).put("scanMsg", AppServer.DEVICE_QR));
		post("/api/Device/Control", new JSONObject().put("head", head).put("deviceNo", AppServer.DEVICE_NO).put("action", 1));
	}

	static byte[] get(String url) throws Exception {
		return new URL(url).openStream().readAllBytes();
	}

	static JSONObject post(String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Host.server().getUrl() + path).openConnection();
		c.setDoOutput(true);
		OutputStream o = c.getOutputStream();
		o.write(body.toString().getBytes("UTF-8"));
		o.close();
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** The text of the app's last toast. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
	}

	/** Name and state of a row as the list shows it now. */
	static String row(ListView list, int i) {
		View v = list.getChildAt(i);
		return ((TextView) v.findViewById(R.id.name)).getText() + " " + ((TextView) v.findViewById(R.id.status_txt)).getText();
	}

	static void tap(ListView list, int i) {
		list.performItemClick(list.getChildAt(i), i, i);
		Host.get().run();
	}
}
