/*
 * An action contract: build a new Action, save or load values, execute, then finish up.
 */
package jif.schedule;

public interface ActionImpl {

	/**
	 * 生成新的消息
	 */
	public Action getActionNew();
	
	// 保存当前值
	public void save();
	
	// 加载初始值
	public void load();
	
	/**
	 * 消息执行
	 */
	public void exec() throws Exception;
	
	/**
	 * 消息执行后
	 */
	public void over() throws Exception;
}
