package com.xy.world.ai.tree.ifs;

import com.xy.world.ai.tree.BhvBlackboard;
import com.xy.world.ai.tree.BhvTree;
import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.obj.CombatUnit;

/**
 * 此接口定义了AI行为树结点
 */
public interface IBehaviour 
{
	/**
	 * 设置行为结点所属的单位
	 */
	void setOwner(CombatUnit owner);
	
	/**
	 * 取得行为结点所属的单位
	 */
	CombatUnit getOwner();
	
	/**
	 * 设置行为结点所属的行为树
	 */
	void setTree(BhvTree tree);
	
	/**
	 * 获得当前行为结点所属的行为树
	 */
	BhvTree getTree();
	
	/**
	 * 该方法封装了对update方法的调用<br>
	 */
	EStatus tick();
	
	/**
	 * 行为结点开始<br>
	 */
	void start();
	
	/**
	 * 行为结点运行<br>
	 */
	EStatus update();
	
	/**
	 * 行为结点结束运行<br>
	 */
	void end(EStatus Status);
	
	/**
	 * 在外部条件使得AI行为提前中断时需要调用<br>
	 */
	void terminate();
	
	/**
	 * 清理释放<br>
	 */
	void release();
	
	/**
	 * 添加子节点<br>
	 */
	IBehaviour addChild(IBehaviour child);
	
	/**
	 * 取得子结点数目<br>
	 */
	int childSize();
	
	/**
	 * 取回子结点<br>
	 */
	IBehaviour getChild(int index);
	
	/**
	 * 设置结果<br>
	 */
	void setStatus(EStatus status);

	/**
	 * 获得结果<br>
	 */
	EStatus getStatus();
	
	/**
	 * 重置<br>
	 */
	void reset();
	
	/**
	 * 设置行为树所用的黑板<br>
	 */
	void setBlackboard(BhvBlackboard board);
	
	/**
	 * 获得行为树所用的黑板<br>
	 */
	BhvBlackboard getBlackBoard();
	
	/**
	 * 获得父结点<br>
	 */
	IBehaviour getParent();

	/**
	 * 设置父结点<br>
	 */
	void setParent(IBehaviour Parent);
}
