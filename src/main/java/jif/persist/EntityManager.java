/*
 * Persistence contract for looking up entities by id and for single and batched create, update,
 * delete and saveOrUpdate. It also covers HQL queries with positional or named parameters, paged
 * and counted queries, and native SQL. EntityManagerFactory supplies a Hibernate-backed instance.
 */
package jif.persist;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface EntityManager {

	<T> T find(Class<T> clazz, Serializable id);

	void create(Object object);
	
	void create(Collection<?> collection, int batchSize);

	void delete(Object object);
	
	void delete(Collection<?> collection, int batchSize);

	void update(Object object);

	/**
	 * 保存或是更新一个数据<br/>
	 *
	 * @param object
	 */
	void saveOrUpdate(Object object);

	void update(Collection<?> collection, int batchSize);

	/**
	 * 保存或是更新一个数据集合<br/>
	 *
	 * @param collection
	 */
	void saveOrUpdate(Collection<?> collection, int batchSize);

	<T> T fetch(Class<T> clazz, String hql, Object... params);

	<T> List<T> query(Class<T> clazz, String hql, Object... params);

	<T> List<T> query(Class<T> clazz, String hql, Map<String, Object> params);

	<T> List<T> limitQuery(Class<T> clazz, String hql, int first, int max,
			Object... params);

	long count(String hql, Object... params);

	List nativeQuery(String sql, Object... params);

}
