package com.xy.world.ai.tree;

/**
 * 游戏行为
 */

public interface GameBehavior {
}
