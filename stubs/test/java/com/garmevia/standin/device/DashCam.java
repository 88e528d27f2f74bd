/*
 * Stand-in for the dash-cam: its FTP service on 127.0.0.1:3721 (several sessions at once, user
 * GarmeVia with any or no password), the device's own CUSTOM grant/unlock/lock commands and its
 * 901 new-file announcements, serving a made-up card built in a temp directory at start.
 */
package com.garmevia.standin.device;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.imageio.ImageIO;

public class DashCam {
	public static final int PORT = 3721;
	public static final String USER = "GarmeVia";
	/** The id the grant hands out (15 characters, as TU_Config.DEVICEID_LENGTH). */
	public static final String DEVICE_ID = "LEX150301A0B1C2";
	/** An SSID of the kind the setup guide names ("LaserEye_xxxx"). */
	public static final String SSID = "LaserEye_A0B1";

	/** What follows the 101 of "CUSTOM grant": 104 grant ok, 105 grant failed, or nothing (the app times out). */
	public enum Grant { OK, REFUSED, SILENT }

	/** A video on the card and what the platform's media decoder would read from it. */
	public static class Video {
		public final String path;
		public final long durationMs;
		public final int width;
		public final int height;

		Video(String path, long durationMs, int width, int height) {
			this.path = path;
			this.durationMs = durationMs;
			this.width = width;
			this.height = height;
		}
	}

	private File root;
	private ServerSocket server;
	private final List<Session> sessions = Collections.synchronizedList(new ArrayList<Session>());
	private final List<Video> videos = new ArrayList<Video>();
	private volatile Session control;
	private volatile Grant grant = Grant.OK;
	private volatile int rate;
	private volatile boolean locked;
	private long dayStart;

	public void start() throws IOException {
		buildCard();
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", PORT));
		daemon(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Session s = new Session(server.accept());
						sessions.add(s);
						daemon(s);
					}
				} catch (IOException e) {
					// the server socket was closed by stop()
				}
			}
		});
	}

	public void stop() throws IOException {
		server.close();
		synchronized (sessions) {
			for (Session s : sessions) {
				s.socket.close();
			}
		}
		List<File> all = new ArrayList<File>();
		walk(root, all);
		Collections.reverse(all);
		for (File f : all) {
			f.delete();
		}
	}

	public void setGrant(Grant grant) {
		this.grant = grant;
	}

	/** Sends file data at most this many bytes a second, as over a slow Wi-Fi link (0, the start: no limit). */
	public void setRate(int bytesPerSecond) {
		rate = bytesPerSecond;
	}

	/** While locked (the mirror keeps its card, e.g. while it saves an event) CUSTOM unlock answers 531. */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Announces a card file the way the device does: "901 path=<remote path>,size=<bytes>" on the
	 * session that sent CUSTOM grant, once no command is running on it.
	 */
	public void announce(String remotePath) throws IOException, InterruptedException {
		control.unsolicited("901 path=" + remotePath + ",size=" + local(remotePath).length());
	}

	/** The card's copy of a remote path. */
	public File file(String remotePath) {
		return local(remotePath);
	}

	public List<Video> videos() {
		return videos;
	}

	// ---- the card ----

	private void buildCard() throws IOException {
		root = Files.createTempDirectory("dashcam").toFile();
		videos.clear();
		dayStart = time("150301_000000");
		track("150301_082500", "150301_090000");
		track("150302_101000", "150302_103000");
		video("/drive_record", "150301_0830_00", 180, 1920, 1080);
		video("/drive_record", "150301_0833_00", 180, 1920, 1080);
		video("/drive_record", "150302_1015_30", 120, 1920, 1080);
		video("/drive_event", "150302_1016_10", 30, 1280, 720);
		video("/drive_event/E150302", "150302_1016_40", 30, 1280, 720);
		photo("150301_083500");
		photo("150301_084000");
		photo("150302_101700");
		put("/drive_record/.recordlist.dat", "V150301_0830_00\nV150301_0833_00\nV150302_1015_30\n".getBytes(StandardCharsets.US_ASCII), time("150302_101730"));
		put("/drive_record/V150303_0900_00.mp4.tmp", mp4("V150303_0900_00", 8192), time("150303_090100"));
	}

	private void video(String dir, String stamp, int seconds, int width, int height) throws IOException {
		String base = "V" + stamp;
		long start = time(stamp.replace("_", ""));
		put(dir + "/" + base + ".mp4", mp4(base, 32768 + 1024 * videos.size() + 64 * seconds), start + seconds * 1000L);
		byte[] thumb = jpeg(160, 90, base);
		put("/.thumbnail/" + base + ".jpg", thumb, start);
		put("/.thumbnail/" + base + "_" + seconds + ".jpg", thumb, start);
		videos.add(new Video(dir + "/" + base + ".mp4", seconds * 1000L, width, height));
	}

	private void photo(String stamp) throws IOException {
		String base = "P" + stamp;
		long t = time(stamp);
		put("/drive_photo/" + base + ".jpg", exif(jpeg(640, 360, base), lat(t), lon(t)), t);
		put("/.thumbnail/" + base + ".jpg", jpeg(160, 90, base), t);
	}

	/** A GPS track file in yiershuo: one LocationData JSON line every 5 s from begin to end. */
	private void track(String begin, String end) throws IOException {
		long from = time(begin);
		long to = time(end);
		SimpleDateFormat name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		SimpleDateFormat text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		StringBuilder sb = new StringBuilder();
		for (long t = from; t <= to; t += 5000) {
			sb.append(String.format(Locale.US, "{\"mTime\":%d,\"mLatitude\":%.6f,\"mLongitude\":%.6f,\"mAltitude\":12.0,"
					+ "\"mSpeed\":10.5,\"type\":\"gps\",\"mSystime\":%d,\"mSystimeStr\":\"%s\",\"mSatellites\":8,"
					+ "\"mAccurate\":5.0,\"isHaveCut\":false}\n", t, lat(t), lon(t), t, text.format(new Date(t))));
		}
		put("/yiershuo/gps_" + name.format(new Date(from)) + "_" + name.format(new Date(to)) + ".txt",
				sb.toString().getBytes(StandardCharsets.US_ASCII), to);
	}

	/** The car's position at a time: the same for the tracks and the photos' EXIF. */
	private double lat(long t) {
		long s = (t - dayStart) / 1000 % 86400;
		return 31.10 + s * 0.00001;
	}

	private double lon(long t) {
		long s = (t - dayStart) / 1000 % 86400;
		return 121.40 + 0.005 * Math.sin(s / 300.0);
	}

	/** yyMMddHHmmss (underscores ignored) in the default time zone, as the app parses names. */
	private static long time(String stamp) {
		try {
			return new SimpleDateFormat("yyMMddHHmmss", Locale.US).parse(stamp.replace("_", "")).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(stamp, e);
		}
	}

	private void put(String remotePath, byte[] data, long mtime) throws IOException {
		File f = local(remotePath);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		for (File p = f; !p.equals(root); p = p.getParentFile()) {
			p.setLastModified(mtime);
		}
	}

	/** A small stand-in video: an ftyp box, then an mdat box of noise. */
	private static byte[] mp4(String name, int size) {
		byte[] data = new byte[size];
		new Random(name.hashCode()).nextBytes(data);
		ByteBuffer b = ByteBuffer.wrap(data);
		b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
		b.putInt(size - 24).put("mdat".getBytes(StandardCharsets.US_ASCII));
		return data;
	}

	private static byte[] jpeg(int w, int h, String name) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillRect(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Puts an APP1 Exif segment (IFD0 pointing to a GPS IFD with latitude and longitude) after the SOI. */
	private static byte[] exif(byte[] jpeg, double lat, double lon) {
		ByteBuffer t = ByteBuffer.allocate(140);
		t.put(new byte[] {'M', 'M', 0, 42}).putInt(8);
		t.putShort((short) 1);
		entry(t, 0x8825, 4, 1, 26);
		t.putInt(0);
		t.putShort((short) 5);
		entry(t, 0x0000, 1, 4, 0x02020000);
		entry(t, 0x0001, 2, 2, (lat < 0 ? 'S' : 'N') << 24);
		entry(t, 0x0002, 5, 3, 92);
		entry(t, 0x0003, 2, 2, (lon < 0 ? 'W' : 'E') << 24);
		entry(t, 0x0004, 5, 3, 116);
		t.putInt(0);
		dms(t, Math.abs(lat));
		dms(t, Math.abs(lon));
		ByteBuffer out = ByteBuffer.allocate(jpeg.length + 4 + 6 + 140);
		out.put(jpeg, 0, 2).putShort((short) 0xFFE1).putShort((short) (2 + 6 + 140));
		out.put("Exif\0\0".getBytes(StandardCharsets.US_ASCII)).put(t.array()).put(jpeg, 2, jpeg.length - 2);
		return out.array();
	}

	private static void entry(ByteBuffer t, int tag, int type, int count, int value) {
		t.putShort((short) tag).putShort((short) type).putInt(count).putInt(value);
	}

	private static void dms(ByteBuffer t, double deg) {
		int d = (int) deg;
		double m = (deg - d) * 60;
		t.putInt(d).putInt(1).putInt((int) m).putInt(1).putInt((int) Math.round((m - (int) m) * 60 * 1000)).putInt(1000);
	}

	// ---- files ----

	private File local(String remotePath) {
		return new File(root, remotePath.substring(1));
	}

	/** An absolute or cwd-relative path made absolute, with "." and ".." resolved. */
	private static String resolve(String cwd, String path) {
		List<String> parts = new ArrayList<String>();
		String full = path == null ? cwd : path.startsWith("/") ? path : cwd + "/" + path;
		for (String p : full.split("/")) {
			if (p.equals("..")) {
				if (!parts.isEmpty()) parts.remove(parts.size() - 1);
			} else if (!p.isEmpty() && !p.equals(".")) {
				parts.add(p);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			sb.append('/').append(p);
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}

	private static void walk(File f, List<File> out) {
		out.add(f);
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				walk(c, out);
			}
		}
	}

	/** A Unix "ls -l" line; a directory's size is its entry count. */
	private static String ls(File f) {
		boolean dir = f.isDirectory();
		long size = dir ? f.list().length : f.length();
		boolean recent = Math.abs(System.currentTimeMillis() - f.lastModified()) < 180L * 24 * 3600 * 1000;
		String date = new SimpleDateFormat(recent ? "MMM dd HH:mm" : "MMM dd  yyyy", Locale.US).format(new Date(f.lastModified()));
		return (dir ? "drwxr-xr-x" : "-rw-r--r--") + " 1 ftp ftp " + size + " " + date + " " + f.getName();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "DashCam");
		t.setDaemon(true);
		t.start();
	}

	// ---- a session ----

	private class Session implements Runnable {
		final Socket socket;
		OutputStream out;
		boolean busy;
		boolean loggedIn;
		String cwd = "/";
		String renameFrom;
		ServerSocket pasv;

		Session(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				out = socket.getOutputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				reply("220 GarmeVia dash-cam FTP ready");
				String line;
				boolean open = true;
				while (open && (line = in.readLine()) != null) {
					synchronized (this) {
						busy = true;
					}
					open = command(line);
					synchronized (this) {
						busy = false;
						notifyAll();
					}
				}
			} catch (IOException e) {
				// the client went away or stop() closed the socket
			} finally {
				sessions.remove(this);
				try {
					socket.close();
					if (pasv != null) pasv.close();
				} catch (IOException e) {
				}
			}
		}

		/** A line the device sends on its own: one write, only while no command is running. */
		synchronized void unsolicited(String line) throws IOException, InterruptedException {
			while (busy) {
				wait();
			}
			reply(line);
		}

		private void reply(String line) throws IOException {
			out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		private boolean command(String line) throws IOException {
			int sp = line.indexOf(' ');
			String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase(Locale.US);
			String arg = sp < 0 ? null : line.substring(sp + 1).trim();
			if (!loggedIn && !Arrays.asList("USER", "PASS", "QUIT", "FEAT", "SYST", "NOOP").contains(cmd)) {
				reply("530 Not logged in");
				return true;
			}
			File f = local(resolve(cwd, arg));
			switch (cmd) {
				case "USER":
					loggedIn = USER.equals(arg);
					reply(loggedIn ? "230 User logged in" : "530 Unknown user");
					break;
				case "PASS":
					reply(loggedIn ? "230 User logged in" : "503 Login with USER first");
					break;
				case "FEAT":
					reply("211 No extensions");
					break;
				case "SYST":
					reply("215 UNIX Type: L8");
					break;
				case "NOOP":
				case "TYPE":
					reply("200 OK");
					break;
				case "PWD":
					reply("257 \"" + cwd + "\" is the current directory");
					break;
				case "CWD":
					if (f.isDirectory()) {
						cwd = resolve(cwd, arg);
						reply("250 Directory changed to " + cwd);
					} else {
						reply("550 No such directory");
					}
					break;
				case "PASV":
					if (pasv != null) pasv.close();
					pasv = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
					pasv.setSoTimeout(10000);
					int p = pasv.getLocalPort();
					reply("227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 0xff) + ")");
					break;
				case "LIST":
				case "NLST":
					if (arg != null && arg.startsWith("-")) {
						f = local(cwd);
					}
					if (!f.exists()) {
						reply("550 No such file or directory");
						break;
					}
					File[] entries = f.isDirectory() ? f.listFiles() : new File[] {f};
					Arrays.sort(entries);
					StringBuilder sb = new StringBuilder();
					for (File e : entries) {
						sb.append(cmd.equals("LIST") ? ls(e) : e.getName()).append("\r\n");
					}
					transfer(sb.toString().getBytes(StandardCharsets.UTF_8));
					break;
				case "RETR":
					if (f.isFile()) {
						transfer(Files.readAllBytes(f.toPath()));
					} else {
						reply("550 No such file");
					}
					break;
				case "DELE":
					reply(f.isFile() && f.delete() ? "250 Deleted" : "550 Cannot delete");
					break;
				case "RMD":
					reply(f.isDirectory() && f.delete() ? "250 Directory removed" : "550 Cannot remove directory");
					break;
				case "RNFR":
					renameFrom = f.exists() ? f.getPath() : null;
					reply(renameFrom != null ? "350 Ready for RNTO" : "550 No such file or directory");
					break;
				case "RNTO":
					reply(renameFrom != null && new File(renameFrom).renameTo(f) ? "250 Renamed" : "553 Cannot rename");
					renameFrom = null;
					break;
				case "CUSTOM":
					custom(arg == null ? "" : arg.split(" ")[0]);
					break;
				case "QUIT":
					reply("221 Goodbye");
					return false;
				default:
					reply("502 Command not implemented");
			}
			return true;
		}

		private void transfer(byte[] data) throws IOException {
			if (pasv == null) {
				reply("425 Use PASV first");
				return;
			}
			reply("150 Opening data connection");
			try {
				Socket s = pasv.accept();
				for (int at = 0; at < data.length; at += 1024) {
					s.getOutputStream().write(data, at, Math.min(1024, data.length - at));
					if (rate > 0) {
						Thread.sleep(1024 * 1000L / rate);
					}
				}
				s.close();
				reply("226 Transfer complete");
			} catch (IOException | InterruptedException e) {
				reply("426 Transfer aborted");
			} finally {
				pasv.close();
				pasv = null;
			}
		}

		/** The device's own commands: grant (101, then 104/105 as a later write), unlock (101, or 531 while locked) and lock (101). */
		private void custom(String what) throws IOException {
			if (what.equals("grant")) {
				control = this;
				reply("101 Confirm the phone on the mirror");
				final String later = grant == Grant.OK ? "104 grant ok,deviceid=" + DEVICE_ID
						: grant == Grant.REFUSED ? "105 grant failed,deviceid=" + DEVICE_ID : null;
				if (later != null) {
					daemon(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(700);
								unsolicited(later);
							} catch (Exception e) {
								// the session ended before the answer
							}
						}
					});
				}
			} else if (what.equals("unlock") && locked) {
				reply("531 Card locked by the device");
			} else if (what.equals("unlock") || what.equals("lock")) {
				reply("101 OK");
			} else {
				reply("502 Unknown CUSTOM command");
			}
		}
	}
}
