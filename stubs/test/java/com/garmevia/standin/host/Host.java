/*
 * The host: Android's side of the phone for the app under Robolectric. It is the test application
 * (robolectric.properties), so before MyApplication.onCreate it starts the server and dash-cam stand-ins
 * (once per JVM), points the settings "garmevia.server", "garmevia.qiniu" and "garmevia.about" at the
 * server, puts the phone on the dash-cam's Wi-Fi, sets the IMEI, grants the manifest's permissions, registers
 * the manifest's receivers whose filters name data with their whole filter (Robolectric takes their actions
 * only) and hands the dash-cam's video metadata to the media shadow. Robolectric only records startActivity and startService; run() and waitFor() carry
 * them out as Android would (activity stack, window focus on the top one, services created once and given
 * each command). MediaScanner answers as the phone's media provider.
 */
package com.garmevia.standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.garmevia.mobile.main.MyApplication;
import com.garmevia.standin.device.DashCam;
import com.garmevia.standin.server.AppServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class Host extends MyApplication {
	public static final String IMEI = "864120030011235";
	private static AppServer server;
	private static DashCam dashCam;

	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private int startId;
	private final List<Activity> createdOnly = new ArrayList<Activity>();
	/** Started intents no activity of the app takes (Android hands them to other apps). */
	public final List<Intent> outside = new ArrayList<Intent>();

	/** The app's application of the running test. */
	public static Host get() {
		return (Host) RuntimeEnvironment.getApplication();
	}

	public static AppServer server() {
		return server;
	}

	public static DashCam dashCam() {
		return dashCam;
	}

	@Override
	public void onCreate() {
		try {
			if (server == null) {
				server = AppServer.start(this);
				dashCam = new DashCam();
				dashCam.start();
				Runtime.getRuntime().addShutdownHook(new Thread(() -> {
					try {
						dashCam.stop();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}));
				System.setProperty("garmevia.server", server.getUrl());
				System.setProperty("garmevia.qiniu", server.getUrl());
				System.setProperty("garmevia.about", server.getUrl() + "/about/");
			}
			server.setContext(this);
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			shadowOf(wifi).setExtraInfo("\"" + DashCam.SSID + "\"");
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
			shadowOf(cm).setActiveNetworkInfo(wifi);
			WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
			wm.setWifiEnabled(true);
			DhcpInfo dhcp = new DhcpInfo();
			dhcp.serverAddress = 0x0100007F;
			shadowOf(wm).setDhcpInfo(dhcp);
			shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setDeviceId(IMEI);
			Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
			PackageInfo app = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS);
			shadowOf(this).grantPermissions(app.requestedPermissions);
			for (ActivityInfo r : app.receivers) {
				for (IntentFilter f : shadowOf(getPackageManager()).getIntentFiltersForReceiver(new ComponentName(this, r.name))) {
					if (f.countDataSchemes() > 0) {
						registerReceiver((BroadcastReceiver) getClassLoader().loadClass(r.name).getDeclaredConstructor().newInstance(), f);
					}
				}
			}
			File card = new File(Environment.getExternalStorageDirectory(), "GarmeVia/" + DashCam.DEVICE_ID);
			for (DashCam.Video v : dashCam.videos()) {
				String path = new File(card, v.path).getPath();
				ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + v.durationMs);
				ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + v.width);
				ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + v.height);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}

	/** Starts the app's launcher activity as the home screen does, and runs. */
	public Activity launch() {
		startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
		run();
		return top();
	}

	/** The activity on top, or null when none is open. */
	public Activity top() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	/** Idles the main looper and carries out started services and activities and finished activities, until none is left. */
	public void run() {
		boolean busy = true;
		while (busy) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = false;
			Intent intent;
			while ((intent = shadowOf(this).getNextStartedService()) != null) {
				command(intent);
				busy = true;
			}
			while ((intent = shadowOf(this).getNextStartedActivity()) != null) {
				open(intent);
				busy = true;
			}
			for (int i = activities.size() - 1; i >= 0; i--) {
				if (activities.get(i).get().isFinishing()) {
					close(i);
					busy = true;
				}
			}
		}
	}

	/** Runs, the main looper's clock following real time, while background work goes on, until condition holds. */
	public void waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		run();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + timeoutMs + " ms");
			}
			LockSupport.parkNanos(20000000L);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			run();
		}
	}

	private void command(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> c = services.get(name);
		if (c == null) {
			c = Robolectric.buildService(ReflectionHelpers.loadClass(getClassLoader(), name).asSubclass(Service.class), intent).create();
			services.put(name, c);
		}
		c.withIntent(intent).startCommand(0, ++startId);
	}

	private void open(Intent intent) {
		ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
		if (info == null && intent.getComponent() != null) {
			throw new ActivityNotFoundException("not in the manifest: " + intent);
		} else if (info == null) {
			outside.add(intent);
			return;
		}
		ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
		if (below != null && createdOnly.contains(below.get())) {
			below = null;
		}
		if (below != null) {
			below.pause().windowFocusChanged(false);
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(ReflectionHelpers.loadClass(getClassLoader(),
				info.activityInfo.name).asSubclass(Activity.class), intent).create();
		// Android neither starts nor resumes an activity that finished in onCreate: it only destroys it.
		if (c.get().isFinishing()) {
			createdOnly.add(c.get());
		} else {
			c.start().postCreate(null).resume().visible().topActivityResumed(true).windowFocusChanged(true);
		}
		activities.add(c);
		if (below != null) {
			below.stop();
		}
	}

	private void close(int i) {
		boolean top = i == activities.size() - 1;
		ActivityController<? extends Activity> c = activities.remove(i);
		boolean started = !createdOnly.remove(c.get());
		if (top) {
			if (started) {
				c.pause();
			}
			if (i > 0) {
				activities.get(i - 1).restart().resume().windowFocusChanged(true);
			}
			if (started) {
				c.stop();
			}
		}
		c.destroy();
	}
}
