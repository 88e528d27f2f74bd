/*
 * Replacement of the ftp4j library (it.sauronsoftware.ftp4j), own code written from the app's callers:
 * declared where the callers catch it. A reply that is no FTP reply comes as commons-net's
 * MalformedServerReplyException, an IOException.
 */
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {
}
