/*
 * Manages local folders on external storage. init creates GarmeVia and its ".c" cache folder;
 * initMyDir(String) and initDownloadDir then create per-device subfolders inside it, and
 * getMyLocalFilePath resolves paths inside the current device folder. init must run first because
 * the other methods build on appRootPath, and getMyLocalFilePath also needs initMyDir(String) to
 * have set myDirectory.
 */
package com.garmevia.ftpclient;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Local folders on external storage: GarmeVia, its cache ".c", and one folder per device.
 */
public class Directory {

    /**
     * Set true only when init finds external storage; the mkdirs results are not checked.
     */
    public boolean isInitSucc = false;
    public static final String DEVICE_INFO_FILE = "device.ini";
    public static final String APPLICATION_DIR = "Tuhu";
    File mSdcardRootPath;
    // 在手机上创建的，本程序专用的文件夹
    File appRootPath;
    // 在手机上创建的，当前设备专用的文件夹
    File myDirectory;
    // 缓存文件夹
    File cacheDir;
    public String deviceID;

    FTPContext ftp;

    public boolean init(FTPContext ftp) {
        this.ftp = ftp;
        // 手机根目录
        mSdcardRootPath = Environment.getExternalStorageDirectory();
        if (mSdcardRootPath == null || !mSdcardRootPath.exists()) {
            return false;
        } else {
            //创建程序专用文件夹 GarmeVia/ 在sdcard上
            appRootPath = new File(mSdcardRootPath, "GarmeVia");
            if (!appRootPath.exists()) {
                appRootPath.mkdirs();
            }
            //创建手机上的缓存文件夹
            cacheDir = new File(appRootPath, ".c");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            isInitSucc = true;
        }
        return true;
    }

    /**
     * Creates nothing and always returns false.
     */
    public boolean initMyDir() {
        return false;
    }

    /**
     * deviceID is stored even if creation then fails; the result of mkdirs is returned only when
     * the folder was missing.
     */
    public boolean initMyDir(String deviceId) {
        this.deviceID = deviceId;
        //创建当前设备的专用文件夹
        myDirectory = new File(appRootPath, this.deviceID);
        if (!myDirectory.exists()) {
            return myDirectory.mkdirs();
        }
        return true;
    }

    /**
     * Unlike initMyDir, leaves deviceID and myDirectory unchanged.
     */
    public boolean initDownloadDir(String deviceId) {
        //创建指定设备的专用文件夹
        File dir = new File(appRootPath, deviceId);
        if (!dir.exists()) {
            return dir.mkdirs();
        }
        return true;
    }

    /**
     * "a\\b\\c.txt" becomes "a/b/c.txt", which creates myDirectory/a/b and returns
     * myDirectory/a/b/c.txt. A path that resolves outside myDirectory, such as "../x", throws
     * IllegalArgumentException.
     */
    public File getMyLocalFilePath(String path) {
        path = path.replace("\\", "/");
        if (!isInsideDir(myDirectory, new File(myDirectory, path))) {
            throw new IllegalArgumentException("Path is outside the device directory: " + path);
        }
        int index = path.lastIndexOf("/");
        // Index 0, as in "/c.txt", means no parent folder to create.
        if (index > 0) {
            String parentPath = path.substring(0, index);
            File dir = new File(myDirectory, parentPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return new File(myDirectory, path);
    }

    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Adding the separator stops a sibling such as /x/dev2 from matching base /x/dev. An
            // IOException counts as outside.
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
