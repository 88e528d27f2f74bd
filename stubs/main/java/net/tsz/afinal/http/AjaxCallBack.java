/*
 * Replacement of the afinal library (net.tsz.afinal), own code written from the app's callers:
 * what FinalHttp reports; onStart on the caller's thread, the others on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
