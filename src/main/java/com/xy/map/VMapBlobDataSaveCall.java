/*
 * Loads and saves the blob data of live maps. Loading reads the stored VMap rows, attaches their
 * drop and monster blobs to the live map with the same map id and parses them; the monster pass
 * then deletes every row it loaded. While running is true, run saves the maps whose instance id
 * modulo 10 equals a rotating tail, then sleeps.
 */
package com.xy.map;

import com.xy.log.LogDecorator;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.List;

public class VMapBlobDataSaveCall implements Runnable
{
	LogDecorator log = new LogDecorator(VMapBlobDataSaveCall.class);
	public volatile boolean running = false;
	/**
	 * Static, like maps, so a constructor that sets either changes it for every instance.
	 */
	private static long sleepTime = 1000 * 60;
	MapDao mapDao;
	private static TIntObjectHashMap<VMap> maps = new TIntObjectHashMap<VMap>();
	private int idTail = 0;

	public VMapBlobDataSaveCall(){}
	public VMapBlobDataSaveCall(TIntObjectHashMap<VMap> vmaps, boolean isRunning, long interval)
	{
		running = isRunning;
		sleepTime = interval;
		maps = vmaps;
	}
	
	public VMapBlobDataSaveCall(TIntObjectHashMap<VMap> vmaps, MapDao dao, boolean isRunning)
	{
		running = isRunning;
		maps = vmaps;
		mapDao = dao;
	}
	
	public void loadMapBlobData()
	{
		// Drops must load first, because the monster pass deletes the stored rows when it ends.
		loadMapDropBlobData();
		loadMapMonsterBlobData();
	}
	
	public void loadMapDropBlobData()
	{
		List<VMap> mapList = mapDao.loadMaps();
		if(mapList != null)
		{
			for(VMap m : mapList)
			{
				VMap map = maps.get(m.getMapId());
				if(map != null)
				{
					m.dropBlobData.setOwner(map);
					map.dropBlobData = m.dropBlobData;
					try
					{
						m.dropBlobData.parse();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			
		}
	}
	
	public void loadMapMonsterBlobData()
	{
		List<VMap> mapList = mapDao.loadMaps();
		if(mapList != null)
		{
			for(VMap m : mapList)
			{
				VMap map = maps.get(m.getMapId());
				if(map != null)
				{
					m.monsterBlobData.setOwner(map);
					map.monsterBlobData = m.monsterBlobData;
					try
					{
						m.monsterBlobData.parse();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			mapDao.delete(mapList, mapList.size());
		}
	}
	
	public void savaMapData(boolean saveAll)
	{
		if(maps.size() > 0)
		{
			maps.forEachValue((VMap map) ->
			{
				int instId = map.getInstanceId();
				// With saveAll, instId is set to idTail, so the test below passes for every map;
				// otherwise, for instance, instance 23 is saved only when idTail is 3.
				if (saveAll)
				{
					instId = idTail;
				}
				if (instId % 10 == idTail)
				{
					try
					{
						map.dropBlobData.flush();
						map.monsterBlobData.flush();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					mapDao.saveOrUpdate(map);
					if(map.dropBlobData.isSave())
					{
						log.info("[VMAPBLOBDATASAVE][DROP]MAPID[{}]INSTID[{}]",map.getId(),map.getInstanceId());
					}
					if(map.monsterBlobData.isSave())
					{
						log.info("[VMAPBLOBDATASAVE][MONSTER]MAPID[{}]INSTID[{}]",map.getId(),map.getInstanceId());
					}
				}
				return true;
			});
			// Moves the tail through 0 to 9 and wraps, so each residue comes up once every ten
			// calls; with the one-minute default sleep, a map is saved about every ten minutes.
			idTail = ++idTail % 10;
		}
	}

	@Override
	public void run()
	{
		// The volatile flag is checked once per cycle; an interrupted sleep is printed and the
		// loop goes on.
		while (running)
		{
			savaMapData(false);
			try
			{
				Thread.sleep(sleepTime);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

}
