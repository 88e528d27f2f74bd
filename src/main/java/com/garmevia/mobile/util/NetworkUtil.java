/*
 * Static checks of connectivity and telephony state, each with its own rule for what counts as
 * online, plus device details, the first non-loopback IP and a prompt that opens system settings.
 * isConnected looks only at the active network and rejects roaming and disabled background data.
 * isNetAvailable queries the Wi-Fi and mobile networks directly. isOpenWifi and is3gDataActive
 * check only the active network's type, not whether it is connected. The only shared state is
 * alertDialog, which keeps a second prompt from opening while one is showing.
 */
package com.garmevia.mobile.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.garmevia.mobile.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtil {
	
    private static AlertDialog alertDialog;

	public static final String IP_DEFAULT="0.0.0.0";
    /**
     * check whether the network is connected
     * 
     * @param ctx
     * @return
     */
    public static boolean isConnected(Context ctx) {
    	
        boolean netState = false;
        ConnectivityManager mConnectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager mTelephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();

        // With background data turned off, the result is false even on a working network.
        if (info == null || !mConnectivity.getBackgroundDataSetting()) {
        	netState = false;
        } else {
            int netType = info.getType();

            // On mobile data, any subtype counts unless roaming.
            if (netType == ConnectivityManager.TYPE_WIFI) {
            	netState = info.isConnected();
            } else if (netType == ConnectivityManager.TYPE_MOBILE
            && !mTelephony.isNetworkRoaming()) {
            	netState = info.isConnected();
            } else {
            	netState = false;
            }
        }

        return netState;
    }


    public static boolean checkNetWork(Context mcontext) {
    	boolean flag = false;
    	// apn stays "no" only when there is no available active network or the lookup throws.
    	// Otherwise it takes the network's extra info, which can be null, so an available network
    	// gives true unless its extra info is exactly "no". A null context gives false.
    	String apn = "no";
    	if(mcontext != null){
    		ConnectivityManager manager = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
    		try {
    			NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
    			if(activeNetInfo!=null &&activeNetInfo.isAvailable()) {
    				apn = activeNetInfo.getExtraInfo();
    			}
    		} catch (Exception e) {
				e.printStackTrace();
			}
    		if(apn == null || !apn.equals("no")){
    			flag = true;
    		}
    	}
    	return flag;

    }


    /**
     * 是否打开Wifi设置
     * 
     * @param ctx
     * @return
     */
    public static boolean isOpenWifi(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(ctx.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Only the type is checked; whether the network is connected is not.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否G网络
     * 
     * @param ctx
     * @return
     */
    public static boolean is3gDataActive(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(ctx.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        } else {
            return false;
        }
    }

    public static String getDeviceImei(Context ctx) {
        String deviceID = "";

        // A null context returns an empty string. Otherwise the manager's result is returned as is
        // and can be null.
        if (ctx != null) {
        	TelephonyManager manager =  (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            deviceID = manager.getDeviceId();
        }

        return deviceID;
    }

    public static String getSIM(Context ctx) {
        String sim = null;
	   if(ctx!=null)
	   {
		   	TelephonyManager manager =  (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		   	sim = manager.getSimSerialNumber();
    	}
       	// A missing serial becomes an empty string, so this never returns null.
       	return(sim==null)?"":sim.trim();
    }

    public static String getDeviceOs(Context ctx) {
        String deviceOs = "";

        if (ctx != null) {
            // The context only gates the result; the release string does not depend on it.
            deviceOs = android.os.Build.VERSION.RELEASE;
        }

        return deviceOs;
    }

    /**
     * 获取本地IP地址
     * 
     * @return
     */
    public static String getIPAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();

            // Returns the first non-loopback address in enumeration order, which may be IPv6. A
            // SocketException, or finding no such address, gives IP_DEFAULT.
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                Enumeration<InetAddress> inetAddressEnumeration = networkInterface.getInetAddresses();

                while (inetAddressEnumeration.hasMoreElements()) {
                    InetAddress inetAddress = inetAddressEnumeration.nextElement();

                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }

                    return inetAddress.getHostAddress();
                }
            }
        } catch (SocketException e) {
        }

        return IP_DEFAULT;
    }
    
    /**
	 * 设置网络连接方式
	 */
	public static void setNetworkMethod(final Context context,String message){
		// A call made while the prompt is showing does nothing, so its message is dropped. The
		// static dialog keeps a reference to the Context that built it.
		if(alertDialog == null || !alertDialog.isShowing()){
			alertDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.network_setting_tip)
					.setMessage(message)
					.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent ;
							// Above API 10 the general settings screen is opened by action. Older
							// releases name the Settings activity directly.
							if(android.os.Build.VERSION.SDK_INT > 10){
								intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
							}else {
								intent  = new Intent();
								ComponentName component = new ComponentName("com.android.settings", "com.android.settings.Settings");
								intent.setComponent(component);
								intent.setAction("android.intent.action.VIEW");
							}
							// The context must be able both to start an activity and to show a
							// dialog, such as an Activity.
							context.startActivity(intent);  
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			alertDialog.show();
		}
	}

    
    
    /**
     * 判断当前网络是WIFI还是2G/3G
     * @param context
     * @return
     */
    public static String getNetInfo(Context context){
    	String strNetworkType = "other";
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if(networkInfo!=null && networkInfo.isAvailable()) {
			int netSubType = networkInfo.getSubtype();
			int netType = networkInfo.getType();
			if (netType == ConnectivityManager.TYPE_MOBILE) {
				// Only the listed subtypes are labelled. Any other mobile subtype, such as LTE,
				// stays "other", as does an unavailable or missing network.
				switch (netSubType) {
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_0: {
						strNetworkType = "3g";
					}
					break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA: {
						strNetworkType = "2g";
					}
					break;
				default:

					break;
				}
			} else if (netType == ConnectivityManager.TYPE_WIFI) {
				strNetworkType = "wifi";
			}
		}
    	return strNetworkType;
    }


	/**
	 * 判断有没有连接wifi网络
	 * @param context
	 * @return 有则返回true,没有则反之.
	 */
	public static boolean isWifiAvailable( Context context ){
		if( context != null ){
			ConnectivityManager mConnectivityManager = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			// getNetworkInfo inspects Wi-Fi whether or not it is the active network, and it must
			// be connected here.
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
			if( mWiFiNetworkInfo != null ){
				return mWiFiNetworkInfo.isConnected();
			}
		}

		return false;
	}

	/**
	 * 判断有没有连接手机网络
	 * @param context
	 * @return 有则返回true,没有则反之.
	 */
	public static boolean isMobileAvailable( Context context ){
		boolean flag = false;
		if( context != null ){
			ConnectivityManager mConnectivityManager = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			// Like Wi-Fi, mobile must be connected; it must also be available.
			NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
			if( mMobileNetworkInfo!= null ){
				if (mMobileNetworkInfo.isAvailable() && mMobileNetworkInfo.isConnected()) {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * 判读网络连接状态
	 * @param context
	 * @return
	 */
	public static boolean isNetAvailable(Context context) {
		// Wi-Fi is checked first, so mobile is queried only when Wi-Fi is not connected.
		return isWifiAvailable(context)||isMobileAvailable(context);
	}
}
