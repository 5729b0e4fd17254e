/*
 * Rebuilds a Box through its Parcel constructor and allocates Box arrays for Parcel reads.
 */
package com.dalrelia.movepuzzle.model;

import android.os.Parcel;
import android.os.Parcelable;

final class BoxCreator implements Parcelable.Creator<Box> {
	@Override
	public final Box createFromParcel(final Parcel source) {
		return new Box(source);
	}

	@Override
	public final Box[] newArray(final int size) {
		return new Box[size];
	}
}
