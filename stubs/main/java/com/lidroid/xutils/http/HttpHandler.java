/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils), own code written from the app's callers:
 * a running download; cancel() or stop() ends it without a further callback.
 */
package com.lidroid.xutils.http;

import java.net.HttpURLConnection;

public class HttpHandler<T> {
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	public void stop() {
		cancel();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setConnection(HttpURLConnection connection) {
		this.connection = connection;
	}
}
