/*
 * Fetches a URL with a blocking HTTP GET and returns the whole body as text, logging and returning
 * null when anything fails.
 */
package com.xy.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

public class HttpUtil {
	private static final Logger log = Logger.getLogger(HttpUtil.class);
	/**
	 * Used for both the connect timeout and the per-read timeout, in milliseconds; when one
	 * expires, the exception lands in the catch below and the method returns null.
	 */
	private static final int TIMEOUT = 5000;

	private HttpUtil() {
	}

	/**
	 * GET url and return the body as UTF-8 text; null on a connection error or a status other
	 * than 200.
	 */
	public static String sendGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				log.error("[sendGet]" + url + " status " + status);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				// The body is always decoded as UTF-8, whatever charset the response headers
				// declare.
				return new String(out.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			log.error("[sendGet]" + url + " " + e);
			return null;
		} finally {
			// Runs on every path, including the early return for a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
