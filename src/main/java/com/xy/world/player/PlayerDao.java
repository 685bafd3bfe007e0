/*
 * Provides database access for Player rows through the platform entity manager. The queries keep
 * only rows with exist=1, except forceDeleteByAccId, which removes every row of an account
 * whatever that flag holds. The update and saveOrUpdate overrides pass straight through to the
 * entity manager.
 */
package com.xy.world.player;

import com.xy.Platform;
import com.xy.db.BaseDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class PlayerDao
	extends BaseDAO<Player>
{
	private static final Logger log = LoggerFactory.getLogger(PlayerDao.class);

	public Player loadPlayer(int accountId, int instanceId)
	{
		return Platform.getEntityManager().fetch(Player.class,
				"from Player where accountId=? and id=? and exist=1", accountId, instanceId);
	}

	public Player loadPlayer(int instanceId)
	{
		return Platform.getEntityManager().fetch(Player.class,
				"from Player where id=? and exist=1", instanceId);
	}

	public Player loadPlayer(String name)
	{
		return Platform.getEntityManager().fetch(Player.class,
				"from Player p where name=? and exist=1", name);
	}

	public void forceDeleteByAccId(int accountId)
	{
		List<Player> players = Platform.getEntityManager().query(Player.class,
				"from Player where accountId = ?", accountId);
		int size = players.size();

		// The batch size passed is the list length, so all rows go in one batch; an account with
		// no rows passes 0.
		Platform.getEntityManager().delete(players, size);
	}

	public List<Player> loadPlayers(int accountId)
	{
		return Platform.getEntityManager().query(Player.class,
				"from Player where accountId = ? and exist=1", accountId);
	}

	public List<Player> loadPlayers4Test()
	{
		// Returns the newest ten rows by id, starting at offset 0.
		return Platform.getEntityManager().limitQuery(Player.class,
				"from Player where exist=1 order by id desc", 0, 10);
	}

	public List<Player> loadPlayersAll()
	{
		return Platform.getEntityManager().query(Player.class,
				"from Player where exist=1 order by id desc");
	}

	public long getCount()
	{
		// Counts only rows with exist=1, matching what loadPlayersAll returns.
		return Platform.getEntityManager().count("select count(*) from Player where exist=1");
	}

	public List<Player> loadPlayerLimit(int start, int count)
	{
		// There is no order by clause, so row order across pages is whatever the database returns.
		return Platform.getEntityManager().limitQuery(Player.class,
				"from Player where exist=1", start, count);
	}

	@Override
	public void update(Player player)
	{
		Platform.getEntityManager().update(player);
	}

	@Override
	public void update(Collection<Player> entities, int batch_size)
	{
		// The collection is copied into a list for the loop, but the batched update below still
		// receives the original collection and batch_size.
		List<Player> cache = new ArrayList<Player>(entities);
		final int size = cache.size();
		for (int i = 0; i < size; i++)
		{
			Player player = cache.get(i);
		}
		Platform.getEntityManager().update(entities, batch_size);
	}

	@Override
	public void saveOrUpdate(Player player)
	{
		Platform.getEntityManager().saveOrUpdate(player);
	}

	public void createPlayer(Player player)
	{
		Platform.getEntityManager().create(player);
	}
}
