/*
 * Caches Actor records in three concurrent maps indexed by id, name and account id, loading from
 * ActorDAO whenever a lookup misses. It also listens for player events to keep the online flag,
 * login and logout times and level of cached entries current. startup must run before any events
 * arrive, because that is where it registers with the default EventManager.
 */
package com.xy.world.player;

import com.xy.log.SLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.service.Service;

/**
 * 全服所有ACTOR 缓存中心
 * 
 * 
 */
public class ActorCacheService
	implements Service, EventListener
{
	/**
	 * Primary index by actor id. An entry whose level is 0 counts as incomplete, and
	 * findActor(int) and loadActors reload it from the database.
	 */
	protected Map<Integer, Actor> actors = new ConcurrentHashMap<Integer, Actor>();
	protected Map<String, Actor> actorNameMap = new ConcurrentHashMap<String, Actor>();

	/**
	 * Holds one Actor per account id, so a second actor of the same account replaces the first;
	 * getActorsByAccId queries the database instead.
	 */
	protected Map<Integer, Actor> actorAccMap = new ConcurrentHashMap<Integer, Actor>();
	protected ActorDAO dao = new ActorDAO();

	public void startup()
		throws Exception
	{
		EventManager.getDefault().registerListener(this);
	}

	public void shutdown()
	{
	}

	public int[] getEventTypes()
	{
		return new int[]{ 603, 604,
				501 };
	}

	public void handleEvent(Event event)
	{
		switch (event.type)
		{
		case 603:
		{
			playerLogined(event.source);

			break;
		}
		case 604:
		{
			playerLogouted(event.source);

			break;
		}
		case 501:
		{
			// This case casts the source straight to Player, so a non-Player source throws
			// ClassCastException; the other two cases ignore such sources.
			playerLevelUp((Player) event.source);

			break;
		}
		}
	}

	/**
	 * 用于更新缓存的名字
	 * 
	 * @param id
	 *            玩家id
	 * @param oldName
	 *            玩家旧名字
	 * @param newName
	 *            玩家新名字
	 */
	public void playerRename(int id, String oldName, String newName)
	{
		// The old name is dropped before the lookup, so it leaves the name index even when no
		// actor is found.
		actorNameMap.remove(oldName);
		Actor actor = findActor(id);
		if (actor != null)
		{
			actor.setName(newName);
			actorNameMap.put(actor.getName(), actor);
		}
		else
		{
			SLog.info("actor not found : " + id + "\t" + oldName + "\t"
					+ newName);
		}
	}

	/**
	 * 将Actor登录、登出标识设为在线
	 * 
	 * @param object
	 */
	private void playerLogined(Object object)
	{
		if (object instanceof Player)
		{
			Player player = (Player) object;

			// Unlike logout and level-up, login goes through findActor, so an actor missing from
			// the cache is loaded and cached before being marked online.
			Actor actor = findActor(player.getInstanceId());
			if (actor != null)
			{
				actor.setOnline(true);
				actor.setLastLoginTime(player.getLastLoginTime());
			}
		}
	}

	/**
	 * 将Actor登录、登出标识设为不在线
	 * 
	 * @param object
	 */
	private void playerLogouted(Object object)
	{
		if (object instanceof Player)
		{
			Player player = (Player) object;

			Actor actor = actors.get(player.getInstanceId());
			if (actor != null)
			{
				actor.setOnline(false);
				actor.setLastLogoutTime(player.getLastLogoutTime());
			}
		}
	}

	private void playerLevelUp(Player player)
	{
		Actor actor = actors.get(player.getInstanceId());
		if (null != actor)
		{
			actor.setLevel(player.getLevel());
		}
	}

	/**
	 * 根据角色id 查找角色
	 * 
	 * @param id
	 *            角色id
	 */
	public Actor findActor(int id)
	{
		Actor actor = actors.get(id);
		// A cached entry with level 0 is treated as a miss: the row is fetched again and addActor
		// overwrites all three index entries.
		if (actor != null && actor.getLevel() != 0)
		{
			return actor;
		}
		else
		{
			actor = dao.getActor(id);
			if (actor == null)
			{
				return null;
			}
			else
			{
				addActor(actor);
				return actor;
			}
		}
	}

	/**
	 * 根据角色名字 查找角色
	 * 
	 * @param name
	 *            角色的名字
	 */
	public Actor findActor(String name)
	{
		Actor actor = actorNameMap.get(name);

		// Name hits are returned as they are, without the level-0 check the id lookup makes.
		if (actor != null)
		{
			return actor;
		}
		else
		{
			actor = dao.getActor(name);
			if (actor == null)
			{
				return null;
			}
			else
			{
				addActor(actor);
				return actor;
			}
		}

	}

	public void loadActors(List<Integer> ids)
	{
		List<Integer> tmparr = new ArrayList<Integer>();

		// Collects only ids that are absent or cached with level 0; if none qualify, no query is
		// run.
		for (int i = ids.size() - 1; i >= 0; i--)
		{
			Actor actor = actors.get(ids.get(i));
			if (actor == null || actor.getLevel() == 0)
			{
				tmparr.add(ids.get(i));
			}
		}
		if (tmparr.size() > 0)
		{
			List<Actor> as = dao.getActors(tmparr);
			for (Actor actor : as)
			{
				Actor cached = actors.get(actor.getId());
				// Checked again after the query so that an entry cached with a non-zero level in
				// the meantime is not replaced.
				if (cached == null || cached.getLevel() == 0)
				{
					addActor(actor);
				}

			}
		}
	}

	protected void addActor(Actor actor)
	{
		actors.put(actor.getId(), actor);
		actorNameMap.put(actor.getName(), actor);
		actorAccMap.put(actor.getAccountId(), actor);
	}

	public List<Actor> listActorsByLevel(int levelUp, int levelDown)
	{
		return dao.loadActorsByLevel(levelUp, levelDown);
	}

	/**
	 * 根据AccountId 查找
	 * 
	 * @param accountId
	 *            账号ID
	 */
	public List<Actor> getActorsByAccId(int accountId)
	{
		return dao.getActorsByAccId(accountId);
	}

	public Actor getActor(int actorId)
	{
		// Reads straight from the database and neither consults nor fills the cache.
		return dao.getActor(actorId);
	}

	public void removeFromCache(Actor actor)
	{
		if (actor != null)
		{
			actorNameMap.remove(actor.getName());
			actors.remove(actor.getId());
			actorAccMap.remove(actor.getAccountId());
		}
	}

	public void deleteActor(Actor actor)
	{
		removeFromCache(actor);

		// Every ActorDAO query requires exist=1, so after this update the actor is no longer found
		// by id, name or account.
		actor.exist = 0;

		dao.update(actor);
	}
}
