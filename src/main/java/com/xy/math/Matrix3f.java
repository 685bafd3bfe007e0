/*
 * Holds nine public float entries, mRC being row R and column C, and multiplies a Vector3f by
 * them; Quaternion.toRotationMatrix builds one.
 */
package com.xy.math;

/**
 * 3x3 矩阵 (行主序), 用于旋转向量.
 */
public class Matrix3f {

	public float m00, m01, m02;
	public float m10, m11, m12;
	public float m20, m21, m22;

	public Matrix3f(float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21,
			float m22) {
		this.m00 = m00;
		this.m01 = m01;
		this.m02 = m02;
		this.m10 = m10;
		this.m11 = m11;
		this.m12 = m12;
		this.m20 = m20;
		this.m21 = m21;
		this.m22 = m22;
	}

	/** 返回 M * v */
	public Vector3f mult(Vector3f v) {
		// Each result component is one row dotted with v, and a new vector is returned.
		return new Vector3f(m00 * v.x + m01 * v.y + m02 * v.z,
				m10 * v.x + m11 * v.y + m12 * v.z,
				m20 * v.x + m21 * v.y + m22 * v.z);
	}
}
