/*
 * Replacement of the ftp4j library (it.sauronsoftware.ftp4j), own code written from the app's callers:
 * the server answered a command with a failure code.
 */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {
	private final int code;

	public FTPException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
