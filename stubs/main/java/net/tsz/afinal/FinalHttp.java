/*
 * Replacement of the afinal library (net.tsz.afinal), own code written from the app's callers:
 * an HTTP request (HttpURLConnection) on a background thread. The callback gets onStart first, then
 * on the main thread onLoading while the body comes in and onSuccess with the body as a String, or
 * onFailure with the HTTP status as errorNo (0 when no answer came). download fetches a URL into a file
 * through the xUtils replacement's HttpUtils (http.HttpHandler, whose stop() ends it).
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send("GET", url, null, null, callBack);
	}

	public <T> void post(String url, HttpEntity entity, String contentType, AjaxCallBack<T> callBack) {
		send("POST", url, entity, contentType, callBack);
	}

	public HttpHandler<File> download(String url, String target, final AjaxCallBack<File> callBack) {
		callBack.onStart();
		return new HttpHandler<File>(new HttpUtils().download(url, target, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				callBack.onSuccess(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.onFailure(error, error.getExceptionCode(), msg);
			}
		}));
	}

	private <T> void send(final String method, final String url, final HttpEntity entity, final String contentType,
			final AjaxCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		callBack.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					if (entity != null) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", contentType);
						OutputStream out = connection.getOutputStream();
						entity.writeTo(out);
						out.close();
					}
					final int code = connection.getResponseCode();
					if (code >= 300) {
						final String message = connection.getResponseMessage();
						main.post(new Runnable() {
							@Override
							public void run() {
								callBack.onFailure(new IOException(code + " " + message), code, message);
							}
						});
						return;
					}
					final long total = connection.getContentLengthLong();
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						body.write(buffer, 0, n);
						final long current = body.size();
						main.post(new Runnable() {
							@Override
							public void run() {
								callBack.onLoading(total, current);
							}
						});
					}
					in.close();
					@SuppressWarnings("unchecked")
					final T result = (T) body.toString("UTF-8");
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(result);
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, 0, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
