package com.renlatro.download.update;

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
		if (context == null) {
			return false;
		}
		String dir = context.getFilesDir().getPath() + FileDownloader.DOWNLOAD_DIR;
		return new File(dir + FileDownloader.APK_FILE).exists();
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
				cleanDir(file);
			}
			file.delete();
		}
	}
}
