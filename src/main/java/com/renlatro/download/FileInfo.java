/*
 * Reads the saved description of a partial download from the info file, in the line order that
 * DownloadThread writes it.
 */
package com.renlatro.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class FileInfo {
	FileDownloader owner;
	public String version;
	public String pluginId;
	public String url;
	public String md5;
	public int fileLength;
	public int blockSize;
	String path;
	
	public FileInfo(FileDownloader owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	/**
	 * Succeeds only if the file exists, its MD5 line is 32 characters long and equals the owner's
	 * MD5, and both numeric lines parse; on failure, fields read before the failure stay set.
	 */
	public final boolean load() {
		boolean success = false;
		File file = new File(path);
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				version = reader.readLine();
				pluginId = reader.readLine();
				url = reader.readLine();
				md5 = reader.readLine();
				if (md5 != null && md5.length() == 32 && md5.equals(owner.md5)) {
					fileLength = Integer.parseInt(reader.readLine());
					blockSize = Integer.parseInt(reader.readLine());
					success = true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				// A truncated or damaged file: the download starts afresh.
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return success;
	}
}
