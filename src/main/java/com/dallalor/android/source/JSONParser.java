package com.dallalor.android.source;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Downloads a JSON document with a blocking GET and returns its top-level object. Callers run it
 * from a background task and treat null as "keep the old data", so every failure (network, HTTP
 * status, unreadable body, not a JSON object) gives null.
 */
public class JSONParser {

	public JSONObject parseJSON(String url) {
		return parseJSONGet(url);
	}

	public JSONObject parseJSONGet(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
