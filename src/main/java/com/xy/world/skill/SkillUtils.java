/*
 * Static geometry and target-selection helpers for skills. isInRange and isInRange2 test whether a
 * target circle is within reach and inside a cone around dir. The two distance helpers feed
 * IsCircleIntersectRectangle. The three map queries each build an Attack visitor, hand it the
 * caller's result list, and pass it to the unit's VMap through visit.
 */
package com.xy.world.skill;

import com.xy.def.SkillTargetType;
import com.xy.map.VMap;
import com.xy.math.Vector2f;
import com.xy.world.combat.Attack;
import com.xy.world.obj.CombatUnit;

import java.util.ArrayList;

public class SkillUtils {
	
	/**
	 * The gap is the centre distance minus both radii. A gap beyond distance fails. A gap within
	 * the radii sum passes at any angle. Otherwise the angle to dir must be within r/2, so r is
	 * the full sector: r = π/2 needs cos ≥ about 0.707, that is, at most 45°.
	 */
	public static boolean isInRange(Vector2f source, Vector2f dir, Vector2f target, float distance, float r, float sourceRadius, float targetRadius) {
		float d = source.distance(target)  -sourceRadius - targetRadius;
		Vector2f v = target.subtract(source);
		v.normalizeLocal();
		dir.normalizeLocal();
		float cos = dir.dot(v);
		if (d > distance) {
			return false;
		}
		if (d <= sourceRadius + targetRadius || cos >= Math.cos(r/2)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the same gap test as isInRange, but returns {gap, cos} instead of true and null instead
	 * of false. Here r is the half-angle. When r2 > 0, a target at or inside r2 of dir is rejected
	 * first, even a touching one, which leaves a band between r2 and r. Targets within the radii
	 * sum skip only the r limit.
	 */
	public static float[] isInRange2(Vector2f source, Vector2f dir, Vector2f target, float distance, float r, float r2, float sourceRadius, float targetRadius) {
		float d = source.distance(target)  -sourceRadius - targetRadius;
		
		if (d > distance) {
			return null;
		}
		
		Vector2f v = target.subtract(source);
		v.normalizeLocal();
		dir.normalizeLocal();
		float cos = dir.dot(v);
		
		if (r2 > 0 && cos >= Math.cos(r2)) {
			return null;
		}
		if (d <= sourceRadius + targetRadius) {
			return new float[]{d, cos};
		} else if(cos < Math.cos(r)) {
			return null;
		} else {
			return new float[]{d, cos};
		}
		
	}
	
	//点(x0,y0)到(x1,y1)的距离
	public static float DistanceBetweenTwoPoints(float x0,float y0,float x1,float y1){
		return (float)Math.sqrt((x1-x0)*(x1-x0)+(y1-y0)*(y1-y0));
	}
	//点(x,y)到由点(x0,y0),(x1,y1)确定的直线的距离
	public static float DistanceFromPointToLine(float x,float y,float x0,float y0,float x1,float y1){
		// These are the coefficients of the line ax + by + c = 0 through both points. The assert,
		// active only with assertions enabled, rejects coincident points, which would make the
		// divisor zero.
		float a=y1-y0;
		float b=x0-x1;
		float c=x1*y0-x0*y1;
		assert (Math.abs(a) > 0.00001f || Math.abs(b) > 0.00001f);
		return Math.abs(a*x+b*y+c)/(float)Math.sqrt(a*a+b*b);
	}

	public static boolean IsCircleIntersectRectangle(float x0,float y0,float r,
			float X0,float Y0,float X1,float Y1,float X2,float Y2){
		// (X0,Y0) is a corner, with (X1,Y1) and (X2,Y2) its neighbours. w1 is the edge toward
		// (X2,Y2) and h1 the edge toward (X1,Y1). w2 and h2 are the unsigned distances from the
		// circle centre to the edge lines through that corner.
		float w1=DistanceBetweenTwoPoints(X0,Y0,X2,Y2);

		float h1=DistanceBetweenTwoPoints(X0,Y0,X1,Y1);
		
		float w2=DistanceFromPointToLine(x0,y0,X0,Y0,X1,Y1);
		float h2=DistanceFromPointToLine(x0,y0,X0,Y0,X2,Y2);
		if(w2>w1+r) return false;
		if(h2>h1+r) return false;
		if(w2<=w1) return true;
		if(h2<=h1) return true;

		// When the centre is outside both bands, the squared overshoot is compared with r².
		// Example: w1 = h1 = 2, r = 1, w2 = h2 = 2.6 gives 0.36 + 0.36 = 0.72 ≤ 1, so true.
		return ((w2-w1)*(w2-w1)+(h2-h1)*(h2-h1))<=(r*r);
	}
	/**	
	* 取得攻击最近的目标
	* @param source 攻击者
	* @param position 起始位置
	* @param radius 攻击半径
	* @param targetType 技能目标类型
	*/
	public static CombatUnit getNearTarget(CombatUnit source, Vector2f position, float radius, SkillTargetType targetType) {
		VMap map = source.getMap();
		if (map == null) {
			return null;
		}
		ArrayList<CombatUnit> result = new ArrayList<CombatUnit>();
		// Splits 180° into three 60° slices (0–60°, 60–120°, 120–180°, in radians) and passes each
		// slice's bounds to the visitor as r2 and r1, one slice at a time. After the first
		// non-empty slice, the first unit in the list is returned and the list cleared; otherwise
		// null.
		float r = (float)Math.toRadians(180);//扇形角
		float range = r / 3;
		for (int i = 0; i < 3; i++) {
			float r2 = range * i;
			float r1 = range * (i + 1); 
			Attack.AttackTargetVisitor visitor = new Attack.AttackTargetVisitor(source, position, radius, r1, result, targetType, r2);
			map.visit(visitor);
			if (result.size() > 0) {
				CombatUnit target = result.get(0);
				result.clear();
				return target;
			}
		}
		return null;
	}
	/**
	 * 取得攻击目标列表
	 * @param source 攻击者
	 * @param position 起始位置
	 * @param radius 攻击半径
	 * @param attAngle 攻击扇形角
	 * @param result 攻击目标列表
	 * @param targetType 技能目标类型
	 */
	public static void getTargetList(CombatUnit source, Vector2f position, float radius, float attAngle, ArrayList<CombatUnit> result, SkillTargetType targetType) {
		VMap map = source.getMap();
		// Matches go into the caller's result list, which the visitor receives directly.
		Attack.AttackTargetVisitor visitor = new Attack.AttackTargetVisitor(source, position, radius, attAngle, result, targetType);
		map.visit(visitor);
	}
	
	/**
	 * 取得矩形范围内的攻击目标列表
	 * @param source 攻击者
	 * @param position 起始位置
	 * @param direction 矩形方向
	 * @param width 矩形宽度
	 * @param height 矩形高度
	 * @param result 攻击目标列表
	 * @param targetType 技能目标类型
	 */
	public static void getRectList(CombatUnit source, Vector2f position, Vector2f direction, float width, float height, ArrayList<CombatUnit> result, SkillTargetType targetType) {
		VMap map = source.getMap();
		// Same flow as getTargetList, with a rectangle laid along direction in place of a cone.
		Attack.AttackRectVisitor visitor = new Attack.AttackRectVisitor(source, position, direction, width, height, result, targetType);
		map.visit(visitor);
	}

}
