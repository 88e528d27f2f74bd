package com.garmevia.mobile.async;

import android.net.Uri;

/**
 * Address of the download records that FTPContext's save/update/delete name. Nothing calls those
 * methods: the records the app uses are kept by AsynRecordDao.
 */
public class AsyncDatabase {
	public static final Uri URI = Uri.parse("content://com.garmevia.mobile.async/records");
}
