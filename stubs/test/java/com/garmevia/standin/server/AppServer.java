/*
 * Stand-in for the app's own server: the JSON API the app posts to (TuHuConfig.HTTP_TITLE + path), the
 * "about us" page ("/about/", where the setting "garmevia.about" points the app) and the Qiniu form-upload
 * host (where the setting "garmevia.qiniu" points it). Written from the app's calls (notes: app-shell-signin-profile.md and car-maps-remote.md, section 4).
 * It runs on a free loopback port, keeps accounts, sessions, devices and files in memory, prints the SMS
 * verification codes on the console and sends the device's pushes through the JPush stand-in.
 * The app finds it through the system property "garmevia.server" (set it to getUrl() before the app starts).
 */
package com.garmevia.standin.server;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.garmevia.standin.device.DashCam;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every request through the synchronized handle, so the in-memory maps of accounts,
 * sessions, devices, files and upload tokens change for one request at a time. handle routes by
 * method and path: a GET reads the files map, a POST to "/" goes to upload, and any other POST is
 * parsed as JSON for api. api runs three switches in order: calls that need no session, then calls
 * that need a session named by head.auth, then calls that need a device bound to that session's
 * account. When signIn replaces a session from another deviceNo, the old auth goes into kicked, so
 * its next call answers code -1 once. The constructor builds both devices with a week of traffic,
 * drives and zipped tracks drawn from a Random seeded with the hash of the device number.
 */
public class AppServer implements HttpHandler {
	/** The made-up car device the server starts with (the dash-cam's id), and the text of its QR code (LoginByScan's scanMsg). */
	public static final String DEVICE_NO = DashCam.DEVICE_ID;
	public static final String DEVICE_NAME = "镭射眼";
	public static final String DEVICE_QR = "garmevia-device:" + DEVICE_NO;
	/** A second made-up device, for a user with more than one. */
	public static final String DEVICE2_NO = "GV160000002";
	public static final String DEVICE2_QR = "garmevia-device:" + DEVICE2_NO;

	private static final long DAY = 24 * 3600 * 1000L;
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private final HttpServer http;
	private final String url;
	private volatile Context context;
	private final Random random = new Random();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Set<String> validated = new HashSet<String>();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Set<String> kicked = new HashSet<String>();
	private final Map<String, Device> devices = new HashMap<String, Device>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Set<String> tokens = new HashSet<String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final List<String> calls = new ArrayList<String>();
	private final List<String> feedbacks = new ArrayList<String>();
	private String lastCode;
	private String newVersion;
	private String newVersionUrl;

	private static class Account {
		String phone, pwd, name, simNo;
		int gen;
		boolean receiving = true;
	}

	private static class Session {
		Account account;
		String deviceNo, uToken;
	}

	private static class Device {
		String no, name, qr;
		Set<String> users = new HashSet<String>();
		Map<Integer, JSONObject> settings = new HashMap<Integer, JSONObject>();
		JSONArray traffic = new JSONArray();
		List<JSONObject> drives = new ArrayList<JSONObject>();
		double lastLat, lastLon;
		long lastFix;
		int photos;
	}

	private AppServer(Context context) throws Exception {
		this.context = context;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this);
		url = "http://127.0.0.1:" + http.getAddress().getPort();
		files.put("/about/", "<html><body><h1>镭射眼</h1><p>GarmeVia car dash-cam.</p></body></html>"
				.getBytes(StandardCharsets.UTF_8));
		addDevice(DEVICE_NO, DEVICE_NAME, DEVICE_QR);
		addDevice(DEVICE2_NO, "夜行者", DEVICE2_QR);
	}

	/** Starts a server on a free loopback port; pushes go to the app through context. */
	public static AppServer start(Context context) throws Exception {
		AppServer server = new AppServer(context);
		server.http.start();
		return server;
	}

	/** Sends the pushes to this Context from now on (a new process of the app). */
	public void setContext(Context context) {
		this.context = context;
	}

	/** The base address, e.g. http://127.0.0.1:41234: the value for the "garmevia.server" property. */
	public String getUrl() {
		return url;
	}

	/** The paths of the calls received so far, oldest first, as the app sent them. */
	public synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	/** The verification code of the last sendMessage (the SMS the server would have sent). */
	public synchronized String lastCode() {
		return lastCode;
	}

	/** Makes CheckVersion offer this version and download address to clients of another version. */
	public synchronized void setNewVersion(String version, String url) {
		newVersion = version;
		newVersionUrl = url;
	}

	/** The contents of the FeedBack calls received so far, oldest first. */
	public synchronized List<String> feedbacks() {
		return new ArrayList<String>(feedbacks);
	}

	/** The bytes of the file uploaded under key, or null. */
	public synchronized byte[] getUpload(String key) {
		return uploads.get(key);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			calls.add(path);
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("GET".equals(ex.getRequestMethod())) {
				byte[] file = files.get(path);
				String type = path.endsWith(".jpg") ? "image/jpeg"
						: path.startsWith("/track/") ? "application/zip" : "text/html; charset=utf-8";
				send(ex, file == null ? 404 : 200, type, file == null ? new byte[0] : file);
			} else if (path.equals("/")) {
				upload(ex, body);
			} else {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				JSONObject req = new JSONObject(text.isEmpty() ? "{}" : text);
				send(ex, 200, "application/json; charset=utf-8",
						api(path.toLowerCase(), req).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 1);
	}

	private static JSONObject fail(String error) throws JSONException {
		return new JSONObject().put("code", 0).put("error", error);
	}

	private JSONObject api(String path, JSONObject req) throws Exception {
		JSONObject head = req.optJSONObject("head");
		String auth = head == null || head.isNull("auth") ? null : head.getString("auth");
		if (auth != null && kicked.remove(auth)) {
			return new JSONObject().put("code", -1).put("error", "您的账号已在其他手机登录");
		}
		String phone = req.optString("phone");
		switch (path) {
		case "/api/client/checkversion":
			String ver = head == null ? "" : head.optString("ver");
			boolean newer = newVersion != null && !newVersion.equals(ver);
			return ok().put("version", newer ? newVersion : ver).put("url", newer ? newVersionUrl : "");
		case "/api/user/sendmessage":
			if (req.optInt("action") == 1 && accounts.containsKey(phone)) {
				return fail("该手机号已注册");
			}
			if (req.optInt("action") == 2 && !accounts.containsKey(phone)) {
				return fail("该手机号未注册");
			}
			lastCode = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, lastCode);
			System.out.println("[AppServer] SMS to " + phone + ": verification code " + lastCode);
			return ok();
		case "/api/user/validatecode":
			if (codes.get(phone) == null || !codes.get(phone).equals(req.optString("code"))) {
				return fail("验证码错误");
			}
			codes.remove(phone);
			validated.add(phone);
			return ok();
		case "/api/user/register":
			if (accounts.containsKey(phone)) {
				return fail("该手机号已注册");
			}
			if (!validated.remove(phone)) {
				return fail("请先验证手机号");
			}
			Account created = new Account();
			created.phone = phone;
			created.name = phone;
			created.pwd = req.optString("pwd");
			accounts.put(phone, created);
			return signIn(created, req);
		case "/api/user/login":
			Account account = accounts.get(phone);
			if (account == null || !account.pwd.equals(req.optString("pwd"))) {
				return fail("手机号或密码错误");
			}
			return signIn(account, req);
		case "/api/user/updatepwd":
			Session own = sessions.get(auth);
			if (!accounts.containsKey(phone)) {
				return fail("该手机号未注册");
			}
			if (!validated.remove(phone) && (own == null || !own.account.phone.equals(phone))) {
				return fail("请先验证手机号");
			}
			accounts.get(phone).pwd = req.optString("pwd");
			return ok();
		case "/api/client/feedback":
			System.out.println("[AppServer] feedback from " + req.optString("deviceNo") + ": " + req.optString("content"));
			feedbacks.add(req.optString("content"));
			return ok();
		}
		Session s = sessions.get(auth);
		if (s == null) {
			return fail("请先登录");
		}
		switch (path) {
		case "/api/user/updateuser":
			s.account.name = req.optString("name");
			s.account.gen = req.optInt("gender");
			return ok();
		case "/api/user/logout":
			sessions.remove(auth);
			return ok();
		case "/api/user/siminfo":
			s.account.simNo = req.optString("simNo");
			return ok().put("simNo", s.account.simNo).put("status", 0);
		case "/api/file/createuploadtoken":
			String policy = new JSONObject().put("scope", "garmevia")
					.put("deadline", System.currentTimeMillis() / 1000 + 3600).toString();
			// Real Qiniu upload tokens are the access key, an HMAC-SHA1 signature of the encoded
			// put policy, and that policy. Here the middle part is a random UUID with no
			// signature, and the token counts only because it was added to tokens.
			String token = "standin:" + UUID.randomUUID().toString().replace("-", "") + ":"
					+ Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
			tokens.add(token);
			return ok().put("token", token);
		case "/api/device/updateutoken":
			s.uToken = req.optString("uToken");
			return ok();
		case "/api/device/stopreceive":
			s.account.receiving = false;
			return ok();
		case "/api/user/devicelist":
			JSONArray list = new JSONArray();
			for (Device d : devices.values()) {
				if (d.users.contains(s.account.phone)) {
					list.put(new JSONObject().put("deviceNo", d.no).put("name", d.name));
				}
			}
			return ok().put("devices", list);
		case "/api/user/loginbyscan":
			for (Device d : devices.values()) {
				if (d.qr.equals(req.optString("scanMsg"))) {
					d.users.add(s.account.phone);
					return ok();
				}
			}
			return fail("无效的二维码");
		}
		Device d = devices.get(req.optString("deviceNo"));
		if (d == null || !d.users.contains(s.account.phone)) {
			return fail("设备未绑定");
		}
		switch (path) {
		case "/api/device/connect":
			return ok();
		case "/api/device/updatename":
			d.name = req.optString("name");
			return ok();
		case "/api/device/settinglist":
			JSONArray types = req.optJSONArray("types");
			JSONArray settings = new JSONArray();
			for (int i = 0; types != null && i < types.length(); i++) {
				JSONObject one = d.settings.get(types.getInt(i));
				settings.put(one != null ? one : new JSONObject().put("type", types.getInt(i))
						.put("status", 0).put("first", 0).put("second", 0));
			}
			return ok().put("settings", settings);
		case "/api/device/updatesetting":
			JSONArray given = req.optJSONArray("settings");
			for (int i = 0; given != null && i < given.length(); i++) {
				d.settings.put(given.getJSONObject(i).getInt("type"), given.getJSONObject(i));
			}
			return ok();
		case "/api/car/addition":
			return addition(d);
		case "/api/car/location":
			return ok().put("pos", new JSONObject().put("lat", d.lastLat).put("long", d.lastLon).toString())
					.put("date", timeFormat.format(new Date(d.lastFix)))
					.put("isNew", System.currentTimeMillis() - d.lastFix < 5 * 60 * 1000);
		case "/api/car/trafficlist":
			return ok().put("records", d.traffic);
		case "/api/car/driverecordlist":
			int size = req.optInt("pSize", 10);
			int from = (req.optInt("pIndex", 1) - 1) * size;
			JSONArray page = new JSONArray();
			for (int i = Math.max(from, 0); i < from + size && i < d.drives.size(); i++) {
				page.put(d.drives.get(i));
			}
			return ok().put("records", page);
		case "/api/device/control":
			if (req.optInt("action") != 1) {
				return fail("设备不支持该操作");
			}
			takePhoto(d, s.account.receiving);
			return ok();
		}
		return fail("未知接口 " + path);
	}

	private JSONObject signIn(Account account, JSONObject req) throws JSONException {
		Session session = new Session();
		session.account = account;
		session.deviceNo = req.optString("deviceNo");
		session.uToken = req.optString("uToken");
		for (Iterator<Map.Entry<String, Session>> it = sessions.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Session> e = it.next();
			if (e.getValue().account == account) {
				if (!e.getValue().deviceNo.equals(session.deviceNo)) {
					kicked.add(e.getKey());
				}
				it.remove();
			}
		}
		String auth = UUID.randomUUID().toString();
		sessions.put(auth, session);
		return ok().put("auth", auth).put("name", account.name).put("gen", account.gen);
	}

	/** Car figures from the device's made-up drives and traffic: km this month and today, MB of a 300 MB plan. */
	private JSONObject addition(Device d) throws JSONException {
		String today = timeFormat.format(new Date()).substring(0, 10);
		double month = 0, day = 0, used = 0;
		for (JSONObject drive : d.drives) {
			String begin = drive.getString("begin");
			if (begin.startsWith(today.substring(0, 8))) {
				month += drive.getDouble("distance") / 1000;
			}
			if (begin.startsWith(today)) {
				day += drive.getDouble("distance") / 1000;
			}
		}
		for (int i = 0; i < d.traffic.length(); i++) {
			used += d.traffic.getJSONObject(i).getDouble("value");
		}
		double tt = d.traffic.getJSONObject(d.traffic.length() - 1).getDouble("value");
		return ok().put("mileage", Math.round(month * 10) / 10.0).put("tm", Math.round(day * 10) / 10.0)
				.put("pt", 300.0).put("rt", Math.round((300 - used) * 10) / 10.0).put("tt", tt)
				.put("updateTime", timeFormat.format(new Date()));
	}

	/**
	 * A device with a week of traffic and 23 daily drives (newest first) from one home point, then the two
	 * drives of the dash-cam's card (DashCam: its videos of 1 and 2 March 2015).
	 */
	private void addDevice(String no, String name, String qr) throws Exception {
		Device d = new Device();
		d.no = no;
		d.name = name;
		d.qr = qr;
		Random r = new Random(no.hashCode());
		long now = System.currentTimeMillis();
		SimpleDateFormat day = new SimpleDateFormat("MMdd");
		for (int i = 6; i >= 0; i--) {
			d.traffic.put(new JSONObject().put("date", day.format(new Date(now - i * DAY)))
					.put("value", Math.round(10 + r.nextDouble() * 90) / 10.0));
		}
		double homeLat = 31.20 + r.nextDouble() / 10, homeLon = 121.40 + r.nextDouble() / 10;
		for (int j = 0; j < 23; j++) {
			long begin = now - j * DAY - (2 + r.nextInt(5)) * 3600 * 1000L;
			d.drives.add(drive(d, r, homeLat, homeLon, begin, j == 0));
		}
		SimpleDateFormat card = new SimpleDateFormat("yyMMddHHmmss");
		d.drives.add(drive(d, r, homeLat, homeLon, card.parse("150302101000").getTime(), false));
		d.drives.add(drive(d, r, homeLat, homeLon, card.parse("150301082500").getTime(), false));
		devices.put(no, d);
	}

	/**
	 * One drive: a track of LocationData lines every 5 s along a wandering route, a stretch of it without GPS
	 * (isHaveCut, network fixes), zipped under /track/; answers the DriveRecordList record.
	 */
	private JSONObject drive(Device d, Random r, double lat, double lon, long begin, boolean last) throws Exception {
		int n = 120 + r.nextInt(120);
		double heading = r.nextDouble() * 2 * Math.PI, distance = 0;
		StringBuilder lines = new StringBuilder();
		long t = begin;
		for (int i = 0; i < n; i++, t += 5000) {
			boolean cut = i >= n / 3 && i < n / 3 + n / 8;
			float speed = 8 + r.nextFloat() * 8;
			lines.append(new JSONObject().put("mTime", t).put("mLatitude", lat).put("mLongitude", lon)
					.put("mAltitude", 10 + r.nextInt(20)).put("mSpeed", (double) speed).put("type", cut ? "lbs" : "gps")
					.put("mSystime", t).put("mSystimeStr", timeFormat.format(new Date(t))).put("mSatellites", cut ? 0 : 8)
					.put("mAccurate", cut ? 30 : 5).put("isHaveCut", cut)).append('\n');
			heading += (r.nextDouble() - 0.5) * 0.4;
			lat += speed * 5 * Math.cos(heading) / 111320;
			lon += speed * 5 * Math.sin(heading) / (111320 * Math.cos(Math.toRadians(lat)));
			distance += speed * 5;
		}
		long end = t - 5000;
		if (last) {
			d.lastLat = lat;
			d.lastLon = lon;
			d.lastFix = end;
		}
		SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmmss");
		String path = "/track/" + d.no + "_" + stamp.format(new Date(begin));
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry(d.no + "_" + stamp.format(new Date(begin)) + "_" + stamp.format(new Date(end))));
		out.write(lines.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		files.put(path, zip.toByteArray());
		return new JSONObject().put("url", url + path).put("begin", timeFormat.format(new Date(begin)))
				.put("end", timeFormat.format(new Date(end))).put("distance", Math.round(distance));
	}

	/** Remote photo: a small JPEG served under /photo/, pushed as action 1 and offered as capture file (action 4). */
	private void takePhoto(Device d, boolean offer) throws Exception {
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(random.nextInt(0xffffff)));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		g.fillOval(100 + random.nextInt(40), 60 + random.nextInt(40), 80, 80);
		g.dispose();
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", jpg);
		long time = System.currentTimeMillis();
		String name = d.no + "_" + time + "_" + (++d.photos) + ".jpg";
		files.put("/photo/" + name, jpg.toByteArray());
		String photoUrl = url + "/photo/" + name;
		JPushInterface.deliverCustomMessage(context, new JSONObject().put("action", "1").put("msg", photoUrl)
				.put("time", String.valueOf(time)).toString());
		if (offer) {
			JPushInterface.deliverCustomMessage(context, new JSONObject().put("action", "4").put("msg",
					new JSONObject().put("name", name).put("url", photoUrl).put("type", 1).put("time", time)
							.toString()).toString());
		}
	}

	/** Qiniu form upload: multipart fields token, key, x:… variables and file; answers success/resultMsg. */
	private void upload(HttpExchange ex, byte[] body) throws Exception {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		Map<String, String> fields = new HashMap<String, String>();
		byte[] file = null;
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(boundary)) {
			int split = part.indexOf("\r\n\r\n");
			int at = part.indexOf("name=\"");
			if (split < 0 || at < 0) {
				continue;
			}
			String name = part.substring(at + 6, part.indexOf('"', at + 6));
			byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (name.equals("file")) {
				file = value;
			} else {
				fields.put(name, new String(value, StandardCharsets.UTF_8));
			}
		}
		String token = fields.get("token");
		JSONObject answer;
		int status = 200;
		// Qiniu checks the token's signature before its deadline. This stub checks only that it
		// issued the token and that the deadline, in seconds, has not passed.
		if (token == null || !tokens.contains(token) || new JSONObject(new String(Base64.getUrlDecoder()
				.decode(token.substring(token.lastIndexOf(':') + 1)), StandardCharsets.UTF_8))
				.getLong("deadline") < System.currentTimeMillis() / 1000) {
			status = 401;
			answer = new JSONObject().put("error", "invalid token").put("success", false).put("resultMsg", "上传凭证无效");
		} else if (file == null) {
			status = 400;
			answer = new JSONObject().put("error", "file not specified").put("success", false).put("resultMsg", "没有文件");
		} else {
			// With no key field, Qiniu by default names the file after its content hash. This stub
			// names it with a random UUID instead, so uploading the same bytes twice gives two
			// different keys.
			String key = fields.containsKey("key") ? fields.get("key") : UUID.randomUUID().toString();
			uploads.put(key, file);
			System.out.println("[AppServer] upload " + key + " (" + file.length + " bytes) " + fields.get("x:name"));
			answer = new JSONObject().put("success", true).put("resultMsg", "上传成功").put("key", key);
		}
		rawHeaders(ex).put("X-Reqid", Collections.singletonList(UUID.randomUUID().toString()));
		send(ex, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Qiniu takes an answer as its own (ResponseInfo.isOK) only with a header spelt exactly "X-Reqid", while
	 * Headers.put writes every name as "X-reqid"; so the name goes into the map behind the response headers.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, List<String>> rawHeaders(HttpExchange ex) throws Exception {
		Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		field.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe) field.get(null);
		return (Map<String, List<String>>) unsafe.getObject(ex.getResponseHeaders(),
				unsafe.objectFieldOffset(Headers.class.getDeclaredField("map")));
	}
}
