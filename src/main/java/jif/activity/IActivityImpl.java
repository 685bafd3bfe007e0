package jif.activity;

import jif.service.Service;

/**
 * 活动接口<br/>
 * 如需自主实现一个活动，需继承此类
 */
public interface IActivityImpl extends Service {
	/**
	 * 获取活动
	 * 
	 * @return
	 */
	public Activity getActivity();

	/**
	 * 当活动结束时
	 */
	public void end();

	/**
	 * 保存数据
	 */
	public void save();

	/**
	 * 加载数据
	 */
	public void load();

	/**
	 * 清理数据
	 */
	public void clear();

}
