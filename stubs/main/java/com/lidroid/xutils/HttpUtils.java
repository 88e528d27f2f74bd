/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils), own code written from the app's callers:
 * downloads a URL to a file on a background thread (HttpURLConnection) and reports progress, success
 * or failure to the callback on the main thread. autoResume goes on from the length already on disk
 * with a Range header; autoRename (the app passes false) is not done.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	/** Least time between two onLoading calls, in ms. */
	private static final long LOADING_RATE = 1000;

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
		return download(url, target, false, false, callback);
	}

	public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callback) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(target);
				try {
					long start = autoResume && file.exists() ? file.length() : 0;
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					handler.setConnection(connection);
					if (start > 0) {
						connection.setRequestProperty("Range", "bytes=" + start + "-");
					}
					int code = connection.getResponseCode();
					if (code >= 300) {
						throw new HttpException(code, code + " " + connection.getResponseMessage());
					}
					if (code != HttpURLConnection.HTTP_PARTIAL) {
						start = 0;
					}
					long total = start + connection.getContentLengthLong();
					long current = start;
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file, start > 0);
					try {
						byte[] buffer = new byte[8192];
						long last = 0;
						for (int n; !handler.isCancelled() && (n = in.read(buffer)) != -1;) {
							out.write(buffer, 0, n);
							current += n;
							if (System.currentTimeMillis() - last >= LOADING_RATE) {
								last = System.currentTimeMillis();
								postLoading(total, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					if (handler.isCancelled()) {
						return;
					}
					postLoading(total, current);
					main.post(new Runnable() {
						@Override
						public void run() {
							if (!handler.isCancelled()) {
								callback.onSuccess(new ResponseInfo<File>(file));
							}
						}
					});
				} catch (final Exception e) {
					if (handler.isCancelled()) {
						return;
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							if (!handler.isCancelled()) {
								callback.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e),
										e.getMessage());
							}
						}
					});
				}
			}

			private void postLoading(final long total, final long current) {
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoading(total, current, false);
					}
				});
			}
		}).start();
		return handler;
	}
}
