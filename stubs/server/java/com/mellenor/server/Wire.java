// Stand-in for the app's backend server: the wire format (signed, DES-encrypted params), JSON, multipart and PNG helpers.
package com.mellenor.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mellenor.Constant;
import com.mellenor.utils.DesUtils;
import com.mellenor.utils.MD5Utils;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

/**
 * One request as the app sends it: the five MD5Req fields (isEncrypted, timeStamp, randomNum, sign,
 * params) from the query string and/or a form body, checked and decrypted.
 */
class Wire {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	final HttpExchange ex;
	final Map<String, String> fields = new HashMap<String, String>();
	byte[] body = new byte[0];
	/** Decrypted params (JSON text), set by verify(). */
	String json;

	Wire(HttpExchange ex) throws IOException {
		this.ex = ex;
		parseForm(ex.getRequestURI().getRawQuery(), fields);
		body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), fields);
		}
	}

	/** "http://host:port" as the client addressed this server. */
	String base() {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		}
		return "http://" + host;
	}

	String field(String name) {
		String v = fields.get(name);
		return v == null ? "" : v;
	}

	/**
	 * Checks sign = md5(params + isEncrypted + timeStamp + randomNum + md5(IDELIVER_KEY)) and decrypts
	 * params when isEncrypted is "1". Returns an error text, or null when the request is good.
	 */
	String verify() {
		String params = field("params");
		String enc = field("isEncrypted");
		String expect = MD5Utils.md5(params + enc + field("timeStamp") + field("randomNum")
				+ MD5Utils.md5(Constant.IDELIVER_KEY));
		if (!expect.equals(field("sign"))) {
			return "签名错误";
		}
		try {
			json = "1".equals(enc) ? decrypt(params) : params;
		} catch (Exception e) {
			return "参数无法解密";
		}
		return null;
	}

	<T> T bean(Class<T> cls) {
		T t = GSON.fromJson(json == null || json.isEmpty() ? "{}" : json, cls);
		return t != null ? t : GSON.fromJson("{}", cls);
	}

	static String decrypt(String base64) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(DesUtils.key.getBytes(StandardCharsets.UTF_8))));
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
	}

	static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/** Bytes of the multipart part with the given field name, or null. */
	byte[] multipartFile(String name) {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = type.substring(b + 9).trim();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int headStart = pos + delim.length;
			int headEnd = indexOf(body, blank, headStart);
			if (headEnd < 0) {
				return null;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd);
			if (next < 0) {
				return null;
			}
			if (head.contains("name=\"" + name + "\"")) {
				byte[] out = new byte[next - headEnd - 4];
				System.arraycopy(body, headEnd + 4, out, 0, out.length);
				return out;
			}
			pos = next + 2;
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	void send(int status, String contentType, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	void sendJson(Object o) throws IOException {
		send(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	void sendHtml(String html) throws IOException {
		send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** A small one-colour PNG whose colour comes from the name, so each picture tells apart. */
	static byte[] png(String name) throws IOException {
		int h = name.hashCode();
		Color c = Color.getHSBColor((h & 0xff) / 255f, 0.45f, 0.85f);
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
