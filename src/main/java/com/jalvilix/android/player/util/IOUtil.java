/*
 * Two folder helpers: one deletes the plain files directly inside a folder, leaving subfolders
 * alone; the other returns a subfolder, creating it when absent, or null.
 */
package com.jalvilix.android.player.util;

import java.io.File;

public class IOUtil {
	public static void removeAllFiles(File dir) {
		if (! dir.isDirectory())
			return;
		File fs[] = dir.listFiles();
		if (fs == null)
			return;
		for (File f : fs) {
			if (f.isFile())
				f.delete();
		}
	}

	public static File confirmFolder(File base, String folder) {
		if (base == null || !base.isDirectory())
			return null;
		File f = new File(base, folder);
		if (!f.isDirectory()) {
			if (f.isFile())
				return null;
			else
				return f.mkdir() ? f : null;
		} else
			return f;
	}
}
