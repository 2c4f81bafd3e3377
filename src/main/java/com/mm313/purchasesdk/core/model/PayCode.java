/*
 * Holds a pay code's id and int type; setType unboxes, so a null Integer throws
 * NullPointerException.
 */
package com.mm313.purchasesdk.core.model;

/**
 * One pay code of the stored list and its type.
 */
public class PayCode {
	private String id;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type.intValue();
	}
}
