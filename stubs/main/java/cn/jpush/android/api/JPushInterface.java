// Stand-in for the JPush client SDK (cn.jpush.android.api.JPushInterface): init registers once (a new
// registration id, kept in preferences of its own, broadcast to the app's receiver as the push service
// does); deliverCustomMessage is the push service's side: it hands the app a custom message.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	/** The app the push service delivers to. */
	private static final String APP_PACKAGE = "com.garmevia.mobile";
	private static final String PREFS = "cn.jpush.android.stand_in";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
	}

	/** The first call makes and keeps a registration id and broadcasts it; later calls do nothing. */
	public static void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getString(KEY_REGISTRATION_ID, null) != null) {
			return;
		}
		String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
		prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, id);
		context.sendBroadcast(intent);
	}

	/** The registration id, or "" before init registered. */
	public static String getRegistrationID(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * The push service's side: delivers a custom message to the app, the broadcast the service sends
	 * (EXTRA_EXTRA holds the message's JSON). May be called from any thread; the broadcast is sent
	 * from the main thread.
	 */
	public static void deliverCustomMessage(final Context context, final String extraJson) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
				intent.setPackage(APP_PACKAGE);
				intent.addCategory(APP_PACKAGE);
				intent.putExtra(EXTRA_EXTRA, extraJson);
				context.sendBroadcast(intent);
			}
		});
	}
}
