package com.xy.world.ai.tree.ifs;

/**
 * 行为结点 动作
 */
public interface IAction extends IBehaviour{}
