/*
 * A parcelable row item of the order dialog, holding a label, its value, a hint, colours, a type
 * and flags.
 */
package com.mm313.purchasesdk.core.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row item of the order dialog: a label and its value, with their colours.
 */
public final class ViewItemInfo implements Parcelable {

	/**
	 * The creator the platform uses to rebuild items from a parcel.
	 */
	public static final Parcelable.Creator CREATOR = new ViewItemInfoCreator();

	public String id;

	public String label;

	public String value;

	public String hint;

	public int labelColor;

	public int valueColor;

	public int type;

	public int flags;

	@Override
	public int describeContents() {
		return 0;
	}

	/** Writes what ViewItemInfoCreator reads back, in its order. */
	@Override
	public void writeToParcel(Parcel dest, int parcelFlags) {
		// Only label, value, hint, type and flags are written, in this order.
		dest.writeString(label);
		dest.writeString(value);
		dest.writeString(hint);
		dest.writeInt(type);
		dest.writeInt(flags);
	}
}
