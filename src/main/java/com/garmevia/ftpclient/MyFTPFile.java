/*
 * Pairs an ftp4j FTPFile and its path with per-row list state: the selection flag, the row's view
 * and checkbox, and its position.
 */
package com.garmevia.ftpclient;

import android.view.View;
import android.widget.CheckBox;

import it.sauronsoftware.ftp4j.FTPFile;

public class MyFTPFile {
	public FTPFile file;
	public String path;
	public boolean isSelect;
	public View cover;
	public CheckBox select;
	public int position;
	@Override
	public String toString() {
		return "MyFTPFile [file=" + file + ", path=" + path + ", isSelect="
				+ isSelect + ", cover=" + cover + ", select=" + select + ", position=" + position + "]";
	}
	
}
