/*
 * Picks a playable video URL and bitrate from video metadata JSON, fetches that metadata from a
 * URL, formats playback times, and turns Serializable objects into bytes or Base64 strings and
 * back. getUrlFromJalvilixJSON reports through a Bundle keyed by "success" and rebuilds the static
 * kbpsList that getAcceptableKbps returns, so that list reflects only the latest call. The
 * metadata loaders return a two-element array of STATUS_SUCCESS with a JSONObject, or STATUS_ERROR
 * with a message. The one-argument GetVideoJsonObjectFromID needs setVideoAssetMetaPrefix first;
 * otherwise its URL begins with "null".
 */
package com.jalvilix.android.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JalvilixUtil {
	public static String TAG = "JalvilixUtil";
	private static String VIDEO_ASSET_META_PREFIX;
	private static String VIDEO_ASSET_META_SUFFIX = ".js";
	/**
	 * Ascending by kbps, one {kbps, url} pair per distinct bitrate; shared across calls and
	 * replaced by each getUrlFromJalvilixJSON.
	 */
	private static ArrayList<String[]> kbpsList = null;
	
	public static String STATUS_SUCCESS = "success";
	public static String STATUS_ERROR = "error";
	
	
	public static void setVideoAssetMetaPrefix(String url){
		VIDEO_ASSET_META_PREFIX = url;
	}
	
	/**
	 * The result bundle holds success and, on failure, error_message; on success it holds
	 * video_url, kbps and, when non-empty, backup_url. Any JSONException, such as an entry lacking
	 * embed_url or a supported entry lacking kbps, ends the call with that exception's text as
	 * error_message.
	 */
	public static Bundle getUrlFromJalvilixJSON(Context context, JSONObject videoInfo) {
		Bundle re = new Bundle();

		if (videoInfo.isNull("published_urls")) {
			String errMsg = "Can not find published_urls in the video JSON ";			
			JalvilixDebuger.e(JalvilixUtil.TAG, errMsg);
			
			re.putBoolean("success", false);
			re.putString("error_message", errMsg);
			return re;
		}

		String video_url = null;
		String backupUrl = null;
		int max = 0;
		kbpsList = new ArrayList<String[]>();
		
		// JSONArray of all published formats
		JSONArray all;
		try {
			all = new JSONArray();
			// published_urls may be an object, whose values are taken in names() order, or a plain
			// array.
			JSONObject vus = videoInfo.optJSONObject("published_urls");
			if(vus == null){
				all = videoInfo.getJSONArray("published_urls");
			}
			else{
				all = vus.toJSONArray(vus.names());
			}
			
			// The mere presence of debug_model lets every entry skip both the protocol and the
			// format check.
			boolean debugModel = videoInfo.has("debug_model");
			// Filter video's meta data with desired protocols, formats and kbps

			int maxAcceptableKbps = getMaximumAcceptableKbps(context);
			String[] acceptableProtocols = getAcceptableProtocols();
			String[] acceptableFormats = getAcceptableFormats1();
			boolean isSupported;
			
			// A second pass with getAcceptableFormats2 runs only when the first pass selected no
			// URL.
			for (int tryTime = 0; tryTime < 2 && video_url == null; tryTime++) { // try more than one time
				if(tryTime == 1) // second format type filter list
					acceptableFormats = getAcceptableFormats2();
				
				JalvilixDebuger.d(TAG, "Total video number:" + all.length());
				for (int i = 0; i < all.length(); i++) {
					JSONObject one = all.getJSONObject(i);
					
					try{
						Log.v(TAG, "Index:" + i + " Format:" + one.getString("format") + " kbps:" + one.getString("kbps"));
					}catch(Exception e){
					}
						
					String uu = one.getString("embed_url");
					String bu = one.optString("backup_url");
					isSupported = false;
					// Protocols match by prefix of embed_url, and formats below match by suffix.
					for (String protocol : acceptableProtocols) {
						if (uu.startsWith(protocol)) {
							isSupported = true;							
						}
					}
					if(debugModel){
						isSupported = true;
					}
	
					if (isSupported) {
						JalvilixDebuger.d(TAG,"Supported protocal");					
	
						isSupported = false;
						for (String format : acceptableFormats) {
							JalvilixDebuger.d(TAG,"try format:" + format);
							if (uu.endsWith(format)) {
								isSupported = true;
							}
						}
						
						if(debugModel){
							isSupported = true;
						}
						
						if(!isSupported){
							JalvilixDebuger.d(TAG,"un Supported file type:" + uu);
							continue;
						}
						JalvilixDebuger.d(TAG,"Supported file type");					
						
						try {
							int temp = Integer.parseInt(one.getString("kbps"));
							// Implementation of sample bit rate selection//
							if (kbpsList.size() == 0) {
								kbpsList.add(new String[] { temp + "", uu });
								Log.e("KBPS",
												"added: " + temp + " url: " + uu);
							} else {
								// Walks back from the end to the last entry not above temp; with
								// list 200, 500 and temp 300 it stops at 200, so 300 is inserted
								// between them.
								int j = kbpsList.size() - 1;
								// going backwards and looking for less than
								// bitrate
								while (j >= 0 && Integer.parseInt(kbpsList.get(j)[0]) > temp)
									j--;
	
								if (j < 0 || Integer.parseInt(kbpsList.get(j)[0]) != temp) {
									kbpsList.add(j + 1, new String[] {
											temp + "", uu });
									JalvilixDebuger.e(
													"KBPS",
													"added: " + temp
															+ " url: " + uu);
								} else {
									// handling duplicates: an mp4 url replaces
									// the one kept for the same kbps
									if (uu.contains(".mp4")) {
										kbpsList.get(j)[1] = uu;
										Log.e("KBPS", "changed: " + temp
												+ " url: " + uu);
									}
								}
							}
	
							// The first entry is taken outright; later ones replace it when higher
							// but still under the cap, or lower while the current pick is over the
							// cap. With cap 550 and kbps 800, 300, 500, 600 in order, the pick
							// goes 800, 300, 500 and stays at 500.
							if (max == 0
									|| ((temp > max && temp < maxAcceptableKbps) || (max > maxAcceptableKbps && max > temp))) {
								max = temp;
								video_url = uu;
								backupUrl = bu;
							}
						} catch (NumberFormatException e) {
							// Only a non-numeric kbps is skipped here; that entry stays out of
							// kbpsList and out of the selection.
							Log.e(TAG,one.getString("kbps") + " is not an integer kbps");
						}
					}
				}
			}	
			
			JalvilixDebuger.d(TAG,"kbps:" + max + " url:" + video_url);
		} catch (JSONException e) {
			re.putBoolean("success", false);
			re.putString("error_message", e.toString());
			return re;
		}
		if (video_url == null) {
			re.putBoolean("success", false);
			re.putString("error_message", "Can not find a supported video url in the video JSON");
			return re;
		}
		re.putBoolean("success", true);
		re.putString("video_url", video_url);
		re.putString("kbps", max + "");
		if(backupUrl != null && backupUrl.length() > 0)
			re.putString("backup_url", backupUrl);

		return re;
	}

	public static ArrayList<String[]> getAcceptableKbps() {
		return kbpsList;
	}
	
	
	public static String[] getAcceptableProtocols() {
		String[] acceptableProtocols;
		// https is accepted only from API level 12.
		if (android.os.Build.VERSION.SDK_INT >= 12) {
			acceptableProtocols = new String[] { "rtsp:", "http:", "https:" };
		} else {
			acceptableProtocols = new String[] { "rtsp:", "http:" };
		}
		return acceptableProtocols;
	}
	public static String[] getAcceptableFormats1() {
		String[] acceptableFormats;
		// Newer API levels get a broader suffix list: 13 and up add .m3u8, and 14 and up also add
		// webm and .mkv.
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			acceptableFormats = new String[] { ".3gp", ".mp4", ".mp4bp", "webm", ".mkv", ".m3u8", ".sdp" };
		} else if (android.os.Build.VERSION.SDK_INT >= 13) {
			acceptableFormats = new String[] { ".3gp", ".mp4", ".mp4bp",".m3u8", ".sdp" };
		} else {
			acceptableFormats = new String[] { ".3gp", ".mp4", ".mp4bp",".sdp" };
		}
		return acceptableFormats;
	}
	public static String[] getAcceptableFormats2() {
		return new String[] { ".3pg", ".mp4", ".mp4bp",".m3u8", ".sdp"};
	}
	
	
	/**
	 * Gives the ceiling used by the bitrate selection; it starts at 550 kbps, which also applies
	 * when no ConnectivityManager or active network is found.
	 */
	public static int getMaximumAcceptableKbps(Context context) {
		int maxAcceptableKbps = 550;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		String connectionType = null;
		if (cm != null) {
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null) {
				connectionType = netInfo.getTypeName();
				if (!"wifi".equalsIgnoreCase(connectionType) && "mobile".equalsIgnoreCase(connectionType)) {
					maxAcceptableKbps = 550;
				}
			}
		}
		return maxAcceptableKbps;
	}
	
	
	protected static Object[] GetVideoJsonObjectFromString(String inputLine) {		
		JalvilixDebuger.d(JalvilixUtil.TAG,"GetVideoJsonObjectFromString");		
		Object[] os = null;
		try {			
			// The JSON is cut from the first '{' to the last '}', so wrapped text such as
			// cb({"a":1}); yields {"a":1}.
			int start = inputLine.indexOf('{');
			int end = inputLine.lastIndexOf('}');
			
			if(start != -1 && end != -1){			
				String json = inputLine.substring(start,end + 1);								
				JSONObject jobj = new JSONObject(json);
				
				os = new Object[2];
				os[0] = STATUS_SUCCESS;
				os[1] = jobj;
			}else{
				// With no braces, os stays null and the caller gets null rather than an error
				// pair.
				Log.e(JalvilixUtil.TAG,"Can not find start or end for json:[" + inputLine + "]");
			}
			
		} catch (Exception e) {
		
			e.printStackTrace();
			
			// Error results are String arrays, so element 1 holds the exception text.
			os = new String[2];
			os[0] = STATUS_ERROR;
			os[1] = e.toString();
		}
		
		return os;
	}
	
	public static Object[] GetVideoJsonObjectFromUrl(String url) {	
		JalvilixDebuger.d(JalvilixUtil.TAG, " Load video info from:" + url);				
		Object[] os = null;
		
		BufferedReader in = null;
		try {
			URL json_url = new URL(url);
			URLConnection jconn = json_url.openConnection();
			in = new BufferedReader(new InputStreamReader(jconn.getInputStream()));

			String inputLine;
			StringBuffer inputs = new StringBuffer();
			// Lines are joined without separators; a body under 3 characters is reported as an
			// error before any parsing.
			while ((inputLine = in.readLine()) != null) {
				inputs.append(inputLine);
			}
			in.close();
			
			if(inputs.toString().length() < 3){
				os = new String[2];
				os[0] = STATUS_ERROR;
				os[1] = "Can not get correct information from the url: " + url;
				return os;
			}
			
			os = GetVideoJsonObjectFromString(inputs.toString());		
			
			return os;
		} catch (Exception e) {
			Log.e(JalvilixUtil.TAG,"1 Exception for:" + url);
			e.printStackTrace();
			os = new String[2];
			os[0] = STATUS_ERROR;
			os[1] = e.toString();
		} finally {
			// Closes the reader on the failure path too; on success it was already closed, and
			// closing a BufferedReader again has no effect.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return os;
	}
	
	public static Object[] GetVideoJsonObjectFromID(String id) {
		String url = VIDEO_ASSET_META_PREFIX + id + VIDEO_ASSET_META_SUFFIX;
		return GetVideoJsonObjectFromUrl(url);		
	}
	
	public static Object[] GetVideoJsonObjectFromID(String id, String urlPrefix, String urlSuffix) {
		String url = urlPrefix+ id + urlSuffix;
		return GetVideoJsonObjectFromUrl(url);		
	}
	

	/**
	 * Milliseconds to MM:SS, with minutes not wrapped into hours: 3725000 ms is 3725 s, giving
	 * "62:05".
	 */
	public static String getTimeString(long t) {
		long seconds = t / 1000;
		long se = seconds % 60;
		long mi = seconds / 60;

		String sse;
		if (se > 9) {
			sse = "" + se;
		} else {
			sse = "0" + se;
		}
		String s;
		if (mi > 9) {
			s = "" + mi;
		} else {
			s = "0" + mi;
		}

		return s + ":" + sse;
	}

	/**
	 * Writes through JalvilixDebuger.d, so nothing appears while debug output is disabled.
	 */
	public static void printAll(Properties parameters) {
		if (parameters == null) {
			JalvilixDebuger.d("DEBUG","parameters is null");
			return;
		}
		JalvilixDebuger.d("DEBUG","Total number of parameters is:" + parameters.size());
		String key;
		for (Iterator<Object> keys = parameters.keySet().iterator(); keys.hasNext();) {
			key = keys.next().toString();
			String value = parameters.getProperty(key);
			if (value != null) {
				JalvilixDebuger.d("DEBUG","Key:[" + key + "], value:[" + value + "]");
			} else {
				JalvilixDebuger.d("DEBUG","Key:[" + key + "], value:null");
			}
		}
	}

	public static String keyValuePairs2String(Properties p) {
		if (p == null)
			return "";

		String s;
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream obj = new ObjectOutputStream(bo);
			obj.writeObject(p);
			// Java serialization of p, Base64 encoded with Base64.DEFAULT, which may insert line
			// breaks; string2KeyValuePairs reverses it.
			s = new String(Base64.encode(bo.toByteArray(), Base64.DEFAULT));
		} catch (IOException e) {
			s = "";
			e.printStackTrace();
		}

		return s;
	}

	public static Properties string2KeyValuePairs(String p) {
		if (p == null || p.length() == 0)
			return new Properties();
		Properties properties;
		try {
			byte[] bs = Base64.decode(p, Base64.DEFAULT);
			ObjectInputStream bi = new ObjectInputStream(new ByteArrayInputStream(bs));
			// Any decode, stream or cast failure yields an empty Properties instead of an
			// exception.
			properties = (Properties) bi.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			properties = new Properties();
		}
		return properties;
	}

	/**
	 * Same encoding as keyValuePairs2String for any Serializable; null gives "", and
	 * string2Serializable turns "" back into null.
	 */
	public static String Serializable2String(Serializable p) {
		if (p == null)
			return "";

		String s;
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream obj = new ObjectOutputStream(bo);
			obj.writeObject(p);
			s = new String(Base64.encode(bo.toByteArray(), Base64.DEFAULT));
		} catch (IOException e) {
			s = "";
			e.printStackTrace();
		}

		return s;
	}

	public static Serializable string2Serializable(String p) {
		if (p == null || p.length() == 0)
			return null;

		Serializable properties;
		try {
			byte[] bs = Base64.decode(p, Base64.DEFAULT);
			ObjectInputStream bi = new ObjectInputStream(new ByteArrayInputStream(bs));
			// A failure of any kind returns null.
			properties = (Serializable) bi.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			properties = null;
		}
		return properties;
	}

	/**
	 * Raw serialized bytes without Base64; null input or a write failure returns null, and
	 * createFromSerializableData reads the bytes back.
	 */
	public static byte[] toSerialization(Serializable a) {
		byte[] bs = null;
		if (a != null) {
			ByteArrayOutputStream bo;
			bo = new ByteArrayOutputStream();
			ObjectOutputStream obj;
			try {
				obj = new ObjectOutputStream(bo);
				obj.writeObject(a);
			} catch (IOException e) {
				e.printStackTrace();
				return bs;
			}
			bs = bo.toByteArray();
		}
		return bs;
	}

	public static Serializable createFromSerializableData(byte[] data) {
		Serializable properties;
		if (data == null) {
			properties = null;
		} else {
			try {
				ObjectInputStream bi = new ObjectInputStream(new ByteArrayInputStream(data));
				properties = (Serializable) bi.readObject();
			} catch (Exception e) {
				e.printStackTrace();
				properties = null;
			}
		}
		return properties;
	}
}
