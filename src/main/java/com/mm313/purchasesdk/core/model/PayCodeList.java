/*
 * Holds the reply's count and its list of pay codes. The count is set on its own and is not tied
 * to the list's size, and getPayCodes returns the list itself.
 */
package com.mm313.purchasesdk.core.model;

import java.util.ArrayList;

/**
 * The app's pay codes as the pay-code list reply gave them.
 */
public class PayCodeList {
	private int count;
	private ArrayList<PayCode> payCodes = new ArrayList<PayCode>();

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<PayCode> getPayCodes() {
		return payCodes;
	}

	public void setPayCodes(ArrayList<PayCode> payCodes) {
		this.payCodes = payCodes;
	}
}
