/*
 * Checks that ExtendStorageHelper.writeData2SDCard returns null, with the card reported mounted,
 * when its input stream fails partway through.
 */
package com.garmevia.mobile.util;

import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.garmevia.mobile.Steps;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdCardWriteTest extends Steps {

	@Test
	public void aCopyWhoseReadFailsPartwayGivesNoFile() {
		// The card must read as mounted, and the SD directory must be set up, before the write is
		// tried.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ExtendStorageHelper.initialSDDirectory();
		InputStream broken = new InputStream() {
			int sent;

			@Override
			public int read() throws IOException {
				// Reads 1 to 100 return 'x', and the 101st throws.
				if (sent++ < 100) {
					return 'x';
				}
				throw new IOException("card read error");
			}
		};
		assertNull(ExtendStorageHelper.writeData2SDCard("GarmeVia/part", "part.bin", broken));
	}
}
