/*
 * Small random helpers with inclusive bounds, plus a main method that exercises `hit`.
 */
package jif.util;

import com.xy.log.SLog;

import java.util.Random;

/**
 * 随机工具
 */
public class RandomUtil {
	/**
	 * 随机数命中结果[0,base]
	 * @param rnd
	 * @param chance,[0,base]
	 */
	public static boolean hit(Random rnd, int chance,int base) {
		// r is in [0, base], so success covers chance+1 of base+1 outcomes. Example: chance 99,
		// base 100 → 100 of 101.
		int r = rnd.nextInt(base + 1);
		
		if (r <= chance) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 获得一个随机数[min,max]
	 * @param rnd
	 * @param min
	 * @param max
	 */
	public static int getCount(Random rnd,int min,int max) {
		// Returns min without drawing, so no random number is consumed when the range is a single
		// value.
		if(min == max)
			return min;
		
		return rnd.nextInt(max - min + 1) + min;
	}
	
	/**
	 * Runs 1000 trials at 99 of 100 and logs each miss.
	 */
	public static void main(String[] args) {
		Random rnd = new Random();
		for(int i = 0; i < 1000; i++) {
			boolean s = hit(rnd,99,100);
			
			if(!s) {
				SLog.info(s);
			}
		}
	}
}
