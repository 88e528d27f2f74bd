package com.garmevia.mobile.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.Toast;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.mobile.R;
import com.garmevia.mobile.ftp.Activity_ftp_main;
import com.garmevia.mobile.gps.ftp.GFtpUtils;
import com.garmevia.standin.host.Host;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** What a user does to reach the device tab and the dash-cam's browser; shared by the device and ftp tests. */
public class DeviceSteps {

	/** The FTP singleton a fresh process makes (statics outlive the test's Application between methods). */
	public static void freshFtp() {
		FTPContext.init(Host.get());
	}

	/**
	 * The phone leaves the dash-cam's Wi-Fi and the app's FTP threads finish, so that none of them
	 * reaches the next test's application.
	 */
	public static void leave() {
		ConnectivityManager cm = (ConnectivityManager) Host.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		Host.get().waitFor(DeviceSteps::ftpThreadsDone, 10000);
		Host.get().run();
	}

	private static boolean ftpThreadsDone() {
		ThreadPoolExecutor thumbnails = (ThreadPoolExecutor) GFtpUtils.mThreadPool;
		if (thumbnails != null && thumbnails.getActiveCount() + thumbnails.getQueue().size() > 0) {
			return false;
		}
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().endsWith("$ListenerFtpServer")) {
					return false;
				}
			}
		}
		return true;
	}

	public static Activity deviceTab() {
		Activity guide = Host.get().launch();
		((ViewPager) guide.findViewById(R.id.vPager)).setCurrentItem(2);
		Host.get().run();
		guide.findViewById(R.id.btn_fly).performClick();
		Host.get().run();
		Activity main = Host.get().top();
		main.findViewById(R.id.device).performClick();
		Host.get().run();
		return main;
	}

	/** The guide's steps to its connect button, then connect (the dash-cam grants as set). */
	public static Activity connectFromGuide() {
		Activity main = deviceTab();
		main.findViewById(R.id.firstBtn).performClick();
		main.findViewById(R.id.firstBtn).performClick();
		main.findViewById(R.id.secondBtn).performClick();
		return main;
	}

	public static Activity_ftp_main browser() {
		connectFromGuide();
		Host.get().waitFor(() -> Host.get().top() instanceof Activity_ftp_main, 15000);
		return (Activity_ftp_main) Host.get().top();
	}

	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
	}
}
