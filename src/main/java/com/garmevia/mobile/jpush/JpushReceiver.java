/*
 * Receives push-service broadcasts and acts on them. A registration-ID broadcast is always
 * handled: the ID is stored as the user token and uploaded when an auth header is saved. Every
 * other action is handled only while a non-empty auth value is stored. For custom messages, the
 * JSON "extras" payload has an "action" field that picks the reaction: relay a remote image,
 * refresh or prune the device list, queue a photo download, or clear preferences and restart
 * MainActivity. Shared state lives in PreferenceUtil, the MyApplication singleton, and static
 * fields of MainActivity and TuHuConfig.
 */
package com.garmevia.mobile.jpush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.mobile.R;
import com.garmevia.mobile.async.Activity_async_receive;
import com.garmevia.mobile.bean.DeviceInfoBean;
import com.garmevia.mobile.bean.UpdateUtokenReqBean;
import com.garmevia.mobile.config.TuHuConfig;
import com.garmevia.mobile.main.EmptyActivity;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.mobile.mycar.DeviceDataService;
import com.garmevia.mobile.network.DownloadFileUtil;
import com.garmevia.mobile.network.NetTask;
import com.garmevia.mobile.network.Response;
import com.garmevia.mobile.util.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat") 
public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
    public static final String REMOTE_PICK_PICTURE = "com.garmevia.remote.pickpicture";
    /**
     * Shared formatter that turns the pushed photo time, read as epoch milliseconds, into local
     * "yyyy-MM-dd HH:mm:ss" text for the download item.
     */
    private static SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private LogUtils logUtils= LogUtils.getLogger(TAG);
    static int i = 200;
    
    /**
     * Saves the token to preferences and the application before checking login, so a logged-out
     * user still keeps the latest ID locally. The server upload only happens when an auth header
     * exists.
     */
    void actUpdateToken(Context context,String regId)
    {
    	Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
    	PreferenceUtil.setString(context, TuHuConfig.PREFE_UTOKEN,
				regId);
		MyApplication.getInstance().setuToken(regId);
		String strAuth = PreferenceUtil.getString(context,
				TuHuConfig.PREFE_HEAD_AUTH, null);
		if (strAuth != null)
			updateUtoken(context, regId);
		else
			logUtils.d("un updateUtoken");
    }
    /**
     * Registration is tested before the login gate, so a new registration ID is saved even while
     * logged out. All other actions are dropped until checklogin passes.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));        
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			actUpdateToken(context,regId);
        }else if(checklogin(context)){//判断是否登陆，已经登陆才接受推送信息
	        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
	            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
	            processCustomMessage(context, bundle);	        	        	
	        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
	            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
	            // The notification ID is read only for logging; nothing else is done with received
	            // or opened notifications.
	            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
	            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
	        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
	            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
	        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
	            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
	        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
	        	// Defaults to false when the extra is absent, which makes the reconnect branch a
	        	// no-op.
	        	boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
	        	Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
	        	if(connected)
	        	{
	        		String regId = JPushInterface.getRegistrationID(context);
	        		Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
	        		String utoken = PreferenceUtil.getString(context,TuHuConfig.PREFE_UTOKEN,null);
	        		// Only a changed ID causes a save and upload, so reconnects with the same ID
	        		// make no network call. A missing stored token counts as changed.
	        		if(!regId.equals(utoken))
	        		{
	        			PreferenceUtil.setString(context, TuHuConfig.PREFE_UTOKEN, regId);
	        			MyApplication.getInstance().setuToken(regId);
	        		    String strAuth = PreferenceUtil.getString(
									context,TuHuConfig.PREFE_HEAD_AUTH, null);
	        			if(strAuth != null)
	        			 updateUtoken(context, regId);
	        			else
	        				logUtils.d("un2222222 updateUtoken");
	        		}
	        	}
	        } else {
	        	Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
	        }
        }
    }
    /**
     * Treats both a missing and an empty auth header as logged out.
     */
    private boolean checklogin(Context ctx)
    {
    	String auth = PreferenceUtil.getString(ctx, TuHuConfig.PREFE_HEAD_AUTH, null);
    	logUtils.d("此时auth的状态------>"+auth);
		if(auth==null||"".equals(auth))
		{
			return false;
		}
		return true;
    	
    }
    // 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Emits one "\nkey:..., value:..." line per extra. The notification ID and connection flag
		// are read with their typed getters; everything else is read via getString.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {	
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Any JSONException, such as a missing key, stops the remaining steps and is only logged.
	 * Steps already done, like a sent broadcast or a list removal, are not undone.
	 */
	private void processCustomMessage(Context context,Bundle bundle) {
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		if (!ExampleUtil.isEmpty(extras)) {
			JSONObject extraJson;
			try {
				extraJson = new JSONObject(extras);
				if (null != extraJson && extraJson.length() > 0) {
					// getString throws when "action" is absent, so such a payload ends up in the
					// catch below.
					final String action = extraJson.getString("action");
					if (TuHuConfig.UMENG_ACTION_REMOTE_IMG.equals(action)) {
						{
								String imgBase64 = (String) extraJson.get(TuHuConfig.UMENG_ACTION_MSG);
								String time = (String) extraJson.get(TuHuConfig.UMENG_ACTION_TIME);
								// Forwards the image text and its time as "img" and "time" extras
								// on an implicit broadcast, for whatever receiver listens for this
								// action.
								Intent broadIntent = new Intent("custom_receiver_action");
								broadIntent.putExtra("img", imgBase64);
								broadIntent.putExtra("time", time);
								context.sendBroadcast(broadIntent);
								logUtils.d("发送 广播");
						}

					} else if (TuHuConfig.UMENG_ACTION_NEW_DEVICE_ADD.equals(action)) {
						// 有新设备添加
						Intent dataintent = new Intent(context,
								DeviceDataService.class);
						// This action string asks DeviceDataService to reload the device list; the
						// logout branch sends the same request.
						dataintent.setAction("com.tuhu.mobile.device.list");
						context.startService(dataintent);
					} else if (TuHuConfig.UMENG_ACTION_DEVICE_LOGIN_OUT.equals(action)) {
						// 设备退出
						String msg = extraJson.getString("msg");
						// The "msg" field is itself a JSON string and must be parsed again to
						// reach deviceNo.
						JSONObject jbMsg = new JSONObject(msg);
						String reOutDevice = jbMsg.getString("deviceNo");
						// The current default device number is held in a static TuHuConfig field,
						// not in preferences.
						String strLastDevice = TuHuConfig.PREFE_DEFAULT_DEVICE_NO;
						List<DeviceInfoBean> cacheDevices = MyApplication.getInstance().getListDevices();
						DeviceInfoBean deleteBean = null;
						if(cacheDevices!=null)
						{
							
							// Devices in the cached list are matched by number against the pushed
							// deviceNo, and only the first match is removed.
							for(DeviceInfoBean one : cacheDevices){
								if(one.getDeviceNo().equals(reOutDevice))
								{
									deleteBean = one;
									break;
								}
							}
						}
						
						// Removal happens after the loop has ended, so the cached list is not
						// modified while it is being iterated.
						if(deleteBean!=null)
							cacheDevices.remove(deleteBean);
						// If the logged-out device was the default, clears it in the application,
						// the stored name and the static number. Two broadcasts then tell
						// listeners that the list and the device changed.
						if (reOutDevice.equals(strLastDevice)) {
							MyApplication.getInstance().setDeviceDefaut(null);		
							PreferenceUtil.setString(context, TuHuConfig.PREFE_DEFAULT_DEVICE_NAME,
									null);
							TuHuConfig.PREFE_DEFAULT_DEVICE_NO = null;
							Intent listechanged = new Intent("car_device_list_change");
							context.sendBroadcast(listechanged);
							context.sendBroadcast(new Intent("broad_deivce_update"));
						} 
						// The list refresh runs whether or not the removed device was the default.
						Intent dataintent = new Intent(context,
								DeviceDataService.class);
						dataintent.setAction("com.tuhu.mobile.device.list");
						context.startService(dataintent);

					} else if (TuHuConfig.UMENG_ACTION_REMOTE_PHOTO.equals(action)) {
						// Nested JSON with name, url, type and time. getString and getInt throw on
						// a missing key rather than return null.
						String msg = extraJson.getString("msg");
						if(msg!=null)
						{
							JSONObject jbMsg = new JSONObject(msg);
							String name = jbMsg.getString("name");
							String url = jbMsg.getString("url");
							int type = jbMsg.getInt("type");
							long times = jbMsg.getLong("time");
							if(url!=null&&name!=null)
							{
								DownloadFileUtil fileUtil = DownloadFileUtil.getInstance(context
										.getApplicationContext());
								DownloadFileUtil.ReceiveItem item = new DownloadFileUtil.ReceiveItem();
								item.setFileName(name);
								item.setUrl(url);
								item.setPercent(0);
								item.setType(type);
								item.setTime(mFormat.format(new Date(times)));
								// Picks one of three paths. If the receive screen is in front, the
								// item is marked read. Otherwise, if MainActivity is in front, its
								// handler gets a message whose what is the file type. Otherwise a
								// system notification is shown.
								if(Activity_async_receive.isForgrand)
								{
									item.setRead(1);
								}else if(MainActivity.isForgrand) 
								{
									if(MainActivity.mMainHandler!=null)
										MainActivity.mMainHandler.sendEmptyMessage(type);
								}else{
									Notification.Builder builder = new Notification.Builder(context);   
									Intent intent = new Intent(context,EmptyActivity.class);//这里的意图里什么都没写  
									// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending
									// intent across notifications and refreshes its extras.
									PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
									builder.setContentIntent(contentIntent);  
									builder.setSmallIcon(R.mipmap.logo);//设置状态栏中的小图片
									String strTitle = "";
									// Type 1 gets the captured-file text and type 2 the
									// collision-file text. Any other type leaves the title empty.
									if(type==1)
										strTitle="镭射眼：收到抓拍文件，请查看！";
									else if(type==2)
										strTitle="镭射眼：收到碰撞文件，请查看！";
									builder.setTicker(strTitle);//第一次提示消息的时候显示在通知栏上  
									RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification_layout);  
									// The body drops the prefix before the colon, so the custom
									// layout shows only the message part.
									view.setTextViewText(R.id.content, strTitle.replace("镭射眼：", ""));
									builder.setContent(view);  
									Notification notification = builder.getNotification();
									// Assigning rather than OR-ing leaves auto-cancel as the only
									// flag, so tapping dismisses the notification.
									notification.flags = Notification.FLAG_AUTO_CANCEL;
									NotificationManager notificationMaanger = (NotificationManager)  
									        context.getSystemService(Context.NOTIFICATION_SERVICE);  
									notificationMaanger.notify(i, notification);  //i是通知的id，如果id和之前的一样，会覆盖之前的通知，如果需要多个通知同时存在，则id不能一样。 
								}
								// The download is queued on every one of the three paths, with
								// percent starting at 0.
								fileUtil.addToDownload(item);
							}	
						}
					}else if (TuHuConfig.UMENG_ACTION_PHONE_LOGIN_OUT.equals(action)) {
						// 手机端退出登录
						PreferenceUtil.clearAll(context);
						// Preferences are cleared first, so the auth header is gone and later
						// pushes fail checklogin.
						MyApplication.getInstance().setDeviceDefaut(null);		
						MyApplication.getInstance().setDeviceDefaut(null);
						// These statics are set before the launch so they are already in place
						// when MainActivity starts.
						MainActivity.goIndex = 0;
						MainActivity.forceQuit = true;
						Intent mainIntent = new Intent(context,MainActivity.class);  
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//从非Activity的上下文启动Activity需要新任务标志
						context.startActivity(mainIntent);  
					}
				}

			} catch (JSONException e) {
				// Only logs; the message is not retried.
				logUtils.e(e.getLocalizedMessage());
			}

		}
	}
	/**
	 * Sends the device IMEI and the new token to the server asynchronously. Both callbacks only
	 * log, so a failed upload is not retried here while the token stays stored locally.
	 */
	private  void updateUtoken(Context context, String strutoken) {
		logUtils.d("Do updateUToken");
		UpdateUtokenReqBean requestBean = new UpdateUtokenReqBean();
		requestBean.setDeviceNo(MyApplication.getInstance().getIMEI());
		requestBean.setuToken(strutoken);
		NetTask task = new NetTask(context);
		task.setInqVal(requestBean, "/api/Device/UpdateUToken");
		task.setCallBack(new NetTask.NetTaskCallback() {
			@Override
			public void onTaskFinish(Response res) {
				logUtils.d("上传utoken");
			}

			@Override
			public void onFail(int errorId, String strMsg) {
				logUtils.e("上传utoken失败"+strMsg);
			}
		});
		// Starts the request; the callbacks run when it finishes.
		task.taskStart();
	}
}
