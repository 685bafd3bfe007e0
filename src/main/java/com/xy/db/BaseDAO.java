/*
 * Generic data-access base with no state of its own. Every method forwards to the entity manager
 * from Platform.getEntityManager(), fetched again on each call. The single-entity update and
 * delete skip a null argument, while create and saveOrUpdate pass it through unchanged.
 */
package com.xy.db;

import com.xy.Platform;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public abstract class BaseDAO<T> {

	public void create(T t) {
		Platform.getEntityManager().create(t);
	}

	public void update(T t) {
		if (t != null) {
			Platform.getEntityManager().update(t);
		}
	}

	public void delete(T t) {
		if (t != null) {
			Platform.getEntityManager().delete(t);
		}
	}

	public void saveOrUpdate(T t) {
		Platform.getEntityManager().saveOrUpdate(t);
	}

	public void create(Collection<T> entities, int batch_size) {
		Platform.getEntityManager().create(entities, batch_size);
	}

	public void delete(Collection<T> entities, int batch_size) {
		Platform.getEntityManager().delete(entities, batch_size);
	}
	
	public void update(Collection<T> entities, int batch_size)
	{
		Platform.getEntityManager().update(entities, batch_size);
	}



	/**
	 * Declares its own type parameter T, which shadows the class's T, so find, fetch, query and
	 * limitQuery accept any entity class, not only the one this DAO is typed for.
	 */
	public <T> T find(Class<T> entityClass, Serializable key) {
		return Platform.getEntityManager().find(entityClass, key);
	}

	public <T> T fetch(Class<T> klass, String hql, Object... values) {
		return Platform.getEntityManager().fetch(klass, hql, values);
	}

	public <T> List<T> query(Class<T> klass, String hql, Object... values) {
		return Platform.getEntityManager().query(klass, hql, values);
	}

	public <T> List<T> limitQuery(Class<T> klass, String hql, int start, int count, Object... values) {
		return Platform.getEntityManager().limitQuery(klass, hql, start, count, values);
	}



}
