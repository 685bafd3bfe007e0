package jif.activity;

import java.util.List;

/**
 * EventDao。
 * 
 * @see {@link IActivityImpl}
 */
public interface IActivityDao {

	/**
	 * 保存一个活动
	 * 
	 * @param act
	 */
	public void create(Activity act);

	/**
	 * 删除一个活动
	 * 
	 * @param act
	 */
	public void delete(Activity act);

	/**
	 * 更新一个活动
	 * 
	 * @param act
	 */
	public void update(Activity act);

	/**
	 * 保存或更新一个活动
	 * 
	 * @param act
	 */
	public void saveOrUpdate(Activity act);

	/**
	 * 加载所有活动
	 * 
	 * @return List<Activity>
	 */
	public List<Activity> loadAll();

	/**
	 * 查找
	 * 
	 * @param hql
	 * @return
	 */
	public List<Activity> query(String hql);
}
