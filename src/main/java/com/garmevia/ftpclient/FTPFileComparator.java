/*
 * Comparators for sorting MyFTPFile lists by name, time, type or size, and Async_record lists by
 * status. In each one, a non-null f1 compared with a null f2 returns 1, so nulls sort first.
 */
package com.garmevia.ftpclient;

import com.garmevia.mobile.async.data.Async_record;

import it.sauronsoftware.ftp4j.FTPFile;

import java.util.Comparator;

public class FTPFileComparator {

	/**
	 * 文件比较器，按文件名倒序
	 */
	public final static Comparator<MyFTPFile> COMPARATOR_NAME = new Comparator<MyFTPFile>() {
		@Override
		public int compare(MyFTPFile f1, MyFTPFile f2) {
			if (f2 == null)
				return 1;
			if (f1 == null)
				return -1;
			// Negating reverses string order, so "b" comes before "a".
			return -f1.file.getName().compareTo(f2.file.getName());
		}
	};

	/**
	 * 文件比较器，按修改时间倒序
	 */
	public final static Comparator<MyFTPFile> COMPARATOR_TIME = new Comparator<MyFTPFile>() {
		@Override
		public int compare(MyFTPFile f1, MyFTPFile f2) {
			if (f2 == null)
				return 1;
			if (f1 == null)
				return -1;
			return -f1.file.getModifiedDate().compareTo(f2.file.getModifiedDate());
		}
	};

	/**
	 * 文件比较器，按文件类型排序
	 */
	public final static Comparator<MyFTPFile> COMPARATOR_TYPE = new Comparator<MyFTPFile>() {
		@Override
		public int compare(MyFTPFile f1, MyFTPFile f2) {
			if (f2 == null)
				return 1;
			if (f1 == null)
				return -1;

			// Folders and other non-file types come before files, and among themselves sort by
			// name ascending.
			if (f1.file.getType() == FTPFile.TYPE_FILE
					&& f2.file.getType() != FTPFile.TYPE_FILE) {// 文件夹放在文件之前
				return 1;
			}
			if (f1.file.getType() != FTPFile.TYPE_FILE
					&& f2.file.getType() == FTPFile.TYPE_FILE) {
				return -1;
			}
			if (f1.file.getType() != FTPFile.TYPE_FILE
					&& f2.file.getType() != FTPFile.TYPE_FILE) {// 都不是文件则通过名字进行比较
				return f1.file.getName().compareTo(f2.file.getName());
			} else {// 都是文件则通过后缀名进行比较
				String s1 = f1.file.getName();
				String s2 = f2.file.getName();
				// Files with an extension come before files without one, and extensions sort
				// descending: "x.txt" before "y.jpg". "a.tar.gz" is ranked by "gz", and ".hidden"
				// splits into "" and "hidden", so it counts as having an extension.
				String[] ss1 = s1.split("\\.");
				String[] ss2 = s2.split("\\.");
				if (ss1.length > 1 && ss2.length <= 1) {
					return -1;
				} else if (ss1.length <= 1 && ss2.length > 1) {
					return 1;
				} else {
					return -ss1[ss1.length - 1].compareTo(ss2[ss2.length - 1]);
				}
			}
		}
	};

	/**
	 * 文件比较器，按文件大小倒序
	 */
	public final static Comparator<MyFTPFile> COMPARATOR_SIZE = new Comparator<MyFTPFile>() {
		@Override
		public int compare(MyFTPFile f1, MyFTPFile f2) {
			if (f2 == null)
				return 1;
			if (f1 == null)
				return -1;
			// Larger first.
			return -Long.compare(f1.file.getSize(), f2.file.getSize());
		}
	};

	public static final Comparator<Async_record> COMPARATOR_ASYNC_RECORD = new Comparator<Async_record>() {

		@Override
		public int compare(Async_record f1, Async_record f2) {
			if (f2 == null)
				return 1;
			if (f1 == null)
				return -1;
			// 按照下载状态排序
			if (f1.status > f2.status) {
				return -1;
			} else if (f1.status < f2.status) {
				return 1;
			} else {
				// 按照开始时间排序
				if (f1.startTime > f2.startTime) {
					return -1;
				} else if (f1.startTime < f2.startTime) {
					return 1;
				} else {// 按ID
					if (f1.id > f2.id) {
						return 1;
					} else {
						return f1.id == f2.id ? 0 : -1;
					}
				}
			}
		}
	};

}
