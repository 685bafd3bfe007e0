/*
 * Loads Actor rows through the platform entity manager, and every query here keeps only rows with
 * exist=1.
 */
package com.xy.world.player;

import com.xy.Platform;
import com.xy.db.BaseDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ActorDAO
	extends BaseDAO<Actor>
{

	public Actor getActor(int id)
	{
		return Platform.getEntityManager().fetch(Actor.class,
				"from Actor a where a.id=? and a.exist=1", id);
	}

	public Actor getActor(String name)
	{
		return Platform.getEntityManager().fetch(Actor.class,
				"from Actor a where a.name =? and a.exist=1", name);
	}

	public List<Actor> getActorsByAccId(int accountId)
	{
		return Platform.getEntityManager().query(Actor.class,
				"from Actor a where a.accountId=? and a.exist=1", accountId);
	}

	public List<Actor> loadActorsByLevel(int levelUp, int levelDown)
	{
		// Arguments bind in reverse order: levelDown is the lower bound and levelUp the upper. For
		// example, (30, 10) returns levels 10 to 30, highest ids first, at most 20 rows from
		// offset 0.
		return Platform.getEntityManager().limitQuery(Actor.class,
				"from Actor a where a.exist=1 and a.level >=? and a.level <=? order by a.id desc", 0,
				20, levelDown, levelUp);
	}

	public List<Actor> getActors(List<Integer> ids)
	{
		StringBuffer strb = new StringBuffer();

		Map map = new HashMap();
		// The id list is bound as a named collection parameter, which the in clause expands.
		map.put("alist", ids);
		return Platform.getEntityManager().query(Actor.class, "from Actor a where a.id in ( :alist ) and a.exist=1", map);
	}
}
