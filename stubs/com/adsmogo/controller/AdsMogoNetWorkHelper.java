// Stand-in for the AdsMogo ad SDK, which no registry serves: plain HTTP GETs (the JVM's http.proxyHost/proxyPort can point them at this machine).
package com.adsmogo.controller;

import com.adsmogo.util.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class AdsMogoNetWorkHelper {

	/** Opens the URL with what HTTP does not allow in it (Chinese city names) percent-encoded, as Android does. */
	private HttpURLConnection open(String url) throws IOException {
		URL u = new URL(url);
		try {
			u = new URL(new URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null)
					.toASCIIString());
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	/** The body of a 200 reply, or null. */
	public String getContentByGetType(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			L.e("AdsMOGO SDK", "get " + url + " failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The reply's status code, or -1 when there is no reply. */
	public int getStatusCodeByGetType(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			return conn.getResponseCode();
		} catch (IOException e) {
			L.e("AdsMOGO SDK", "get " + url + " failed", e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
