/*
 * Two-dimensional float vector with arithmetic, distances, projection and comparisons, used as the
 * point type of the navigation mesh. Methods ending in Local and the setters change this vector
 * and return it for chaining, while the others return new instances. equals compares exact
 * coordinates and hashCode agrees with it, while equals2 compares within a small distance.
 */
package com.xy.math;

import java.io.Serializable;

/**
 * 二维向量. x,y 为地面坐标 (客户端的 z 即 y). xxxLocal 修改自身并返回 this, 其余返回新对象.
 */
public class Vector2f implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	/** 容差比较 equals2 所用的距离平方 */
	public static final float TOLERANCE_SQ = 0.0001f;

	public static final Vector2f ZERO = new Vector2f(0, 0);

	public float x;
	public float y;

	public Vector2f() {
	}

	public Vector2f(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2f(Vector2f v) {
		this.x = v.x;
		this.y = v.y;
	}

	public Vector2f set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2f set(Vector2f v) {
		this.x = v.x;
		this.y = v.y;
		return this;
	}

	public float getX() {
		return x;
	}

	public Vector2f setX(float x) {
		this.x = x;
		return this;
	}

	public float getY() {
		return y;
	}

	public Vector2f setY(float y) {
		this.y = y;
		return this;
	}

	public Vector2f add(Vector2f v) {
		return new Vector2f(x + v.x, y + v.y);
	}

	public Vector2f addLocal(Vector2f v) {
		x += v.x;
		y += v.y;
		return this;
	}

	public Vector2f subtract(Vector2f v) {
		return new Vector2f(x - v.x, y - v.y);
	}

	public Vector2f subtractLocal(Vector2f v) {
		x -= v.x;
		y -= v.y;
		return this;
	}

	public Vector2f mult(float s) {
		return new Vector2f(x * s, y * s);
	}

	public Vector2f multLocal(float s) {
		x *= s;
		y *= s;
		return this;
	}

	public Vector2f divideLocal(float s) {
		x /= s;
		y /= s;
		return this;
	}

	public float dot(Vector2f v) {
		return x * v.x + y * v.y;
	}

	public float lengthSquared() {
		return x * x + y * y;
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y);
	}

	/** 单位向量; 零向量仍返回零向量 */
	public Vector2f normalize() {
		// Works on a clone so this vector is unchanged; (3, 4) gives (0.6, 0.8).
		return clone().normalizeLocal();
	}

	public Vector2f normalizeLocal() {
		// A zero length leaves the vector as it is instead of dividing into NaN.
		float len = length();
		if (len != 0) {
			x /= len;
			y /= len;
		}
		return this;
	}

	public float distanceSquared(Vector2f v) {
		return distanceSquared(v.x, v.y);
	}

	/**
	 * Lets callers such as Cell.distanceSquared measure to a computed point without allocating a
	 * vector; the squared form skips the square root when only comparing.
	 */
	public float distanceSquared(float ox, float oy) {
		float dx = x - ox;
		float dy = y - oy;
		return dx * dx + dy * dy;
	}

	public float distance(Vector2f v) {
		return (float) Math.sqrt(distanceSquared(v.x, v.y));
	}

	public float distance(float ox, float oy) {
		return (float) Math.sqrt(distanceSquared(ox, oy));
	}

	/** 本向量在 onto 方向上的投影; onto 为零向量时返回零向量 */
	public Vector2f project(Vector2f onto) {
		// Scales onto by dot / |onto|²: projecting (2, 3) onto (4, 0) gives 8 / 16 = 0.5, so (2,
		// 0).
		float lenSq = onto.lengthSquared();
		if (lenSq == 0) {
			return new Vector2f();
		}
		return onto.mult(dot(onto) / lenSq);
	}

	public boolean isZero() {
		return x == 0 && y == 0;
	}

	public Vector2f zero() {
		x = 0;
		y = 0;
		return this;
	}

	/** 容差相等: 两点距离小于 0.01 */
	public boolean equals2(Vector2f v) {
		// TOLERANCE_SQ is a squared distance, so points closer than 0.01 match: (0, 0) and (0.005,
		// 0.005) are 0.00005 apart squared. A null argument yields false.
		return v != null && distanceSquared(v) < TOLERANCE_SQ;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Vector2f)) {
			return false;
		}
		Vector2f v = (Vector2f) o;
		// Exact float comparison: 0.0 equals -0.0, and NaN coordinates never match a different
		// object.
		return x == v.x && y == v.y;
	}

	/**
	 * Agreeing with equals lets vectors serve as HashMap keys, as NavMesh.loadFromData does when
	 * grouping cells by shared vertex.
	 */
	@Override
	public int hashCode() {
		// +0.0f 把 -0.0 变成 0.0, 与 equals 的 == 一致
		return 31 * Float.floatToIntBits(x + 0.0f) + Float.floatToIntBits(y + 0.0f);
	}

	@Override
	public Vector2f clone() {
		// A shallow copy is enough because both fields are primitives; the exception cannot occur
		// since the class implements Cloneable.
		try {
			return (Vector2f) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** 保留 decimals 位小数的 "(x, y)" */
	public String format(int decimals) {
		// Builds a pattern such as %.2f, so format(2) on (1.234, 5) gives (1.23, 5.00);
		// String.format uses the default locale for the decimal separator.
		String f = "%." + decimals + "f";
		return "(" + String.format(f, x) + ", " + String.format(f, y) + ")";
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
