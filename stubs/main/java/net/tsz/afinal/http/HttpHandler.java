/*
 * Replacement of the afinal library (net.tsz.afinal), own code written from the app's callers:
 * one download FinalHttp started (HttpURLConnection, run on its own thread). The body goes into the
 * target file; the callback gets onSuccess with that file, or onFailure with the HTTP status as errorNo
 * (0 when no answer came), on the main thread. stop() ends it without a further callback.
 */
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final String url;
	private final File target;
	private final AjaxCallBack<File> callBack;
	private volatile boolean stopped;
	private volatile HttpURLConnection connection;

	public HttpHandler(String url, String target, AjaxCallBack<File> callBack) {
		this.url = url;
		this.target = new File(target);
		this.callBack = callBack;
	}

	public void stop() {
		stopped = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	@Override
	public void run() {
		int code = 0;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			code = connection.getResponseCode();
			if (code >= 300) {
				throw new IOException(code + " " + connection.getResponseMessage());
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				for (int n; !stopped && (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			post(null, 0);
		} catch (IOException e) {
			post(e, code);
		}
	}

	private void post(final Throwable error, final int errorNo) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (stopped) {
					return;
				}
				if (error == null) {
					callBack.onSuccess(target);
				} else {
					callBack.onFailure(error, errorNo, error.getMessage());
				}
			}
		});
	}
}
