package com.garmevia.mobile.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.mobile.R;
import com.garmevia.standin.host.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTabTest {
	final Host h = Host.get();

	@Test
	public void listsNewestFirstWithLiveProgressStopsRetriesAndOpens() throws Exception {
		Activity ftp = Steps.browse(Steps.main(), R.id.videos);
		Steps.download(ftp, 1);
		h.waitFor(() -> FTPContext.getDownloadingCount() == 0, 10000);
		Host.dashCam().setRate(4096);
		Steps.download(ftp, 0);
		ftp.findViewById(R.id.right).performClick();
		h.run();
		ListView list = (ListView) h.top().findViewById(R.id.listview);
		String first = Steps.row(list, 0);
		assertTrue(first, first.matches("V150302_1015_30.mp4 \\d+%"));
		h.waitFor(() -> !Steps.row(list, 0).equals(first), 8000);
		Steps.tap(list, 0);
		h.waitFor(() -> Steps.row(list, 0).endsWith("重新下载"), 8000);
		Host.dashCam().setRate(0);
		Steps.tap(list, 0);
		assertEquals("开始重新下载", Steps.toast());
		h.waitFor(() -> Steps.row(list, 0).equals("V150302_1015_30.mp4 成功"), 10000);
		assertEquals("V150301_0830_00.mp4 成功", Steps.row(list, 1));
		Steps.tap(list, 0);
		Intent view = h.outside.get(h.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW + " video/mp4", view.getAction() + " " + view.getType());
		assertArrayEquals(Files.readAllBytes(Host.dashCam().file("/drive_record/V150302_1015_30.mp4").toPath()),
				Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}
}
