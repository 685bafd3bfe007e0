package com.xy.world.ai.tree.ifs;

import java.util.List;

/**
 * 此接口定义了树组合结点<br>
 */
public interface IComposite extends IBehaviour
{
	/**
	 * 重写父类<br>
	 */
	public IBehaviour addChild(IBehaviour child);
	
	/**
	 * 移除子结点<br>
	 */
	void removeChild(IBehaviour child);
	
	/**
	 * 清空子结点<br>
	 */
	void clearChild();
	
	/** 
	 *获取子结点列表 
	 */ 
	List<IBehaviour> getChildren(); 
	
	/** 
	 *设定子结点列表
	 */
	void setChildren(List<IBehaviour> children);
}
