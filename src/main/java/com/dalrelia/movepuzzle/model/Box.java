/*
 * Models one puzzle tile as grid coordinates plus a kind, and runs an accelerating move on it.
 * setOffset places the tile away from its cell, startMove arms it, and advance, called with a
 * millisecond clock each frame, drives offsetY toward zero. The listener fires once on arrival.
 * Only x, y and kind survive copying or parcelling, so a restored or copied tile is always idle.
 */
package com.dalrelia.movepuzzle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Animated tile on the puzzle grid. Only x, y and kind are written to a Parcel; the
 * animation state is not.
 */
public class Box implements Parcelable {
	/**
	 * True from startMove until the frame where offsetY reaches zero; advance only changes offsets
	 * while it is set.
	 */
	private boolean moving;
	private OnFinishListener listener;
	private float angle;
	private float offsetY;
	private float acceleration;
	/**
	 * Clock value from the previous advance call, used to get each frame's elapsed time.
	 */
	private long lastTime;
	private boolean finished;
	private int offsetX;
	private float scale = 1.0f;

	public int y;
	public int x;
	public int kind;

	public interface OnFinishListener {
		public void onFinish();
	}

	public Box(final int x, final int y, final int kind) {
		this(x, y, kind, 0, 1.0f);
	}

	public Box(final int x, final int y, final int kind,
			final float angle, final float scale) {
		listener = null;
		finished = false;
		moving = false;
		lastTime = 0;

		this.offsetX = 0;
		this.offsetY = 0;
		this.scale = 1.0f;

		this.x = x;
		this.y = y;
		this.kind = kind;
		this.angle = angle;
		this.scale = scale;
	}

	/**
	 * Copies only x, y and kind. The copy always starts idle, with no listener or offsets.
	 */
	public Box(final Box box) {
		this.listener = null;
		this.finished = false;
		this.moving = false;
		this.lastTime = 0;

		this.offsetX = 0;
		this.offsetY = 0;
		this.scale = 1.0f;

		this.x = box.x;
		this.y = box.y;
		this.kind = box.kind;
	}

	public final float getAngle() {
		return this.angle;
	}

	public final void setPosition(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	// 動畫
	public final void advance(final long now) {
		// lastTime is refreshed on every call, moving or not, so advance should run each frame to
		// keep elapsed a single-frame delta.
		long elapsed = now - lastTime;

		if (moving) {
			// 加速
			final float a = 0.0033f;

			// Speed grows linearly with time: with 16 ms frames acceleration becomes 0.0528, then
			// 0.1056, and offsetY gains about 0.84, then 1.69.
			acceleration += a * elapsed;
			offsetY += acceleration * elapsed;

			// 到達原位後停止
			if (offsetY >= 0) {
				offsetY = 0;
				moving = false;

				if (listener != null) {
					listener.onFinish();
					listener = null;
				}
			}
		}

		lastTime = now;
	}

	/**
	 * Resets speed but not offsetY, so setOffset must come first to give the move a distance.
	 */
	public final void startMove(final OnFinishListener l) {
		moving = true;
		listener = l;
		acceleration = 0;
	}

	public final float getScale() {
		return this.scale;
	}

	public final void setOffset(final int offsetX, final int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final int getOffsetX() {
		return this.offsetX;
	}

	public final int getOffsetY() {
		// The cast truncates toward zero, so -0.6 reads as 0.
		return (int) this.offsetY;
	}

	public final void reset() {
		this.offsetX = 0;
		this.offsetY = 0;
	}

	public final void finish() {
		this.finished = true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + kind + ")";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.x);
		dest.writeInt(this.y);
		dest.writeInt(this.kind);
	}

	public static final Parcelable.Creator<Box> CREATOR = new BoxCreator();

	/**
	 * Field initializers still run here, so scale is 1.0 while angle and offsets are zero.
	 */
	public Box(Parcel source) {
		this.x = source.readInt();
		this.y = source.readInt();
		this.kind = source.readInt();
	}
}
