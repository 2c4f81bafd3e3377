/*
 * Rebuilds a ViewItemInfo from a Parcel by reading label, value and hint as strings and then type
 * and flags as ints, an order the writing side must match.
 */
package com.mm313.purchasesdk.core.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class ViewItemInfoCreator implements Parcelable.Creator{

	@Override
	public final Object createFromParcel(Parcel source) {
		ViewItemInfo item = new ViewItemInfo();
		item.label = source.readString();
		item.value = source.readString();
		item.hint = source.readString();
		item.type = source.readInt();
		item.flags = source.readInt();
		return item;
	}

	@Override
	public final Object[] newArray(int size) {
		return null;
	}

}
