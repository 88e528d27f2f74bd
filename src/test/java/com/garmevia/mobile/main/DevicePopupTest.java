package com.garmevia.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.garmevia.mobile.R;
import com.garmevia.mobile.bean.DeviceInfoBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.dialog.Dialog_UpdateName;
import com.garmevia.mobile.mycar.DefaultInfoUtil;
import com.garmevia.mobile.mycar.User;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.standin.host.Host;
import com.garmevia.standin.server.AppServer;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DevicePopupTest {

	@Test
	public void chosenDeviceBecomesTheDefaultLoadsItsDataAndStaysThroughTheNextListRefresh() throws Exception {
		MainActivity main = User.signIn(User.open(), "13800120001", AppServer.DEVICE_QR, AppServer.DEVICE2_QR);
		ListView list = popup(main);
		assertEquals(2, list.getAdapter().getCount());
		int pos = MyApplication.getInstance().getListDevices().indexOf(MyApplication.getInstance().getDeviceDefaut()) == 0 ? 1 : 0;
		DeviceInfoBean chosen = MyApplication.getInstance().getListDevices().get(pos);
		list.performItemClick(list.getChildAt(pos), pos, pos);
		Host.get().waitFor(() -> DefaultInfoUtil.getDefaultDeviceInfo(main, chosen.getDeviceNo()) != null, 10000);
		assertEquals(chosen.getName(), main.txtDevice.getText().toString());
		int n = lists();
		Host.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.get().waitFor(() -> lists() > n, 10000);
		assertEquals(chosen.getDeviceNo(), MyApplication.getInstance().getDeviceDefaut().getDeviceNo());
		assertEquals(chosen.getName(), main.txtDevice.getText().toString());
	}

	@Test
	public void renameSendsTheNameAndShowsIt() throws Exception {
		MainActivity main = User.signIn(User.open(), "13800120002", AppServer.DEVICE_QR);
		rename(main, "爱车");
		Host.get().waitFor(() -> main.txtDevice.getText().toString().equals("爱车"), 10000);
		assertEquals("修改成功", User.toast());
		assertEquals("爱车", User.post("/api/User/DeviceList", new JSONObject()).getJSONArray("devices").getJSONObject(0).getString("name"));
	}

	@Test
	public void renameKeepsTheDialogOpenForANameOfMoreThanSixCharacters() throws Exception {
		MainActivity main = User.signIn(User.open(), "13800120003", AppServer.DEVICE_QR);
		Dialog_UpdateName dialog = rename(main, "一二三四五六七");
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.rename_to_long), User.toast());
	}

	@Test
	public void renameRefusedByTheServerSaysSoAndKeepsTheName() throws Exception {
		MainActivity main = User.signIn(User.open(), "13800120004", AppServer.DEVICE_QR);
		String name = main.txtDevice.getText().toString();
		User.post("/api/user/logout", new JSONObject());
		int n = Host.server().calls().size();
		rename(main, "新名");
		Host.get().waitFor(() -> User.toast().startsWith("修改失败"), 10000);
		assertEquals("修改失败 请先登录", User.toast());
		assertEquals(name, main.txtDevice.getText().toString());
		assertEquals(name, PreferenceUtil.getString(main, TuHuConfig.PREFE_DEFAULT_DEVICE_NAME, null));
	}

	@Test
	public void networkStateViewOpensSettingsAndTheTabFollowsNetworkChanges() throws Exception {
		MainActivity main = User.open();
		View netState = main.findViewById(R.id.netState);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.get().run();
		assertEquals(View.VISIBLE, netState.getVisibility());
		netState.performClick();
		Host.get().run();
		assertEquals("android.settings.SETTINGS", Host.get().outside.get(Host.get().outside.size() - 1).getAction());
		shadowOf(cm).setActiveNetworkInfo(wifi);
		int n = Collections.frequency(Host.server().calls(), "/api/User/DeviceList");
		Host.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.get().waitFor(() -> Collections.frequency(Host.server().calls(), "/api/User/DeviceList") > n, 10000);
		assertEquals(View.GONE, netState.getVisibility());
	}

	private static ListView popup(MainActivity main) {
		main.findViewById(R.id.layout_dievce_span).performClick();
		Host.get().run();
		return (ListView) shadowOf(Host.get()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
	}

	/** The user renames the popup's first device to name in its dialog. */
	private static Dialog_UpdateName rename(MainActivity main, String name) {
		popup(main).getChildAt(0).findViewById(R.id.img_rename).performClick();
		Host.get().run();
		Dialog_UpdateName dialog = (Dialog_UpdateName) ShadowDialog.getLatestDialog();
		dialog.et_new_name.setText(name);
		dialog.findViewById(R.id.btn_confirm).performClick();
		Host.get().run();
		return dialog;
	}

	private static int lists() {
		return (int) shadowOf(Host.get()).getBroadcastIntents().stream()
				.filter(i -> MainActivity.DEVICE_LIST_UPDATE.equals(i.getAction())).count();
	}
}
