/*
 * Installs a process-wide handler for uncaught exceptions. The handler logs the error, shows a
 * toast, calls finishAllActivity on the application object, schedules a relaunch of the login
 * screen and then ends the process. init must be called first, because it stores the context and
 * application used later and keeps the previous default handler.
 */
package com.garmevia.mobile.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.garmevia.comm.log.LogUtils;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,记录异常并重启应用
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    // CrashHandler实例
    private static CrashHandler INSTANCE = new CrashHandler();

	public static LogUtils mLog = LogUtils.getLogger(CrashHandler.class);

    // 程序的Context对象
    private Context mContext;

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;

	public MyApplication mApp;

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化,注册Context对象, 获取系统默认的UncaughtException处理器, 设置该CrashHandler为程序的默认处理器
     * @param ctx
     */
    public void init(Context ctx, MyApplication app) {
        mContext = ctx;
        mApp = app;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is kept so it can still be called when handleException declines,
        // which happens only for a null throwable.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    public void uncaughtException(Thread thread, Throwable ex) {
        // The default handler runs only when handleException returns false. Otherwise the
        // one-second sleep gives the toast thread time to appear. Both branches then fall through
        // to the restart steps below.
        if (!handleException(ex) && mDefaultHandler != null) {
            // 如果自定义的没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            	
            }
        }

        mApp.finishAllActivity();
        Intent intent = new Intent();
        intent.setClassName("com.garmevia.mobile", "com.garmevia.mobile.loginregister.Viewpager_FragmentActivity");
        PendingIntent restartIntent = PendingIntent.getActivity(mContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The RTC alarm fires at the current time plus 5000 ms and starts the login activity
        // through the pending intent, by which time this process has ended.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, restartIntent); // 5秒钟后重启应用  
        
        
        // The process is ended here so that the alarm's relaunch starts with a fresh process.
        System.exit(0);
    }

    /**
     * 自定义错误处理,用户自行提示用户出错信息等
     * @param ex	异常信息
     * @return 是否处理了异常信息，如果返回true则不把异常信息抛出，否则不处理
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
        	return false;
        }else {
        	mLog.e("系统崩溃异常！", ex);
        }
        	
        // The crashing thread may have no usable Looper, so the toast is shown from a new thread
        // that prepares and runs its own Looper.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(mContext, "很抱歉,程序异常退出,正在为您重启！", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        return true;
    }
    
    
}
