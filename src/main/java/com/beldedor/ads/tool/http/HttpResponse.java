/*
 * Wraps an HttpURLConnection to give its status code and its response body as a UTF-8 string.
 */
package com.beldedor.ads.tool.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResponse {

	private final HttpURLConnection conn;

	public HttpResponse(HttpURLConnection conn) throws IOException {
		if (conn == null) {
			throw new IOException("HttpURLConnection is null");
		}
		this.conn = conn;
	}

	public int getResponseCode() throws IOException {
		return conn.getResponseCode();
	}

	public String getBody() {
		// Any read error yields "" because body is assigned only after the whole stream is read;
		// the finally block disconnects either way, so the body can be read only once.
		String body = "";
		try {
			InputStream input = conn.getInputStream();
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			body = byteArrayOutputStream.toString("UTF-8");
			input.close();
			byteArrayOutputStream.close();
		} catch (Throwable ignored) {
		} finally {
			free();
		}
		return body;
	}

	public void free() {
		try {
			conn.disconnect();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
