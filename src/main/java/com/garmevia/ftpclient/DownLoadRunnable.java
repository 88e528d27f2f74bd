/*
 * While ftp.isDown stays true, checks every two seconds whether the download activity has window
 * focus. If it does, it sends a progress update to downloadListener. Once no record in
 * FTPContext.mDatalist has progress status, it calls onDownloadEnd and clears isDown. Clearing
 * isDown elsewhere stops the loop after the current sleep.
 */
package com.garmevia.ftpclient;

import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.util.Loger;

public class DownLoadRunnable extends FTPContext.FtpCmd {

    public static final long OVEW_TIME = 30 * 60 * 1000;
    public static final long DOWNLOAD_INTERVAL = 2000;
    FTPContext ftp;

    public DownLoadRunnable(FTPContext ftp) {
        this.ftp = ftp;
        System.out.println("Thread name" + Thread.currentThread().getName());
    }

    @Override
    public void run() {
        ftp.isDown = true;
        while (ftp.isDown) {
            Loger.d(" DownLoadRunnable 正在下载");
            try {
                Thread.sleep(DOWNLOAD_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // An unfocused screen keeps the loop polling without ever ending it.
            if (ftp.downloadActivity == null || !ftp.downloadActivity.hasWindowFocus()) {
                Loger.d("activity 不在当前显示, 不在更新状态");
                continue;
            }
            // Stays true for an empty list, so an empty list ends the loop on the first focused
            // check.
            boolean end = true;
            for (int i = 0; i < FTPContext.mDatalist.size(); i++) {
                Async_record ar = FTPContext.mDatalist.get(i);
                if (ar.status == Async_record.Status.progess.value) {
                    end = false;
                    break;
                }
            }
            if (ftp.downloadListener != null) {
                Loger.d("DownLoadRunnable 更新下载状态");
                ftp.downloadListener.updateProgress(null);
            }
            if (end) {
                if (ftp.downloadListener != null) {
                    ftp.downloadListener.onDownloadEnd(null);
                }
                Loger.d(" DownLoadRunnable 下载结束");
                ftp.isDown = false;
            }
        }
    }

}
