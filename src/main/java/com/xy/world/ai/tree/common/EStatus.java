package com.xy.world.ai.tree.common;

/**
 * tick() treats every value except Running as finished.
 */
public enum EStatus 
{
	/**行为树结点的初始状态*/
	Init,
	/**任务执行成功*/
	Success,
	/**任务执行失败*/
	Failure,
	/**任务正在被执行*/
	Running,
	;
}
