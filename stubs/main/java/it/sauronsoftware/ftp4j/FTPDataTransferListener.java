/*
 * Replacement of the ftp4j library (it.sauronsoftware.ftp4j), own code written from the app's callers:
 * what FTPClient.download reports while a file comes in.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

	void started();

	void transferred(int length);

	void completed();

	void aborted();

	void failed();
}
