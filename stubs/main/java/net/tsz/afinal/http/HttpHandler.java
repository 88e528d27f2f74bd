/*
 * Replacement of the afinal library (net.tsz.afinal), own code written from the app's callers:
 * one download FinalHttp started, run by the xUtils replacement's download (com.lidroid.xutils.HttpUtils).
 * stop() ends it without a further callback.
 */
package net.tsz.afinal.http;

import java.io.File;

public class HttpHandler<T> {
	private final com.lidroid.xutils.http.HttpHandler<File> download;

	public HttpHandler(com.lidroid.xutils.http.HttpHandler<File> download) {
		this.download = download;
	}

	public void stop() {
		download.cancel();
	}
}
