/*
 * Sends one GM request as a URL-encoded form POST to the GM port on the local host and returns the
 * reply body as UTF-8 text. Any status other than 200 throws, naming the method. Field names and
 * values alternate in one varargs array.
 */
package com.xy.cq;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import jif.conf.ConfigData;

/** The GM tool: POST http://gmip:gmport/Gm/<method> with form fields, the reply text. */
public class GmHttp {
	/** fields: name, value, name, value, … */
	public static String post(String method, Object... fields) throws Exception {
		return post(ConfigData.JETTYGM_SERVER_PORT, method, fields);
	}

	/** The same on the GM port of another server process. */
	public static String post(int port, String method, Object... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		// Only values are URL-encoded and names are appended as given; an odd-length array throws
		// on its last name.
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
		}
		URL url = new URL("http://127.0.0.1:" + port + "/Gm/" + method);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode completes the request written above and blocks until the reply arrives.
		if (c.getResponseCode() != 200) {
			throw new IllegalStateException(method + " answered HTTP " + c.getResponseCode());
		}
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(text);
		}
		// The whole body is buffered before decoding, so multi-byte characters are never split.
		return text.toString("UTF-8");
	}
}
