/*
 * Replacement of the ftp4j library (it.sauronsoftware.ftp4j), own code written from the app's callers:
 * the server's reply to a custom command.
 */
package it.sauronsoftware.ftp4j;

public class FTPReply {
	private final int code;

	public FTPReply(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
