/*
 * Drives one download. It first checks for an already finished apk file, then asks the server for
 * the length in up to 20 attempts, prepares the info, index and temporary files when it cannot
 * resume, and starts the block downloaders. Its own loop takes filled blocks from writeQueue,
 * writes them into the temporary file, records each block's new position in the index file and
 * returns the block to blockPool. Results reach the listener as numbered messages sent to
 * downloader.handler.
 */
package com.renlatro.download;

import android.util.Log;

import com.renlatro.util.networkstatus.NetworkStatus;
import com.renlatro.util.networkstatus.NetworkType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public final class DownloadThread extends DownloadWorker {

	public DownloadThread(FileDownloader downloader){
		super(downloader);
	}
	/**
	 * 检查下载是否完成
	 *
	 */
	private boolean notifyFinished()
	{
		// Complete means the byte total equals the file length; the MD5 check then decides between
		// message 2 (rename and success) and message 5 (reset and failure).
		if(downloader.isComplete())
		{
			if(Md5Util.verifyMd5(downloader.tmpPath, downloader.info.md5))
			{
				downloader.handler.obtainMessage(2).sendToTarget();
			}
			else
			{
				downloader.handler.obtainMessage(5).sendToTarget();
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void run() {
		
		//已经下载到apk，则不需要下载
		if(downloader.canResume&&(new File(downloader.apkPath)).exists())
		{
			// A finished apk file is only reused when resuming and its MD5 still matches;
			// otherwise message 5 wipes the state.
			if(Md5Util.verifyMd5(downloader.apkPath, downloader.info.md5))
				downloader.handler.obtainMessage(3).sendToTarget();
			else
				downloader.handler.obtainMessage(5).sendToTarget();
			return;
		}
		///get fileLength
		URL urlObject=null;
		try {
			urlObject = new URL(downloader.url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			downloader.handler.obtainMessage(6,e1.getMessage()).sendToTarget();
			return;
		}
		int fileLength=0;
		// Each pass counts as an attempt, including the ones that only sleep one second while
		// offline, so a long outage exhausts all 20.
		for(int i=0;i<20;i++){
			HttpURLConnection conn=null;
			try {
				if(downloader.isCancelled()){
					return;					
				}
				downloader.waitIfPaused();
				NetworkStatus nm=NetworkStatus.getInstance();
				if(!nm.isConnected()){
					try {
						this.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				conn = openConnection(urlObject);
				conn.setConnectTimeout(1000);//1 seconds
				conn.setRequestMethod("GET");
				conn.connect();
				if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
					// getContentLength is -1 when the server omits the length, and that fails the
					// check below.
					fileLength=conn.getContentLength();
					break;
				}
				else{
					Md5Util.log("服务器响应错误("+i+"):"+conn.getResponseCode()+conn.getResponseMessage());
				}
				
			} catch (MalformedURLException e) {
				Md5Util.log("MalformedURLException("+i+"):"+e);
				e.printStackTrace();
				continue;
			}
			catch (IOException e) {
				e.printStackTrace();
				Md5Util.log("IOException("+i+"):"+e);
				continue;
			}
			finally{
				if(conn!=null)
				{
					conn.disconnect();
				}
			}
		}
		///从服务器获取文件大小信息
		if(fileLength<=0)
		{
			// Without a positive length, no blocks can be laid out, so the download fails with
			// message 4.
			Log.v("Exception","Get FileLength Error!");
			downloader.handler.obtainMessage(4,new Exception("Cannot Get FileLength From Server")).sendToTarget();
			return;
		}
		// Resuming also needs the temporary file that still holds the downloaded bytes.
		if(downloader.canResume){
			File file=new File(downloader.tmpPath);//临时文件
			if(file.exists()){
				downloader.canResume=true;
			}
			else{
				downloader.canResume=false;
			}
		}
		//如果 不能断点续传
		if(!downloader.canResume)
		{
			
			downloader.reset();
			
			//update downloader 
			try {
				// The lines are written in the order that FileInfo.load reads them back.
				downloader.info.fileLength=fileLength;
				//upFileInfo
				try (BufferedWriter bw=new BufferedWriter(new FileWriter(downloader.info.path))) {
					bw.write(downloader.info.version);
					bw.newLine();
					bw.write(downloader.info.pluginId);
					bw.newLine();
					bw.write(downloader.info.url);
					bw.newLine();
					bw.write(downloader.info.md5);
					bw.newLine();
					bw.write(String.valueOf(downloader.info.fileLength));
					bw.newLine();		
					bw.write(String.valueOf(downloader.info.blockSize));
					bw.newLine();
				}
				//index file
				downloader.blockManager.createIndexFile();
				//create downloader file
				RandomAccessFile file=new RandomAccessFile(downloader.tmpPath,"rw");
				// Writing the last byte gives the temporary file its full length, so blocks can be
				// written at any offset.
				file.seek(fileLength-1);
				file.writeByte(0);
				file.close();
			} catch (Exception e) {
				e.printStackTrace();
				downloader.handler.obtainMessage(4,e).sendToTarget();
				return;
			}
			
		}
		downloader.handler.obtainMessage(0).sendToTarget();

		// A resumed download that was already complete is verified without starting any threads.
		if(notifyFinished())
		{
			return;
		}
		////  start up children threads to working.
		for(int i=0;i<downloader.threadCount;i++){
			new BlockDownloader(downloader).start();
		}
		//开始主循环，当downloader 完成或取消时退出循环
		while(!downloader.isComplete()&&!downloader.isCancelled()){
			try {
				// The one-second timeout lets the loop notice cancellation or completion while no
				// block arrives.
				DownloadBlock block=(DownloadBlock) downloader.writeQueue.poll(1, TimeUnit.SECONDS);
				if(block!=null){
					try (RandomAccessFile file=new RandomAccessFile(downloader.tmpPath,"rw")) {
						file.seek(block.start);
						file.write(block.buffer, 0, block.written);
					}
					int len=block.written;
					// Advancing start and writing it to entry index*4 means that a restart resumes
					// right after these bytes.
					block.start=block.start+block.written;
					block.written=0;
					////update slice file
					try (RandomAccessFile indexFile=new RandomAccessFile(downloader.blockManager.filePath,"rw")) {
						indexFile.seek(block.index*4);
						indexFile.writeInt(block.start);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					///block finished, free it
					if(block.start>=block.end){
						block.reset();
					}
					downloader.addDownloadedBytes(len);
					// After a cancel, no further progress or completion is reported.
					if(downloader.isCancelled()){
						return;
					}
					downloader.handler.obtainMessage(1,String.valueOf(downloader.downloadedBytes)).sendToTarget();
					downloader.blockPool.put(block);
					if(notifyFinished()){
						return;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// The block could not be written, e.g. the disk is full: the download fails.
				e.printStackTrace();
				downloader.handler.obtainMessage(4,e).sendToTarget();
				return;
			}
			
		}
	}

	/**
	 * On a wap network the request goes through the carrier's proxy.
	 */
	static HttpURLConnection openConnection(URL urlObject) throws IOException {
		HttpURLConnection conn;
		NetworkType nt = NetworkStatus.getInstance().getType();
		// Only these three network types use the fixed HTTP proxy; all others connect directly.
		if (nt == NetworkType.cmwap || nt == NetworkType.uniwap
				|| nt == NetworkType._3gwap) {
			Proxy proxy = new Proxy(
					java.net.Proxy.Type.HTTP, new InetSocketAddress(
							"10.0.0.172", 80));
			conn = (HttpURLConnection) urlObject
					.openConnection(proxy);
		} else {
			conn = (HttpURLConnection) urlObject.openConnection();
		}
		return conn;
	}

}
