/*
 * Extends ftp4j's DirectConnector so the socket it opens can be read back later. Both overrides
 * store their socket in one field, so getSocket returns whichever socket was opened most recently.
 */
package com.garmevia.ftpclient;

import it.sauronsoftware.ftp4j.connectors.DirectConnector;

import java.io.IOException;
import java.net.Socket;

public class FtpConnector extends DirectConnector {
	private Socket mSocket;
	@Override
	public Socket connectForCommunicationChannel(String host, int port)
			throws IOException {
		mSocket = super.connectForCommunicationChannel(host, port);
		return mSocket;
	}
	@Override
	public Socket connectForDataTransferChannel(String host, int port)
			throws IOException {
		mSocket = super.connectForDataTransferChannel(host, port);
		return mSocket;
	}
	public Socket getSocket() {
		return mSocket;
	}
	
}
