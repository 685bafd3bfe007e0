package jif.types;

/**
 * 属于池的属性
 */
public interface IExtendPoolProperty {
	/**
	 * 保存属性
	 */
	void save(PropertyPool pool);
}
