/*
 * Makes blocking HTTP requests with HttpURLConnection. encodeParameters builds the urlencoded
 * string, which openUrl appends to a GET url or writes as a POST body; charset picks the decoding
 * from the response Content-Type, and read drains the body into a string. Calls must run off the
 * main thread, and the connection is always disconnected in finally.
 */
package com.renraro.version.net;

import android.content.Context;

import com.renraro.version.exception.MbaException;
import com.renraro.version.utils.MbaParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpRequest {

	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * Sends the parameters as a query string (GET) or as a UTF-8 urlencoded form (POST) and
	 * answers the body. Any failure, a status other than 2xx included, throws MbaException.
	 */
	public static String openUrl(Context context, String url, String method, MbaParameters params)
			throws MbaException {
		HttpURLConnection conn = null;
		try {
			String query = encodeParameters(params);
			boolean post = "POST".equalsIgnoreCase(method);
			// An empty query adds no "?".
			if (!post && query.length() > 0) {
				url = url + "?" + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(post ? "POST" : "GET");
			if (post) {
				byte[] body = query.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length mode sends Content-Length and streams the body without buffering
				// all of it in the connection.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// For example, a 404 throws MbaException with "HTTP 404" and the url, and the finally
			// block still disconnects.
			if (code < 200 || code >= 300) {
				throw new MbaException("HTTP " + code + " " + url);
			}
			return read(conn.getInputStream(), charset(conn.getContentType()));
		} catch (IOException e) {
			throw new MbaException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encodeParameters(MbaParameters params) throws IOException {
		StringBuilder sb = new StringBuilder();
		// A null params gives an empty string, and a null value is sent as "", so uid 7 with a
		// null token gives "uid=7&token=".
		for (int i = 0; params != null && i < params.size(); i++) {
			String value = params.getValue(i);
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		}
		return sb.toString();
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					// Strips quotes, so text/html; charset="utf-8" yields utf-8; with no charset
					// part, the method falls back to UTF-8.
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	private static String read(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString(charset);
		} finally {
			in.close();
		}
	}
}
