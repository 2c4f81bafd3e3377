/*
 * Holds a title, an integer count and one summary string reached through two getters. Count starts
 * at 0 and title at null until they are set.
 */
package com.mm313.ccit.mmwlan.vo;

public final class ProgressInfo {
	private String title;
	private int count;
	private String summary = "";
	
	public final String getTitle() {
		return title;
	}
	public final void setCount(int count) {
		this.count = count;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	public final int getCount() {
		return count;
	}
	/** The sid signature; getValue reads the same. */
	public final void setSignature(String signature) {
		this.summary = signature;
	}
	public final String getSignature() {
		return summary;
	}
	public final String getValue() {
		return summary;
	}
}
