/*
 * Holds one block's pending write: its index, current start, exclusive end and buffered byte
 * count; index -1 marks the block free.
 */
package com.renlatro.download;

public final class   DownloadBlock {
	static int blockCounter=0;
	/**
	 * +区段开始位置
	 */
	int start;
	/**
	 * +区段数据缓冲区
	 */
	byte[] buffer=new byte[32768];
	int index=-1;
	int id=blockCounter++;	
	/**
	 * +区段结束位置
	 */
	int end;
	int written;
	public final void reset(){
		index=-1;
	}
	public final boolean isFree(){
		return index==-1;
	}
}
