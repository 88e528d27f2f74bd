/*
 * Callbacks for the FTP connection state, a directory listing with its path, and reform(int).
 */
package com.garmevia.ftpclient;

import java.util.List;

public interface FTPListener {
    public void connectStatus(boolean isConnected);

    public void refreshCurrentDir(List<MyFTPFile> files, String currentDir);

    public void reform(int what);
}
