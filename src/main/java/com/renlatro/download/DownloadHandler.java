/*
 * Turns numbered messages from the download threads into listener callbacks on the Looper thread
 * that created the FileDownloader; each terminal case also cancels the pending timeout.
 */
package com.renlatro.download;

import android.os.Handler;
import android.os.Message;

import com.renlatro.util.LogUtil;

import java.io.File;

final class DownloadHandler extends Handler {
		final FileDownloader downloader;
		
		DownloadHandler(FileDownloader downloader){
			this.downloader=downloader;
		}

		@Override
		public final void handleMessage(Message msg) {
			switch(msg.what){
				case 0://开始下载
					downloader.listener.onProgress(downloader.downloadedBytes, downloader.info.fileLength);
					break;
				case 1:
					// obj is the decimal string of the running total, not of one chunk.
					int bytes=Integer.parseInt(msg.obj.toString());
				    LogUtil.log("FileDownloader", "DownloadBytes:"+bytes);
					downloader.listener.onBytesDownloaded(bytes);
					break;
				case 2://下载完成
					downloader.cancelTimeout();
					// The verified temporary file replaces any older apk file.
					downloader.deleteFile(downloader.apkPath);
					new File(downloader.tmpPath).renameTo(new File(downloader.apkPath));
					downloader.listener.onSuccess();
					break;
				case 3://下载完成，已经验证过
					downloader.cancelTimeout();
					downloader.listener.onProgress(downloader.downloadedBytes, downloader.info.fileLength);
					downloader.listener.onSuccess();
					break;
				case 4://下载失败
					// Releases a paused thread and stops the workers before failure is reported.
					downloader.cancel();
					downloader.cancelTimeout();
					downloader.listener.onFailure();
					break;
				case 5://MD5校验失败
					// Discards the temporary, info and index files so that the next start
					// downloads from scratch.
					downloader.reset();
					downloader.cancelTimeout();
					downloader.listener.onFailure();
					break;
				case 6://URL格式错误
					downloader.cancelTimeout();
					downloader.listener.onError();
			}
		}
		
	}
