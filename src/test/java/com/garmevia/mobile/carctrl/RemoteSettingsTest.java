package com.garmevia.mobile.carctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.standin.host.Host;
import com.garmevia.standin.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest extends Steps {

	/**
	 * Reads the selected state of the view with this id in the activity's layout; if the layout
	 * has no such view, this throws a NullPointerException.
	 */
	static boolean selected(Activity a, int id) {
		return a.findViewById(id).isSelected();
	}

	@Test
	public void parkingMonitorLoadsBothSettingsAndEachToggleSavesBoth() throws Exception {
		// Each test signs in with its own phone number.
		RemoteCtrlActivity remote = RemoteCtrlActivityTest.open("13800000011");
		// as from the user's other phone
		post("/api/Device/UpdateSetting", "{deviceNo:'" + AppServer.DEVICE_NO + "',settings:[{type:1,status:1},{type:2,status:0}]}");
		// The baseline is taken after the seeding post, so the wait below expects exactly one
		// further save, made by the toggle.
		int saves = calls("/api/Device/UpdateSetting");
		remote.txtRemoteCtrl.performClick();
		Host.get().run();
		Activity s = Host.get().top();
		// Loading is asynchronous. The seeded settings (type 1 on, type 2 off) end with the
		// park-monitor icon selected and the timed-shot icon not.
		Host.get().waitFor(() -> selected(s, R.id.park_monitor_icon), 10000);
		assertFalse(selected(s, R.id.park_monitor_timing_shot_icon));
		s.findViewById(R.id.park_monitor_timing_shot_icon).performClick();
		// The other icon is deselected at once, before any answer from the server arrives.
		assertFalse(selected(s, R.id.park_monitor_icon));
		// saves is captured by the lambda, so it must stay effectively final.
		Host.get().waitFor(() -> calls("/api/Device/UpdateSetting") == saves + 1, 10000);
		Host.get().waitFor(() -> "设置成功".equals(toast()), 10000);
		click(R.id.leftBtn);
		// Reopening the screen reads the settings back from the server, so the selected icon shows
		// what the toggle saved.
		remote.txtRemoteCtrl.performClick();
		Host.get().run();
		Activity again = Host.get().top();
		Host.get().waitFor(() -> selected(again, R.id.park_monitor_timing_shot_icon), 10000);
		assertFalse(selected(again, R.id.park_monitor_icon));
	}

	@Test
	public void aRefusedToggleIsUndone() throws Exception {
		RemoteCtrlActivity remote = RemoteCtrlActivityTest.open("13800000014");
		post("/api/Device/UpdateSetting", "{deviceNo:'" + AppServer.DEVICE_NO + "',settings:[{type:1,status:1},{type:2,status:0}]}");
		remote.txtRemoteCtrl.performClick();
		Host.get().run();
		Activity s = Host.get().top();
		Host.get().waitFor(() -> selected(s, R.id.park_monitor_icon), 10000);
		// Logging out on the server side makes the next save fail.
		post("/api/user/logout", "{}");
		s.findViewById(R.id.park_monitor_timing_shot_icon).performClick();
		Host.get().waitFor(() -> "设置失败".equals(toast()), 10000);
		// The click had swapped the two icons; the failed save swaps them back to the loaded
		// state.
		assertTrue(selected(s, R.id.park_monitor_icon));
		assertFalse(selected(s, R.id.park_monitor_timing_shot_icon));
	}

	@Test
	public void fullSettingsPageTogglesItsPanelsAndSubmitsItsSettings() throws Exception {
		signedIn("13800000012", AppServer.DEVICE_QR);
		Activity s = start(RemoteCtrlSettingActivity.class);
		View park = s.findViewById(R.id.layout_park_monitor_setting), timing = s.findViewById(R.id.layout_timing_shot_setting);
		// The park-monitor panel is hidden until its icon is picked.
		assertEquals(View.GONE, park.getVisibility());
		s.findViewById(R.id.park_monitor_icon).performClick();
		assertEquals(View.VISIBLE, park.getVisibility());
		// Picking the other icon hides the first panel and shows its own.
		s.findViewById(R.id.park_monitor_timing_shot_icon).performClick();
		assertEquals(View.GONE, park.getVisibility());
		assertEquals(View.VISIBLE, timing.getVisibility());
		s.findViewById(R.id.park_collision_capture).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout_park_collision_capture).getVisibility());
		s.findViewById(R.id.park_shot_upload_icon).performClick();
		assertTrue(selected(s, R.id.park_shot_upload_icon));
		s.findViewById(R.id.btn_complete).performClick();
		Host.get().waitFor(() -> "提交数据成功!".equals(toast()), 10000);
		// After the full page is submitted, the parking screen shows both icons selected, unlike
		// the remote screen, where only one is ever on.
		Activity parking = start(RemoteSettingActivity.class);
		Host.get().waitFor(() -> selected(parking, R.id.park_monitor_icon), 10000);
		assertTrue(selected(parking, R.id.park_monitor_timing_shot_icon));
	}

	@Test
	public void crashPhotoLevelOpensOnTheDefaultAndToastsAChoice() {
		// Opened without signing in.
		Activity a = start(CrashGraphSettingActivity.class);
		RadioGroup group = (RadioGroup) a.findViewById(R.id.group);
		assertEquals(R.id.radio_btn2, group.getCheckedRadioButtonId());
		// Checking the default radio button while the screen opens shows no toast; only a user's
		// choice does.
		assertEquals(0, ShadowToast.shownToastCount());
		group.check(R.id.radio_btn3);
		assertEquals("设置碰撞等级", toast());
	}
}
