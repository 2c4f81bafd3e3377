/*
 * Base thread that holds the FileDownloader its subclasses work for.
 */
package com.renlatro.download;

public class DownloadWorker extends Thread {
	FileDownloader downloader;
	public DownloadWorker(FileDownloader downloader){
		this.downloader=downloader;
	}
	
}
