/*
 * Callbacks from DownloadHandler; onBytesDownloaded receives the running byte total.
 */
package com.renlatro.download;

/**
 * @see 文件下载数据接口
 *
 */
public interface DownloadListener {
		
		public void onProgress(int cur,int  total);
		
		public void onError();
		
		public void onSuccess();
		
		public void onFailure();
		
		public void onBytesDownloaded(int len);
	}
