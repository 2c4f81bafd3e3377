/*
 * Coordinates a resumable download into the app's files directory. start parses the expected MD5
 * from the URL, loads or resets the saved state and launches DownloadThread. The worker threads
 * share the FileDownloader through writeQueue, blockPool, obtainBlock and the BlockFileManager,
 * while state and lock implement pausing and cancelling. Results and the optional timeout run
 * through the Handler.
 */
package com.renlatro.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.renlatro.util.LogUtil;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

public final class FileDownloader{
	public static String DOWNLOAD_DIR="/download";
	public static String APK_FILE="/JPlugin.apk";//正式文件
	public static String TMP_FILE="/JPlugin.tmp";//临时文件
	public static String INFO_FILE="/info.dat";//文件信息文件
	public static String FLAG_FILE="/flag.dat";//文件索引文件
	/**
	 * The monitor on which waitIfPaused blocks and cancel wakes threads; it is created in start,
	 * so it is null before then.
	 */
	private Object lock;//暂停
	final int queueSize=1024;
	/**
	 * 并行下载线程数目
	 */
	int threadCount=4;
	/**
	 * 文件下载区段大小,这里是32KB
	 */
	final int blockSize=32768;
	FileInfo info=null;//文件信息
	BlockFileManager blockManager=null;//Index管理
	String filesDir=null;
	String downloadDir=null;
	 String apkPath=null;
	String tmpPath=null;
	String infoPath=null;
	String flagPath=null;
	Context context;
	
	/**
	 * 文件下载线程
	 */
	DownloadThread workerThread;
	/**
	 * 下载线程是否能够断点续传
	 */
	boolean canResume=false;
	/**
	 * 总共下载的字节数
	 */
	int downloadedBytes=0;
	/**
	 * 升级文件MD5
	 */
	 String md5=null;
	String url;//升级文件URL
	String pluginId;
	DownloadListener listener;//线程与任务的回调接口
	/**
	 * 线程已启动
	 */
	private static final int THREAD_START=1;
	/**
	 * 线程被暂停
	 */
	private static final int THREAD_PAUSE=2;
	/**
	 * 线程被取消
	 */
	private static final int THREAD_STOP=3;
	/**
	 * 下载线程状态
	 */
	volatile int state=0;
	
	/**
	 * A value of 0 or less means no timeout task is posted.
	 */
	int timeoutMillis=0;
	/****************************************************************
	 * 下面的成员函数是被多线程访问的，需要添加同步语句
	 ****************************************************************/
	LinkedBlockingQueue writeQueue=new LinkedBlockingQueue();
	LinkedBlockingQueue blockPool=new LinkedBlockingQueue();
	int blockCount=0;
	Runnable timeoutTask=null;
	/**
	 * Created with the field initialisers, so it binds to the Looper of the thread that constructs
	 * the FileDownloader.
	 */
	Handler handler=new DownloadHandler(this);
	static void deleteFile(String path)
	{
		File file=new File(path);
		if(file.exists())
		{
			file.delete();
		}
	}
	/**
	 * Returns a block to work on: first a pooled one, then a new one while fewer than 31 exist,
	 * and otherwise it waits for one to be returned. A free block gets the next pending position
	 * from blockManager; a partial block keeps its position. The method gives null when no
	 * position is pending.
	 */
	final  DownloadBlock obtainBlock() { 
		DownloadBlock block=(DownloadBlock) blockPool.poll();
		if(block==null){
			boolean waitQueue=false;//创建线程:false ,从Pool里等待:true
			synchronized(this){
				if(blockCount>60/2){
					LogUtil.log("FileDownloader", "Wait for free Queue");
					waitQueue=true;
				}
				else{
					blockCount++;
					LogUtil.log("FileDownloader", "Queue Numbers:"+blockCount);
					waitQueue=false;
				}
			}
			if(waitQueue){
				try {
					block=(DownloadBlock) blockPool.take();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else{
				block=new DownloadBlock();
			}
		}
		if(block.isFree()){
			int p=blockManager.nextPosition();
			if(p<0){
				block=null;
			}
			else{
				block.index=p/blockSize;
				block.start=p;
				// Only the last block ends at the file length; for example, block 2 with blockSize
				// 32768 ends at 98304.
				block.end=(block.index==blockManager.blockTotal-1)?info.fileLength:(block.index+1)*blockSize;
				block.written=0;
			}
		}
		return block;
	}
	final void addDownloadedBytes(int len){
		downloadedBytes+=len;
	}

	/*****************************************************************/
	public FileDownloader(){
	
	}
	/**
	 * 启动下载线程
	 * 
	 * @param url
	 *            文件的网络连接.
	 *checkMD5:String md5
	 * @param listener
	 *            下载数据回调接口.
	 * */
	public final void start(Context context,String url,DownloadListener listener){
		if(listener==null)
			return;
		String md5=null;
		if(url!=null){
			int s=url.indexOf('?');
			// Accepts only a URL in which exactly 32 characters follow the query mark plus the
			// length of checkmd5=; with the mark at index 10, the URL must be 52 characters long
			// and the MD5 is read from index 20.
			if(s>=0&&url.length()=="checkmd5=".length()+1+s+32){
				md5=url.substring(s+"checkmd5=".length()+1);
			}
		}
		this.md5=md5;
		if(this.md5==null){
			listener.onError();
			return;
		}
		state=THREAD_START;
		lock=new Object();
		this.context=context;
		this.url=url;
		this.pluginId=null;
		this.listener=listener;
		// Overrides the default of 4 for every download started here.
		threadCount=2;
		// pluginId was just set to null, so it always becomes the string "null" and must match the
		// saved info.
		if(pluginId==null||pluginId.length()==0){
			pluginId="null";
		}		
		cancelTimeout();
		if(timeoutMillis>0){
			timeoutTask=new TimeoutTask(this);
			handler.postDelayed(timeoutTask, timeoutMillis);
		}
		filesDir=this.context.getFilesDir().getPath();
		downloadDir=filesDir+DOWNLOAD_DIR;
		File file=new File(downloadDir);
		if(!file.exists()){
			file.mkdir();
		}		
		apkPath=downloadDir+APK_FILE;
		tmpPath=downloadDir+TMP_FILE;
		infoPath=downloadDir+INFO_FILE;
		flagPath=downloadDir+FLAG_FILE;
		info=new FileInfo(this,infoPath);
		blockManager=new BlockFileManager(this,flagPath);
		//加载文件
		boolean resume=info.load();
		if(resume){
			// Saved state is reused only when it describes the same plugin, URL and block size and
			// has a positive length; FileInfo.load has already required the same MD5.
			if(!pluginId.equals(info.pluginId)||!this.url.equals(info.url)||info.fileLength<=0||info.blockSize!=blockSize){
				resume=false;
			}
		}
		if(resume){
			//计算下载 的字节数
			downloadedBytes=blockManager.computeDownloaded();
			if(downloadedBytes==-1){
				resume=false;
			}
		}
		if(!resume){
			reset();
		}
		canResume=resume;
		workerThread=new DownloadThread(this);
		//执行下载线程;
		workerThread.start();
		
	}
	public final boolean isComplete(){
		return downloadedBytes==info.fileLength;
	}
	public final void cancel(){
		// A paused thread is woken first so that it can see the stop state instead of waiting
		// forever.
		if(state==THREAD_PAUSE){
			//先将线程恢复
			synchronized(lock){
				state=THREAD_START;
				lock.notifyAll();
			}
		}
		//取消线程
		state=THREAD_STOP;
	}
	public final boolean isCancelled(){
		return (state==THREAD_STOP);
	}
	final void waitIfPaused(){
		synchronized(lock){
			// A single check, so a thread woken by anything other than the state change still
			// returns.
			if(state==THREAD_PAUSE){
				try {
					lock.wait();
				} catch (Exception e) {
					Log.v("thread", "fails");
				}
			}
		}
	}
	final void reset(){
		downloadedBytes=0;
		canResume=false;
		deleteFile(tmpPath);
		// Resets info to the values of this downloader, with a zero length, and deletes the saved
		// info and index files.
		info.version = "1.0";
		info.pluginId = info.owner.pluginId;
		info.url =info.owner.url;
		info.md5 = info.owner.md5;
		info.fileLength =0;
		info.blockSize = info.owner.blockSize;
		deleteFile(info.path);
		blockManager.reset();
	}
	final void cancelTimeout(){
		if(timeoutTask!=null){
			handler.removeCallbacks(timeoutTask);
			timeoutTask=null;
		}
	}
}
