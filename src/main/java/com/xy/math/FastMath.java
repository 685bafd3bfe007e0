package com.xy.math;

/**
 * float 版数学函数, 以及朝向角(度)与方向向量的互换.
 */
public final class FastMath {

	private FastMath() {
	}

	public static float abs(float v) {
		return v < 0 ? -v : v;
	}

	public static float sqrt(float v) {
		return (float) Math.sqrt(v);
	}

	public static float ceil(float v) {
		return (float) Math.ceil(v);
	}

	/** 参数超出 [-1,1] 时截断, 避免舍入误差得到 NaN */
	public static float acos(float v) {
		if (v >= 1f) {
			return 0f;
		}
		if (v <= -1f) {
			return (float) Math.PI;
		}
		return (float) Math.acos(v);
	}

	/** 方向向量的朝向角, 单位度, 从 +x 轴逆时针量起, 范围 [0,360) */
	public static float getAngle(Vector2f dir) {
		float angle = (float) Math.toDegrees(Math.atan2(dir.y, dir.x));
		if (angle < 0) {
			angle += 360f;
		}
		return angle >= 360f ? 0f : angle;
	}

	/** 把 degrees 度的单位方向 (cos, sin) 写入 store 并返回 */
	public static Vector2f getForward(float degrees, Vector2f store) {
		double rad = Math.toRadians(degrees);
		return store.set((float) Math.cos(rad), (float) Math.sin(rad));
	}
}
