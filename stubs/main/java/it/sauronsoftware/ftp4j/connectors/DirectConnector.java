/*
 * Replacement of the ftp4j library (it.sauronsoftware.ftp4j), own code written from the app's callers:
 * the connector that opens plain sockets for the control and the data channels.
 */
package it.sauronsoftware.ftp4j.connectors;

import java.io.IOException;
import java.net.Socket;

public class DirectConnector {

	public Socket connectForCommunicationChannel(String host, int port) throws IOException {
		return new Socket(host, port);
	}

	public Socket connectForDataTransferChannel(String host, int port) throws IOException {
		return new Socket(host, port);
	}
}
