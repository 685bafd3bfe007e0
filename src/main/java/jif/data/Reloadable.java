/*
 * Objects whose data can be read again on demand through reload().
 */
package jif.data;

/**
 * 可重新加载数据的对象
 */
public interface Reloadable {
	void reload() throws Exception;
}
