/*
 * One of several worker threads sharing a FileDownloader. It loops taking blocks from obtainBlock,
 * fetches each one, stores the byte count in block.written and offers the block to writeQueue. It
 * stops when the downloader is cancelled or no block is left. A block that keeps failing is
 * reported through the downloader's handler as message 4 carrying an IOException.
 */
package com.renlatro.download;

import com.renlatro.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the blocks that the downloader hands out, each with an HTTP Range request, and queues what
 * it read for the download thread to write. A block read in part is queued with what came and
 * finished later; a block that fails MAX_TRIES times in a row fails the download.
 */
public final class BlockDownloader extends DownloadWorker {
	private static final int MAX_TRIES = 5;
	private static final long RETRY_DELAY = 500L;

	public BlockDownloader(FileDownloader downloader) {
		super(downloader);
	}

	@Override
	public void run() {
		while (!downloader.isCancelled()) {
			// Waits here while the download is paused, so a pause holds the thread before it takes
			// a new block, not during a fetch.
			downloader.waitIfPaused();
			DownloadBlock block = downloader.obtainBlock();
			if (block == null) {
				return;
			}
			// A failed block stays with this thread until it is read or fails the download: put back
			// in the pool, it could sit behind free blocks that end the other threads, and no one
			// would report it.
			int read;
			// The first try counts as failure 1. Five failed fetches therefore end the thread
			// after four waits of RETRY_DELAY, 2 seconds in all.
			for (int failures = 1; (read = fetch(block)) <= 0; failures++) {
				if (downloader.isCancelled()) {
					return;
				}
				if (failures >= MAX_TRIES) {
					downloader.handler.obtainMessage(4, new IOException("block " + block.index + " failed")).sendToTarget();
					return;
				}
				try {
					sleep(RETRY_DELAY);
				} catch (InterruptedException e) {
					return;
				}
			}
			block.written = read;
			downloader.writeQueue.offer(block);
		}
	}

	/**
	 * Reads the rest of the block into its buffer and returns the number of bytes read.
	 */
	private int fetch(DownloadBlock block) {
		HttpURLConnection conn = null;
		int read = 0;
		try {
			conn = DownloadThread.openConnection(new URL(downloader.url));
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// HTTP Range ends are inclusive while block.end is exclusive, so start 0 and end 1024
			// ask for bytes=0-1023, which is 1024 bytes.
			conn.setRequestProperty("Range", "bytes=" + block.start + "-" + (block.end - 1));
			// Any status other than 206 counts as a failed try, including a 200 that carries the
			// whole file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				LogUtil.log("BlockDownloader", "block " + block.index + ": HTTP " + conn.getResponseCode());
				return 0;
			}
			InputStream in = conn.getInputStream();
			int want = block.end - block.start;
			int len;
			// Stops at the block's size or at the end of the stream, so a short answer returns
			// fewer bytes than want. An exception after some bytes still returns the count read so
			// far.
			while (read < want && (len = in.read(block.buffer, read, want - read)) > 0) {
				read += len;
			}
			in.close();
		} catch (IOException e) {
			LogUtil.log("BlockDownloader", "block " + block.index + ": " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return read;
	}
}
