/*
 * Robolectric tests of the FTP client: a failed login against a hand-made gateway, reconnecting
 * after a cut control socket, the size and record comparators, how saved records reach the content
 * resolver, the download poller's stop flag, and file-type lookups. Each test inherits Steps'
 * setup and teardown, so it starts from a fresh FTPContext with no stored records and ends with
 * the app's FTP threads finished.
 */
package com.garmevia.ftpclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.standin.device.DashCam;
import com.garmevia.standin.host.Host;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class FTPContextTest extends Steps {

	@Test
	public void anIllegalReplyAtLoginIsAFailedLogin() throws Exception {
		// another Wi-Fi, whose gateway answers USER with a line that is no FTP reply
		final ServerSocket gateway = new ServerSocket(DashCam.PORT, 1, InetAddress.getByName("127.0.0.2"));
		new Thread(() -> {
			try (Socket s = gateway.accept()) {
				s.setSoTimeout(5000);
				// Sends a valid greeting, reads the USER line, then answers with a line that has
				// no reply code. The last read holds the socket open until the client closes it or
				// 5 s pass.
				s.getOutputStream().write("220 ready\r\n".getBytes());
				new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				s.getOutputStream().write("Hello?\r\n".getBytes());
				s.getInputStream().read();
			} catch (Exception e) {
			}
		}).start();
		DhcpInfo dhcp = new DhcpInfo();
		// The app takes the dash-cam's address from the DHCP server address, so this makes it dial
		// the local gateway socket above instead of a device.
		dhcp.serverAddress = 0x0200007F;
		shadowOf((WifiManager) Host.get().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		final List<Boolean> logins = new ArrayList<Boolean>();
		FTPContext.addListener(new FTPListener() {
			public void refreshCurrentDir(List<MyFTPFile> list, String dir) {
			}

			public void connectStatus(boolean connected) {
				logins.add(connected);
			}

			public void reform(int what) {
			}
		});
		FTPContext.executeConnectRequest();
		try {
			Host.get().waitFor(() -> !logins.isEmpty(), 10000);
		} finally {
			gateway.close();
		}
		// Exactly one false: the bad reply counts once as a failed login, with no success reported
		// by the time the wait ends.
		assertEquals(Arrays.asList(false), logins);
	}

	@Test
	public void aControlSocketShutForReadingIsACutConnectionAndTheAppReconnects() throws Exception {
		browser(main());
		// Shutting input makes the client's next read on the control connection see end of stream.
		// The connect-success toast and isConnect then show that the app connected again.
		FTPContext.sFtpContext.mConnector.getSocket().shutdownInput();
		Host.get().waitFor(() -> Host.get().getString(R.string.ftp_info_connect_succ).equals(toast()), 15000);
		assertTrue(FTPContext.isConnect());
	}

	@Test
	public void sizeSortPutsTheLargerFirstPastTwoGigabytes() {
		// 3L << 30 is 3 GiB, beyond the int range, so the expected order holds only if sizes are
		// compared as longs.
		MyFTPFile big = file(3L << 30);
		MyFTPFile small = file(1024);
		List<MyFTPFile> files = Arrays.asList(small, big);
		Collections.sort(files, FTPFileComparator.COMPARATOR_SIZE);
		assertEquals(big, files.get(0));
	}

	@Test
	public void recordsAlikeCompareEqual() {
		assertEquals(0, FTPFileComparator.COMPARATOR_ASYNC_RECORD.compare(new Async_record(), new Async_record()));
	}

	@Test
	public void savingOrUpdatingAStoredRecordWritesItsOwnRowOnly() {
		Async_record r = new Async_record();
		// Id 7 is already in mDatalist, so both save and update must rewrite that stored row: two
		// update statements, each selecting _id 7 alone.
		r.id = 7;
		FTPContext.mDatalist.add(r);
		FTPContext.sFtpContext.save(Arrays.asList(r));
		FTPContext.sFtpContext.update(r);
		List<ShadowContentResolver.UpdateStatement> updates = shadowOf(Host.get().getContentResolver()).getUpdateStatements();
		assertEquals(2, updates.size());
		for (ShadowContentResolver.UpdateStatement u : updates) {
			assertEquals("_id = ?", u.getWhere());
			assertArrayEquals(new String[] {"7"}, u.getSelectionArgs());
		}
	}

	@Test
	public void clearingTheDownloadFlagStopsThePollingWhileAFileIsInProgress() throws Exception {
		FTPContext.setDownListener(null, main(), 1000);
		FTPContext.mDatalist.add(new Async_record());
		Thread poll = new Thread(new DownLoadRunnable(FTPContext.sFtpContext));
		// A daemon thread, so a poller that never stops cannot keep the test JVM running.
		poll.setDaemon(true);
		poll.start();
		// Waits for the poller to take up the record and set isDown. Clearing the flag must then
		// end its loop within three polling intervals.
		Host.get().waitFor(() -> FTPContext.sFtpContext.isDown, 5000);
		FTPContext.sFtpContext.isDown = false;
		poll.join(3 * DownLoadRunnable.DOWNLOAD_INTERVAL);
		assertFalse(poll.isAlive());
	}

	@Test
	public void textFilesGetTheTextIconAndWmvVideosAVideoType() {
		assertEquals(R.drawable.file_type_txt, FTPUtil.getTypeDrawableResources("notes.txt"));
		assertEquals("video/x-ms-wmv", FTPUtil.getMimetype("clip.wmv"));
	}

	/**
	 * Only the size is set, which is all the size comparator reads.
	 */
	private static MyFTPFile file(long size) {
		MyFTPFile f = new MyFTPFile();
		f.file = new FTPFile();
		f.file.setSize(size);
		return f;
	}
}
