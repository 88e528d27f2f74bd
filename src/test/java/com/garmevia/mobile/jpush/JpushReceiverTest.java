/*
 * Feeds custom push messages and a registration broadcast to the app and checks each effect. The
 * registration id is stored and sent to the server. A sign-out push shows the force-quit dialog.
 * Device pushes refresh or prune the device list, and file pushes queue a download with a
 * notification. Each push is JSON with an action code and a msg, and actions 2, 3, 4 and 5 are
 * used here. Without a signed-in user, all four are shown to have no effect.
 */
package com.garmevia.mobile.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.garmevia.mobile.async.Activity_async_receive;
import com.garmevia.mobile.carctrl.RemoteCtrlActivity;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.dialog.Dialog_force_quit;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.mobile.network.DownloadFileUtil;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.standin.host.Host;
import com.garmevia.standin.server.AppServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest extends Steps {

	static void push(String action, Object msg) throws Exception {
		// Callers pass msg as a string, with any nested JSON already turned into text.
		JPushInterface.deliverCustomMessage(Host.get(), new JSONObject().put("action", action).put("msg", msg).toString());
	}

	static String auth() {
		return PreferenceUtil.getString(Host.get(), TuHuConfig.PREFE_HEAD_AUTH, null);
	}

	@Test
	public void registrationIdIsStoredAndSentWithUpdateUTokenWhenSignedIn() throws Exception {
		// The count is taken before sign-in; storing the id while signing in must not add a call.
		int sent = calls("/api/Device/UpdateUToken");
		signedIn("13800000021");
		String first = JPushInterface.getRegistrationID(Host.get());
		assertEquals(first, PreferenceUtil.getString(Host.get(), TuHuConfig.PREFE_UTOKEN, null));
		assertEquals(sent, calls("/api/Device/UpdateUToken"));
		// A broadcast of a new registration id, as the push service would send it, limited to the
		// app's package.
		Intent registered = new Intent(JPushInterface.ACTION_REGISTRATION_ID).setPackage(Host.get().getPackageName())
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970a8d1b2c3d4"); // the push service's new id
		Host.get().sendBroadcast(registered);
		// The new id must lead to exactly one more UpdateUToken call and become the application's
		// uToken.
		Host.get().waitFor(() -> calls("/api/Device/UpdateUToken") == sent + 1, 10000);
		assertEquals("1a0018970a8d1b2c3d4", MyApplication.getInstance().getuToken());
	}

	@Test
	public void pushesAreIgnoredWhenSignedOut() throws Exception {
		Activity guide = Host.get().launch();
		push("2", "");
		push("3", "");
		push("4", new JSONObject().put("name", "a.jpg").put("url", Host.server().getUrl() + "/about/").put("type", 1).put("time", 0).toString());
		push("5", new JSONObject().put("deviceNo", AppServer.DEVICE_NO).toString());
		// Idling the main looper runs any work the pushes posted, so the checks below see its
		// result.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(Host.get()).peekNextStartedActivity());
		assertNull(shadowOf(Host.get()).peekNextStartedService());
		assertTrue(DownloadFileUtil.getInstance(guide).Downloading.isEmpty());
		assertTrue(shadowOf((NotificationManager) guide.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	public void signOutPushSignsOutAndShowsTheForceQuitDialog() throws Exception {
		Activity main = signedIn("13800000022", AppServer.DEVICE_QR);
		push("2", "");
		Host.get().run();
		assertNull(auth());
		// Signing out also clears the static default device number.
		assertNull(TuHuConfig.PREFE_DEFAULT_DEVICE_NO);
		assertNotSame(main, Host.get().top());
		assertTrue(ShadowDialog.getLatestDialog() instanceof Dialog_force_quit);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newDevicePushRefreshesTheDeviceList() throws Exception {
		signedIn("13800000023");
		assertNull(MyApplication.getInstance().getListDevices());
		post("/api/user/LoginByScan", "{scanMsg:'" + AppServer.DEVICE_QR + "'}"); // linked from the user's other phone
		// Action 3 makes the app fetch the device list again, which now holds the scanned device
		// and sets it as the default.
		push("3", "");
		Host.get().waitFor(() -> MyApplication.getInstance().getListDevices() != null, 10000);
		assertEquals(AppServer.DEVICE_NO, TuHuConfig.PREFE_DEFAULT_DEVICE_NO);
	}

	@Test
	public void deviceLoggedOutPushRemovesItAndClearsItAsDefault() throws Exception {
		signedIn("13800000024", AppServer.DEVICE_QR);
		// A device number that is not in the list leaves both the list and the default untouched.
		push("5", new JSONObject().put("deviceNo", "GV169999999").toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, MyApplication.getInstance().getListDevices().size());
		assertEquals(AppServer.DEVICE_NO, TuHuConfig.PREFE_DEFAULT_DEVICE_NO);
		// Removing the bound device empties the list and clears the default at once; the list call
		// count is recorded after that.
		push("5", new JSONObject().put("deviceNo", AppServer.DEVICE_NO).toString());
		shadowOf(Looper.getMainLooper()).idle();
		int lists = calls("/api/User/DeviceList");
		assertTrue(MyApplication.getInstance().getListDevices().isEmpty());
		assertNull(TuHuConfig.PREFE_DEFAULT_DEVICE_NO);
		// The app then asks the server for the list again and gets a default back.
		Host.get().waitFor(() -> calls("/api/User/DeviceList") > lists && TuHuConfig.PREFE_DEFAULT_DEVICE_NO != null, 10000);
	}

	@Test
	public void pushedFileIsQueuedAndNotifiedMarkedReadOrToldToMainActivity() throws Exception {
		MainActivity main = signedIn("13800000025", AppServer.DEVICE_QR);
		click(R.id.remote_control);
		RemoteCtrlActivity remote = (RemoteCtrlActivity) Host.get().top();
		Host.get().waitFor(() -> remote.findViewById(R.id.btn_remote_cameral).isClickable(), 10000);
		remote.findViewById(R.id.btn_remote_cameral).performClick();
		DownloadFileUtil files = DownloadFileUtil.getInstance(main);
		// The remote camera's photo arrives as one unread local file, together with a
		// notification.
		Host.get().waitFor(() -> files.getLocalCount() == 1, 10000);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		DownloadFileUtil.ReceiveItem photo = files.getLocalList().get(0);
		assertEquals(0, photo.getRead());
		assertTrue(files.localFile(photo).length() > 0);
		// Opening the notification brings up the received-files screen.
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		Host.get().run();
		assertTrue(Host.get().top() instanceof Activity_async_receive);
		// A push while that screen is open adds a second file, and the list's first entry is then
		// marked as read.
		push("4", new JSONObject().put("name", "again.jpg").put("url", photo.getUrl()).put("type", 1).put("time", 0).toString());
		Host.get().waitFor(() -> files.getLocalCount() == 2, 10000);
		assertEquals(1, files.getLocalList().get(0).getRead());
		Host.get().top().finish();
		remote.finish();
		Host.get().run();
		// With both screens closed, a third push switches the main screen to index 2.
		push("4", new JSONObject().put("name", "third.jpg").put("url", photo.getUrl()).put("type", 1).put("time", 0).toString());
		Host.get().waitFor(() -> files.getLocalCount() == 3, 10000);
		assertEquals(2, main.lastIndex);
	}
}
