/*
 * Lets Android rebuild a BoxArray by handing the Parcel to its Parcel constructor, and allocates
 * typed BoxArray arrays.
 */
package com.dalrelia.movepuzzle.model;

import android.os.Parcel;
import android.os.Parcelable;

final class BoxArrayCreator implements Parcelable.Creator<BoxArray> {
	@Override
	public final BoxArray createFromParcel(final Parcel source) {
		return new BoxArray(source);
	}

	@Override
	public final BoxArray[] newArray(final int size) {
		return new BoxArray[size];
	}
}
