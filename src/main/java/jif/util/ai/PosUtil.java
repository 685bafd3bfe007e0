/*
 * Picks walkable map coordinates for units by random sampling: inside a disc around a unit,
 * anywhere on the map, or on an arc at a fixed distance from a point, optionally mirrored behind
 * it and kept outside a polygon. The public sector searches call the private sampler repeatedly,
 * either widening the arc in 60-degree steps or turning a 60-degree arc around the circle, and
 * copy the start position into pos when every try fails. Each finder writes into the caller's
 * Vector2f and returns whether a point passed the map check.
 */
package jif.util.ai;

import com.xy.log.LogDecorator;
import com.xy.log.SLog;
import com.xy.map.VMap;
import com.xy.math.FastMath;
import com.xy.math.Vector2f;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.MapUnit;

import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import jif.util.RandomUtil;

public class PosUtil {

	public static final LogDecorator log = new LogDecorator(PosUtil.class);

	/**
	 * 在指定radius范围{origin原点}内，寻找一个可以用的坐标
	 *
	 * @param randCount 尝试次数
	 * @param radius    半径
	 * @param origin    原点pos
	 * @param pos       如果成功，保存可用的pos
	 * @return
	 */
	@Deprecated
	public static boolean findPos(int randCount, int radius,
			CombatUnit origin, Vector2f pos) {
		// Samples the square [-radius, radius) on both axes and drops points outside the circle,
		// so radius 5 rejects offset (4, 4) because 32 > 25; a rejected try still uses up one of
		// randCount.
		boolean found = false;

		int min = -radius;
		int max = radius;

		VMap map = origin.getMap();

		for (int i = 0; i < randCount; i++) {
			float x = min + ThreadLocalRandom.current().nextFloat() * (max - min);
			float z = min + ThreadLocalRandom.current().nextFloat() * (max - min);

			if (x * x + z * z > radius * radius) {
				continue;
			}

			x += origin.getX();
			z += origin.getZ();

			if (map.canPass(x, z)) {
				found = true;
				pos.set(x, z);
				break;
			}
		}

		return found;
	}

	/**
	 * 在地图范围内,随机的找一个可以行走的地点
	 */
	public static boolean findRandPos(CombatUnit origin) {
		boolean found = false;

		// Uses 1000 tries and writes the result into the vector returned by origin.getPosition().
		found = findRandPos(1000, origin, origin.getPosition());

		return found;
	}

	/**
	 * 在地图范围内,随机的找一个可以行走的地点
	 *
	 * @param randCount 尝试次数
	 * @param origin    原点pos
	 * @param pos       如果成功，保存可用的pos
	 * @return
	 */
	public static boolean findRandPos(int randCount,
			CombatUnit origin, Vector2f pos) {
		boolean found = false;

		VMap map = origin.getMap();
		int height = map.getHeight();
		int width = map.getWidth();

		for (int i = 0; i < randCount; i++) {
			// Coordinates come from RandomUtil.getCount bounded by 1 and the map size, and each
			// try draws a fresh random teleport point from the map template to pass to canPass2
			// with the candidate.
			int x = RandomUtil.getCount(ThreadLocalRandom.current(), 1, width);
			int z = RandomUtil.getCount(ThreadLocalRandom.current(), 1, height);
			int[] t2 = origin.getMap().getTemplate().getRandomTeleportation();
			Vector2f tmp = new Vector2f(t2[0], t2[1]);
			boolean isOk = map.canPass2(origin, tmp, new Vector2f(x, z));
			if (isOk) {
				pos.set(x, z);
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * 寻找地图中随机的合法的点
	 *
	 * @param unit
	 * @param randCount
	 * @param map
	 * @param pos
	 * @return
	 */
	public static boolean findRandPos(MapUnit unit, int randCount,
			VMap map, Vector2f pos) {
		boolean found = false;
		int height = map.getHeight();
		int width = map.getWidth();
		for (int i = 0; i < randCount; i++) {
			// 保证一定在地图内
			int x = RandomUtil.getCount(ThreadLocalRandom.current(), 1, width - 1);
			int z = RandomUtil.getCount(ThreadLocalRandom.current(), 1, height - 1);
			int[] t2 = map.getTemplate().getRandomTeleportation();
			Vector2f tmp = new Vector2f(t2[0], t2[1]);
			Vector2f target = new Vector2f(x, z);
			boolean isOk = map.canPass2(unit, tmp, target);
			if (isOk) {
				pos.set(x, z);
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * 扩大扇形附近合适的坐标点,60为初始的扇形角度
	 *
	 * @param radius
	 * @param origin
	 * @param pos
	 * @param reverse
	 * @return
	 */
	public static boolean expendFindPos(float radius, CombatUnit origin,
			Vector2f pos, boolean reverse) {

		// Starts with a 60-degree sector centred on the unit's facing and, while nothing is found,
		// widens it to 120, 180 and so on up to 360; count is 360 / 60 - 1 = 5, so at most six
		// sectors of 1000 tries.
		float angle = 60;
		boolean found = false;
		int count = ((int) (360f / angle)) - 1;
		float angleY = FastMath.getAngle(origin.getDirection());
		found = findPos(angle, radius, 1000, angleY,
				origin.getPosition(), origin.getMap(), pos, reverse);
		for (int i = 0; i < count && !found; i++) {
			angle += 60;

			found = findPos(angle, radius, 1000, angleY,
					origin.getPosition(), origin.getMap(), pos, reverse);
		}

		// The private sampler overwrites pos on every try, so after a failure it is reset to the
		// unit's position.
		if (!found) {
			pos.set(origin.getPosition());
		}

		return found;
	}

	/**
	 * 指定坐标，的附近扩展的范围
	 *
	 * @param radius  半径
	 * @param oriPos  原始的中心位置点
	 * @param pos     调整后的位置点
	 * @param map     地图
	 * @param reverse
	 * @return
	 */
	public static boolean expendFindPos(float radius, Vector2f oriPos,
			Vector2f pos, VMap map, boolean reverse) {

		float angle = 60;
		boolean found = false;
		int count = ((int) (360f / angle)) - 1;
		// The arc is centred on a random angle in [0, 360) rather than on a facing.
		float oriAngle = ThreadLocalRandom.current().nextFloat() * 360f;
		found = findPos(angle, radius, 1000, oriAngle, oriPos, map, pos, reverse);
		for (int i = 0; i < count && !found; i++) {
			angle += 60;

			found = findPos(angle, radius, 1000, oriAngle, oriPos, map, pos, reverse);
		}

		if (!found) {
			pos.set(oriPos);
		}

		return found;
	}

	/**
	 * 旋转的寻找可以的目的转标点
	 *
	 * @param radius
	 * @param origin
	 * @param unit
	 * @param pos
	 * @param reverse
	 * @param clockwise true 表示逆时钟旋转
	 * @return
	 */
	public static boolean rotateFindPos(float radius, CombatUnit origin,
			CombatUnit unit, Vector2f pos, boolean reverse, boolean clockwise) {
		boolean found = false;

		float angle = 60;
		int count = ((int) (360f / angle)) - 1;

		float forward = FastMath.getAngle(origin.getDirection());

		// The sampled distance grows by both units' radii, e.g. radius 2 with radii 0.5 and 0.8
		// gives 3.3.
		radius += origin.getRadius() + unit.getRadius();

		found = findPos(angle, radius, 1000, forward,
				origin.getPosition(), origin.getMap(), pos, reverse);

		for (int i = 0; i < count && !found; i++) {
			// clockwise true adds 60 degrees per step and false subtracts, so the first try and
			// five steps cover the full circle in 60-degree slices.
			if (clockwise) {
				forward += 60f;
			} else {
				forward -= 60f;
			}

			found = findPos(angle, radius, 1000, forward,
					origin.getPosition(), origin.getMap(), pos, reverse);
		}

		if (!found) {
			pos.set(origin.getPosition());
		}

		return found;
	}

	/**
	 * 旋转的寻找可以的目的转标点,并且不在多边形内的坐标
	 *
	 * @param radius
	 * @param origin
	 * @param unit
	 * @param vertex
	 * @param rectangle
	 * @param pos
	 * @param reverse
	 * @param clockwise
	 * @return
	 */
	public static boolean rotateFindPosWithoutPolygon(float radius, CombatUnit origin,
			CombatUnit unit, float[][] vertex, float[] rectangle, Vector2f pos, boolean reverse, boolean clockwise) {
		boolean found = false;

		float angle = 60;
		int count = ((int) (360f / angle)) - 1;
		float forward = FastMath.getAngle(origin.getDirection());

		// A null unit counts as radius 0, so only the origin's radius is added.
		radius += origin.getRadius() + (unit == null ? 0f : unit.getRadius());

		found = findPosWithoutPolygon(angle, radius, 1000, forward,
				origin.getPosition(), origin.getMap(), vertex, rectangle, pos, reverse);

		for (int i = 0; i < count && !found; i++) {
			if (clockwise) {
				forward += 60f;
			} else {
				forward -= 60f;
			}

			found = findPosWithoutPolygon(angle, radius, 1000, forward,
					origin.getPosition(), origin.getMap(), vertex, rectangle, pos, reverse);
		}

		if (!found) {
			pos.set(origin.getPosition());
		}
		return found;
	}

	/**
	 * 扇形的查找
	 *
	 * @param angle
	 * @param radius
	 * @param rndCount
	 * @param origin
	 * @param pos
	 * @param reverse
	 * @return
	 */
	public static boolean findPos(float angle, float radius,
			int rndCount, CombatUnit origin, Vector2f pos, boolean reverse) {
		boolean found = false;

		float angleY = FastMath.getAngle(origin.getDirection());

		found = findPos(angle, radius, rndCount, angleY, origin.getPosition(),
				origin.getMap(), pos, reverse);

		return found;
	}

	/**
	 * 获取扇形合适的寻址点
	 *
	 * @param angle    角度
	 * @param radius   半径
	 * @param rndCount 尝试次数
	 * @param oriAngle 原始的角度视角
	 * @param oriPos   原始的位置
	 * @param map      地图信息
	 * @param pos
	 * @param reverse
	 * @return
	 */
	private static boolean findPos(float angle, float radius,
			int rndCount, float oriAngle, Vector2f oriPos, VMap map, Vector2f pos,
			boolean reverse) {
		boolean found = false;

		// The sector covers [oriAngle - angle/2, oriAngle + angle/2), e.g. oriAngle 90 and angle
		// 60 give angles from 60 up to 120.
		float angleMin = oriAngle - angle / 2f;

		for (int i = 0; i < rndCount; i++) {
			float angle0 = angleMin + ThreadLocalRandom.current().nextFloat() * angle;

			// Distance is always the full radius, so candidates lie on the arc's edge, not inside
			// the sector.
			float radius0 = radius;

			// pos doubles as scratch: FastMath.getForward writes the direction for angle0 into it
			// and its x and y are read back, so pos no longer holds the caller's value after any
			// try.
			FastMath.getForward(angle0, pos);
			float cos = pos.x;
			float sin = pos.y;

			float x0 = radius0 * cos;
			float y0 = radius0 * sin;
			float x = 0f, y = 0f;
			// For example oriPos (10, 10) with offset (3, 0) gives (7, 10) instead of (13, 10).
			if (reverse) {// 与单位的角度方向刚好相反
				x = oriPos.x - x0;
				y = oriPos.y - y0;
			} else {
				x = oriPos.x + x0;
				y = oriPos.y + y0;
			}

			if (map.canPass(x, y)) {
				found = true;
				pos.set(x, y);
				break;
			}
		}

		return found;
	}

	/**
	 * 扇形的查找,且不在多边形范围内
	 */
	private static boolean findPosWithoutPolygon(float angle, float radius, int rndCount, float oriAngle,
			Vector2f oriPos, VMap map, float[][] vertex, float[] rectangle, Vector2f pos, boolean reverse) {
		boolean found = false;

		float angleMin = oriAngle - angle / 2f;

		for (int i = 0; i < rndCount; i++) {
			float angle0 = angleMin + ThreadLocalRandom.current().nextFloat() * angle;

			float radius0 = radius;

			FastMath.getForward(angle0, pos);
			float cos = pos.x;
			float sin = pos.y;

			float x0 = radius0 * cos;
			float y0 = radius0 * sin;

			float x = 0f, y = 0f;
			if (reverse) {// 与单位的角度方向刚好相反
				x = oriPos.x - x0;
				y = oriPos.y - y0;
			} else {
				x = oriPos.x + x0;
				y = oriPos.y + y0;
			}

			boolean inpolygon = InPolygon(x, y, vertex, rectangle);
			if (!inpolygon) {
				if (map.canPass(x, y)) {
					found = true;
					pos.set(x, y);
					break;
				}
			}
		}

		return found;
	}

	/**
	 * 判断点是否在多边形内
	 *
	 * @param pos
	 * @param vertex
	 * @param rectangle
	 * @return
	 */
	public static boolean InPolygon(Vector2f pos, float[][] vertex, float[] rectangle) {
		// A point outside the bounding rectangle is reported as outside without the crossing
		// count, so the rectangle must enclose every vertex.
		if (InRectangle(pos, rectangle)) {
			return InPolygon(pos.x, pos.y, vertex);
		}

		return false;
	}

	/**
	 * 判断点是否在多边形内
	 *
	 * @param x
	 * @param y
	 * @param vertex
	 * @param rectangle
	 * @return
	 */
	public static boolean InPolygon(float x, float y, float[][] vertex, float[] rectangle) {
		if (InRectangle(x, y, rectangle)) {
			return InPolygon(x, y, vertex);
		}

		return false;
	}

	/**
	 * 判断点是否在矩形内
	 *
	 * @param x
	 * @param y
	 * @param rectangle {left,right,top,bottom};
	 * @return
	 */
	public static boolean InRectangle(float x, float y, float[] rectangle) {
		// rectangle[0] and [1] bound x, [2] and [3] bound y, lower then upper; points on an edge
		// count as inside.
		if (x < rectangle[0]) {
			return false;
		}

		if (x > rectangle[1]) {
			return false;
		}

		if (y < rectangle[2]) {
			return false;
		}

		if (y > rectangle[3]) {
			return false;
		}

		return true;
	}

	/**
	 * 判断点是否在矩形内
	 *
	 * @param pos
	 * @param rectangle
	 * @return
	 */
	public static boolean InRectangle(Vector2f pos, float[] rectangle) {
		float x = pos.x;
		float y = pos.y;
		return InRectangle(x, y, rectangle);
	}

	/**
	 * 判断点是否在多边形内
	 *
	 * @param pos
	 * @param vertex
	 * @return
	 */
	public static boolean InPolygon(Vector2f pos, float[][] vertex) {
		return InPolygon(pos.x, pos.y, vertex);
	}

	/**
	 * 判断点是否在多边形内,vertex坐标点的数组必须是顺时针或者逆时针排列,否则无效
	 *
	 * @param x
	 * @param y
	 * @param vertex
	 * @return
	 */
	public static boolean InPolygon(float x, float y, float[][] vertex) {
		// Casts a ray from (x, y) towards +x and counts the edges it crosses; an odd count means
		// inside.
		Objects.requireNonNull(vertex);
		int nCross = 0;
		final int len = vertex.length;
		for (int i = 0; i < len; i++) {
			float[] v1 = vertex[i];
			float[] v2 = vertex[(i + 1) % len];
			// Horizontal edges are skipped; they never cross a horizontal ray and would make the
			// divisor below zero.
			if (v1[1] == v2[1])
				continue;
			if (y < Math.min(v1[1], v2[1]))
				continue;
			// Edges take y in the half-open range [min, max), so where the boundary passes up or
			// down through a vertex the ray is counted once, not twice.
			if (y >= Math.max(v1[1], v2[1]))
				continue;

			// x0 is where the edge meets the line at height y; only crossings right of x are
			// counted.
			float x0 = (y - v1[1]) * (v2[0] - v1[0]) / (v2[1] - v1[1]) + v1[0];

			if (x0 > x) {
				nCross++;
			}
		}

		// For main's square and point (2, 3), edge (4,4)-(4,2) gives x0 = 4 > 2, edge (1,2)-(1,4)
		// gives x0 = 1, the rest are horizontal, so nCross is 1 and the result is true.
		return (nCross % 2) == 1;
	}

	/**
	 * Logs the crossing test for point (2, 3) in that square.
	 */
	public static void main(String[] args) {
		// 测试顶点数组
		float vertex[][] = { { 1f, 4f }, { 4f, 4f },
				{ 4f, 2f }, { 1f, 2f } };
		float x = 2f;
		float y = 3f;

		SLog.info(InPolygon(x, y, vertex));
	}

}
