/*
 * Holds a Drawable together with its draw state: a position, a separate offset and a rotation in
 * degrees. setPosition sets position and rotation together, while setOffset changes only the
 * offset, so one can be adjusted without disturbing the other. All numbers start at zero.
 */
package com.dalrelia.movepuzzle.model;

import android.graphics.drawable.Drawable;

/**
 * Image layer。
 */
public final class Sprite {
	/**
	 * Kept by reference and never replaced after construction.
	 */
	private final Drawable drawable;
	private int offsetX;
	private int offsetY;
	private int x;
	private int y;
	private float degree;

	/**
	 * 構造子。
	 * 
	 * @param drawable
	 *            {@link Drawable}
	 */
	public Sprite(final Drawable drawable) {
		this.drawable = drawable;
	}

	public final int getX() {
		return this.x;
	}

	public final void setOffset(final int offsetX, final int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * 設置目前位置和旋轉角度。
	 * 
	 * @param x
	 *            X 座標
	 * @param y
	 *            Y 座標
	 * @param degree
	 *            旋轉角度
	 */
	public final void setPosition(final int x, final int y,
			final float degree) {
		this.x = x;
		this.y = y;
		this.degree = degree;
	}

	public final int getY() {
		return this.y;
	}

	public final int getOffsetX() {
		return this.offsetX;
	}

	public final int getOffsetY() {
		return this.offsetY;
	}

	public final float getDegree() {
		return this.degree;
	}

	public final Drawable getDrawable() {
		return this.drawable;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();

		sb.append("x: ");
		sb.append(this.x);
		sb.append(", y: ");
		sb.append(this.y);
		sb.append(", offset-x: ");
		sb.append(this.offsetX);
		sb.append(", offset-y: ");
		sb.append(this.offsetY);
		sb.append(", degree: ");
		sb.append(this.degree);

		return sb.toString();
	}
}
