/*
 * Replacement of the ftp4j library (it.sauronsoftware.ftp4j), own code written from the app's callers:
 * the FTP client, handing the protocol on to commons-net. The control and data sockets come from the
 * connector the app sets. Replies are read one byte at a time, so a line the dash-cam sends on its
 * own while no command runs stays unread on the control socket for the app's listener.
 */
package it.sauronsoftware.ftp4j;

import it.sauronsoftware.ftp4j.connectors.DirectConnector;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFileFilters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class FTPClient {
	private DirectConnector connector = new DirectConnector();
	private final Engine engine = new Engine();
	private boolean authenticated;
	private volatile Socket dataSocket;
	private volatile boolean aborted;

	public void setConnector(DirectConnector connector) {
		this.connector = connector;
	}

	public String[] connect(String host, int port) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		engine.open(connector.connectForCommunicationChannel(host, port));
		if (!org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(engine.getReplyCode())) {
			FTPException e = failure();
			engine.disconnect();
			throw e;
		}
		return engine.getReplyStrings();
	}

	public boolean isConnected() {
		return engine.isConnected();
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	/**
	 * USER, and PASS only if the server asks for it; a reply that is no FTP reply is an FTPIllegalReplyException.
	 */
	public void login(String username, String password) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		try {
			if (!engine.login(username, password)) {
				throw failure();
			}
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException();
		}
		authenticated = true;
	}

	public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		authenticated = false;
		try {
			if (sendQuitCommand) {
				engine.quit();
			}
		} finally {
			engine.disconnect();
		}
	}

	public String currentDirectory() throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		String dir = engine.printWorkingDirectory();
		if (dir == null) {
			throw failure();
		}
		return dir;
	}

	public void changeDirectory(String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		if (!engine.changeWorkingDirectory(path)) {
			throw failure();
		}
	}

	public FTPFile[] list() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		return list(null);
	}

	/**
	 * LIST, parsed as Unix "ls -l" lines.
	 */
	public FTPFile[] list(String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		org.apache.commons.net.ftp.FTPFile[] entries = engine.listFiles(path, FTPFileFilters.NON_NULL);
		if (!org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(engine.getReplyCode())) {
			throw failure();
		}
		FTPFile[] files = new FTPFile[entries.length];
		for (int i = 0; i < entries.length; i++) {
			files[i] = new FTPFile();
			files[i].setName(entries[i].getName());
			files[i].setType(entries[i].isDirectory() ? FTPFile.TYPE_DIRECTORY : FTPFile.TYPE_FILE);
			files[i].setSize(entries[i].getSize());
			if (entries[i].getTimestamp() != null) {
				files[i].modifiedDate = entries[i].getTimestamp().getTime();
			}
		}
		return files;
	}

	public String[] listNames() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		String[] names = engine.listNames();
		if (names == null) {
			throw failure();
		}
		return names;
	}

	public void download(String remoteFileName, File localFile) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		download(remoteFileName, localFile, null);
	}

	/**
	 * RETR in binary mode into the file; a failing transfer reports failed, or aborted after
	 * abortCurrentDataTransfer, and is thrown on.
	 */
	public void download(String remoteFileName, File localFile, FTPDataTransferListener listener)
			throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		aborted = false;
		if (!engine.setFileType(FTP.BINARY_FILE_TYPE)) {
			throw failure();
		}
		OutputStream out = new FileOutputStream(localFile);
		try {
			InputStream in = engine.retrieveFileStream(remoteFileName);
			if (in == null) {
				throw failure();
			}
			if (listener != null) {
				listener.started();
			}
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					if (listener != null) {
						listener.transferred(n);
					}
				}
			} catch (IOException e) {
				if (listener != null && aborted) {
					listener.aborted();
				} else if (listener != null) {
					listener.failed();
				}
				throw e;
			} finally {
				dataSocket = null;
				in.close();
			}
		} finally {
			out.close();
		}
		if (!engine.completePendingCommand()) {
			if (listener != null) {
				listener.failed();
			}
			throw failure();
		}
		if (listener != null) {
			listener.completed();
		}
	}

	/**
	 * Closes the data socket of the running transfer (the app sends no ABOR).
	 */
	public void abortCurrentDataTransfer(boolean sendAborCommand) throws IOException {
		aborted = true;
		Socket socket = dataSocket;
		if (socket != null) {
			socket.close();
		}
	}

	public void deleteFile(String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		if (!engine.deleteFile(path)) {
			throw failure();
		}
	}

	public void deleteDirectory(String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		if (!engine.removeDirectory(path)) {
			throw failure();
		}
	}

	public void rename(String oldPath, String newPath) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		if (!engine.rename(oldPath, newPath)) {
			throw failure();
		}
	}

	public FTPReply sendCustomCommand(String command) throws IllegalStateException, IOException,
			FTPIllegalReplyException {
		return new FTPReply(engine.sendCommand(command));
	}

	private FTPException failure() {
		return new FTPException(engine.getReplyCode(), String.valueOf(engine.getReplyString()).trim());
	}

	/**
	 * commons-net's client on the connector's sockets, passive mode.
	 */
	private class Engine extends org.apache.commons.net.ftp.FTPClient {

		Engine() {
			setControlEncoding("UTF-8");
			configure(new FTPClientConfig(FTPClientConfig.SYST_UNIX));
		}

		void open(Socket socket) throws IOException {
			_socket_ = socket;
			_connectAction_(new InputStreamReader(new OneByteAtATime(socket.getInputStream()), getControlEncoding()));
		}

		@Override
		protected Socket _openDataConnection_(String command, String arg) throws IOException {
			if (pasv() != org.apache.commons.net.ftp.FTPReply.ENTERING_PASSIVE_MODE) {
				return null;
			}
			_parsePassiveModeReply(getReplyString());
			Socket socket = connector.connectForDataTransferChannel(getPassiveHost(), getPassivePort());
			if (!org.apache.commons.net.ftp.FTPReply.isPositivePreliminary(sendCommand(command, arg))) {
				socket.close();
				return null;
			}
			dataSocket = socket;
			return socket;
		}
	}

	/**
	 * Hands the reply reader one byte per read and tells it nothing more is waiting, so it never
	 * takes bytes past the end of the reply it reads.
	 */
	private static class OneByteAtATime extends FilterInputStream {

		OneByteAtATime(InputStream in) {
			super(in);
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return in.read(b, off, Math.min(len, 1));
		}

		@Override
		public int available() {
			return 0;
		}
	}
}
