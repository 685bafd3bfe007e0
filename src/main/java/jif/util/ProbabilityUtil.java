/*
 * Static random helpers for probability checks, inclusive-range picks and weighted drop selection.
 * The weighted pickers sum one column of a table, draw a value below that total, and walk the rows
 * subtracting weights until the value goes negative. `dropDifferent` repeats that draw, discarding
 * repeats, until it has the requested number of distinct rows.
 */
package jif.util;

import java.util.Random;

public class ProbabilityUtil {
	/**
	 * 发生
	 * @param random
	 * @param pobability 概率，1 表示必定发生
	 */
	public static boolean occur(Random random, double pobability) {
		// Scales to 1e8 steps and compares with a draw in [0, 99999999]. With probability 1 every
		// draw passes; with 0.5 the draw must be ≤ 50000000.
		pobability *= 100000000;
		if(random.nextInt(100000000) <= pobability) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 取值
	 */
	public static int getValue(Random random, int min, int max) {
		// Inclusive on both ends. If max < min, the bound is ≤ 0 and Random.nextInt throws
		// IllegalArgumentException.
		return random.nextInt(max - min + 1) + min;
	}
	
	/**
	 * 取一个奇数值
	 */
	public static int getOddValue(Random random, int min, int max) {
		int value = random.nextInt(max - min + 1) + min;
		// An even pick is moved to a neighbouring odd number inside the range. Example: min 2, max
		// 4, pick 4 → 5 is out of range, so 3 is returned. A range holding only one even number
		// throws.
		if(value % 2 == 0) {
			if(value + 1 <= max) {
				return value + 1;
			}
			
			if(value - 1 >= min) {
				return value - 1;
			}
			
			throw new IllegalArgumentException();
		} else {
			return value;
		}
	}
	
	/**
	 * 随机选出掉落一项物品
	 * @param dropInfo
	 * @return 选择掉落物品的下标
	 */
	public static int chooseOneDrop(Random random, float[][] dropInfo, int dropRateIndex) {
		// Weights are scaled by 10000 so fractional rates become integer steps. Example: weights
		// 0.2, 0.3, 0.5 → draw in 0..9999. A draw of 2500 minus 2000 leaves 500, and minus 3000
		// goes negative, so index 1 is returned.
		float total = 0;
		for(int i = 0;i < dropInfo.length;i++) {
			total += dropInfo[i][dropRateIndex];
		}
		
		// If total*10000 is below 1, the bound passed to nextInt is ≤ 0 and it throws.
		float hitValue = getValue(random, 0, (int)(total*10000) - 1);
		for(int i = 0;i < dropInfo.length - 1;i++) {
			hitValue -= dropInfo[i][dropRateIndex] * 10000;
			if(hitValue < 0) {
				return i;
			}
		}
		
		// The last row is not tested in the loop; it receives whatever remains.
		return dropInfo.length - 1;
	}
	
	/**
	 * 功能和上面的一样，不过掉落率没有小数，而是以整数方式传入
	 */
	public static int chooseOneDropInt(Random random, float[][] dropInfo, int dropRateIndex) {
		// Same walk without scaling, for weights already stored as whole numbers. Example: 3 and 7
		// → draw in 0..9.
		float total = 0;
		for(int i = 0;i < dropInfo.length;i++) {
			total += dropInfo[i][dropRateIndex];
		}
		
		float hitValue = getValue(random, 0, (int)(total) - 1);
		for(int i = 0;i < dropInfo.length - 1;i++) {
			hitValue -= dropInfo[i][dropRateIndex] * 1;
			if(hitValue < 0) {
				return i;
			}
		}
		return dropInfo.length - 1;
	}
	
	/**
	 * Integer-weight table handled like the float version, with the same ×10000 scaling.
	 */
	public static int chooseOneDrop(Random random, int[][] dropInfo, int dropRateIndex) {
		float total = 0;
		for(int i = 0;i < dropInfo.length;i++) {
			total += dropInfo[i][dropRateIndex];
		}
		
		float hitValue = getValue(random, 0, (int)(total*10000) - 1);
		for(int i = 0;i < dropInfo.length - 1;i++) {
			hitValue -= dropInfo[i][dropRateIndex] * 10000f;
			if(hitValue < 0) {
				return i;
			}
		}
		
		return dropInfo.length - 1;
	}
	
	/**
	 * 随机选出掉落N项物品
	 * @param random
	 * @param dropInfo
	 * @param dropRateIndex
	 * @param count
	 * @return 选择掉落物品的下标
	 */
	public static int[] dropDifferent(Random random, float[][] dropInfo, int dropRateIndex, int count) {
		if(count > dropInfo.length) {
			throw new IllegalArgumentException();
		}
		
		int[] dropIndexs = new int[count];
		
		// When every row is wanted, weights are ignored and the rows come back in index order.
		if(count == dropInfo.length) {
			for(int i = 0;i < dropInfo.length;i++) {
				dropIndexs[i] = i;
			}
			
			return dropIndexs;
		}
		
		int positiveCnt = 0;
		for(int i = 0;i < dropInfo.length;i++) {
			if(dropInfo[i][dropRateIndex] > 0) {
				positiveCnt++;
			}
		}
		
		// Rejects the request when fewer than `count` rows have a positive weight.
		if(positiveCnt < count) {
			throw new IllegalArgumentException();
		}
		
		int haveCnt = 0;
		// Rejection sampling: a repeated index is dropped and drawn again. Results keep the order
		// in which they were first drawn.
		while(haveCnt < count) {
			int dropIndex = chooseOneDrop(random, dropInfo, dropRateIndex);
			
			boolean isRepeat = false;
			for(int j = 0;j < haveCnt;j++) {
				if(dropIndex == dropIndexs[j]) {
					isRepeat = true;
					break;
				}
			}
			
			if(!isRepeat) {
				dropIndexs[haveCnt] = dropIndex;
				haveCnt++;
			}
		}
		
		return dropIndexs;
	}
	
	/**
	 * Unweighted counterpart: `need` distinct indexes drawn uniformly from [0, length), or every
	 * index in order when need == length.
	 */
	public static int[] dropDiffRandom(Random random, int length, int need) {
		if(need > length) {
			throw new IllegalArgumentException();
		}
		
		int[] dropIndexs = new int[need];
		
		if(need == length) {
			for(int i = 0;i < need;i++) {
				dropIndexs[i] = i;
			}
			
			return dropIndexs;
		}
		
		int haveCnt = 0;
		while(haveCnt < need) {
			int dropIndex = random.nextInt(length);
			
			boolean isRepeat = false;
			for(int j = 0;j < haveCnt;j++) {
				if(dropIndexs[j] == dropIndex){
					isRepeat = true;
					break;
				}
			}
			
			if(!isRepeat) {
				dropIndexs[haveCnt] = dropIndex;
				haveCnt++;
			}
		}
		
		return dropIndexs;
	}
}
