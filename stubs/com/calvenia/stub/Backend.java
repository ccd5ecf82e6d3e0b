/*
 * Stand-in for the app's backend server (the ".../jointInterface/..." HTTP interface), part A.
 * A small in-process HTTP server on 127.0.0.1 that keeps its data in memory: it loads the plain
 * data files stubs/backend-data.json and stubs/backend-shop-data.json at start, and every answer
 * is computed from them and from what earlier calls stored. Part A serves users, verification
 * codes, reference data, the home page, the ranking, receiving addresses, money, notices and
 * uploads; BackendShop (part B) registers goods, orders, companies, adverts and coupons.
 * Nothing is sent anywhere: verification codes are returned in "object", payments are not made.
 */
package com.calvenia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Backend {

	public interface Route { JSONObject handle(Req q) throws Exception; }

	/** One request: form fields, query string and multipart parts. */
	public static final class Req {
		public final Map<String, String> params;
		public final Map<String, byte[]> files;
		private final Map<String, String> fileNames;

		Req(Map<String, String> params, Map<String, byte[]> files, Map<String, String> fileNames) {
			this.params = params;
			this.files = files;
			this.fileNames = fileNames;
		}

		/** The value, or "" when absent (the client sends a Java null as the text "null": read as ""). */
		public String p(String name) {
			String v = params.get(name);
			if (v == null || "null".equals(v)) {
				return "";
			}
			return v.trim();
		}

		/** The file name the client gave a multipart file part, or "". */
		public String fileName(String name) {
			String v = fileNames.get(name);
			return v == null ? "" : v;
		}

		/** The row of table "user" whose token equals p("token"), or null. */
		public JSONObject user() {
			String token = p("token");
			if (token.length() == 0) {
				return null;
			}
			return find("user", "token", token);
		}
	}

	/** Every request handler, and the review calls of BackendShop, run under this lock. */
	static final Object LOCK = new Object();
	private static final Map<String, JSONArray> TABLES = new HashMap<String, JSONArray>();
	private static final Map<String, Route> ROUTES = new HashMap<String, Route>();
	/** Verification codes: "reg:" + phone, "pass:" + user id, "pay:" + user id. */
	private static final Map<String, String> CODES = new HashMap<String, String>();
	private static final java.util.Random RANDOM = new java.util.Random();
	private static final String PREFIX = "/jointInterface/";
	private static HttpServer server;
	private static volatile String base;
	private static File uploadDir;

	private Backend() {
	}

	// ------------------------------------------------------------------ server

	public static synchronized String start() {
		if (base != null) {
			return base;
		}
		try {
			uploadDir = Files.createTempDirectory("calvenia-upload").toFile();
			uploadDir.deleteOnExit();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext(PREFIX, Backend::serve);
			server.setExecutor(null);
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
			synchronized (LOCK) {
				registerAll();
				BackendShop.register();
				load(new File("stubs/backend-data.json"));
				load(new File("stubs/backend-shop-data.json"));
			}
			System.setProperty("calvenia.server", base);
			return base;
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in failed to start", e);
		}
	}

	/** Forgets everything stored since the start and loads the data files again (a fresh server). */
	public static void reset() {
		start();
		synchronized (LOCK) {
			synchronized (TABLES) {
				TABLES.clear();
			}
			CODES.clear();
			load(new File("stubs/backend-data.json"));
			load(new File("stubs/backend-shop-data.json"));
		}
	}

	public static void main(String[] args) {
		System.out.println(start());
	}

	public static void route(String path, Route r) {
		synchronized (LOCK) {
			ROUTES.put(path, r);
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String rel = ex.getRequestURI().getRawPath().substring(PREFIX.length());
			rel = URLDecoder.decode(rel, "UTF-8");
			if ("GET".equals(ex.getRequestMethod()) && (rel.startsWith("upload/") || rel.startsWith("img/"))) {
				serveFile(ex, rel);
				return;
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			Map<String, String> names = new HashMap<String, String>();
			parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
				parseMultipart(body, type, params, files, names);
			} else if (body.length > 0) {
				parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), params);
			}
			JSONObject answer;
			int code = 200;
			synchronized (LOCK) {
				Route r = ROUTES.get(rel);
				if (r == null) {
					code = 404;
					answer = fail("接口不存在：" + rel);
				} else {
					try {
						answer = r.handle(new Req(params, files, names));
						if (answer == null) {
							answer = fail("服务器错误");
						}
					} catch (Exception e) {
						e.printStackTrace();
						code = 500;
						answer = fail("服务器错误：" + e);
					}
				}
			}
			send(ex, code, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	private static void serveFile(HttpExchange ex, String rel) throws IOException {
		String name = rel.substring(rel.indexOf('/') + 1);
		if (name.length() == 0 || name.contains("/") || name.contains("..")) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		if (rel.startsWith("img/")) {
			send(ex, 200, "image/png", png(name));
			return;
		}
		File f = new File(uploadDir, name);
		if (!f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String lower = name.toLowerCase(Locale.ROOT);
		String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif" : "image/jpeg";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	/** A plain picture for a data file's "img/NAME" (one colour from the name), made on request. */
	private static byte[] png(String name) throws IOException {
		int w = 200, h = 120;
		int hash = name.hashCode();
		int r = 80 + (hash & 0x7f), g = 80 + ((hash >> 8) & 0x7f), b = 80 + ((hash >> 16) & 0x7f);
		byte[] raw = new byte[h * (1 + w * 3)];
		int k = 0;
		for (int y = 0; y < h; y++) {
			raw[k++] = 0;
			for (int x = 0; x < w; x++) {
				raw[k++] = (byte) r;
				raw[k++] = (byte) g;
				raw[k++] = (byte) b;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			compressed.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, w);
		writeInt(ihdr, h);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", compressed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseUrlEncoded(String s, Map<String, String> into) throws IOException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String type, Map<String, String> params,
			Map<String, byte[]> files, Map<String, String> names) {
		String boundary = null;
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				boundary = part.substring(9);
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int dataEnd = next - 2; // the CRLF before the delimiter
			if (dataEnd < dataStart) {
				dataEnd = dataStart;
			}
			byte[] data = new byte[dataEnd - dataStart];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = headerParam(headers, "name");
			String fileName = headerParam(headers, "filename");
			if (name != null) {
				if (fileName != null) {
					files.put(name, data);
					names.put(name, fileName);
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
				continue;
			}
			for (String part : line.split(";")) {
				part = part.trim();
				if (part.startsWith(key + "=")) {
					String v = part.substring(key.length() + 1);
					if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
						v = v.substring(1, v.length() - 1);
					}
					return v;
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ store

	/** Loads a data file {"table": [rows...], ...}; a string value "@/PATH" becomes url(PATH). */
	private static void load(File f) {
		if (!f.isFile()) {
			return;
		}
		try {
			JSONObject all = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			Iterator<String> it = all.keys();
			while (it.hasNext()) {
				String name = it.next();
				JSONArray rows = all.optJSONArray(name);
				if (rows == null) {
					continue;
				}
				JSONArray t = table(name);
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.optJSONObject(i);
					if (row != null) {
						t.put(resolve(row));
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("bad data file " + f, e);
		}
	}

	/** Every value as a string (ids and amounts included), "@/PATH" turned into an absolute URL. */
	private static JSONObject resolve(JSONObject row) throws Exception {
		JSONObject out = new JSONObject();
		Iterator<String> it = row.keys();
		while (it.hasNext()) {
			String k = it.next();
			Object v = row.get(k);
			if (v instanceof String) {
				String s = (String) v;
				if (s.contains("@/")) {
					StringBuilder sb = new StringBuilder();
					for (String one : s.split(",", -1)) {
						if (sb.length() > 0) {
							sb.append(',');
						}
						sb.append(one.startsWith("@/") ? url(one.substring(2)) : one);
					}
					s = sb.toString();
				}
				out.put(k, s);
			} else if (v instanceof Number) {
				out.put(k, fmt(((Number) v).doubleValue()));
			} else if (v == JSONObject.NULL) {
				out.put(k, "");
			} else {
				out.put(k, v);
			}
		}
		return out;
	}

	public static JSONArray table(String name) {
		synchronized (TABLES) {
			JSONArray t = TABLES.get(name);
			if (t == null) {
				t = new JSONArray();
				TABLES.put(name, t);
			}
			return t;
		}
	}

	public static JSONObject insert(String table, String idField, JSONObject row) {
		JSONArray t = table(table);
		long max = 0;
		for (int i = 0; i < t.length(); i++) {
			JSONObject r = t.optJSONObject(i);
			if (r != null) {
				try {
					max = Math.max(max, Long.parseLong(r.optString(idField)));
				} catch (NumberFormatException e) {
					// not numeric: ignored
				}
			}
		}
		try {
			row.put(idField, String.valueOf(max + 1));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		t.put(row);
		return row;
	}

	public static JSONObject find(String table, String field, String value) {
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++) {
			JSONObject r = t.optJSONObject(i);
			if (r != null && r.optString(field).equals(value)) {
				return r;
			}
		}
		return null;
	}

	public static List<JSONObject> where(String table, String field, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++) {
			JSONObject r = t.optJSONObject(i);
			if (r != null && r.optString(field).equals(value)) {
				out.add(r);
			}
		}
		return out;
	}

	/** All rows of a table, as a list. */
	public static List<JSONObject> rows(String table) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++) {
			JSONObject r = t.optJSONObject(i);
			if (r != null) {
				out.add(r);
			}
		}
		return out;
	}

	/** Removes the row (the same object) from the table; true when it was there. */
	public static boolean remove(String table, JSONObject row) {
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++) {
			if (t.opt(i) == row) {
				t.remove(i);
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ helpers

	public static JSONObject ok(String msg, Object object) {
		JSONObject o = new JSONObject();
		try {
			o.put("status", 1);
			o.put("msg", msg == null ? "" : msg);
			o.put("object", object == null ? "" : object);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	public static JSONObject fail(String msg) {
		JSONObject o = new JSONObject();
		try {
			o.put("status", 0);
			o.put("msg", msg == null ? "" : msg);
			o.put("object", "");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	/** fail(msg) with another payload (e.g. {} where the client always reads an object). */
	private static JSONObject fail(String msg, Object object) throws Exception {
		JSONObject o = fail(msg);
		o.put("object", object);
		return o;
	}

	public static JSONArray page(List<JSONObject> rows, Req q) {
		JSONArray out = new JSONArray();
		int from = 0, to = rows.size();
		try {
			int cur = Integer.parseInt(q.p("currentPage"));
			int size = Integer.parseInt(q.p("pageNumber"));
			if (cur >= 1 && size >= 1) {
				from = (int) Math.min((long) (cur - 1) * size, rows.size());
				to = (int) Math.min((long) from + size, rows.size());
			}
		} catch (NumberFormatException e) {
			// no paging: all rows
		}
		for (int i = from; i < to; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public static String url(String path) {
		String b = base;
		return (b == null ? start() : b) + PREFIX + path;
	}

	/**
	 * Writes a bean/money record ("getmoney") for the user: getmoney_type = type ("1" ads, "2" share,
	 * "3" system, "4" other); source is an advert id (its title and picture are copied) or a text for
	 * getmoney_info; beans is getmoney_amount, rmb is kept as getmoney_rmb. The user's user_yb and
	 * user_rmb grow by the same amounts.
	 */
	public static void addRecord(JSONObject user, String type, String source, double beans, double rmb) {
		try {
			JSONObject r = new JSONObject();
			r.put("user_id", user.optString("id"));
			r.put("getmoney_type", type == null ? "4" : type);
			r.put("getmoney_subtype", "");
			r.put("getmoney_amount", fmt(beans));
			r.put("getmoney_rmb", fmt(rmb));
			r.put("getmoney_time", now());
			JSONObject ad = source == null || source.length() == 0 ? null : find("advert", "id", source);
			if (ad != null) {
				r.put("advert_id", ad.optString("id"));
				r.put("advert_title", ad.optString("advert_title"));
				r.put("advert_picpath", abs(first(ad.optString("advert_picpath"))));
				String company = "";
				JSONObject c = find("company", "id", ad.optString("company_id"));
				if (c != null) {
					company = c.optString("company_name");
				}
				r.put("getmoney_sender", company);
				r.put("getmoney_info", ad.optString("advert_title"));
			} else {
				r.put("advert_id", "");
				r.put("advert_title", "");
				r.put("advert_picpath", "");
				r.put("getmoney_sender", "");
				r.put("getmoney_info", source == null ? "" : source);
			}
			insert("getmoney", "id", r);
			user.put("user_yb", fmt(num(user, "user_yb") + beans));
			user.put("user_rmb", fmt(num(user, "user_rmb") + rmb));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The numeric value of a field ("" or bad text = 0). */
	public static double num(JSONObject row, String field) {
		return parse(row == null ? "" : row.optString(field));
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** A plain numeric text: 12, 12.5, 0.01 (two decimals at most). */
	public static String fmt(double d) {
		BigDecimal b = BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		if (b.signum() == 0) {
			return "0";
		}
		return b.toPlainString();
	}

	/** A copy with exactly these fields, each a string ("" when absent). */
	private static JSONObject pick(JSONObject row, String... fields) throws Exception {
		JSONObject o = new JSONObject();
		for (String f : fields) {
			String v = row == null ? "" : row.optString(f);
			o.put(f, PICTURES.contains(f) ? abs(v) : v);
		}
		return o;
	}

	private static final List<String> PICTURES = java.util.Arrays.asList("user_icon", "src_url", "category_logo",
			"show_picture", "goods_picsmall", "goods_picsrc", "company_logo", "advert_picpath");

	/** Picture paths stored relative ("img/x.png", "upload/3.jpg") made absolute; comma lists kept. */
	private static String abs(String v) {
		if (v.length() == 0) {
			return v;
		}
		StringBuilder sb = new StringBuilder();
		for (String one : v.split(",")) {
			one = one.trim();
			if (one.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(one.startsWith("http://") || one.startsWith("https://") ? one
					: url(one.startsWith("@/") ? one.substring(2) : one));
		}
		return sb.toString();
	}

	private static String first(String pics) {
		int c = pics.indexOf(',');
		return c < 0 ? pics : pics.substring(0, c);
	}

	private static String newCode(String key) {
		String code = String.valueOf(100000 + RANDOM.nextInt(900000));
		CODES.put(key, code);
		return code;
	}

	private static boolean takeCode(String key, String code) {
		String want = CODES.get(key);
		if (want != null && want.equals(code)) {
			CODES.remove(key);
			return true;
		}
		return false;
	}

	private static boolean isPhone(String s) {
		return s.matches("1\\d{10}");
	}

	private static String serial(String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
				+ (1000 + RANDOM.nextInt(9000));
	}

	/** Rows sorted by a text field, newest (greatest) first, ties by numeric id descending. */
	private static void newestFirst(List<JSONObject> rows, final String field) {
		Collections.sort(rows, (a, b) -> {
			int c = b.optString(field).compareTo(a.optString(field));
			return c != 0 ? c : Double.compare(num(b, "id"), num(a, "id"));
		});
	}

	private static final String[] USER_FIELDS = { "id", "user_name", "user_icon", "user_realname", "user_rmb",
			"user_birthday", "user_income", "user_sex", "user_address", "user_email", "user_qq", "user_wx",
			"user_area", "user_wb", "user_phone", "user_yb", "level_code", "recommend", "company_bank",
			"company_bankname", "company_bankaccount" };
	private static final String[] RECEIVING_FIELDS = { "id", "user_id", "user_cityAddress", "user_cityAddress_code",
			"user_streetAddress", "user_receiver", "user_phone", "create_time", "isdefault", "state" };
	private static final String[] RECORD_FIELDS = { "id", "user_id", "advert_id", "getmoney_type", "getmoney_info",
			"getmoney_amount", "getmoney_sender", "getmoney_time", "getmoney_subtype", "advert_title",
			"advert_picpath" };

	private static JSONObject needLogin() {
		return fail("请先登录");
	}

	// ------------------------------------------------------------------ routes

	private static void registerAll() {
		registerUsers();
		registerReference();
		registerReceiving();
		registerMoney();
		registerNoticesAndUploads();
	}

	/** Users, verification codes, passwords. */
	private static void registerUsers() {
		route("user/getVerificationCode.htm", q -> {
			String phone = q.p("user_name");
			if (!isPhone(phone)) {
				return fail("请输入正确的手机号");
			}
			if (find("user", "user_name", phone) != null) {
				return fail("该手机号已注册");
			}
			return ok("验证码已发送", newCode("reg:" + phone));
		});
		route("user/VerificationCode.htm", q -> {
			String phone = q.p("user_name");
			if (q.p("verificatio_code").length() == 0) {
				return fail("请输入验证码");
			}
			if (!takeCode("reg:" + phone, q.p("verificatio_code"))) {
				return fail("验证码错误");
			}
			CODES.put("verified:" + phone, "1");
			return ok("验证成功", "");
		});
		route("user/UserRegister.htm", q -> {
			String phone = q.p("user_name");
			String pass = q.p("user_pass");
			if (!isPhone(phone)) {
				return fail("请输入正确的手机号");
			}
			if (find("user", "user_name", phone) != null) {
				return fail("该手机号已注册");
			}
			if (CODES.get("verified:" + phone) == null) {
				return fail("请先验证手机号");
			}
			if (pass.length() < 6) {
				return fail("密码不能少于6位");
			}
			CODES.remove("verified:" + phone);
			JSONObject u = new JSONObject();
			for (String f : USER_FIELDS) {
				u.put(f, "");
			}
			u.put("user_name", phone);
			u.put("user_phone", phone);
			u.put("user_pass", pass);
			u.put("user_payforpass", "");
			u.put("token", "");
			u.put("user_rmb", "0");
			u.put("user_yb", "0");
			u.put("level_code", "USER");
			u.put("initial_terminal", q.p("initial_terminal"));
			u.put("create_time", now());
			insert("user", "id", u);
			addRecord(u, "3", "注册赠送", 100, 0);
			return ok("注册成功", "");
		});
		route("user/login.htm", q -> {
			JSONObject u = find("user", "user_name", q.p("user_name"));
			if (q.p("user_name").length() == 0 || q.p("user_pass").length() == 0) {
				return fail("请输入手机号和密码");
			}
			if (u == null) {
				return fail("该用户不存在");
			}
			if (!u.optString("user_pass").equals(q.p("user_pass"))) {
				return fail("密码错误");
			}
			String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(System.nanoTime());
			u.put("token", token);
			u.put("login_terminal", q.p("login_terminal"));
			u.put("login_time", now());
			return ok("登录成功", token);
		});
		route("user/GetUserInfo.htm", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return fail("请先登录", new JSONObject());
			}
			JSONObject o = pick(u, USER_FIELDS);
			if (o.optString("user_rmb").length() == 0) {
				o.put("user_rmb", "0");
			}
			if (o.optString("user_yb").length() == 0) {
				o.put("user_yb", "0");
			}
			if (o.optString("level_code").length() == 0) {
				o.put("level_code", "USER");
			}
			return ok("获取成功", o);
		});
		route("user/updateUserInfo.htm", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			String[] fields = { "user_realname", "user_sex", "user_phone", "user_birthday", "user_income",
					"user_area", "user_address", "user_email", "user_qq", "user_wx", "user_wb" };
			if (q.p("user_phone").length() > 0 && !isPhone(q.p("user_phone"))) {
				return fail("请输入正确的手机号");
			}
			if (q.p("user_sex").length() > 0 && !q.p("user_sex").equals("男") && !q.p("user_sex").equals("女")) {
				return fail("性别不正确");
			}
			int n = 0;
			for (String f : fields) {
				if (q.p(f).length() > 0) {
					u.put(f, q.p(f));
					n++;
				}
			}
			return ok(n == 0 ? "没有修改" : "修改成功", "");
		});
		route("user/uploadUserSalary.do", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			byte[] data = q.files.get("user_icon");
			String name = "user_icon";
			if (data == null && !q.files.isEmpty()) {
				name = q.files.keySet().iterator().next();
				data = q.files.get(name);
			}
			if (data == null || data.length == 0) {
				return fail("请选择图片");
			}
			String link = store(data, q.fileName(name));
			u.put("user_icon", link);
			return ok("上传成功", link);
		});
		route("user/SetRecommend.htm", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			String who = q.p("recommend");
			if (u.optString("recommend").length() > 0) {
				return fail("您已设置过感恩人");
			}
			if (!isPhone(who)) {
				return fail("请输入正确的手机号");
			}
			if (who.equals(u.optString("user_name"))) {
				return fail("不能设置自己为感恩人");
			}
			if (find("user", "user_name", who) == null) {
				return fail("该用户不存在");
			}
			u.put("recommend", who);
			return ok("设置成功", "");
		});
		route("user/ForgotPassword.htm", q -> {
			JSONObject u = q.user();
			if (u == null && q.p("user_name").length() > 0) {
				u = find("user", "user_name", q.p("user_name"));
			}
			if (u == null) {
				return needLogin();
			}
			return ok("验证码已发送", newCode("pass:" + u.optString("id")));
		});
		route("user/UpdatePassword.htm", q -> {
			JSONObject u = q.user();
			if (u == null && q.p("user_name").length() > 0) {
				u = find("user", "user_name", q.p("user_name"));
			}
			if (u == null) {
				return needLogin();
			}
			if (q.p("user_pass").length() < 6) {
				return fail("密码不能少于6位");
			}
			if (!takeCode("pass:" + u.optString("id"), q.p("verificatio_code"))) {
				return fail("验证码错误");
			}
			u.put("user_pass", q.p("user_pass"));
			return ok("密码修改成功", "");
		});
		route("user/payforpass/getVC.do", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			return ok("验证码已发送", newCode("pay:" + u.optString("id")));
		});
		route("user/payforpass/savePayforPass.do", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			String pass = q.p("user_payforpass");
			if (!pass.matches("\\d{6}")) {
				return fail("支付密码须为6位数字");
			}
			if (!takeCode("pay:" + u.optString("id"), q.p("user_validateCode"))) {
				return fail("验证码错误");
			}
			u.put("user_payforpass", pass);
			return ok("支付密码设置成功", "");
		});
		route("user/updateBankInfo.do", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			if (q.p("company_bank").length() == 0 || q.p("company_bankname").length() == 0
					|| q.p("company_bankaccount").length() == 0) {
				return fail("请填写完整的银行卡信息");
			}
			u.put("company_bank", q.p("company_bank"));
			u.put("company_bankname", q.p("company_bankname"));
			u.put("company_bankaccount", q.p("company_bankaccount"));
			return ok("保存成功", "");
		});
	}

	/** Reference data, home page, ranking. */
	private static void registerReference() {
		route("common/GetZnProvince.htm", q -> {
			JSONArray out = new JSONArray();
			List<JSONObject> provinces = rows("province");
			byId(provinces);
			for (JSONObject p : provinces) {
				JSONArray cities = new JSONArray();
				List<JSONObject> cs = where("city", "province_id", p.optString("id"));
				byId(cs);
				for (JSONObject c : cs) {
					JSONArray districts = new JSONArray();
					List<JSONObject> ds = where("district", "city_id", c.optString("id"));
					byId(ds);
					for (JSONObject d : ds) {
						districts.put(pick(d, "id", "district_name"));
					}
					if (districts.length() == 0) {
						continue; // the client's picker needs a district in every city
					}
					JSONObject co = pick(c, "id", "city_name");
					co.put("districts", districts);
					cities.put(co);
				}
				if (cities.length() == 0) {
					continue;
				}
				JSONObject po = pick(p, "id", "province_name");
				po.put("cities", cities);
				out.put(po);
			}
			return ok("获取成功", out);
		});
		route("index.do", q -> {
			List<JSONObject> cities = rows("city");
			Collections.sort(cities, (a, b) -> {
				int c = letter(a).compareTo(letter(b));
				return c != 0 ? c : Double.compare(num(a, "id"), num(b, "id"));
			});
			JSONArray out = new JSONArray();
			for (JSONObject c : cities) {
				JSONObject o = pick(c, "id", "city_name");
				o.put("letter", letter(c));
				out.put(o);
			}
			return ok("获取成功", out);
		});
		route("common/QuerySystemCategorys.htm", q -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : categories()) {
				out.put(pick(c, "id", "category_name", "order", "state", "category_logo"));
			}
			return ok("获取成功", out);
		});
		route("commoditysell/GetCategoryRecommended.htm", q -> {
			String type = q.p("type");
			String city = q.p("city_id");
			JSONArray featureds = new JSONArray();
			for (JSONObject f : rows("featured")) {
				JSONObject g = find("goodsinfo", "id", f.optString("goods_id"));
				if (type.equals(f.optString("type")) && (city.length() == 0 || city.equals(f.optString("city_id")))
						&& g != null && listed(g)) {
					featureds.put(pick(f, "id", "city_id", "goods_id", "show_picture", "type", "seq", "state",
							"create_time"));
				}
			}
			if (featureds.length() == 0) {
				// none chosen for this city and tab: the newest listed goods with a picture
				List<JSONObject> goods = cityGoods(city);
				int seq = 0;
				for (JSONObject g : goods) {
					String pic = first(g.optString("goods_picsrc"));
					if (pic.length() == 0) {
						pic = g.optString("goods_picsmall");
					}
					if (!type.equals(g.optString("goods_type")) || pic.length() == 0) {
						continue;
					}
					JSONObject f = new JSONObject();
					f.put("id", g.optString("id"));
					f.put("city_id", city);
					f.put("goods_id", g.optString("id"));
					f.put("show_picture", abs(pic));
					f.put("type", type);
					f.put("seq", String.valueOf(++seq));
					f.put("state", "1");
					f.put("create_time", g.optString("goods_createtime"));
					featureds.put(f);
					if (seq == 3) {
						break;
					}
				}
			}
			JSONArray cats = new JSONArray();
			for (JSONObject c : categories()) {
				cats.put(pick(c, "id", "category_name", "order", "state"));
			}
			JSONArray ranges = new JSONArray();
			List<JSONObject> rs = where("pricerange", "type", type);
			Collections.sort(rs, (a, b) -> Double.compare(num(a, "seq"), num(b, "seq")));
			for (JSONObject r : rs) {
				ranges.put(pick(r, "id", "range_code", "range_name", "type", "seq", "state", "create_time"));
			}
			JSONObject o = new JSONObject();
			o.put("featureds", featureds);
			o.put("categories", cats);
			o.put("priceranges", ranges);
			return ok("获取成功", o);
		});
		route("indexAction.do", q -> {
			String city = q.p("city_id");
			JSONObject u = q.user();
			JSONObject o = new JSONObject();
			o.put("newnums", u == null ? "0" : String.valueOf(unread(u)));
			o.put("headerAdverts", BackendShop.banners(city, true));
			o.put("middleAdverts", BackendShop.banners(city, false));
			JSONArray goods = new JSONArray();
			for (JSONObject g : cityGoods(city)) {
				if ("1".equals(g.optString("goods_type")) || goods.length() >= 6) {
					continue; // the home page offers goods to exchange for beans
				}
				goods.put(pick(g, "id", "goods_picsmall", "goods_name", "change_price_yb"));
			}
			o.put("goods", goods);
			JSONArray companys = new JSONArray();
			for (JSONObject c : cityCompanies(city)) {
				if (companys.length() < 6) {
					companys.put(pick(c, "id", "company_logo", "company_name"));
				}
			}
			o.put("companys", companys);
			JSONArray coupons = new JSONArray();
			for (JSONObject c : cityCompanies(city)) {
				for (JSONObject cp : where("coupon", "company_id", c.optString("id"))) {
					if (coupons.length() >= 6 || expired(cp)) {
						continue;
					}
					JSONObject co = pick(cp, "id", "coupon_title", "coupon_starttime", "coupon_endtime", "company_id",
							"coupon_money");
					co.put("state", couponState(cp, u));
					coupons.put(co);
				}
			}
			o.put("coupons", coupons);
			return ok("获取成功", o);
		});
		route("develop/getmoneyorder/search.do", q -> {
			Map<String, Double> totals = new HashMap<String, Double>();
			for (JSONObject r : rows("getmoney")) {
				double beans = num(r, "getmoney_amount");
				if (beans > 0) {
					String uid = r.optString("user_id");
					Double t = totals.get(uid);
					totals.put(uid, (t == null ? 0 : t) + beans);
				}
			}
			List<Map.Entry<String, Double>> ranked = new ArrayList<Map.Entry<String, Double>>(totals.entrySet());
			Collections.sort(ranked, (a, b) -> {
				int c = Double.compare(b.getValue(), a.getValue());
				return c != 0 ? c : Double.compare(parse(a.getKey()), parse(b.getKey()));
			});
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONObject me = q.user();
			String mine = "", myorder = "";
			int n = 0;
			for (Map.Entry<String, Double> e : ranked) {
				JSONObject who = find("user", "id", e.getKey());
				if (who == null) {
					continue;
				}
				n++;
				JSONObject row = new JSONObject();
				row.put("user_icon", abs(who.optString("user_icon")));
				row.put("user_name", who.optString("user_realname").length() > 0 ? who.optString("user_realname")
						: mask(who.optString("user_name")));
				row.put("getmoney_total", fmt(e.getValue()));
				row.put("rownum", String.valueOf(n));
				list.add(row);
				if (me != null && me.optString("id").equals(e.getKey())) {
					mine = fmt(e.getValue());
					myorder = String.valueOf(n);
				}
			}
			if (me != null && mine.length() == 0) {
				mine = "0";
			}
			JSONObject o = new JSONObject();
			o.put("orderlist", page(list, q));
			o.put("mygetmoneytotal", mine);
			o.put("myorder", myorder);
			return ok("获取成功", o);
		});
	}

	private static String letter(JSONObject city) {
		String l = city.optString("letter").toUpperCase(Locale.ROOT);
		return l.length() == 1 && "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(l) ? l : "#";
	}

	private static String mask(String phone) {
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	private static void byId(List<JSONObject> rows) {
		Collections.sort(rows, (a, b) -> Double.compare(num(a, "id"), num(b, "id")));
	}

	private static List<JSONObject> categories() {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : rows("category")) {
			if (!"0".equals(c.optString("state"))) {
				out.add(c);
			}
		}
		Collections.sort(out, (a, b) -> Double.compare(num(a, "order"), num(b, "order")));
		return out;
	}

	/** A company that the public may see: approved (company_status "1"). */
	private static boolean approved(JSONObject c) {
		return "1".equals(c.optString("company_status"));
	}

	private static List<JSONObject> cityCompanies(String city) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : rows("company")) {
			if (approved(c) && (city.length() == 0 || city.equals(c.optString("city_id")))) {
				out.add(c);
			}
		}
		newestFirst(out, "company_successtime");
		return out;
	}

	/** Approved goods on shelf (goods_status "1") of an approved company. */
	private static boolean listed(JSONObject g) {
		if (!"1".equals(g.optString("goods_status"))) {
			return false;
		}
		JSONObject c = find("company", "id", g.optString("company_id"));
		return c != null && approved(c);
	}

	private static List<JSONObject> cityGoods(String city) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : rows("goodsinfo")) {
			if (!listed(g)) {
				continue;
			}
			JSONObject c = find("company", "id", g.optString("company_id"));
			if (city.length() == 0 || (c != null && city.equals(c.optString("city_id")))) {
				out.add(g);
			}
		}
		newestFirst(out, "goods_createtime");
		return out;
	}

	private static boolean expired(JSONObject coupon) {
		String end = coupon.optString("coupon_endtime");
		if (end.length() == 0) {
			return false;
		}
		String today = now().substring(0, 10);
		return end.substring(0, Math.min(10, end.length())).compareTo(today) < 0;
	}

	/** The claim state of a coupon for a user: 已领取 / 已使用 / 已失效, or 未领取. */
	private static String couponState(JSONObject coupon, JSONObject user) {
		if (user != null) {
			for (JSONObject uc : where("user_coupon", "coupon_id", coupon.optString("id"))) {
				if (uc.optString("user_id").equals(user.optString("id"))) {
					String s = uc.optString("coupon_status");
					if (s.contains("使用") && !s.contains("未")) {
						return "已使用";
					}
					return expired(coupon) ? "已失效" : "已领取";
				}
			}
		}
		if (expired(coupon)) {
			return "已失效";
		}
		return "未领取";
	}

	/** Receiving addresses. */
	private static void registerReceiving() {
		route("receiving/GetUserReceiving.htm", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			List<JSONObject> list = where("receiving", "user_id", u.optString("id"));
			Collections.sort(list, (a, b) -> {
				int c = b.optString("isdefault").compareTo(a.optString("isdefault"));
				return c != 0 ? c : Double.compare(num(a, "id"), num(b, "id"));
			});
			JSONArray out = new JSONArray();
			for (JSONObject r : list) {
				out.put(pick(r, RECEIVING_FIELDS));
			}
			return ok("获取成功", out);
		});
		route("receiving/GetUserReceivingOne.htm", q -> {
			JSONObject r = find("receiving", "id", q.p("address_id"));
			if (r == null) {
				return fail("地址不存在", new JSONObject());
			}
			return ok("获取成功", pick(r, RECEIVING_FIELDS));
		});
		route("receiving/InsertUserReceiving.htm", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			String bad = checkAddress(q);
			if (bad != null) {
				return fail(bad);
			}
			JSONObject r = new JSONObject();
			r.put("user_id", u.optString("id"));
			putAddress(r, q);
			r.put("create_time", now());
			r.put("isdefault", where("receiving", "user_id", u.optString("id")).isEmpty() ? "1" : "0");
			r.put("state", "1");
			insert("receiving", "id", r);
			return ok("添加成功", "");
		});
		route("receiving/UpdateUserReceivingOne.htm", q -> {
			JSONObject r = find("receiving", "id", q.p("address_id"));
			if (r == null) {
				return fail("地址不存在");
			}
			String bad = checkAddress(q);
			if (bad != null) {
				return fail(bad);
			}
			putAddress(r, q);
			return ok("修改成功", "");
		});
		route("receiving/delete.htm", q -> {
			JSONObject r = find("receiving", "id", q.p("address_id"));
			if (r == null) {
				return fail("地址不存在");
			}
			remove("receiving", r);
			if ("1".equals(r.optString("isdefault"))) {
				List<JSONObject> rest = where("receiving", "user_id", r.optString("user_id"));
				if (!rest.isEmpty()) {
					rest.get(0).put("isdefault", "1");
				}
			}
			return ok("删除成功", "");
		});
		route("receiving/updateDefault.htm", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			JSONObject r = find("receiving", "id", q.p("address_id"));
			if (r == null || !r.optString("user_id").equals(u.optString("id"))) {
				return fail("地址不存在");
			}
			for (JSONObject other : where("receiving", "user_id", u.optString("id"))) {
				other.put("isdefault", other == r ? "1" : "0");
			}
			return ok("设置成功", "");
		});
	}

	private static String checkAddress(Req q) {
		if (q.p("user_receiver").length() == 0) {
			return "请输入收货人";
		}
		if (!isPhone(q.p("user_phone"))) {
			return "请输入正确的手机号";
		}
		if (q.p("user_cityAddress").length() == 0) {
			return "请选择所在地区";
		}
		if (q.p("user_streetAddress").length() == 0) {
			return "请输入详细地址";
		}
		return null;
	}

	private static void putAddress(JSONObject r, Req q) throws Exception {
		r.put("user_cityAddress", q.p("user_cityAddress"));
		r.put("user_cityAddress_code", q.p("user_cityAddress_code"));
		r.put("user_streetAddress", q.p("user_streetAddress"));
		r.put("user_receiver", q.p("user_receiver"));
		r.put("user_phone", q.p("user_phone"));
	}

	/** Balances, records, recharge, withdrawals, red packets. */
	private static void registerMoney() {
		route("user/GetmyBalance.htm", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			List<JSONObject> types = rows("getmoneytype");
			Collections.sort(types, (a, b) -> Double.compare(num(a, "seq"), num(b, "seq")));
			JSONArray out = new JSONArray();
			for (JSONObject t : types) {
				double sum = 0;
				for (JSONObject r : where("getmoney", "user_id", u.optString("id"))) {
					if (r.optString("getmoney_type").equals(t.optString("getmoney_code"))) {
						sum += num(r, "getmoney_amount");
					}
				}
				JSONObject o = pick(t, "id", "getmoney_code", "getmoney_name", "state", "seq", "create_time");
				o.put("getmoney_amount", fmt(sum));
				out.put(o);
			}
			return ok("获取成功", out);
		});
		route("user/GetmyBalanceDetails.htm", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			String type = q.p("getmoney_type");
			String month = q.p("getmoney_time");
			List<JSONObject> list = new ArrayList<JSONObject>();
			double sum = 0;
			for (JSONObject r : where("getmoney", "user_id", u.optString("id"))) {
				boolean typeOk = !type.matches("[1-4]") || type.equals(r.optString("getmoney_type"));
				if (typeOk && r.optString("getmoney_time").startsWith(month)) {
					list.add(r);
					sum += num(r, "getmoney_amount");
				}
			}
			newestFirst(list, "getmoney_time");
			JSONArray out = new JSONArray();
			for (JSONObject r : list) {
				out.put(pick(r, RECORD_FIELDS));
			}
			JSONObject o = new JSONObject();
			o.put("getmoneyCount", fmt(sum));
			o.put("getmoneys", out);
			return ok("获取成功", o);
		});
		route("pay/CreateRechargeOrder.htm", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			double price = parse(q.p("recharge_price"));
			if (!(price > 0) || !q.p("recharge_price").matches("\\d+(\\.\\d{1,2})?")) {
				return fail("请输入正确的充值金额");
			}
			String channel = "2".equals(q.p("rmbpayfortype")) ? "wx" : "1".equals(q.p("rmbpayfortype")) ? "alipay" : null;
			if (channel == null) {
				return fail("请选择支付方式");
			}
			JSONObject r = new JSONObject();
			r.put("user_id", u.optString("id"));
			r.put("recharge_code", serial("CZ"));
			r.put("recharge_price", fmt(price));
			r.put("rmbpayfortype", q.p("rmbpayfortype"));
			r.put("state", "未支付");
			r.put("create_time", now());
			r.put("notify_url", "");
			insert("recharge", "id", r);
			JSONObject charge = new JSONObject();
			charge.put("id", "ch_" + r.optString("recharge_code"));
			charge.put("object", "charge");
			charge.put("livemode", false);
			charge.put("paid", false);
			charge.put("channel", channel);
			charge.put("order_no", r.optString("recharge_code"));
			charge.put("amount", Math.round(price * 100));
			charge.put("currency", "cny");
			charge.put("subject", "余额充值");
			charge.put("body", "余额充值" + fmt(price) + "元");
			charge.put("created", System.currentTimeMillis() / 1000);
			return ok("充值订单已生成", charge.toString());
		});
		route("recharge/queryRecharge.htm", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			List<JSONObject> list = where("recharge", "user_id", u.optString("id"));
			newestFirst(list, "create_time");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject r : list) {
				rows.add(pick(r, "recharge_code", "recharge_price", "state", "create_time", "notify_url"));
			}
			return ok("获取成功", page(rows, q));
		});
		route("withdrawwho/createWithdrawWho.htm", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			String text = q.p("withdraw_money");
			double money = parse(text);
			if (!text.matches("\\d+(\\.\\d{1,2})?") || !(money > 0)) {
				return fail("请输入正确的提现金额");
			}
			boolean company = "1".equals(q.p("type"));
			JSONObject holder = u;
			String field = "user_rmb";
			if (company) {
				holder = find("company", "user_id", u.optString("id"));
				field = "company_balance_rmb";
				if (holder == null) {
					return fail("您还不是商家");
				}
			}
			double balance = num(holder, field);
			if (money > balance + 1e-9) {
				return fail("提现金额不能超过余额");
			}
			holder.put(field, fmt(balance - money));
			JSONObject w = new JSONObject();
			w.put("user_id", u.optString("id"));
			w.put("company_id", company ? holder.optString("id") : "");
			w.put("type", company ? "1" : "0");
			w.put("withdraw_money", fmt(money));
			w.put("withdraw_time", now());
			w.put("company_bank", holder.optString("company_bank"));
			w.put("company_bankname", holder.optString("company_bankname"));
			w.put("company_bankaccount", holder.optString("company_bankaccount"));
			w.put("recharge_code", serial("TX"));
			w.put("state", "处理中");
			insert("withdraw", "id", w);
			return ok("提现申请已提交", "");
		});
		route("withdrawwho/queryWithdrawWho.htm", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			String type = "1".equals(q.p("type")) ? "1" : "0";
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject w : where("withdraw", "user_id", u.optString("id"))) {
				if (type.equals(w.optString("type"))) {
					list.add(w);
				}
			}
			newestFirst(list, "withdraw_time");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject w : list) {
				rows.add(pick(w, "withdraw_money", "withdraw_time", "company_bank", "company_bankname",
						"company_bankaccount", "recharge_code"));
			}
			return ok("获取成功", page(rows, q));
		});
		route("briberymoney/send.htm", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			String to = q.p("receiving_user");
			if (to.length() == 0) {
				return fail("请输入对方账号");
			}
			JSONObject other = find("user", "user_name", to);
			if (other == null) {
				other = find("user", "user_phone", to);
			}
			if (other == null) {
				return fail("该用户不存在");
			}
			if (other == u) {
				return fail("不能给自己发红包");
			}
			String text = q.p("price");
			double price = parse(text);
			if (!text.matches("\\d+(\\.\\d{1,2})?") || !(price > 0)) {
				return fail("请输入正确的红包金额");
			}
			double have = num(u, "user_rmb");
			if (price > have + 1e-9) {
				return fail("余额不足");
			}
			u.put("user_rmb", fmt(have - price));
			other.put("user_rmb", fmt(num(other, "user_rmb") + price));
			JSONObject r = new JSONObject();
			r.put("send_user_id", u.optString("id"));
			r.put("receiving_user_id", other.optString("id"));
			r.put("price", fmt(price));
			r.put("create_time", now());
			insert("briberymoney", "id", r);
			return ok("红包已发送", "");
		});
		route("briberymoney/query.htm", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			JSONObject o = new JSONObject();
			o.put("send", packets(u, "send_user_id", "receiving_user_id", "send"));
			o.put("receiving", packets(u, "receiving_user_id", "send_user_id", "receiving"));
			return ok("获取成功", o);
		});
	}

	private static JSONObject packets(JSONObject u, String mine, String theirs, String prefix) throws Exception {
		List<JSONObject> list = where("briberymoney", mine, u.optString("id"));
		newestFirst(list, "create_time");
		JSONArray out = new JSONArray();
		double sum = 0;
		for (JSONObject r : list) {
			JSONObject who = find("user", "id", r.optString(theirs));
			JSONObject o = new JSONObject();
			String name = who == null ? "" : who.optString("user_realname");
			if (name.length() == 0 && who != null) {
				name = mask(who.optString("user_name"));
			}
			o.put("user_realname", name);
			o.put("price", r.optString("price"));
			o.put("create_time", r.optString("create_time"));
			o.put("user_icon", who == null ? "" : abs(who.optString("user_icon")));
			out.put(o);
			sum += num(r, "price");
		}
		JSONObject o = new JSONObject();
		o.put(prefix + "Count", String.valueOf(list.size()));
		o.put(prefix + "CountPrice", fmt(sum));
		o.put(prefix + "List", out);
		return o;
	}

	/** The notices for this user (user_id "" = for everyone) that no notice/list.do call has shown yet. */
	private static int unread(JSONObject u) {
		int n = 0;
		for (JSONObject m : notices(u)) {
			if (!seen(u, m)) {
				n++;
			}
		}
		return n;
	}

	/** Whether a notice list has shown this notice to the user (ids kept in the user's "notice_read"). */
	private static boolean seen(JSONObject u, JSONObject notice) {
		return ("," + u.optString("notice_read") + ",").contains("," + notice.optString("id") + ",");
	}

	private static List<JSONObject> notices(JSONObject u) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : rows("notice")) {
			String to = m.optString("user_id");
			if (to.length() == 0 || to.equals(u.optString("id"))) {
				out.add(m);
			}
		}
		newestFirst(out, "notice_time");
		return out;
	}

	/** Notices, uploads. */
	private static void registerNoticesAndUploads() {
		route("notice/list.do", q -> {
			JSONObject u = q.user();
			if (u == null) {
				return needLogin();
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : notices(u)) {
				JSONObject o = pick(m, "id", "notice_title", "notice_content", "notice_type", "notice_time");
				o.put("state", seen(u, m) ? "1" : "0"); // 0 = new, 1 = already shown
				rows.add(o);
			}
			JSONArray shown = page(rows, q);
			StringBuilder read = new StringBuilder(u.optString("notice_read"));
			for (int i = 0; i < shown.length(); i++) {
				String id = shown.getJSONObject(i).optString("id");
				if (!("," + read + ",").contains("," + id + ",")) {
					read.append(read.length() > 0 ? "," : "").append(id);
				}
			}
			u.put("notice_read", read.toString());
			return ok("获取成功", shown);
		});
		route("common/uploadImgage.htm", q -> {
			String name = "imgage";
			byte[] data = q.files.get(name);
			if (data == null && !q.files.isEmpty()) {
				name = q.files.keySet().iterator().next();
				data = q.files.get(name);
			}
			if (data == null || data.length == 0) {
				return fail("请选择图片");
			}
			return ok("上传成功", store(data, q.fileName(name)));
		});
	}

	/** Keeps an uploaded file and returns its absolute URL. */
	private static String store(byte[] data, String fileName) throws IOException {
		String ext = ".jpg";
		int dot = fileName.lastIndexOf('.');
		if (dot >= 0) {
			String e = fileName.substring(dot).toLowerCase(Locale.ROOT);
			if (e.matches("\\.(jpg|jpeg|png|gif|webp|bmp)")) {
				ext = e;
			}
		}
		int n = 1;
		String[] have = uploadDir.list();
		if (have != null) {
			n = have.length + 1;
		}
		File f = new File(uploadDir, n + ext);
		while (f.exists()) {
			f = new File(uploadDir, (++n) + ext);
		}
		Files.write(f.toPath(), data);
		f.deleteOnExit();
		return url("upload/" + f.getName());
	}
}
