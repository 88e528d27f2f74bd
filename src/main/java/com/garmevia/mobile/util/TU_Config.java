/*
 * Holds constants the app shares: command and file-prefix strings, numeric status codes, auth
 * values, and local and remote folder names. FILE_PATH also turns a local folder name into an
 * absolute path under the ROOT folder on external storage, creating that folder when it is
 * missing.
 */
package com.garmevia.mobile.util;

import android.os.Environment;

import java.io.File;

public final class TU_Config {

    public static final String CUSTOM_UNLOCK = "unlock";

    public static final String CUSTOM_LOCK = "lock";

    public static final String CUSTOM_GRANT = "grant";

    public static final String CUSTOM_CMD = "CUSTOM";

    public static final String CUSTOM_DEVICE = "deviceinfo";
    public static final String LIST_GPS_FILE = "yiershuo";

    public static final String PHOTO_PREFFIX = "P";

    public static final String VIDEO_PREFFIX = "V";

    public static final int DEVICEID_LENGTH = 15;

    public static final String AuthName = "GarmeVia";

    public static final String AuthPwd = "AUTH_PASSWORD_PLACEHOLDER";

    public static final String KEY_SYS_TIME = "sysTime";

    public final static class FTP {
        public final static int OK = 101;
        public final static int GRANT_WAIT = 101;
        public final static int GRANT_WITELIST_OK = 102;
        public final static int GRANT_BLACKLIST = 103;
        public final static int GRANT_OK = 104;
        public final static int GRANT_FAILD = 105;
        public final static int GRANT_TIMEOUT=106;
        public final static int SERVER_BUSYING = 201;
        public final static int GRANT_RECEIVE_FILE = 901;

        public final static int STATUS_LOCK = 531;
        public final static int STATUS_NO_GRANT = 532;
    }


    public static final class FILE_PATH {


        public final static String ROOT = "GarmeVia";
        public final static String DOWNLOAD = "download";
        public final static String TRACKS = "gps_rec";
        public final static String REMOTE_ROOT = "GarmeVia";
        /**
         * The remote folder names start with a slash, while the local names above do not.
         */
        public final static String REMOTE_DR_PHOTO = "/drive_photo";
        public final static String REMOTE_DR_VIDEO = "/drive_record";
        public final static String REMOTE_DR_THUMBNAIL = "/.thumbnail";
        public final static String REMOTE_DR_Track = "/gps_rec";
        public final static String REMOTE_DR_EVENT = "/drive_event";

        /**
         * Joins ROOT onto the external storage directory and returns the absolute path. This
         * method does not create the folder.
         */
        public static String getRootDir() {
            File dir = Environment.getExternalStorageDirectory();
            dir = new File(dir, ROOT);
            return dir.getAbsolutePath();
        }

        /**
         * Example: getLocalDirPath(DOWNLOAD) returns the external storage path followed by
         * /GarmeVia/download. It first creates that folder and any missing parents if they are
         * absent, and returns the path whether or not the folder already existed.
         */
        public static String getLocalDirPath(String path) {
            final String dir = getRootDir();
            File file = new File(dir, path);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.getAbsolutePath();
        }

    }
}
