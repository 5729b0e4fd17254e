/*
 * Wraps a Box array so a whole board state can be parcelled as one object, with each Box stored
 * through its own Parcelable form.
 */
package com.dalrelia.movepuzzle.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class BoxArray implements Parcelable {
	public Box[] boxes;

	/**
	 * Deep-copies through Box(Box), so the snapshot keeps positions and kinds but no animation
	 * state, and later edits to the source tiles do not reach it.
	 */
	public BoxArray(final Box[] boxes) {
		this.boxes = new Box[boxes.length];

		for (int i = 0; i < boxes.length; ++i) {
			this.boxes[i] = new Box(boxes[i]);
		}
	}

	/**
	 * Slots start null; callers fill them.
	 */
	public BoxArray(final int count) {
		this.boxes = new Box[count];
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags) {
		dest.writeParcelableArray(this.boxes, flags);
	}

	public static final Parcelable.Creator<BoxArray> CREATOR = new BoxArrayCreator();

	public BoxArray(final Parcel source) {
		final Parcelable[] boxes = source
				.readParcelableArray(Box.class.getClassLoader());

		// If a null array is read back, boxes stays null rather than empty.
		if (boxes != null) {
			this.boxes = new Box[boxes.length];

			for (int i = 0; i < boxes.length; ++i) {
				this.boxes[i] = (Box) boxes[i];
			}
		}
	}
}
