/*
 * Performs blocking HTTP GET and form-encoded POST requests and returns each response body as one
 * string, or the marker "invalid_resp" when the request fails. Before every request, initSslTrust
 * installs a process-wide hostname verifier and TLS socket factory once, guarded by the shared
 * static flags, and setSslEnabled(false) made before the first request skips that step. Bodies are
 * built by buildQuery and responses are read by readStream.
 */
package com.lanvalor.sdk.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class NetworkUtils {
	
	/**
	 * Set only after initSslTrust succeeds; once true, a later setSslEnabled call does not undo
	 * the installed defaults.
	 */
	private static boolean sslConfigured = false;
	private static boolean sslEnabled = true;

	public static void setSslEnabled(boolean sslEnable){
		sslEnabled = sslEnable;
	}

	public static String fetch (String tagUrl) {
		return NetworkUtils.fetchWithRedirects(tagUrl, false);
	}

	/**
	 * Any IOException, including a malformed URL or an error status when the body is read, yields
	 * "invalid_resp", as does a URL whose connection is not an HttpURLConnection and so fails the
	 * cast.
	 */
	public static String fetchWithRedirects(String tagUrl, boolean followRedirects) {
		String result = "invalid_resp";
		try {
			
			NetworkUtils.initSslTrust();
			URL url = new URL(tagUrl);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("User-Agent", getUserAgent());
			((HttpURLConnection)conn).setInstanceFollowRedirects(followRedirects);
			result = readStream(conn.getInputStream());
			
		} catch(IOException e){
            result = "invalid_resp";
		}catch(ClassCastException e) {
			YMLogger.e("YMNetwork", "Unable to open SSL connection");
			result = "invalid_resp";
		}
		return result;
	}
    /**
     * Sends params as a UTF-8 form body; any exception, including one from a null params map, is
     * logged and turns into "invalid_resp".
     */
    public static String post(String tagUrl, HashMap<String,String> params){
        String result = "invalid_resp";

        try {
            NetworkUtils.initSslTrust();
            URL url = new URL(tagUrl);
            URLConnection conn = url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("User-Agent", getUserAgent());
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            String requestBody = buildQuery(params);

            // Requesting the output stream with doOutput set makes HttpURLConnection send a POST,
            // and the body is written and closed before the response is read.
            OutputStream os = conn.getOutputStream();
            try {
                os.write(requestBody.getBytes("UTF-8"));
            } finally {
                os.close();
            }
            conn.connect();

            result = readStream(conn.getInputStream());
        }
        catch(ClassCastException e){
            YMLogger.e("YMNetwork", "Unable to open SSL connection");
            result = "invalid_resp";
        } catch (Exception e) {
            YMLogger.e("YMNetwork", e.getMessage());
            result = "invalid_resp";
        }

        return result;

    }
	
	/**
	 * Joins URL-encoded key=value pairs with "&", encoding spaces as "+", so {"a b": "x&y"} gives
	 * "a+b=x%26y". An empty map gives "", pair order follows HashMap iteration and is not fixed,
	 * and a null key or value throws NullPointerException.
	 */
	public static String buildQuery(HashMap<String,String> params) throws UnsupportedEncodingException {
	  StringBuilder result = new StringBuilder();
	  boolean first = true;

	  for (Map.Entry<String, String> entry : params.entrySet()) {
	    if (first)
	      first = false;
	    else
	      result.append("&");

	    result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
	    result.append("=");
	    result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
	  }
	  return result.toString();
	}
	
	/**
	 * Reads with the platform default charset and drops line terminators, so "a\nb" comes back as
	 * "ab"; a read error yields "invalid_resp" and a failure to close is only printed.
	 */
	public static String readStream(InputStream bufIn) {
		
		String result = "invalid_resp";
		
		String line;
		BufferedReader buffIn = null;
		StringBuilder builder = new StringBuilder();
		try {
			buffIn = new BufferedReader(new InputStreamReader(bufIn));
			while((line = buffIn.readLine())!=null){
				builder.append(line);
			}
			result = builder.toString();
			
			
		} catch (IOException e) {
			result = "invalid_resp";
			
		}finally{
			if(buffIn!=null){
				try {
					buffIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		return result;
	}
	
	public static String getUserAgent(){
		return "AdSdk-Android/3.0";
	}

	private static void initSslTrust(){
		if(sslConfigured ||!sslEnabled) return;
		try {
			HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			// The test is a plain string suffix match, so "cdn.adserver.example" is checked
			// against the certificate for "adserver.example", while other hosts go to the previous
			// default verifier under their own name.
			HostnameVerifier hv = new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					// Subdomains are verified against the apex domain
					if (hostname.endsWith("adserver.example"))
						return hostnameVerifier.verify("adserver.example", session);
					return hostnameVerifier.verify(hostname, session);
				}
			};
			// This and the socket factory below are static defaults, so they apply to every
			// HttpsURLConnection the process opens afterwards, not only to those opened here.
			HttpsURLConnection.setDefaultHostnameVerifier(hv);
			// Use the platform's default trust managers
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			sslConfigured = true;
		} catch (Exception e) {
			YMLogger.e("YMNetwork", "Error Initializing Network", e);
			// Leaving the flag false lets the next request retry the whole setup.
			sslConfigured = false;
		}
	}
	
}
