/*
 * Runs entity and query operations on Hibernate, each one passed as a lambda to execute, which
 * opens a session, begins a transaction, commits and closes. Collection operations go through
 * batch, which puts the whole collection in one transaction and keeps the session cache bounded.
 * Queries bind their arguments with bind before listing. Results are returned after the session
 * has closed, so any entities they hold are detached.
 */
package jif.persist.impl;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import jif.persist.EntityManager;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EntityManager over one Hibernate SessionFactory. Every call runs in its own session and
 * transaction; a failure rolls back and is rethrown. Positional parameters bind from 0.
 */
public class HibernateEntityManager implements EntityManager {
	private static final Logger	log	= LoggerFactory.getLogger(HibernateEntityManager.class);

	private SessionFactory		sessionFactory;

	/**
	 * A unit of work that runs inside the session and transaction set up by execute.
	 */
	private interface Work<R> {
		R run(Session session);
	}

	public HibernateEntityManager(Configuration configuration) {
		sessionFactory = configuration.buildSessionFactory();
	}

	/**
	 * ip and port name an outside endpoint this manager has no use for; they are only logged.
	 */
	public HibernateEntityManager(Configuration configuration, String ip, int port) throws IOException {
		this(configuration);
		log.info("entity manager ignores endpoint {}:{}", ip, port);
	}

	private <R> R execute(Work<R> work) {
		Session session = sessionFactory.openSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			R result = work.run(session);
			tx.commit();
			return result;
		} catch (RuntimeException e) {
			// Rolls back only if begin succeeded and the transaction is still active. A failed
			// rollback is only logged, so the exception rethrown is the original one.
			if (tx != null && tx.isActive()) {
				try {
					tx.rollback();
				} catch (RuntimeException re) {
					log.error("rollback failed", re);
				}
			}
			throw e;
		} finally {
			// Closed on every path, whether the work succeeds or fails.
			session.close();
		}
	}

	/**
	 * One transaction for the whole collection; the session is flushed and cleared every
	 * batchSize objects.
	 */
	private void batch(final Collection<?> collection, final int batchSize, final BiConsumer<Session, Object> op) {
		execute(session -> {
			int n = 0;
			for (Object object : collection) {
				op.accept(session, object);
				// Example with batchSize 50 and 120 objects: flush and clear after the 50th and
				// the 100th, and the last 20 go out at commit. A batchSize of 0 or less never
				// flushes part-way. Clearing detaches the written objects, so the session does not
				// hold all of them.
				if (batchSize > 0 && ++n % batchSize == 0) {
					session.flush();
					session.clear();
				}
			}
			return null;
		});
	}

	private static Query bind(Query query, Object... params) {
		// A null array binds nothing; otherwise parameters take positions in array order.
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				query.setParameter(i, params[i]);
			}
		}
		return query;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T find(final Class<T> clazz, final Serializable id) {
		// Null when no row has that id.
		return execute(session -> (T) session.get(clazz, id));
	}

	@Override
	public void create(final Object object) {
		// The generated id returned by save is discarded.
		execute(session -> session.save(object));
	}

	@Override
	public void create(Collection<?> collection, int batchSize) {
		batch(collection, batchSize, Session::save);
	}

	@Override
	public void delete(final Object object) {
		execute(session -> {
			session.delete(object);
			return null;
		});
	}

	@Override
	public void delete(Collection<?> collection, int batchSize) {
		batch(collection, batchSize, Session::delete);
	}

	@Override
	public void update(final Object object) {
		execute(session -> {
			session.update(object);
			return null;
		});
	}

	@Override
	public void saveOrUpdate(final Object object) {
		execute(session -> {
			session.saveOrUpdate(object);
			return null;
		});
	}

	@Override
	public void update(Collection<?> collection, int batchSize) {
		batch(collection, batchSize, Session::update);
	}

	@Override
	public void saveOrUpdate(Collection<?> collection, int batchSize) {
		batch(collection, batchSize, Session::saveOrUpdate);
	}

	/**
	 * First row of the query, or null when there is none.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T fetch(Class<T> clazz, final String hql, final Object... params) {
		List<?> list = execute(session -> bind(session.createQuery(hql), params).setMaxResults(1).list());
		// clazz only types the result; the row is cast without a check.
		return list.isEmpty() ? null : (T) list.get(0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> query(Class<T> clazz, final String hql, final Object... params) {
		return execute(session -> bind(session.createQuery(hql), params).list());
	}

	/**
	 * Named parameters; a Collection or array value binds as a list, as for "in (:name)".
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> query(Class<T> clazz, final String hql, final Map<String, Object> params) {
		return execute(session -> {
			Query query = session.createQuery(hql);
			for (Map.Entry<String, Object> e : params.entrySet()) {
				Object value = e.getValue();
				if (value instanceof Collection) {
					query.setParameterList(e.getKey(), (Collection<?>) value);
				} else if (value instanceof Object[]) {
					query.setParameterList(e.getKey(), (Object[]) value);
				} else {
					query.setParameter(e.getKey(), value);
				}
			}
			return query.list();
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> limitQuery(Class<T> clazz, final String hql, final int first, final int max, final Object... params) {
		// first is a zero-based offset: first 20 and max 10 give rows 21 to 30.
		return execute(session -> bind(session.createQuery(hql), params).setFirstResult(first).setMaxResults(max).list());
	}

	@Override
	public long count(final String hql, final Object... params) {
		// The HQL must yield at most one numeric value, as select count(*) does; no row gives 0.
		Number n = execute(session -> (Number) bind(session.createQuery(hql), params).uniqueResult());
		return n == null ? 0 : n.longValue();
	}

	@Override
	public List nativeQuery(final String sql, final Object... params) {
		// Each row comes back as an Object[] when the SQL selects several columns, and as a single
		// value when it selects one.
		return execute(session -> bind(session.createSQLQuery(sql), params).list());
	}

	/**
	 * Runs an SQL update or delete; returns the number of rows changed.
	 */
	public int executeNativeSQL(final String sql, final Object... params) {
		// Runs in its own transaction, so the change is committed by the time this returns.
		return execute(session -> bind(session.createSQLQuery(sql), params).executeUpdate());
	}
}
