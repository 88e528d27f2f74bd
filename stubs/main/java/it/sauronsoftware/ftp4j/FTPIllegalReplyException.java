/*
 * Replacement of the ftp4j library (it.sauronsoftware.ftp4j), own code written from the app's callers:
 * a reply that is no FTP reply. commons-net reports it as MalformedServerReplyException, an IOException;
 * FTPClient.login hands it on as this exception, as ftp4j does.
 */
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {
}
