/*
 * Collects what was parsed from a pay-code reply. Types and mobiles are plain lists; each item has
 * its name in keyList and its Parcelable value in infoBundle under that name. An item can be found
 * by getItemValue only if both addItemName and putItem were called for it; getItemValue walks
 * keyList in order.
 */
package com.mm313.purchasesdk.core.paycode;

import android.os.Bundle;
import android.os.Parcelable;

import com.mm313.purchasesdk.core.ui.ViewItemInfo;

import java.util.ArrayList;

/**
 * What the pay-code reply says about one pay code: its pay types, the mobiles it may bill, and
 * the items that the order dialog shows, in the reply's order.
 */
public class PayCodeInfo {
	private final ArrayList<Integer> types = new ArrayList<Integer>();
	private final ArrayList<String> mobiles = new ArrayList<String>();
	private final ArrayList<String> keyList = new ArrayList<String>();
	private final Bundle infoBundle = new Bundle();

	public void addType(int type) {
		types.add(Integer.valueOf(type));
	}

	public void addMobile(String mobile) {
		mobiles.add(mobile);
	}

	/** Adds an item's name to the list that keeps the items' order. */
	public void addItemName(String name) {
		keyList.add(name);
	}

	/** Stores a ViewItemInfo under its name. */
	public void putItem(String name, Parcelable item) {
		infoBundle.putParcelable(name, item);
	}

	public Bundle getInfoBundle() {
		return infoBundle;
	}

	public ArrayList<String> getKeyList() {
		return keyList;
	}

	/** The value of the item with the given id, or null. */
	public String getItemValue(String id) {
		for (String name : keyList) {
			// Stored values are cast to ViewItemInfo, so another Parcelable type under a listed
			// name throws ClassCastException. A name with no stored value is skipped.
			ViewItemInfo item = (ViewItemInfo) infoBundle.get(name);
			// Matches on the item's id, not its name, and the first match in keyList order wins; a
			// null id throws NullPointerException.
			if (item != null && id.equals(item.id)) {
				return item.value;
			}
		}
		return null;
	}
}
