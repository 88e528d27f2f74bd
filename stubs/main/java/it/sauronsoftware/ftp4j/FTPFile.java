/*
 * Replacement of the ftp4j library (it.sauronsoftware.ftp4j), own code written from the app's callers:
 * one entry of a directory listing.
 */
package it.sauronsoftware.ftp4j;

import java.util.Date;

public class FTPFile {
	public static final int TYPE_FILE = 0;
	public static final int TYPE_DIRECTORY = 1;

	private String name;
	private int type;
	private long size;
	Date modifiedDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public Date getModifiedDate() {
		return modifiedDate;
	}

	@Override
	public String toString() {
		return "FTPFile [name=" + name + ", type=" + type + ", size=" + size + ", modifiedDate=" + modifiedDate + "]";
	}
}
