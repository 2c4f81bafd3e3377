/*
 * Static checks for files under the app's files folder plus FileDownloader.DOWNLOAD_DIR, and a
 * recursive folder cleaner.
 */
package com.renlatro.download.update;

import android.app.Activity;
import android.content.Context;

import com.renlatro.download.FileDownloader;

import java.io.File;

/**
 * Looks for a plug-in update that FileDownloader finished in files/download.
 */
public final class UpdateChecker {
	private UpdateChecker() {
	}

	public static boolean hasUpdate(Context context) {
		return exists(context, FileDownloader.APK_FILE);
	}

	/**
	 * True while the activity's download is unfinished: its temporary file is renamed to the
	 * update's only when the whole file came and its md5 matched.
	 */
	public static boolean hasUpdate(Activity activity) {
		// The overload is chosen by the argument's static type. An Activity held in a Context
		// variable gets the finished-file check instead.
		return exists(activity, FileDownloader.TMP_FILE);
	}

	private static boolean exists(Context context, String file) {
		if (context == null) {
			return false;
		}
		// Paths are joined as plain strings, so any separators must come from DOWNLOAD_DIR and the
		// file name.
		String dir = context.getFilesDir().getPath() + FileDownloader.DOWNLOAD_DIR;
		return new File(dir + file).exists();
	}

	/**
	 * Deletes what the folder holds, sub-folders included; the folder itself stays.
	 */
	public static void cleanDir(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// A sub-folder is emptied first, because File.delete fails on a folder that still
				// holds files.
				cleanDir(file);
			}
			file.delete();
		}
	}
}
