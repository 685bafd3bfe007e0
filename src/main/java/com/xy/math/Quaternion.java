/*
 * Builds a rotation from an angle and axis and turns it into a Matrix3f; w defaults to 1, so a new
 * instance is the identity rotation.
 */
package com.xy.math;

/**
 * 表示旋转的单位四元数 (x, y, z, w).
 */
public class Quaternion {

	public float x, y, z, w = 1f;

	/** 绕 axis 旋转 angle 弧度 */
	public Quaternion fromAngleAxis(float angle, Vector3f axis) {
		// Normalizes a copy, so the caller's axis is untouched; a zero axis stays zero and gives
		// the identity instead of NaN components.
		Vector3f n = new Vector3f(axis.x, axis.y, axis.z).normalizeLocal();
		if (n.x == 0 && n.y == 0 && n.z == 0) {
			x = y = z = 0f;
			w = 1f;
			return this;
		}
		// Uses half angles: a rotation of pi about +z gives s = 1 and w = cos(pi/2), about 0, so
		// (0, 0, 1, 0).
		float s = (float) Math.sin(angle / 2);
		x = n.x * s;
		y = n.y * s;
		z = n.z * s;
		w = (float) Math.cos(angle / 2);
		return this;
	}

	/**
	 * Unit-quaternion rotation formula; it is a pure rotation only when x, y, z and w have length
	 * 1.
	 */
	public Matrix3f toRotationMatrix() {
		float xx = x * x, yy = y * y, zz = z * z;
		float xy = x * y, xz = x * z, yz = y * z;
		float xw = x * w, yw = y * w, zw = z * w;
		return new Matrix3f(
				1 - 2 * (yy + zz), 2 * (xy - zw), 2 * (xz + yw),
				2 * (xy + zw), 1 - 2 * (xx + zz), 2 * (yz - xw),
				2 * (xz - yw), 2 * (yz + xw), 1 - 2 * (xx + yy));
	}
}
