package jif.id;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jif.persist.EntityManagerFactory;
import jif.persist.impl.HibernateEntityManager;
import jif.service.Service;

/**
 * Named id sequences that survive a restart. Each sequence keeps in table idsequence the first id
 * it has not handed out yet. Ids start at FIRST_ID: player ids share ObjectAccessor's keys with NPC
 * template ids, so they start above those.
 */
public class IDService implements Service {
	static final int							BLOCK_SIZE	= 100;
	static final long							FIRST_ID	= 1000000;

	private final Map<String, IDSequence>		idSequences	= new HashMap<String, IDSequence>();
	protected HibernateEntityManager			entityManager;

	@Override
	public synchronized void startup() throws Exception {
		entityManager = (HibernateEntityManager) EntityManagerFactory.createManager();
		entityManager.executeNativeSQL("create table if not exists idsequence (name varchar(64) not null primary key, nextid bigint not null)");
	}

	@Override
	public void shutdown() throws Exception {
	}

	/**
	 * The sequence of that name, created on first use.
	 */
	public synchronized IDSequence getIDSequence(String name) {
		IDSequence seq = idSequences.get(name);
		if (seq == null) {
			seq = new IDSequence(this, name);
			idSequences.put(name, seq);
		}
		return seq;
	}

	/**
	 * Reserves count ids of the sequence in the database and returns the first.
	 */
	synchronized long reserve(String name, int count) {
		List<?> rows = entityManager.nativeQuery("select nextid from idsequence where name = ?", name);
		long first = rows.isEmpty() ? FIRST_ID : ((Number) rows.get(0)).longValue();
		if (rows.isEmpty()) {
			entityManager.executeNativeSQL("insert into idsequence (nextid, name) values (?, ?)", first + count, name);
		} else {
			entityManager.executeNativeSQL("update idsequence set nextid = ? where name = ?", first + count, name);
		}
		return first;
	}
}
