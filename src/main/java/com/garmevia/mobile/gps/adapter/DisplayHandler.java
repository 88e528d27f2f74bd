/*
 * Handles download-finished messages for list thumbnails on the handler's thread; each message
 * carries a DownLoadItem whose local thumbnail file is found through isExist. A successful
 * download is taken off the shared in-progress list and, if the file is present, decoded into the
 * item's ImageView. Any other outcome deletes the local file, so a later display finds nothing and
 * downloads again.
 */
package com.garmevia.mobile.gps.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.mobile.gps.ftp.DownLoadItem;
import com.garmevia.mobile.gps.ftp.GFtpUtils;

import java.io.File;

public class DisplayHandler extends Handler {

    Context mContext;

    public DisplayHandler(Context context) {
        mContext = context;
    }

    @Override
    public void handleMessage(Message msg) {
        DownLoadItem ditem = (DownLoadItem) msg.obj;
        File localFile = isExist(ditem.getmFileName(), mContext,
                ditem.getmDeviceNo());
        if (ditem.getStatus() == DownLoadItem.SUCCESS) {
            GFtpUtils.mDownLoading.remove(ditem);
            if (localFile != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                // The ImageView may have been tagged with another item since the download began,
                // so the bitmap is set only while its tag still equals this item.
                if (ditem.getmImage().getTag().equals(ditem)) {
                    ditem.getmImage().setImageBitmap(bitmap);
                }
                return;
            }
        }
        if (localFile != null && localFile.exists()) {
            localFile.delete();
        }
    }

    public static File isExist(String fileName, Context cxt, String deviceNo) {
        File localFile = null;
        // cxt and deviceNo only gate the lookup, and the path is built from fileName alone; the
        // result is null unless the file exists.
        if (fileName != null && cxt != null && deviceNo != null) {
            File dir = FTPContext.sFtpContext.directory.getMyLocalFilePath("/.thumbnail");
            localFile = new File(dir, fileName);
            localFile = localFile.exists() ? localFile : null;
        }
        return localFile;
    }
}
