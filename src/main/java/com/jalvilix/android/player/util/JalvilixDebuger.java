/*
 * Debug helpers that write to standard output or the Android log, with every line starting with
 * "TMDEBUG". dl, d, e and printAllViews treat stack frame 3 of the current thread as the calling
 * site and add its class, file and line. The static flag disableJalvilixDebug silences only
 * printCallingTrace and d. The view and JSON dumps walk their trees recursively, and the
 * formatters return strings instead of printing.
 */
package com.jalvilix.android.player.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JalvilixDebuger {
	/**
	 * Starts true, so gated output stays off until a caller passes false to the setter.
	 */
	private static boolean disableJalvilixDebug = true;

	public static boolean isDisableJalvilixDebug() {
		return disableJalvilixDebug;
	}

	public static void setDisableJalvilixDebug(boolean disableJalvilixDebug) {
		JalvilixDebuger.disableJalvilixDebug = disableJalvilixDebug;
	}

	public static void printCallingTrace() {
		if (disableJalvilixDebug)
			return;
		Exception e;
		try {
			// Throwing and catching yields an exception whose stack trace is the current call
			// chain; ex is the same object as e.
			throw (e = new Exception("Printing calling trace"));
		} catch (Exception ex) {
			e = ex;
			System.out.println("printCallingTrace");
			e.printStackTrace();

		}
	}

	public static void dl(String message) {
		StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
		// Frame 3 is taken as the caller of this method; on a shorter stack only the message is
		// printed, without a location.
		if (stacks.length > 3) {
			System.out.println("TMDEBUG at " + stacks[3].getClassName() + "(" + stacks[3].getFileName() + ":"
					+ stacks[3].getLineNumber() + ") " + message);
		} else {
			System.out.println("TMDEBUG " + message);
		}
	}

	public static void d(String TAG, String message) {
		if (disableJalvilixDebug) return;

		// Same caller lookup as dl, but sent to Log.d under TAG, and skipped entirely while the
		// flag is set.
		StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
		if (stacks.length > 3) {
			Log.d(TAG, "TMDEBUG at " + stacks[3].getClassName() + "(" + stacks[3].getFileName() + ":"
					+ stacks[3].getLineNumber() + ") " + message);
		} else {
			Log.d(TAG, "TMDEBUG " + message);
		}
	}

	/**
	 * Not gated by the flag, so errors reach Log.e even when debug output is disabled.
	 */
	public static void e(String TAG, String message) {
		StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
		if (stacks.length > 3) {
			Log.e(TAG, "TMDEBUG at " + stacks[3].getClassName() + "(" + stacks[3].getFileName() + ":"
					+ stacks[3].getLineNumber() + ") " + message);
		} else {
			Log.e(TAG, "TMDEBUG " + message);
		}
	}

	public static void printAllViews(View v, int contextIndent, String header) {
		if (v == null)
			return;
		// Only the outermost call, at indent 0, prints the caller line; recursive calls pass
		// indent plus one.
		if (contextIndent == 0) {
			StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
			if (stacks.length > 3) {
				System.out.println("TMDEBUG at " + stacks[3].getClassName() + "(" + stacks[3].getFileName() + ":"
						+ stacks[3].getLineNumber() + ") Try to print all view!");
			}
		}
		// The id is boxed to Integer, whose hash is the id itself, so %h prints it in hex; a view
		// without an id, View.NO_ID, shows as 0xffffffff.
		String id = String.format("0x%h", v.getId());
		if (ViewGroup.class.isInstance(v)) {
			ViewGroup vg = (ViewGroup) v;
			System.out.println("TMDEBUG " + header + " " + vg.getClass().getName() + " is a container, id:" + id
					+ ", it has " + vg.getChildCount() + " views" + " it is " + (vg.isShown() ? "show" : "hiden"));
			// header becomes the child's index path: the root's children get "0", "1" and so on,
			// and the third child of the first child gets "0-2".
			for (int i = 0; i < vg.getChildCount(); i++)
				printAllViews(vg.getChildAt(i), contextIndent + 1, header.length() == 0 ? ("" + i) : (header + "-" + i)); // recursive
																															// call
		} else {
			System.out.println(
					"TMDEBUG " + header + " " + v.getClass().getName() + " is view, id:" + id + " it is " + (v.isShown() ? "show" : "hiden"));
		}
	}

	/**
	 * Prints every key of json with its value type; name and a non-negative arrayIndex are added
	 * to _header to label the lines. Nested objects recurse with _header plus two spaces, and a
	 * JSONException on one key is printed before the loop moves to the next key.
	 */
	public static void JsonPrintAll(JSONObject json, String name, String _header, int arrayIndex) {
		if (json == null) {
			System.out.println("TMDEBUG JSON object <" + name + "> is null");
			return;
		}
		String ss = "";
		if (name != null && name.length() != 0) {
			ss = " <" + name + "> ";
		}
		String header = "";
		if (arrayIndex < 0) {
			header = _header + ss;
		} else {
			header = _header + ss + "[" + arrayIndex + "] ";
		}
		@SuppressWarnings("unchecked")
		Iterator<String> keys = (Iterator<String>) json.keys();
		while (keys.hasNext()) {
			String jsonKey = keys.next();
			Object value;
			try {
				value = json.get(jsonKey);
				if (value == null) { // should never go here
					System.out.println("TMDEBUG JSON " + header + "[" + jsonKey + "]:null:");
				}
				// Classes are compared exactly, so subclasses and JSONObject.NULL fall through to
				// the UNKNOWN TYPE line.
				if (String.class.equals(value.getClass())) {
					System.out.println("TMDEBUG JSON " + header + "[" + jsonKey + "]:String:" + value.toString());
					continue;
				}
				if (Long.class.equals(value.getClass())) {
					System.out.println("TMDEBUG JSON " + header + "[" + jsonKey + "]:Long:" + value.toString());
					continue;
				}
				if (Integer.class.equals(value.getClass())) {
					System.out.println("TMDEBUG JSON " + header + "[" + jsonKey + "]:Integer:" + value.toString());
					continue;
				}
				if (Boolean.class.equals(value.getClass())) {
					System.out.println("TMDEBUG JSON " + header + "[" + jsonKey + "]:Boolean:" + value.toString());
					continue;
				}
				if (Double.class.equals(value.getClass())) {
					System.out.println("TMDEBUG JSON " + header + "[" + jsonKey + "]:Double:" + value.toString());
					continue;
				}
				if (JSONObject.class.equals(value.getClass())) {
					JSONObject jo = (JSONObject) value;
					System.out.println("TMDEBUG JSON " + header + "[" + jsonKey + "]:JSONObject:" + jo.length() + " elements");
					JsonPrintAll(jo, jsonKey, _header + "  ", -1);
					continue;
				}
				if (JSONArray.class.equals(value.getClass())) {
					JSONArray ja = (JSONArray) value;
					if (ja.length() == 0) {
						System.out.println("TMDEBUG JSON " + header + "[" + jsonKey + "]:JSONArray:Empty");
						continue;
					}
					System.out.println("TMDEBUG JSON " + header + "[" + jsonKey + "]:JSONArray:" + ja.length() + " elements");
					// Object elements recurse with their index as arrayIndex; any other element,
					// nested arrays included, is printed on one line through opt.
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.optJSONObject(i);
						if (jo == null) {
							System.out.println("TMDEBUG JSON " + header + "[" + jsonKey + "][" + i + "]:" + ja.opt(i));
							continue;
						}
						JsonPrintAll(jo, jsonKey, _header + "  ", i);
					}
					continue;
				}
				System.out.println(
						"TMDEBUG JSON " + header + "[" + jsonKey + "]:UNKNOWN TYPE:" + value.getClass().getName() + ":" + value.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// lineLength 0: 8 bytes per line, otherwise 16 bytes per line
	public static String formatByteArray(String prefix, byte[] data, int lineLength)
	{
		StringBuffer sb = new StringBuffer();
		StringBuffer sh = new StringBuffer();
		StringBuffer ss = new StringBuffer();
		byte[] rest;
		if (lineLength == 0) {
			// Padding that rounds the length up to a full line: 13 bytes at 8 per line gives (8 -
			// 5) % 8 = 3, while 16 bytes gives 0. data must not be null.
			rest = new byte[(8 - data.length % 8) % 8];
		} else {
			rest = new byte[(16 - data.length % 16) % 16];
		}
		for (int i = 0; i < rest.length; i++) {
			rest[i] = 0;
		}
		int currentAddr = 0;
		// Each byte adds "XX " to the hex column and its character, or "." outside 32..126, to the
		// text column; padding slots add blanks so the text column lines up.
		for (int i = 0; i < data.length + rest.length; i++) {
			if (i < data.length) {
				sh.append(String.format("%02X", data[i])).append(" ");
				if (data[i] >= 32 && data[i] <= 126) {
					ss.append((char) data[i]);
				} else {
					ss.append(".");
				}
			} else {
				sh.append("   ");
				ss.append(" ");
			}
			if (lineLength == 0) {
				if ((i + 1) % 8 == 0) {
					// The line's start offset is decimal, space padded here but zero padded in the
					// 16 per line layout, for example "     8" versus "000016".
					sb.append(prefix).append(String.format("%6d", currentAddr)).append("  ").append(sh).append("\t").append(ss).append("\n");
					sh.setLength(0);
					ss.setLength(0);
					currentAddr = i + 1;
				}
			} else {
				if ((i + 1) % 16 == 0) {
					sb.append(prefix).append(String.format("%06d", currentAddr)).append("  ").append(sh).append("\t").append(ss).append("\n");
					sh.setLength(0);
					ss.setLength(0);
					currentAddr = i + 1;
				} else if ((i + 1) % 8 == 0) {
					// In the 16 per line layout this extra gap splits each row into two groups of
					// eight bytes.
					sh.append("  ");
					ss.append("  ");
				}
			}
		}
		if (sh.length() != 0) {
			sb.append(prefix).append(String.format("%6d", currentAddr)).append("  ").append(sh).append("\t").append(ss).append("\n");
		}
		return sb.toString();
	}

	public static String getAllKeyValuesOfMap(Map<String, Object> vars) {
		if (vars != null) {
			StringBuffer sb = new StringBuffer();
			for (Iterator<String> keys = vars.keySet().iterator(); keys.hasNext();) {
				String key = keys.next();
				// Each entry renders as "[key] => [value];   "; values must be non-null because
				// toString is called on each.
				sb.append("[").append(key).append("] => [").append(vars.get(key).toString()).append("];   ");
			}

			return sb.toString();
		} else {
			return "Map is null";
		}
	}

	public static String getAllKeyOfCollection(Collection<String> col) {
		if (col != null) {
			StringBuffer sb = new StringBuffer();
			for (Iterator<String> keys = col.iterator(); keys.hasNext();) {
				String key = keys.next();
				// Each element renders as "[key] " in the collection's iteration order.
				sb.append("[").append(key).append("] ");
			}

			return sb.toString();
		} else {
			return "collection is null";
		}
	}
}
