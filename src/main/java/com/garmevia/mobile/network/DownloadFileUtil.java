/*
 * Keeps a queue of file downloads and records each one's outcome in a SQLite table through xUtils
 * `DbUtils`. `getInstance` must be called first, because it sets the context and the database that
 * the other methods use. `addToDownload` resolves a safe local path, queues the item and starts an
 * xUtils download whose callback tracks size and percent, then writes state 1 or 0 to the table
 * and drops the item from the queue. While any queued item is still in state 2, a background loop
 * posts empty message 0 to `mHandler` about once a second so a screen can refresh. The remaining
 * methods list, count, delete and mark items read.
 */
package com.garmevia.mobile.network;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.widget.CheckBox;

import com.garmevia.mobile.util.TU_Config;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class DownloadFileUtil {
	/**
	 * Created once by `getInstance`; the download callbacks and all query methods use it, so
	 * `getInstance` has to run before any of them.
	 */
	static DbUtils dbUtils;
	private static String DBNAME = "async_receive.db";
	private static DownloadFileUtil mInstance = new DownloadFileUtil();
	static HttpUtils mDownloader = new HttpUtils();
	/**
	 * Shared by `addToDownload` and the polling thread: `addToDownload` starts a new poll thread
	 * only while this is false, and the thread keeps looping while it stays true.
	 */
	static boolean isDownloading = false;
	/**
	 * In-memory queue of items added in this process; the callbacks and `deleteItems` remove items
	 * from it. Readers iterate over clones so removals from other threads do not disturb the loop.
	 */
	public Vector<ReceiveItem> Downloading = new Vector<ReceiveItem>();
	/**
	 * When set by a caller, it receives an empty message with what = 0 on every poll pass.
	 */
	public static Handler mHandler;
	static Context mContext;

	@Table(name = "tb_receive")
	public static class ReceiveItem {
		@Column(column = "time")
		private String time;

		@Column(column = "type")
		private int type;

		@Column(column = "url")
		private String url;

		@Column(column = "percent")
		private int percent;

		@Column(column = "size")
		private long size;

		@Column(column = "fileName")
		private String fileName;

		@Column(column = "state")
		private int state = 2;// 2 下载中，1下载成功， 0下载失败

		/**
		 * 0 means unread and 1 means read; `getUnreadCount` and `makeAllread` use this column
		 * directly in raw SQL.
		 */
		@Column(column = "read")
		private int read = 0;

		@Transient
		public HttpHandler<File> handler;

		/**
		 * Primary key; `getLocalList` sorts on it in descending order.
		 */
		@Id
		private int id;

		public CheckBox box;
		@Transient
		public boolean isSelect = false;

		public int getRead() {
			return read;
		}

		public void setRead(int read) {
			this.read = read;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public long getSize() {
			return size;
		}

		public void setSize(long size) {
			this.size = size;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public int getPercent() {
			return percent;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public void setPercent(int percent) {
			this.percent = percent;
		}
	}

	/**
	 * Returns the one eager instance. Context and database are set only on the first call, and
	 * later arguments are ignored. Only the application context is kept, so the static field does
	 * not hold on to the caller's Activity.
	 */
	public static DownloadFileUtil getInstance(Context context) {
		if (mContext == null) {
			mContext = context.getApplicationContext();
		}
		if (dbUtils == null) {
			dbUtils = DbUtils.create(context, DBNAME);
		}
		return mInstance;
	}

	/**
	 * Bound to a single item: progress goes into that item's fields, and the final state is saved
	 * to the table.
	 */
	class DownloadRequestCallBack extends RequestCallBack<File> {
		private ReceiveItem mItem;

		public DownloadRequestCallBack(ReceiveItem item) {
			mItem = item;
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			mItem.setSize(total);
			if (total > 0) {
				// Example: total 2000 and current 500 give 25. When the total is unknown (0 or
				// less), the percent keeps its last value, but size still takes the raw total.
				mItem.setPercent((int) (current * 100 / total));
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			mItem.setState(0);
			try {
				// The item leaves the queue only after its row saves. A `DbException` skips the
				// removal, so the item stays queued with its new state.
				dbUtils.saveOrUpdate(mItem);
				Downloading.remove(mItem);
			} catch (DbException e) {
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			mItem.setState(1);
			try {
				dbUtils.saveOrUpdate(mItem);
				Downloading.remove(mItem);
			} catch (DbException e) {
			}
		}
	}

	/**
	 * `localFile` may throw `IllegalArgumentException` before anything is queued. The item is not
	 * written to the table here; its first save happens in the success or failure callback. The
	 * download is started with resume on and auto-rename off.
	 */
	public void addToDownload(ReceiveItem item) {
		File target = localFile(item);
		Downloading.add(item);
		item.handler = mDownloader.download(item.getUrl(), target
				.getAbsolutePath(), true, false, new DownloadRequestCallBack(
				item));
		if (!isDownloading) {
			isDownloading = true;
			new Thread(new DownloadRun()).start();
		}
	}

	/**
	 * Places `fileName` inside the download directory. If the name escapes it, for example
	 * "a/../../b.zip", only the last component "b.zip" is used. If that still escapes, as ".."
	 * does, the method throws.
	 */
	public File localFile(ReceiveItem item) {
		String path = TU_Config.FILE_PATH.getLocalDirPath("download");
		// Adding "." makes the canonical base resolve to the directory itself.
		File base = new File(path, ".");
		File file = new File(path, item.getFileName());
		if (!isWithin(base, file)) {
			file = new File(path, new File(String.valueOf(item.getFileName()))
					.getName());
			if (!isWithin(base, file)) {
				throw new IllegalArgumentException("invalid file name: "
						+ item.getFileName());
			}
		}
		return file;
	}

	/**
	 * Compares canonical paths with a trailing separator so that "/dl" does not match "/dl2/x";
	 * the base directory itself does not count as within. Any `IOException` counts as outside,
	 * which makes `localFile` reject the name.
	 */
	private static boolean isWithin(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	class DownloadRun implements Runnable {

		@Override
		public void run() {
			while (isDownloading) {
				// The flag is cleared, then set again only if a snapshot item is still in state 2.
				// The pass after the last download ends still sends one message before the loop
				// exits.
				isDownloading = false;
				Vector<ReceiveItem> snapshot = (Vector<ReceiveItem>) Downloading
						.clone();
				for (ReceiveItem item : snapshot) {
					if (item.state == 2) {
						isDownloading = true;
						break;
					}
				}
				if (mHandler != null) {
					mHandler.sendEmptyMessage(0);
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
		}
	}

	/** Deletes the items' records, and their local files too when withFiles. */
	public void deleteItems(List<ReceiveItem> items, boolean withFiles) {
		// Items in state 2 are cancelled and dequeued, and their rows are left alone. Other items
		// also have their table row deleted. Files are removed only when `withFiles` is true. Each
		// item's exceptions are caught and printed, so the remaining items are still processed.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).state == 2) {
				Downloading.remove(items.get(i));
				try {
					items.get(i).handler.cancel();
					File file = localFile(items.get(i));
					if (withFiles && file.exists()) {
						file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Downloading.remove(items.get(i));
				try {
					dbUtils.delete(items.get(i));
					File file = localFile(items.get(i));
					if (withFiles && file.exists()) {
						file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Newest id first; any database error returns null.
	 */
	public List<ReceiveItem> getLocalList() {
		List<ReceiveItem> items = null;
		try {
			items = dbUtils.findAll(Selector.from(ReceiveItem.class).orderBy(
					"id", true));
		} catch (Exception e) {
		}
		return items;
	}

	public int getLocalCount() {
		int count = 0;
		try {

			// Row count of `tb_receive`, or 0 on any error.
			count = (int) dbUtils.count(ReceiveItem.class);
		} catch (Exception e) {
		}
		return count;
	}

	public int getUnreadCount() {
		int size = 0;
		try {
			// The cursor is closed in `finally`; an empty result or an error leaves 0.
			Cursor cursor = dbUtils
					.execQuery("select count(*) from tb_receive where read = 0");
			try {
				if (cursor.moveToNext()) {
					size = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
		}

		return size;
	}

	public void makeAllread() {
		try {
			// Touches only table rows; in-memory queued items are handled by
			// `makeAllDownloadingRead`.
			dbUtils.execNonQuery("update tb_receive set read = 1 where read = 0");
		} catch (Exception e) {
		}
	}

	/**
	 * `addToDownload` does not write the item to the table, so in-progress items are counted here
	 * rather than by `getUnreadCount`.
	 */
	public int getDownloadingUnread() {
		int size = 0;
		Vector<ReceiveItem> snapshot = (Vector<ReceiveItem>) Downloading.clone();
		for (ReceiveItem receiveItem : snapshot) {
			if (receiveItem.read == 0)
				size++;
		}
		return size;
	}

	public void makeAllDownloadingRead() {
		Vector<ReceiveItem> snapshot = (Vector<ReceiveItem>) Downloading.clone();
		// Changes only the in-memory flag; it reaches the table when the download callback saves
		// the item.
		for (ReceiveItem receiveItem : snapshot) {
			if (receiveItem.read == 0)
				receiveItem.read = 1;
		}

	}
}
