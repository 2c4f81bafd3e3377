/*
 * Posted with the configured delay; it cancels the download and reports failure when it runs.
 */
package com.renlatro.download;

final class TimeoutTask implements Runnable {
	final FileDownloader downloader;
	TimeoutTask(FileDownloader downloader){
		this.downloader=downloader;
	}
	@Override
	public final void run() {
		downloader.cancel();
		downloader.listener.onFailure();
	}
	
}
