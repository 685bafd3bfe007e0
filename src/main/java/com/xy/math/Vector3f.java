/*
 * Three-dimensional float vector used for rotations by Quaternion and Matrix3f. add and mult
 * return new instances, while set and normalizeLocal change this vector and return it for
 * chaining. equals compares exact coordinates and hashCode agrees with it.
 */
package com.xy.math;

import java.io.Serializable;

/**
 * 三维向量. normalizeLocal 修改自身并返回 this, 其余返回新对象.
 */
public class Vector3f implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	public static final Vector3f ZERO = new Vector3f(0, 0, 0);
	public static final Vector3f UNIT_Y = new Vector3f(0, 1, 0);

	public float x;
	public float y;
	public float z;

	public Vector3f() {
	}

	public Vector3f(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3f set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3f set(Vector3f v) {
		return set(v.x, v.y, v.z);
	}

	public Vector3f add(Vector3f v) {
		return new Vector3f(x + v.x, y + v.y, z + v.z);
	}

	public Vector3f mult(float s) {
		return new Vector3f(x * s, y * s, z * s);
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/** 单位化; 零向量保持为零 */
	public Vector3f normalizeLocal() {
		// A zero vector stays zero instead of becoming NaN, which Quaternion.fromAngleAxis checks
		// for to fall back to the identity.
		float len = length();
		if (len != 0) {
			x /= len;
			y /= len;
			z /= len;
		}
		return this;
	}

	@Override
	public Vector3f clone() {
		try {
			return (Vector3f) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Vector3f)) {
			return false;
		}
		Vector3f v = (Vector3f) o;
		return x == v.x && y == v.y && z == v.z;
	}

	@Override
	public int hashCode() {
		// Adding 0.0f turns -0.0 into 0.0, so vectors that equals treats as equal also hash
		// equally.
		int h = Float.floatToIntBits(x + 0.0f);
		h = 31 * h + Float.floatToIntBits(y + 0.0f);
		return 31 * h + Float.floatToIntBits(z + 0.0f);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
