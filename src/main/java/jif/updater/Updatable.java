package jif.updater;

/**
 * 可以存在于主循环中的更新接口
 */
public interface Updatable {
	/**
	 * 更新
	 * @return true 这个接口完成
	 */
	boolean update();
}
