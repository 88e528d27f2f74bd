/*
 * Runs one process-wide FTP session with a device reached over Wi-Fi: it connects, logs in,
 * requests a grant, then runs directory commands and file downloads as Runnables on two fixed
 * thread pools. Each command reports its outcome by posting a message code to MyHandler. The
 * handler updates the shared flags, shows toasts, chains follow-up commands (login leads to the
 * listener thread and a grant, a directory change or delete leads to a new listing) and forwards
 * the code to the registered FTPListener. Most commands wrap their work between "CUSTOM unlock"
 * and "CUSTOM lock" commands, and they switch listen mode off so the ListenerFtpServer thread
 * leaves their replies on the control socket. That thread stores unsolicited server lines in
 * mLineTemp, which the grant wait and the new-file notification read. init, usually reached
 * through getInstances, must run before any static helper, because the helpers dereference
 * sFtpContext without a check.
 */
package com.garmevia.ftpclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.garmevia.mobile.R;
import com.garmevia.mobile.async.AsynRecordDao;
import com.garmevia.mobile.async.AsyncDatabase;
import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.gps.ftp.GFtpUtils;
import com.garmevia.mobile.util.InfoUtil;
import com.garmevia.mobile.util.Loger;
import com.garmevia.mobile.util.PreferenceUtil;
import com.garmevia.mobile.util.TU_Config;
import com.garmevia.mobile.util.ToastUtil;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPReply;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 函数功能 : 数据连接环境
 */
public class FTPContext {
    final static String DEVICE_CONFIG = ".device.inf";
    /**
     * Both pools have six threads, so at most six commands and six downloads run at the same time;
     * any further task waits in the pool's queue.
     */
    final static int MAX_THREAD_CMD_NUMBER = 6;
    final static int MAX_THREAD_DOWNLOAD_NUMBER = 6;
    /**
     * Used both as the join timeout in setRunning and as the poll interval of DameonFtpConnector,
     * in milliseconds.
     */
    final static int MAX_DAMEON_TIME_WAIT = 2000;
    final static int MAX_READ_TIMEOUT = 120000;
    final static int MSG_CMD_BASE = 0x00;
    /**
     * Message codes posted to mHandler; values run from 1 to 22 without repeats, and every code,
     * handled or not, is also passed to FTPListener.reform.
     */
    public final static int MSG_CMD_CONNECT_OK = MSG_CMD_BASE + 1;
    public final static int MSG_CMD_CONNECT_FAILED = MSG_CMD_BASE + 2;
    public final static int MSG_CMD_LIST_OK = MSG_CMD_BASE + 3;
    public final static int MSG_CMD_LIST_FAILED = MSG_CMD_BASE + 4;
    public final static int MSG_CMD_CWD_OK = MSG_CMD_BASE + 5;
    public final static int MSG_CMD_CWD_FAILED = MSG_CMD_BASE + 6;
    public final static int MSG_CMD_DELE_OK = MSG_CMD_BASE + 7;
    public final static int MSG_CMD_DELE_FAILED = MSG_CMD_BASE + 8;
    public final static int MSG_CMD_RENAME_OK = MSG_CMD_BASE + 9;
    public final static int MSG_CMD_RENAME_FAILED = MSG_CMD_BASE + 10;
    public final static int MSG_CMD_GRANT_OK = MSG_CMD_BASE + 11;
    public final static int MSG_CMD_GRANT_FAILED = MSG_CMD_BASE + 12;
    public final static int MSG_CMD_GRANT_WAITTING = MSG_CMD_BASE + 13;
    public final static int MSG_CMD_DISC_OK = MSG_CMD_BASE + 14;
    public final static int MSG_CMD_LOGIN_OK = MSG_CMD_BASE + 15;
    public final static int MSG_CMD_LOGIN_FAILED = MSG_CMD_BASE + 16;
    public final static int MSG_RECEIVE_FILE = MSG_CMD_BASE + 17;
    public final static int MSG_RECEIVE_SERVERBUSYING = MSG_CMD_BASE + 18;
    public final static int MSG_RECEIVE_NOGRANT = MSG_CMD_BASE + 19;
    public final static int MSG_RECEIVE_LOCK = MSG_CMD_BASE + 20;
    public final static int MSG_CMD_RECONNECT = MSG_CMD_BASE + 21;
    public final static int MSG_CMD_GRANT_TIMEOUT = MSG_CMD_BASE + 22;

    public final static int MAX_RECORED = 10;

    /**
     * Singleton created by init; static helpers read its fields directly, so calling them before
     * init throws a NullPointerException.
     */
    public static FTPContext sFtpContext;


    /**
     * SSID cached by isWifiOpen, with quotes removed; null while Wi-Fi is not connected. saveWifi
     * reads it after a grant.
     */
    private static String WIFI_NAME = null;

    /**
     * Guard that lets only one CmdConnect proceed at a time; the handler clears it on connect
     * failure, on grant results and in updateConnectStatus.
     */
    public static boolean ISConnecting = false;

    /**
     * Filled in init from TelephonyManager; used in the grant command and in login passwords, with
     * a "main" suffix for the control connection and without it for download connections.
     */
    public static String TELE_DEVICENO = "";

    /**
     * Control connection shared by every command; CmdConnect replaces it when absent or
     * disconnected, and a connect failure sets it to null.
     */
    public FTPClient mFTPClient;
    private static Thread mDameonThread = null;
    private ExecutorService mThreadPool;
    private ExecutorService mDownloadPool;
    /**
     * Loop flag of the listener thread and part of the isConnect check; clearing it ends the
     * listener loop on its next pass.
     */
    private boolean mDameonRunning = false;
    private static HashMap<String, Directory> direcotrys = new HashMap<String, Directory>();
    public static String ip;
    public static int port;
    public static List<Async_record> localList;
    /**
     * Download records shown to the user, newest first after addToDownList; wrapped as
     * synchronized because pool threads and the UI both change it.
     */
    public static List<Async_record> mDatalist = Collections.synchronizedList(new ArrayList<Async_record>());
    /**
     * Remote paths taken from new-file notifications in the MSG_RECEIVE_FILE branch.
     */
    public static Vector<String> TODownload = new Vector<String>();
    public static List<Async_record> downloadList;
    private CmdFactory mCmdFactory;
    /**
     * Result of the last successful LIST, cleared and refilled by CmdLIST and handed to the
     * listener with mCurrentPWD.
     */
    public List<MyFTPFile> mFileList = Collections.synchronizedList(new ArrayList<MyFTPFile>());
    FTPListener listener;
    public Activity downloadActivity;
    public FtpDownLoadListener downloadListener;
    int downloadInterval;
    Handler mHandler;
    FtpConnector mConnector;
    /**
     * addToDownList submits the download-list runnable only while this is false.
     */
    boolean isDown = false;
    public String mCurrentPWD;
    /**
     * Directory last entered by CmdCWD, always ending in "/"; CmdLIST prefixes it to each listed
     * name to build MyFTPFile.path.
     */
    String mParentPath;
    /**
     * Set by a successful grant; isConnect requires it, and a connect failure or a refused grant
     * clears it.
     */
    boolean mIsGranted = false;
    /**
     * When true, the listener thread reads server lines off the control socket; commands set it
     * false while they talk to the server so it does not consume their replies.
     */
    boolean mListenMode = false;
    /**
     * Marks that a connect failure has already triggered one automatic reconnect; a further
     * failure while set only shows a toast instead of queueing another attempt.
     */
    boolean ISReconnecting = false;

    public Directory directory;
    Context mContext;

    /**
     * Stack of visited absolute directories with a trailing "/"; CmdCWD pushes unless going back,
     * and back() pops.
     */
    public List<String> mHistoryPath;

    /**
     * Last line read by the listener thread; CmdGrant polls it for its delayed reply and the
     * new-file branch parses it. Toggling listen mode clears it.
     */
    String mLineTemp;


    static public Directory getDirectoryById(String id) {
        // Returns the Directory cached under id if present; otherwise builds a new one bound to
        // the singleton and initialised with that id.
        Directory director = direcotrys.get(id);
        if (director == null) {
            director = new Directory();
            director.init(sFtpContext);
            director.initMyDir(id);
        }
        return director;
    }

    public static FTPContext getInstances(Context context) {
        // Creates the singleton on the first call only; later calls return it and ignore the
        // context passed.
        if (sFtpContext == null) {
            init(context);
        }
        return sFtpContext;
    }

    public static void init(Context context) {
        // Each call builds a fresh context and replaces any earlier singleton together with its
        // pools and client.
        sFtpContext = new FTPContext();
        sFtpContext.mFTPClient = new FTPClient();
        sFtpContext.mContext = context;
        // A no-argument Handler binds to the Looper of the calling thread, so init must run on a
        // thread with a Looper, and every handleMessage branch runs there.
        sFtpContext.mHandler = sFtpContext.new MyHandler();

        sFtpContext.mThreadPool = Executors.newFixedThreadPool(MAX_THREAD_CMD_NUMBER, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r);
            }
        });
        sFtpContext.mDownloadPool = Executors.newFixedThreadPool(MAX_THREAD_DOWNLOAD_NUMBER, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r);
            }
        });
        sFtpContext.mCmdFactory = sFtpContext.new CmdFactory();
        sFtpContext.mHistoryPath = new LinkedList<String>();
        localList = Collections.synchronizedList(new ArrayList<Async_record>());
        downloadList = Collections.synchronizedList(new ArrayList<Async_record>());
        sFtpContext.directory = new Directory();
        sFtpContext.directory.init(sFtpContext);
        // The device id must be in place before any login or grant, as both send it to the server.
        TelephonyManager tm = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
        TELE_DEVICENO = tm.getDeviceId();
        // Repopulates mDatalist from the database as the last step of setup.
        load();
    }

    public static void addListener(FTPListener listener) {
        // Only one listener is kept; a later call replaces the earlier one.
        sFtpContext.listener = listener;
    }


    /**
     * 排序后统计列表开头处于下载中的记录数
     *
     * @return 下载中的数量
     */
    public static int getDownloadingCount() {
        // Sorts mDatalist in place with the record comparator, then counts only the leading run of
        // in-progress records. With sorted statuses progress, progress, done, progress the loop
        // stops at index 2 and returns 2, so the total is right only if the comparator puts every
        // in-progress record first.
        int count = 0;
        Collections.sort(mDatalist, FTPFileComparator.COMPARATOR_ASYNC_RECORD);
        for (int i = 0; i < mDatalist.size(); i++) {
            Async_record ar = mDatalist.get(i);
            if (ar.status == Async_record.Status.progess.value) {
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    public void closeListenMode() {
        // Clearing mLineTemp in both toggles keeps a line read before the switch from being taken
        // as the next reply.
        mListenMode = false;
        mLineTemp = null;
    }

    public void openListenMode() {
        mListenMode = true;
        mLineTemp = null;
    }


    public static boolean isWifiOpen(Context context) {
        // Besides returning the state, refreshes WIFI_NAME as a side effect; an SSID reported as
        // "\"Cam\"" is stored as Cam.
        boolean result = true;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.getState() == NetworkInfo.State.CONNECTED) {
            WIFI_NAME = mWifi.getExtraInfo();
            WIFI_NAME = WIFI_NAME.replace("\"", "");
        } else {
            WIFI_NAME = null;
            result = false;
        }
        return result;
    }

    public static String getWifiName(Context context) {
        isWifiOpen(context);
        return WIFI_NAME;
    }

    /**
     * 请求锁定服务器
     */
    public int sendLockCommand() throws Exception {
        // Returns the raw reply code; callers discard it, and most of them ignore an exception
        // from it.
        FTPReply fr = mFTPClient.sendCustomCommand("CUSTOM lock");
        return fr.getCode();
    }

    /**
     * 请求解锁服务器
     */
    public boolean sendUnLockCommand() throws Exception {
        // True only for the OK code; any other code posts a lock, no-grant or busy message whose
        // handler reopens listen mode. Callers that get false therefore need to post nothing more
        // for listen mode to return.
        FTPReply fr = mFTPClient.sendCustomCommand("CUSTOM unlock");
        int code = fr.getCode();
        if (code == TU_Config.FTP.OK) {
            return true;
        } else {
            if (code == TU_Config.FTP.STATUS_LOCK) {
                mHandler.sendEmptyMessage(MSG_RECEIVE_LOCK);
            } else if (code == TU_Config.FTP.STATUS_NO_GRANT) {
                mHandler.sendEmptyMessage(MSG_RECEIVE_NOGRANT);
            } else {
                mHandler.sendEmptyMessage(MSG_RECEIVE_SERVERBUSYING);
            }
        }
        return false;
    }

    public static String toIP(int i) {
        return (new StringBuilder(String
                .valueOf(i & 0xff)))
                .append(".")
                .append(i >> 8 & 0xff)
                .append(".")
                .append(i >> 16 & 0xff)
                .append(".")
                .append(i >> 24 & 0xff).toString();
    }

    private static void logv(String log) {
        Log.v("FTP", log);
    }

    public static void setRunning(boolean b) {
        // Passing false disconnects and shuts both pools down for good; after shutdownNow the
        // pools reject new tasks, so init must run again before any further command.
        sFtpContext.mDameonRunning = b;
        if (!b) {
            // A separate thread is used because the command pool is shut down right after; the
            // join waits at most 2000 ms for the QUIT to finish.
            Thread thread = new Thread(sFtpContext.mCmdFactory.createCmdDisConnect());
            thread.start();
            try {
                thread.join(MAX_DAMEON_TIME_WAIT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sFtpContext.mThreadPool.shutdownNow();
            sFtpContext.mDownloadPool.shutdownNow();
        }
    }


    /**
     * 是否连接服务器
     *
     * @return true 已连接
     */
    public static boolean isConnect() {
        // All six conditions must hold; the isWifiOpen call also refreshes WIFI_NAME each time
        // this is checked.
        return sFtpContext != null && sFtpContext.mDameonRunning && isWifiOpen(sFtpContext.mContext) && sFtpContext.mIsGranted
                && sFtpContext.mFTPClient != null && sFtpContext.mFTPClient.isConnected();
    }

    /**
     * 是否正在运行
     *
     * @return true 正在运行
     */
    public static boolean isRunning() {
        return sFtpContext == null ? false : sFtpContext.mDameonRunning;
    }

    /**
     * 刷新界面数据
     */
    private void buildOrUpdateDataset() {
        // Hands the listing and current directory to the listener; nothing happens when none is
        // registered.
        if (listener != null) {
            listener.refreshCurrentDir(mFileList, mCurrentPWD);
        }
    }

    /**
     * 连接FTP服务器 +[IP]:[PORT]
     */
    public static void executeConnectRequest() {
        // The factory hands back one cached CmdConnect, so parallel requests share an instance and
        // rely on ISConnecting to skip the duplicates.
        sFtpContext.mThreadPool.execute(sFtpContext.mCmdFactory.createCmdConnect());
    }

    /**
     * 请求占用服务器
     */
    public static void executeGrantRequest() {
        sFtpContext.mThreadPool.execute(sFtpContext.mCmdFactory.createCmdGrant());
    }

    /**
     * 断开FTP服务器
     */
    public static void executeDisConnectRequest() {
        // The running flag is cleared before the disconnect is queued so isConnect turns false and
        // the listener loop ends without reporting a connection failure for the closed socket.
        sFtpContext.mDameonRunning = false;
        sFtpContext.mThreadPool.execute(sFtpContext.mCmdFactory.createCmdDisConnect());
    }

    /**
     * 显示当前所在目录
     */
    public static void executePWDRequest() {
        sFtpContext.mThreadPool.execute(sFtpContext.mCmdFactory.createCmdPWD());
    }

    /**
     * 获取当前PWD 目录下的文件列表
     */
    private static void executeLISTRequest() {
        // Private because the handler queues it after a directory change, delete or rename
        // succeeds.
        sFtpContext.mThreadPool.execute(sFtpContext.mCmdFactory.createCmdLIST());
    }

    /**
     * 切换FTP服务器目录
     *
     * @param path 目录路径
     */
    public static void executeCWDRequest(String path, boolean isBack) {
        // path must be absolute; CmdCWD reports failure otherwise. isBack keeps the path off the
        // history stack.
        sFtpContext.mThreadPool.execute(sFtpContext.mCmdFactory.createCmdCWD(path, isBack));
    }

    /**
     * 删除路径下的文件
     *
     * @param path
     */
    public static void executeDELERequest(String path, boolean isDirectory) {
        sFtpContext.mThreadPool.execute(sFtpContext.mCmdFactory.createCmdDEL(path, isDirectory));
    }

    /**
     * 重命名文件
     */
    public static void executeREANMERequest(String path, String newPath) {
        sFtpContext.mThreadPool.execute(sFtpContext.mCmdFactory.createCmdRENAME(path, newPath));
    }


    public static boolean back() {
        boolean result = false;
        // The last history entry is the current directory, so the target is the one before it:
        // with [/, /a/, /a/b/] it changes to /a/ and the stack becomes [/, /a/]. The pop happens
        // at once, before the queued CWD finishes.
        if (sFtpContext.mHistoryPath.size() > 1) {
            executeCWDRequest(sFtpContext.mHistoryPath.get(sFtpContext.mHistoryPath.size() - 2), true);
            sFtpContext.mHistoryPath.remove(sFtpContext.mHistoryPath.size() - 1);
            result = true;
        } else {
            // With zero or one entry there is nowhere to go back to; the stack is emptied and
            // false tells the caller to leave the screen.
            sFtpContext.mHistoryPath.clear();
            result = false;
        }
        return result;
    }

    public static String getLastPath() {
        String val = null;
        // Null when the history is missing or empty.
        if (sFtpContext.mHistoryPath != null && sFtpContext.mHistoryPath.size() >= 1) {
            val = sFtpContext.mHistoryPath.get(sFtpContext.mHistoryPath.size() - 1);
        }
        return val;
    }

    void save(List<Async_record> list) {
        // Records are matched to mDatalist by id. Unknown records are inserted only when they are
        // plain files, and their new id is parsed from the last URI segment, so ".../12" gives 12.
        // Known records are updated in place by _id.
        ContentResolver contentResolver = mContext.getContentResolver();
        for (int i = 0; i < list.size(); i++) {
            Async_record record = list.get(i);
            boolean exist = false;
            for (int j = 0; j < mDatalist.size(); j++) {
                Async_record rin = mDatalist.get(j);
                if (rin.id == record.id) {
                    exist = true;
                    break;
                }
            }

            ContentValues values = new ContentValues();
            // Every row is stamped with the device id of the current Directory; the status value
            // goes into the _success column.
            values.put("_deviceid", directory.deviceID);
            values.put("_name", record.name);
            values.put("_path", record.path);
            values.put("_time_start", record.startTime);
            values.put("_time_end", record.endTime);
            values.put("_success", record.status);
            values.put("_size", record.size);
            if (!exist) {
                if(record.getFile().file.getType() == FTPFile.TYPE_FILE){
                    Uri uri = contentResolver.insert(AsyncDatabase.URI, values);
                    String uriText = uri.toString();
                    record.id = Integer.valueOf(uriText.substring(uriText.lastIndexOf("/") + 1));
                    mDatalist.add(record);
                    Log.d("Tag", uri.toString());
                }
            } else {
                contentResolver.update(AsyncDatabase.URI, values, "_id = ?", new String[]{record.id + ""});
            }
        }
    }


    public boolean delete(Async_record r) {
        ContentResolver contentResolver = mContext.getContentResolver();
        // Any count other than -1, including zero rows, is reported as true.
        int result = contentResolver.delete(AsyncDatabase.URI, "_id = ?", new String[]{r.id + ""});
        return result == -1 ? false : true;
    }

    public boolean update(Async_record record) {
        ContentResolver contentResolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        // Same column set as save, plus the _id itself; returns true for any result other than -1.
        values.put("_id", record.id);
        values.put("_deviceid", directory.deviceID);
        values.put("_name", record.name);
        values.put("_path", record.path);
        values.put("_time_start", record.startTime);
        values.put("_time_end", record.endTime);
        values.put("_success", record.status);
        values.put("_size", record.size);
        int result = contentResolver.update(AsyncDatabase.URI, values, "_id = ?", new String[]{record.id + ""});
        return result == -1 ? false : true;
    }


    public static void load() {
        // Runs from init, so every start rebuilds mDatalist from the database instead of keeping
        // records from the previous run.
        Loger.d("FTP context load");
        mDatalist.clear();
        //如果退出的时候，下载列表就已经，和下载中一样的都是失败的
        AsynRecordDao.markFailed();
        List<Async_record> list = AsynRecordDao.getAll();
        if (list != null) {
            mDatalist.addAll(list);
        }

        Loger.d("FTP localList load = " + mDatalist);
    }

    public class CmdFactory {
        /**
         * Only the connect command is cached; every other call returns a new command object
         * carrying its own arguments.
         */
        CmdConnect mCmdConnect;

        /**
         * 建立连接
         */
        public FtpCmd createCmdConnect() {
            // Created once and reused for every connect request.
            if (mCmdConnect == null) {
                mCmdConnect = new CmdConnect();
            }
            return mCmdConnect;
        }

        /**
         * 断开连接
         */
        public FtpCmd createCmdDisConnect() {
            return new CmdDisConnect();
        }

        /**
         * 当前目录路径
         */
        public FtpCmd createCmdPWD() {
            return new CmdPWD();
        }

        /**
         * 当前目录列表
         */
        public FtpCmd createCmdLIST() {
            return new CmdLIST();
        }

        /**
         * 切换目录
         */
        public FtpCmd createCmdCWD(String path, boolean isback) {
            return new CmdCWD(path, isback);
        }

        /**
         * 删除文件/目录
         */
        public FtpCmd createCmdDEL(String path, boolean isDirectory) {
            return new CmdDELE(path, isDirectory);
        }

        /**
         * 重命名操作
         */
        public FtpCmd createCmdRENAME(String path, String newPath) {
            return new CmdRENAME(path, newPath);
        }

        /**
         * 下载文件
         */
        public FtpCmd createCmdDown(Async_record record) {
            return new CmdDown(record);
        }

        public FtpCmd createCmdDownList() {
            // The download-list runnable receives the singleton, not this factory's outer
            // instance.
            return new DownLoadRunnable(sFtpContext);
        }

        /**
         * 请求占用
         */
        public FtpCmd createCmdGrant() {
            return new CmdGrant();
        }
    }


    @SuppressLint("HandlerLeak")
    public class MyHandler extends Handler {// handle
        InfoUtil mInfoUtil;

        @Override
        public void handleMessage(Message msg) {
            // Every message is logged, then handled, then passed to the listener by
            // reformListener.
            FTPContext.logv("mHandler --->" + msg.what);

            switch (msg.what) {
                case MSG_RECEIVE_FILE: //收到新文件通知，加入待下载
                    try {
                        Log.i("FTPContext", "有新文件。" + mLineTemp);
                        // Takes the second space-separated token of the stored notification line,
                        // so a line "CODE /DCIM/a.jpg" adds "/DCIM/a.jpg". A null or one-token
                        // line throws and is only logged; mLineTemp is cleared either way.
                        String filePath = mLineTemp.split(" ")[1];
                        TODownload.add(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mLineTemp = null;
                    break;
                case MSG_CMD_LOGIN_OK:
                    // The listener thread is started before the grant request because CmdGrant
                    // waits for a reply line that only that thread reads into mLineTemp.
                    updateConnectStatus(true);
                    sFtpContext.mDameonRunning = true;
                    mDameonThread = new Thread(sFtpContext.new ListenerFtpServer());
                    mDameonThread.setDaemon(true);
                    mDameonThread.start();
                    sFtpContext.executeGrantRequest();
                    break;
                case MSG_CMD_LIST_FAILED://文件列表请求失败
                    ToastUtil.showS(mContext, "请求文件列表失败!");
                    // Failed commands switched listen mode off before failing, so each failure
                    // branch switches it back on.
                    openListenMode();
                    break;
                case MSG_CMD_DISC_OK:
                    updateConnectStatus(false);
                    break;
                case MSG_CMD_DELE_OK: //删除成功
                    ToastUtil.showS(mContext, "删除成功");
                    // After a change on the server the listing is refreshed, and the LIST result
                    // reopens listen mode.
                    sFtpContext.executeLISTRequest();
                    break;
                case MSG_CMD_DELE_FAILED: //删除失败
                    ToastUtil.showS(mContext, "删除失败");
                    openListenMode();
                    break;
                case MSG_CMD_CONNECT_FAILED: //连接失败
                    // Drops the client and the grant so the next connect builds a new client. With
                    // Wi-Fi up, the first failure queues one reconnect and sets ISReconnecting;
                    // failures while that flag is set only show a toast.
                    mIsGranted = false;
                    mDameonThread = null;
                    mFTPClient = null;
                    ISConnecting = false;
                    if (!isWifiOpen(mContext)) {
                        ToastUtil.showS(mContext, "wifi已断开，请检查网络！");
                    } else {
                        if (ISReconnecting) {
                            ToastUtil.showS(mContext, R.string.ftp_info_connect_ing);
                        } else {
                            ToastUtil.showS(mContext, R.string.ftp_info_connect_cut);
                            ISReconnecting = true;
                            sFtpContext.executeConnectRequest();
                        }
                    }
                    break;
                case MSG_CMD_LIST_OK: //文件列表请求成功
                    // Publishes the new listing before listening again for server notifications.
                    buildOrUpdateDataset();
                    openListenMode();
                    break;
                case MSG_CMD_RENAME_OK: //改名成功
                    ToastUtil.showS(mContext, "重命名成功");
                    sFtpContext.executeLISTRequest();
                    break;
                case MSG_CMD_RENAME_FAILED: //改名失败
                    ToastUtil.showS(mContext, "重命名失败");
                    openListenMode();
                    break;
                case MSG_CMD_CWD_OK:
                    sFtpContext.executeLISTRequest();
                    break;
                case MSG_CMD_CWD_FAILED:
                    ToastUtil.showS(mContext, "访问文件不存在");
                    openListenMode();
                    break;
                case MSG_CMD_GRANT_OK:
                    // A grant that ends a reconnect reports success once and clears the flag; the
                    // SSID is then added to the saved list.
                    if (ISReconnecting) {
                        ToastUtil.showS(mContext, R.string.ftp_info_connect_succ);
                        ISReconnecting = false;
                    }
                    saveWifi();
                    mIsGranted = true;
                    ISConnecting = false;
                    openListenMode();
                    break;
                case MSG_CMD_GRANT_FAILED:
                    // A refused grant and a timed-out grant are handled the same way, and both end
                    // any reconnect in progress.
                    mIsGranted = false;
                    ISConnecting = false;
                    openListenMode();
                    if (ISReconnecting) {
                        ISReconnecting = false;
                        ToastUtil.showS(mContext, R.string.ftp_info_connect_grant_fail);
                    }
                    break;
                case MSG_CMD_GRANT_TIMEOUT:
                    mIsGranted = false;
                    ISConnecting = false;
                    openListenMode();
                    if (ISReconnecting) {
                        ISReconnecting = false;
                        ToastUtil.showS(mContext, R.string.ftp_info_connect_grant_fail);
                    }
                    break;
                case MSG_CMD_LOGIN_FAILED:
                    // During a reconnect a failed login only shows a toast; otherwise the listener
                    // is told the connection is down.
                    if (ISReconnecting) {
                        ToastUtil.showS(mContext, R.string.ftp_info_connect_fail);
                        ISReconnecting = false;
                    } else {
                        updateConnectStatus(false);
                    }
                    break;
                case MSG_RECEIVE_NOGRANT:
                    ToastUtil.showS(mContext, "操作失败，未被授权！");
                    openListenMode();
                    break;
                case MSG_RECEIVE_LOCK:
                    ToastUtil.showS(mContext, "操作失败，服务器被锁定！");
                    openListenMode();
                    break;
                case MSG_RECEIVE_SERVERBUSYING:
                    ToastUtil.showS(mContext, "操作失败，服务繁忙!");
                    openListenMode();
                    break;
            }
            // Runs for every code, including those with no case above.
            reformListener(msg.what);
        }

        /**
         * 更新连接状态
         *
         * @param b
         */
        void updateConnectStatus(boolean b) {
            // Clears the connecting guard before notifying, so a new connect request can start
            // from the callback.
            ISConnecting = false;
            if (listener != null)
                listener.connectStatus(b);
        }

        void reformListener(int state) {
            if (listener != null) listener.reform(state);
        }

        void saveWifi() {
            // The saved list is a comma-separated string where each name is followed by a comma:
            // an empty list plus Cam gives "Cam,", then "Cam,Lab,". split drops the trailing empty
            // entry, names already present are skipped, and a null SSID is never added.
            String connStr = PreferenceUtil.getString(mContext, "wifi_list", "");
            String[] wifis = null;
            if (connStr.length() > 0) {
                wifis = connStr.split(",");
            }
            boolean isAdd = true;
            if (wifis != null) {
                for (String wf : wifis) {
                    if (wf.equals(WIFI_NAME)) {
                        isAdd = false;
                    }
                }
            }
            if (isAdd && WIFI_NAME != null) {
                connStr += WIFI_NAME + ",";
                PreferenceUtil.setString(mContext, "wifi_list", connStr);
            }
        }
    }

    public class CmdDisConnect extends FtpCmd {

        /**
         * Sends QUIT through disconnect(true); MSG_CMD_DISC_OK is posted even when the disconnect
         * throws, but nothing is posted when there is no client.
         */
        @Override
        public void run() {
            if (mFTPClient != null) {
                try {
                    mFTPClient.disconnect(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_CMD_DISC_OK);
            }
        }

    }

    /**
     * Common Runnable type for every command run on the pools.
     */
    public abstract static class FtpCmd implements Runnable {
        @Override
        public abstract void run();
    }

    public class CmdLIST extends FtpCmd {
        /**
         * Sequence: check the connection, stop listening, unlock, read the current directory and
         * listing, relock, report. The listing replaces mFileList as a whole, and each entry's
         * path is mParentPath plus the name.
         */
        @Override
        public void run() {
            if (!isConnect()) {
                mHandler.sendEmptyMessage(MSG_CMD_CONNECT_FAILED);
            } else {
                closeListenMode();
                try {
                    boolean succ = sendUnLockCommand();
                    if (succ) {
                        mCurrentPWD = mFTPClient.currentDirectory();
                        FTPFile[] ftpFiles = mFTPClient.list();
                        logv(" Request Size  : " + ftpFiles.length);
                        mFileList.clear();
                        for (int i = 0; i < ftpFiles.length; i++) {
                            MyFTPFile myfile = new MyFTPFile();
                            myfile.file = ftpFiles[i];
                            myfile.path = mParentPath + ftpFiles[i].getName();
                            mFileList.add(myfile);
                        }
                        sendLockCommand();
                        mHandler.sendEmptyMessage(MSG_CMD_LIST_OK);
                    }
                } catch (SocketException e) {
                    // A socket error drops the control connection without QUIT and does not try to
                    // relock.
                    try {
                        mFTPClient.disconnect(false);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(MSG_CMD_LIST_FAILED);
                } catch (Exception ex) {
                    // Other errors try to relock before reporting; an error from the relock is
                    // swallowed.
                    try {
                        sendLockCommand();
                    } catch (Exception e) {
                    }
                    mHandler.sendEmptyMessage(MSG_CMD_LIST_FAILED);
                    ex.printStackTrace();
                }
            }
        }
    }


    public class CmdConnect extends FtpCmd {
        /**
         * Only one connect runs at a time thanks to ISConnecting, which stays set until the
         * handler clears it. The running flag is cleared first so the old listener loop ends; the
         * LOGIN_OK branch starts a new one.
         */
        @Override
        public void run() {
            if (!ISConnecting) {
                ISConnecting = true;
                boolean error = false;
                sFtpContext.mDameonRunning = false;
                closeListenMode();
                try {
                    WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    // The server address is the Wi-Fi DHCP server; when Wi-Fi is down the previous
                    // ip and port are kept.
                    if (isWifiOpen(mContext)) {
                        ip = toIP(wifiMgr.getDhcpInfo().serverAddress);
                        port = GFtpUtils.port;
                    }
                    // A connected client is reused; otherwise a new client gets a fresh
                    // FtpConnector, kept in mConnector so the listener thread can read the same
                    // control socket.
                    if (mFTPClient == null || !mFTPClient.isConnected()) {
                        mIsGranted = false;
                        mFTPClient = new FTPClient();
                        mConnector = new FtpConnector();
                        mFTPClient.setConnector(mConnector);

                        String[] welcome = mFTPClient.connect(ip, port);
                        if (welcome != null) {
                            int length = welcome.length;
                            for (int i = 0; i < length; i++) {
                                String value = welcome[i];
                                logv("connect " + value);
                            }
                        }
                    }
                    System.out.println("登录准备");
                    System.out.println(mFTPClient.isAuthenticated());
                    // The control connection logs in with the device id plus "main" as its
                    // password; an already authenticated client skips this.
                    if (!mFTPClient.isAuthenticated()) {
                        System.out.println("正在登录");
                        mFTPClient.login("GarmeVia", TELE_DEVICENO + "main");
                        System.out.println(mFTPClient.isAuthenticated());
                        System.out.println("登录成功");
                    }
                } catch (IllegalStateException illegalEx) {
                    illegalEx.printStackTrace();
                    error = true;
                } catch (IOException ex) {
                    ex.printStackTrace();

                    // Only an I/O error discards the client; the other errors keep it and report a
                    // failed login.
                    try {
                        mFTPClient.disconnect(true);
                    } catch (Exception e) {
                    }
                    mFTPClient = null;
                    error = true;
                } catch (FTPIllegalReplyException e) {
                    e.printStackTrace();
                    error = true;
                } catch (FTPException e) {
                    e.printStackTrace();
                    error = true;
                }
                if (error) {
                    mHandler.sendEmptyMessage(MSG_CMD_LOGIN_FAILED);
                } else {
                    mHandler.sendEmptyMessage(MSG_CMD_LOGIN_OK);
                }
            }
        }
    }


    public class CmdCWD extends FtpCmd {
        /**
         * Absolute target path, normalised to end in "/" after the change succeeds.
         */
        String path;
        boolean isBack;

        public CmdCWD(String path, boolean isBack) {
            this.path = path;
            this.isBack = isBack;
        }

        @Override
        public void run() {

            try {
                if (!isConnect()) {
                    mHandler.sendEmptyMessage(MSG_CMD_CONNECT_FAILED);
                } else {
                    closeListenMode();
                    if (!path.startsWith("/")) {
                        throw new Exception("将要改变的目录路径不是绝对路径！");
                    }
                    boolean succ = sendUnLockCommand();
                    if (succ) {
                        mFTPClient.changeDirectory(path);
                        // "/DCIM" becomes "/DCIM/" so CmdLIST can append file names directly.
                        if (!path.endsWith("/")) {
                            path += "/";
                        }
                        mParentPath = path;
                        if (!isBack)
                            mHistoryPath.add(mParentPath);
                        try {
                            // A relock error is ignored so the directory change is still reported
                            // as done.
                            sendLockCommand();
                        } catch (Exception e) {
                        }
                        mHandler.sendEmptyMessage(MSG_CMD_CWD_OK);
                    }
                }
            } catch (SocketException e) {
                try {
                    mFTPClient.disconnect(false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_CMD_CWD_FAILED);
            } catch (Exception ex) {
                try {
                    sendLockCommand();
                } catch (Exception e) {
                }
                mHandler.sendEmptyMessage(MSG_CMD_CWD_FAILED);
                ex.printStackTrace();
            }
        }
    }


    public class CmdDELE extends FtpCmd {

        String path;
        boolean isDirectory;

        public CmdDELE(String path, boolean isDirectory) {
            this.path = path;
            this.isDirectory = isDirectory;
        }

        @Override
        public void run() {
            try {
                if (!isConnect()) {
                    mHandler.sendEmptyMessage(MSG_CMD_CONNECT_FAILED);
                } else {
                    closeListenMode();
                    boolean succ = sendUnLockCommand();
                    if (succ) {
                        if (isDirectory) {
                            mFTPClient.deleteDirectory(path);
                        } else {
                            mFTPClient.deleteFile(path);
                        }
                        sendLockCommand();
                        mHandler.sendEmptyMessage(MSG_CMD_DELE_OK);
                    } else {
                        mHandler.sendEmptyMessage(MSG_CMD_DELE_FAILED);
                    }
                }
            } catch (SocketException e) {
                try {
                    mFTPClient.disconnect(false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_CMD_DELE_FAILED);
            } catch (Exception ex) {
                try {
                    sendLockCommand();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_CMD_DELE_FAILED);
                ex.printStackTrace();
            }
        }

    }


    public class CmdRENAME extends FtpCmd {
        /**
         * Renames on the server between unlock and lock; as with delete, a refused unlock is
         * reported as failure on top of the unlock message.
         */
        String path;
        String newPath;

        public CmdRENAME(String path, String newPath) {
            this.newPath = newPath;
            this.path = path;
        }

        @Override
        public void run() {
            try {
                if (!isConnect()) {
                    mHandler.sendEmptyMessage(MSG_CMD_CONNECT_FAILED);
                } else {
                    closeListenMode();
                    boolean succ = sendUnLockCommand();
                    if (succ) {
                        System.out.println("改名字");
                        mFTPClient.rename(path, newPath);
                        sendLockCommand();
                        mHandler.sendEmptyMessage(MSG_CMD_RENAME_OK);
                    } else {
                        mHandler.sendEmptyMessage(MSG_CMD_RENAME_FAILED);
                    }
                }
            } catch (SocketException e) {
                try {
                    mFTPClient.disconnect(false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_CMD_RENAME_FAILED);
            } catch (Exception ex) {
                try {
                    sendLockCommand();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_CMD_RENAME_FAILED);
                ex.printStackTrace();
            }
        }

    }

    public class CmdDown extends FtpCmd {
        /**
         * Downloads one record on its own FTP connection, so transfers never share the control
         * connection used by the commands.
         */
        String remoteFileName;
        File localFile;
        Async_record record;
        DownloadFTPDataTransferListener listener;

        public CmdDown(Async_record record) {
            // The constructor runs on the caller's thread: it chooses the local file, writes the
            // path and start time into the record, attaches the transfer listener and saves the
            // record before the task is queued.
            this.record = record;
            this.remoteFileName = record.name;
            localFile = directory.getMyLocalFilePath(record.name);
            record.path = localFile.getAbsolutePath();
            listener = new DownloadFTPDataTransferListener(record);
            record.listener = listener;
            record.startTime = System.currentTimeMillis();
            AsynRecordDao.update(record);
        }

        @Override
        public void run() {
            // A new client per download; it logs in with the bare device id, without the "main"
            // suffix of the control connection.
            FTPClient client = new FTPClient();
            try {
                FtpConnector connector = new FtpConnector();
                client.setConnector(connector);
                client.connect(ip, port);
                client.login("GarmeVia", TELE_DEVICENO);
                Loger.d("下载线程的名字"+ Thread.currentThread().getId());
                Loger.d("下载线程的名字"+Thread.currentThread().getName());

                Loger.d("开始下载文件" + remoteFileName + ", 本地路径" + localFile.getAbsolutePath());
                if (record.getFile().file.getType() == FTPFile.TYPE_FILE) {
                    // The client and data socket are stored on the record so StopThread can abort
                    // the transfer from another thread.
                    record.mClient = client;
                    record.mSocket = connector.getSocket();
                    client.download(remoteFileName, localFile, listener);
                    Loger.d("下载线程结束"+Thread.currentThread().getName());
                } else {
                    Loger.d("目录不支持下载");
                }
            } catch (SocketException e) {
                try {
                    client.disconnect(true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Failures are reported through the record's transfer listener instead of the
                // handler.
                listener.failed();
            } catch (Exception ex) {
                ex.printStackTrace();
                listener.failed();
            } finally {
                try {
                    // Runs after every path, including after the socket-error branch has already
                    // disconnected; errors here are only logged.
                    client.disconnect(true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }


    public class CmdGrant extends FtpCmd {
        /**
         * An existing grant is reported at once. Otherwise the grant command carries the device id
         * and manufacturer; only the wait code continues, and any other code counts as refused.
         */
        public void run() {
            try {
                if (mIsGranted) {
                    mHandler.sendEmptyMessage(MSG_CMD_GRANT_OK);
                } else {
                    closeListenMode();
                    FTPReply fr = mFTPClient.sendCustomCommand("CUSTOM grant " + TELE_DEVICENO + " " + getDeviceName());
                    int code = fr.getCode();
                    Log.d("DEBUG", code + "");
                    if (code == TU_Config.FTP.GRANT_WAIT) {
                        // Listening again lets the listener thread put the server's delayed answer
                        // into mLineTemp.
                        openListenMode();
                        long mills = System.currentTimeMillis();
                        while (mLineTemp == null) {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                            }
                            // Polls every 500 ms and gives up after 10,000 ms, so about twenty
                            // checks at most.
                            if (System.currentTimeMillis() - mills > 1000 * 10) {
                                break;
                            }
                        }
                        if (mLineTemp == null) {
                            mHandler.sendEmptyMessage(MSG_CMD_GRANT_TIMEOUT);
                        } else {
                            // The first three characters are the reply code. For both accepted
                            // codes the device id is the text after "=" in the second comma field:
                            // "CODE ok,device=D1" gives "D1", which selects the local Directory.
                            int replyCode = Integer.parseInt(mLineTemp.substring(0, 3));
                            if (replyCode == TU_Config.FTP.GRANT_WITELIST_OK) {
                                String deviceId = mLineTemp.split(",")[1].split("=")[1].trim();
                                directory.initMyDir(deviceId);
                                mHandler.sendEmptyMessage(MSG_CMD_GRANT_OK);
                            } else if (replyCode == TU_Config.FTP.GRANT_OK) {
                                String deviceId = mLineTemp.split(",")[1].split("=")[1].trim();
                                directory.initMyDir(deviceId);
                                mHandler.sendEmptyMessage(MSG_CMD_GRANT_OK);
                            } else {
                                mHandler.sendEmptyMessage(MSG_CMD_GRANT_FAILED);
                            }
                        }
                    } else {
                        mHandler.sendEmptyMessage(MSG_CMD_GRANT_FAILED);
                    }
                }
            } catch (SocketException e) {
                try {
                    mFTPClient.disconnect(false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_CMD_GRANT_FAILED);
            } catch (Exception ex) {
                mHandler.sendEmptyMessage(MSG_CMD_GRANT_FAILED);
                ex.printStackTrace();
            }
        }
    }

    public class CmdPWD extends FtpCmd {
        /**
         * Only logs the current directory; it relocks even after a refused unlock and always
         * reopens listen mode at the end.
         */
        @Override
        public void run() {
            try {
                if (!isConnect()) {
                    mHandler.sendEmptyMessage(MSG_CMD_CONNECT_FAILED);
                    return;
                }
                closeListenMode();
                boolean succ = sendUnLockCommand();
                if (succ) {
                    String pwd = mFTPClient.currentDirectory();
                    logv("pwd --- > " + pwd);
                }
                sendLockCommand();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (FTPException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            openListenMode();
        }
    }

    public class DameonFtpConnector implements Runnable {
        /**
         * Retries the control connection every 2000 ms while the running flag is set; the address
         * is refreshed when Wi-Fi is enabled or a DHCP server address is known.
         */
        @Override
        public void run() {
            while (sFtpContext.mDameonRunning) {
                if (isWifiOpen(mContext)) {
                    try {
                        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                        if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED || wifiMgr.getDhcpInfo().serverAddress != 0) {
                            ip = toIP(wifiMgr.getDhcpInfo().serverAddress);
                            port = GFtpUtils.port;
                        }
                        if (!mFTPClient.isConnected()) {
                            mFTPClient.connect(ip, port);
                            mFTPClient.login("GarmeVia", TELE_DEVICENO + "main");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(MAX_DAMEON_TIME_WAIT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class ListenerFtpServer implements Runnable {
        /**
         * Watches the control socket for lines the server sends on its own while commands are
         * idle.
         */
        InputStream in;
        Socket socket;

        @Override
        public void run() {
            BufferedReader br = null;
            while (sFtpContext.mDameonRunning) {
                try {
                    if (socket == null) {
                        socket = mConnector.getSocket();
                    }
                    if (in == null) {
                        // The socket is the one inside mConnector, so a reconnect that replaces
                        // the connector gets picked up only by a new listener thread.
                        socket = mConnector.getSocket();
                        in = socket.getInputStream();
                        InputStreamReader ir = new InputStreamReader(in);
                        br = new BufferedReader(ir);
                    }
                    if (!isWifiOpen(mContext)) {
                        throw new Exception("wifi连接断开");
                    }
                    if (!socket.isConnected() || socket.isInputShutdown()) {
                        throw new Exception("连接断开");
                    }
                    in.available();

                    try {
                        // The 200 ms pause sets the polling rate of the loop.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                    int len = in.available();
                    // A line is read only in listen mode and only when bytes are waiting, so
                    // commands' replies stay on the socket while they run and readLine does not
                    // wait on an idle socket.
                    if (mListenMode && (len > 0)) {
                        String line = br.readLine();
                        handleCommand(line);
                    }

                } catch (Exception e) {
                    sFtpContext.mDameonRunning = false;
                    mHandler.sendEmptyMessage(MSG_CMD_CONNECT_FAILED);
                    e.printStackTrace();
                }
            }
        }


        /**
         * 解析指令
         *
         * @param comm
         */
        public void handleCommand(String comm) {
            // The first three characters must be digits; a shorter or non-numeric line throws, and
            // run treats that as a lost connection. Lines other than new-file notices are only
            // stored, and CmdGrant reads them from there.
            if (Integer.parseInt(comm.substring(0, 3)) == TU_Config.FTP.GRANT_RECEIVE_FILE) {
                mLineTemp = comm;
                mHandler.sendEmptyMessage(MSG_RECEIVE_FILE);
            } else {
                mLineTemp = comm;
                Log.d("FTPContext:", "收到服务端指令 >>>>>>>>>> ：" + comm);
            }
        }



        /**
         * 重新连接
         */
        public void reConnect() {
            in = null;
            // With the socket and stream cleared, the next pass of run fetches them again; the
            // grant is dropped so the new connection requests it anew.
            socket = null;
            sFtpContext.mDameonRunning = false;
            mIsGranted = false;
            executeConnectRequest();
        }
    }


    public static String getDeviceName() {
        // Manufacturer string sent with the grant request.
        return Build.MANUFACTURER;
    }


    public static class DialogClickListener implements View.OnClickListener {
        /**
         * Expects "key=path,key=size", for example "p=/DCIM/a.jpg,s=2048".
         */
        String mFilePath;
        Dialog mDialog;

        public DialogClickListener(String path, Dialog dialog) {
            this.mFilePath = path;
            this.mDialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // The right button queues a download. With the sample above, the path is
            // "/DCIM/a.jpg", the size 2048 and the file name "a.jpg". A size that is not a number
            // throws out of onClick.
            if (view.getId() == R.id.dgRightBtn) {
                Async_record record = new Async_record();
                MyFTPFile ftpFile = new MyFTPFile();
                FTPFile ff = new FTPFile();
                String path = mFilePath.split(",")[0].split("=")[1];
                String size = mFilePath.split(",")[1].split("=")[1];
                String filename = path.contains("/") ? path.substring(path.lastIndexOf("/") + 1) : path;
                record.name = path;
                record.status = Async_record.Status.progess.value;
                ff.setSize(Long.valueOf(size));
                ff.setName(filename);
                ftpFile.path = path;
                ftpFile.file = ff;
                record.setMyFtpFile(ftpFile);
                List<Async_record> list = new ArrayList<Async_record>();
                list.add(record);
                // Queued as a one-item list through the singleton with an interval of 1000, then
                // the download listener is told to refresh.
                sFtpContext.addToDownList(list, sFtpContext.downloadListener, sFtpContext.downloadActivity, 1000);
                if (sFtpContext.downloadListener != null) {
                    sFtpContext.downloadListener.updateProgress(null);
                }

            }
            // The dialog closes for any click, whatever the button.
            if (mDialog != null)
                mDialog.dismiss();
        }
    }


    public static class StopThread extends Thread {
        /**
         * Stops the given downloads off the UI thread.
         */
        List<Async_record> mRecord;
        FTPClient mClient;

        public StopThread(List<Async_record> records) {
            this.mRecord = records;
        }

        public void run() {
            for (Async_record ar : mRecord) {
                try {

                    // Steps run in order for each record; the first one that throws, for example
                    // on a record whose transfer has not stored its client yet, skips the rest for
                    // that record and marks it failed.
                    ar.mFuture.cancel(true);
                    ar.mSocket.shutdownOutput();
                    ar.mSocket.close();
                    ar.mClient.abortCurrentDataTransfer(false);
                    ar.mClient.disconnect(false);
                } catch (Exception e) {
                    ar.listener.failed();
                }
            }
        }
    }


    /**
     * @param list                要下载的文件列表
     * @param listener            下载完成的监听者
     * @param activity            要刷新界面的界面
     * @param downloadInterval    刷新时间间格
     */

    public void addToDownList(List<Async_record> list, FtpDownLoadListener listener, Activity activity, int downloadInterval) {
        // An empty or null list throws. The listener and activity replace the previous ones, and
        // the download-list runnable is queued only while isDown is false.
        if (list == null || list.size() == 0) {
            throw new RuntimeException("list 不可以为空");
        }
        sFtpContext.downloadListener = listener;
        sFtpContext.downloadActivity = activity;
        if (!isDown) {
            sFtpContext.mDownloadPool.execute(sFtpContext.mCmdFactory.createCmdDownList());
        }
        for (int i = 0; i < list.size(); i++) {
            Async_record record = list.get(i);
            boolean exist = false;
            Async_record toDelete = null;
            for (int j = 0; j < mDatalist.size(); j++) {
                Async_record rin = mDatalist.get(j);
                // A record matches when its name and device id equal the new one; only the first
                // match is looked at.
                if (record.name != null && record.name.equals(rin.name) && rin.deviceID != null && rin.deviceID.equals(directory.deviceID)) {
                    File file = new File(rin.path);

                    // A failed record or one whose local file is gone is deleted so the file can
                    // be downloaded again; a live match skips the new record.
                    if (rin.status == Async_record.Status.faild.value || !file.exists()) {
                        AsynRecordDao.delete(rin);
                        //如果有需要删除的
                        toDelete = rin;
                    } else {
                        exist = true;
                    }
                    break;
                }
            }
            if (toDelete != null)
                mDatalist.remove(toDelete);

            if (!exist) {
                Loger.d("文件在入下载" + record.name);
                record.deviceID = directory.deviceID;
                AsynRecordDao.save(record);
                // Inserted at index 0 so the newest download comes first; the Future is kept so
                // StopThread can cancel it.
                mDatalist.add(0, record);
                Future<?> future = sFtpContext.mDownloadPool.submit(sFtpContext.mCmdFactory.createCmdDown(record));
                record.mFuture = future;
            } else {
                Loger.d("文件存在, 略过" + record.name);
            }
        }
    }

    public static void setDownListener(FtpDownLoadListener listener, Activity activity, int downloadInterval) {
        // The interval field always receives 2000 ms.
        sFtpContext.downloadListener = listener;
        sFtpContext.downloadActivity = activity;
        sFtpContext.downloadInterval = 2000;
    }


}
