/*
 * Tracks which parts of the download are still missing, using an index file that holds one int per
 * block: the absolute file position up to which that block is written. createIndexFile starts a
 * fresh index, and computeDownloaded rebuilds state from an existing one. nextPosition hands
 * pending positions to download threads from a window of at most 256 entries and refills it from
 * the index file. blockTotal and lastBlockSize come from downloader.info.fileLength, so that
 * length must be set first.
 */
package com.renlatro.download;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class BlockFileManager {
	FileDownloader downloader;
	String filePath;
	int[] offsets;
	int count;
	int readIndex;
	private int blockLength(int block)
	{
		if(block==blockTotal-1)
		{
			return lastBlockSize;
		}
		else
		{
			return downloader.blockSize;
		}
	}
	public BlockFileManager(FileDownloader download,String path){
		downloader=download;
		filePath=path;
		offsets=new int[256];
		count=0;
		readIndex=0;
		blockTotal=0;
		lastBlockSize=0;
	}
	int blockTotal;
	int lastBlockSize;
	private void computeBlocks(){
		// Rounds up: with fileLength 100000 and blockSize 32768 this gives 4 blocks, the last one
		// 1696 bytes long; an exact multiple gives a full-size last block.
		blockTotal=(downloader.info.fileLength+downloader.blockSize-1)/downloader.blockSize;
		lastBlockSize=downloader.info.fileLength%downloader.blockSize;
		if(lastBlockSize==0){
			lastBlockSize=downloader.blockSize;
		}
	}
	public final void reset(){
		count=0;
		readIndex=0;
		blockTotal=0;
		lastBlockSize=0;
		downloader.deleteFile(filePath);
	}
	public final  void createIndexFile() throws IOException{
		reset();
		computeBlocks();
		int pos=0;
		try (RandomAccessFile file=new RandomAccessFile(filePath,"rw")) {
			// Each entry starts at its block's start position, meaning nothing is written yet;
			// only the first 256 entries go into the in-memory window.
			for(int i=0;i<blockTotal;i++){
				file.writeInt(pos);
				if(count<offsets.length){
					offsets[count++]=pos;
				}
				pos+=downloader.blockSize;
			}
		}
	}
	public final synchronized  int nextPosition(){
		if(readIndex>=count){
			return -1;
		}
		int pos=offsets[readIndex++];
		// When the window runs dry, the next pending blocks are loaded, starting after the block
		// of the position just handed out. Blocks whose entry equals their length are finished and
		// skipped, and an out-of-range entry restarts its block from 0.
		if(readIndex==count){
			//reset offsets
			try {
				count=0;
				readIndex=0;
				int b=pos/downloader.blockSize+1;
				RandomAccessFile file=new RandomAccessFile(filePath,"r");
				file.seek(b*4);
				int p=b*downloader.blockSize;
				for(int i=b;
						i<blockTotal&&count<offsets.length;i++,p+=downloader.blockSize){
					int offset=file.readInt()-p;
					int length=blockLength(i);
					if(offset<0||offset>length){
						Log.v("BlockFileManager","GetDownloadPosition:Invalide writeBytes:0");
						offset=0;
					}
					if(offset!=blockLength(i)){
						offsets[count++]=offset+p;
					}
				}
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.v("BlockFile", "pos:"+pos+"");
		return pos;
	}
	public final int computeDownloaded(){
		File file=new File(filePath);
		if(file.exists()){
			long arrayFileSize=file.length();
			computeBlocks();
			// An index whose size is not exactly blockTotal*4 bytes is unusable, so the method
			// returns -1.
			if(blockTotal*4==arrayFileSize){
				RandomAccessFile arrayFile;
				try {
					arrayFile=new RandomAccessFile(filePath,"r");
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
				count=0;
				readIndex=0;
				int p=0;
				int downloaded=0;
				try {
					for(int i=0;i<blockTotal;i++,p+=downloader.blockSize){
						// offset is the number of bytes already written in block i; for example, a
						// stored 40000 in block 1 gives 7232.
						int offset=arrayFile.readInt()-p;
						int length=blockLength(i);
						if(offset<0||offset>length){
							Log.v("BlockFileManager","Load:Invalide writeBytes:"+offset);
							downloaded=-1;
							break;
						}
						if(offset!=length){
							if(count<offsets.length){
								offsets[count++]=p+offset;
							}
						}
						downloaded+=offset;
					}
				} catch (IOException e) {
					//读取出错时返回已统计的字节数
					e.printStackTrace();
					return downloaded;
				}
				try {
					arrayFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return downloaded;
			}
		}
		return -1;
	}
}
