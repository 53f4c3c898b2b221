// Stand-in for the app's backend (api.example, api.mall.example, api.service.example): one small HTTP
// server on 127.0.0.1. The JVM proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT) send the
// app's requests to it with absolute URIs; it answers by path from stubs/backend/data.json (system
// property backend.data). Signed form POSTs, envelope {"code":0,"msg":"","data":...}; SMS codes go to
// System.out and lastCode(mobile).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer implements HttpHandler {
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final JSONObject data;
	private final Random random = new Random();
	private final Map<String, String> codes = new HashMap<String, String>(); // mobile -> last code sent
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>(); // mobile or openid -> user
	private final Map<String, String> deviceUsers = new HashMap<String, String>(); // uuid -> uid logged in there
	private final Map<String, String> clientIds = new HashMap<String, String>(); // uid -> push client id
	private final Set<String> rewarded = new HashSet<String>(); // uid/content_type/id already rewarded
	private String lastClientId;
	private int nextUid = 10001;

	private BackendServer(int port) throws IOException {
		String file = System.getProperty("backend.data", "stubs/backend/data.json");
		data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Feature.OrderedField);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(executor);
		server.start();
	}

	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("[backend] listening on 127.0.0.1:" + s.port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The SMS inbox: the last code sent to this number, or null. */
	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	public synchronized String lastClientId() {
		return lastClientId;
	}

	public synchronized String clientIdOf(String uid) {
		return clientIds.get(uid);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI());
			if (path.startsWith("/v1/download/")) {
				download(ex, path.substring("/v1/download/".length()));
				return;
			}
			Map<String, String> p = form(ex);
			JSONObject answer;
			synchronized (this) {
				answer = answer(path.toLowerCase(), p);
			}
			int status = answer == null ? 404 : 200;
			if (answer == null)
				answer = envelope(404, "no such address: " + path, null);
			send(ex, status, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8), 0, -1);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", envelope(500, String.valueOf(e), null).toJSONString().getBytes(StandardCharsets.UTF_8), 0, -1);
		} finally {
			ex.close();
		}
	}

	private static final Set<String> PATHS = new HashSet<String>(Arrays.asList("/v1/login/sendcode", "/v1/login/mobile",
			"/v1/login/wechat", "/v1/login/resetclientid", "/v1/common/menu", "/v1/common/setting", "/v1/common/version",
			"/v1/video/channels", "/v1/video/list", "/v1/video/next", "/v1/share/info", "/v1/share/report"));

	/** The envelope for a signed POST to one of PATHS, or null for an unknown address. */
	private JSONObject answer(String path, Map<String, String> p) {
		if (!PATHS.contains(path))
			return null;
		String sign = p.remove("sign");
		if (!data.getString("appkey").equals(p.get("appkey")) || !sign(p, data.getString("appsecret")).equals(sign))
			return envelope(401, "签名错误", null);
		switch (path) {
		case "/v1/login/sendcode": {
			String mobile = p.get("mobile");
			if (mobile == null || !mobile.matches("1\\d{10}"))
				return envelope(1001, "手机号码格式错误", null);
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("[backend] SMS to " + mobile + ": 验证码 " + code);
			return envelope(0, "验证码已发送", null);
		}
		case "/v1/login/mobile": {
			String code = codes.get(p.get("mobile"));
			if (code == null || !code.equals(p.get("code")))
				return envelope(1002, "验证码错误", null);
			return envelope(0, "", login(p.get("mobile"), "", "", p));
		}
		case "/v1/login/wechat": {
			String code = p.get("code");
			if (code == null || code.isEmpty())
				return envelope(1003, "微信授权失败", null);
			String openid = "o" + md5(code).substring(0, 27);
			return envelope(0, "", login(openid, openid, "wx" + openid.substring(1, 17), p));
		}
		case "/v1/login/resetclientid": {
			lastClientId = p.get("client_id");
			String uid = p.containsKey("uid") ? p.get("uid") : deviceUsers.get(p.get("uuid"));
			if (uid != null)
				clientIds.put(uid, lastClientId);
			return envelope(0, "", null);
		}
		case "/v1/common/menu":
			return envelope(0, "", data.getJSONArray("menu"));
		case "/v1/common/setting":
			return envelope(0, "", data.getJSONObject("setting"));
		case "/v1/common/version": {
			JSONObject latest = data.getJSONObject("version");
			if (toInt(p.get("version"), 0) >= latest.getIntValue("version"))
				return envelope(0, "已是最新版本", null);
			JSONObject info = new JSONObject(true);
			info.put("version", latest.getIntValue("version"));
			info.put("msg", latest.getString("msg"));
			info.put("download_url", "http://api.service.example/v1/download/" + latest.getString("apk_name"));
			info.put("apk_name", latest.getString("apk_name"));
			info.put("size", latest.getIntValue("size"));
			return envelope(0, "", info);
		}
		case "/v1/video/channels":
			return envelope(0, "", data.getJSONArray("channels"));
		case "/v1/video/list": {
			List<JSONObject> videos = videos(p.get("cid"));
			int size = data.getIntValue("page_size"), page = Math.max(1, toInt(p.get("page"), 1));
			int from = Math.min(videos.size(), (page - 1) * size);
			JSONObject list = new JSONObject(true);
			list.put("list", videos.subList(from, Math.min(videos.size(), from + size)));
			list.put("count", videos.size());
			return envelope(0, "", list);
		}
		case "/v1/video/next": {
			JSONObject video = video(p.get("id"));
			List<JSONObject> next = new ArrayList<JSONObject>();
			if (video != null) {
				List<JSONObject> videos = videos(video.getString("type"));
				int i = videos.indexOf(video);
				if (i + 1 < videos.size())
					next.add(videos.get(i + 1));
			}
			JSONObject list = new JSONObject(true);
			list.put("list", next);
			return envelope(0, "", list);
		}
		case "/v1/share/info": {
			JSONObject video = video(p.get("id"));
			if (video == null)
				return envelope(1004, "内容不存在", null);
			JSONObject share = data.getJSONObject("share"), info = new JSONObject(true);
			String uid = p.get("uid");
			info.put("link", video.getString("web_url") + (uid == null ? "" : "?from_uid=" + uid));
			info.put("title", video.getString("title"));
			info.put("detail", share.getString("detail"));
			info.put("img", video.getString("video_cover"));
			info.put("content_type", p.containsKey("content_type") ? p.get("content_type") : "video");
			info.put("callback_type", share.getString("callback_type"));
			return envelope(0, "", info);
		}
		case "/v1/share/report": {
			// A logged-in user earns the reward for a content once; anything else earns 0.
			String type = p.containsKey("content_type") ? p.get("content_type") : "video", uid = p.get("uid");
			String reward = data.getJSONObject("share").getJSONObject("reward").getString(type);
			JSONObject ret = new JSONObject(true);
			ret.put("ret", uid != null && reward != null && rewarded.add(uid + "/" + type + "/" + p.get("id")) ? reward : "0");
			return envelope(0, "", ret);
		}
		default:
			return null;
		}
	}

	/** The user for this mobile number or WeChat openid, made on first login; a client_id given is kept. */
	private JSONObject login(String key, String openid, String wechatId, Map<String, String> p) {
		JSONObject user = users.get(key);
		if (user == null) {
			String uid = String.valueOf(nextUid++);
			JSONObject cookies = new JSONObject(true);
			cookies.put("uid", uid);
			cookies.put("openid", openid);
			cookies.put("wechat_id", wechatId);
			user = new JSONObject(true);
			user.put("uid", uid);
			user.put("cookies", cookies);
			users.put(key, user);
		}
		String uid = user.getString("uid"), cid = p.get("client_id");
		deviceUsers.put(p.get("uuid"), uid);
		if (cid != null && !cid.isEmpty())
			clientIds.put(uid, cid);
		System.out.println("[backend] login uid " + uid);
		return user;
	}

	private List<JSONObject> videos(String cid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject v : data.getJSONArray("videos").toJavaList(JSONObject.class))
			if (v.getString("type").equals(cid))
				list.add(v);
		return list;
	}

	private JSONObject video(String id) {
		for (JSONObject v : data.getJSONArray("videos").toJavaList(JSONObject.class))
			if (v.getString("id").equals(id))
				return v;
		return null;
	}

	/** The APK of the latest version: generated bytes of the size in data.json, resumable with Range. */
	private void download(HttpExchange ex, String name) throws IOException {
		JSONObject latest = data.getJSONObject("version");
		if (!name.equals(latest.getString("apk_name"))) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), 0, -1);
			return;
		}
		int size = latest.getIntValue("size"), from = 0;
		byte[] apk = new byte[size];
		for (int i = 0; i < size; i++)
			apk[i] = (byte) (i % 251);
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			from = toInt(range.substring(6, range.indexOf('-')), 0);
			if (from >= size) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				send(ex, 416, "text/plain", new byte[0], 0, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		send(ex, from > 0 ? 206 : 200, "application/vnd.android.package-archive", apk, from, size - from);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body, int from, int length) throws IOException {
		if (length < 0)
			length = body.length;
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (head)
			ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
		ex.sendResponseHeaders(status, head || length == 0 ? -1 : length);
		if (!head && length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body, from, length);
			out.close();
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; )
			buf.write(b, 0, n);
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : buf.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	private static JSONObject envelope(int code, String msg, Object data) {
		JSONObject e = new JSONObject(true);
		e.put("code", code);
		e.put("msg", msg);
		e.put("data", data);
		return e;
	}

	/** Same as the app's HttpUtils: MD5 (lower-case hex) of the params sorted by key as k=v joined with &, then the secret. */
	static String sign(Map<String, String> p, String secret) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet())
			sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		return md5(sb + secret);
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
