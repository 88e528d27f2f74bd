/*
 * ftp4j transfer callbacks for one Async_record. Each callback sets the record's status, times or
 * byte count and saves it through AsynRecordDao.update. aborted and failed delete the partial
 * local file at record.path, and completed sets currentLength to the full size.
 */
package com.garmevia.ftpclient;

import com.garmevia.mobile.async.AsynRecordDao;
import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.util.Loger;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;

public class DownloadFTPDataTransferListener implements FTPDataTransferListener {
    public static final long OVERTIME = 50L;
    public static final long OVERSIZE = 100 * 1024;
    File file;
    Async_record record;
    static long size = 0;
    static long lastsize = 0;
    static long lasttime = System.currentTimeMillis();
    boolean isRemove = false;

    public DownloadFTPDataTransferListener(Async_record record) {
        this.record = record;
    }

    @Override
    public void aborted() {
        // Unlike failed, leaves endTime unset.
        record.status = Async_record.Status.faild.value;
        File file = new File(record.path);
        if (file.exists()) {
            file.delete();
        }
        AsynRecordDao.update(record);
        remove();
        Loger.d("文件" + record.name + "被忽略");
    }

    @Override
    public void completed() {
        record.status = Async_record.Status.succ.value;
        record.endTime = System.currentTimeMillis();
        // Overwrites the running total so a finished record always shows its full size.
        record.currentLength = record.size;
        AsynRecordDao.update(record);
        remove();
        Loger.d("文件" + record.name + "下载结束");
    }

    @Override
    public void failed() {
        record.status = Async_record.Status.faild.value;
        record.endTime = System.currentTimeMillis();
        File file = new File(record.path);
        if (file.exists()) {
            file.delete();
        }
        AsynRecordDao.update(record);
        remove();
        Loger.d("文件" + record.name + "下载失败");
    }

    @Override
    public void started() {
        record.startTime = System.currentTimeMillis();
        Loger.d("文件" + record.name + "开始下载");
        AsynRecordDao.update(record);
    }

    @Override
    public void transferred(int length) {
        record.status = Async_record.Status.progess.value;
        // Adds up the chunk sizes onto the record's existing value: chunks of 4096 and 1000
        // starting from 0 give 5096.
        record.currentLength += length;
        AsynRecordDao.update(record);
    }

    /**
     * Sets the flag on the first call; later calls leave it true.
     */
    public void remove() {
        if (!isRemove) {
            isRemove = true;
        }
    }

    /**
     * Sends a refresh through the shared FTPContext.sFtpContext listener; none of the transfer
     * callbacks call it.
     */
    public void update() {
        if (FTPContext.sFtpContext.downloadListener != null) {
            FTPContext.sFtpContext.downloadListener.updateProgress(null);
        }
    }
}
