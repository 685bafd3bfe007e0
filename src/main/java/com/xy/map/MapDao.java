/*
 * Persists VMap entities through an EntityManager that each DAO instance creates once. It offers
 * lookup by id, a row count, paged and full loads, create, saveOrUpdate and update. Only the
 * update overloads touch the drop blob data; saveOrUpdate and createMap write the entity as it
 * stands.
 */
package com.xy.map;

import com.xy.db.BaseDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jif.persist.EntityManager;
import jif.persist.EntityManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapDao extends BaseDAO<VMap>
{
	private static final Logger log = LoggerFactory.getLogger(MapDao.class);
	protected EntityManager entityManager;

	public MapDao()
	{
		this.entityManager = EntityManagerFactory.createManager();
	}

	public VMap loadMap(int instanceId)
	{
		// The instanceId argument is bound to the single placeholder and matched against the VMap
		// id column.
		return entityManager.fetch(VMap.class, "from VMap where id=? ", instanceId);
	}

	public long getCount()
	{
		return entityManager.count("select count(*) from VMap");
	}

	/**
	 * Passes start and count to limitQuery unchanged; the query has no ordering clause, so what a
	 * page holds follows the store's own order.
	 */
	public List<VMap> loadMapLimit(int start, int count)
	{
		return entityManager.limitQuery(VMap.class, "from VMap", start, count);
	}

	public List<VMap> loadMaps()
	{
		return entityManager.query(VMap.class, "from VMap");
	}

	@Deprecated
	@Override
	public void update(VMap map)
	{
		try
		{
			// Flushes blob bytes into the entity before writing it. A flush failure skips the
			// update and is rethrown to the caller.
			map.dropBlobData.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		entityManager.update(map);
	}

	@Deprecated
	@Override
	public void update(Collection<VMap> entities, int batch_size)
	{
		// Copies the collection so each map can be read by index; the original collection is still
		// the one handed to the entity manager.
		List<VMap> cache = new ArrayList<>(entities);
		int size = cache.size();
		// One failed flush is rethrown, so no map in the batch is updated.
		for (int i = 0; i < size; i++)
		{
			VMap map = cache.get(i);
			try
			{
				map.dropBlobData.flush();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		entityManager.update(entities, batch_size);
	}

	@Override
	public void saveOrUpdate(VMap map)
	{
		entityManager.saveOrUpdate(map);
	}

	public void createMap(VMap map)
	{
		entityManager.create(map);
	}

}
