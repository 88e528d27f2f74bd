/*
 * The start: the app started as Android would, with the host (Host) as Android's side. Launches the
 * launcher activity, runs until its first screen shows and MyApplication.onCreate has written its log
 * and asked the server for the device list, then leaves target/start/screen.png (the screen, drawn
 * with Robolectric's native graphics) and target/start/screen.txt (the texts visible on it).
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.garmevia.standin.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		final Host host = Host.get();
		host.launch();
		final File log = new File(Environment.getExternalStorageDirectory(), "GarmeVia/log");
		host.waitFor(() -> host.top() != null && log.list() != null && log.list().length > 0
				&& Host.server().calls().contains("/api/User/DeviceList"), 20000);
		View screen = host.top().getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File dir = new File("target/start");
		dir.mkdirs();
		File png = new File(dir, "screen.png");
		FileOutputStream out = new FileOutputStream(png);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		File txt = new File(dir, "screen.txt");
		PrintWriter texts = new PrintWriter(txt, "UTF-8");
		write(screen, texts);
		texts.close();
		System.out.println("Screen picture: " + png.getAbsolutePath());
		System.out.println("Screen texts: " + txt.getAbsolutePath());
	}

	private static void write(View v, PrintWriter texts) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0 && v.getGlobalVisibleRect(new Rect())) {
			texts.println(((TextView) v).getText());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			write(((ViewGroup) v).getChildAt(i), texts);
		}
	}
}
