/*
 * Runs a background thread that, every sleepTime milliseconds (two minutes by default) while
 * CqServer.started is true, walks the online players in ObjectAccessor.players and logs a summary
 * with elapsed time and totals. startup clears the running flag of any earlier thread and starts a
 * new one; shutdown clears the flag.
 */
package com.xy;

import com.xy.cq.CqServer;
import com.xy.log.LogDecorator;
import com.xy.service.PlayerService;
import com.xy.world.player.Player;

import java.util.concurrent.ConcurrentHashMap;

import jif.service.Service;
import jif.service.ServiceContainer;

/**
 * 玩家数据保存
 * 
 */
public class PlayerSaveService implements Service 
{
	private static final LogDecorator log = new LogDecorator(PlayerSaveService.class);
	
	// 角色保存间隔时间
	public static int sleepTime = 2 * 60 * 1000;
	
	/**
	 * 检查缓存角色是否时间过期的间隔时间
	 */
	public static int checkCacheSleepTime = 20 * 1000;
	
	public SavePlayerAll saveThread;
	static PlayerService playerService;
	
	@Override
	public void startup() throws Exception 
	{
		if (saveThread != null) 
		{
			// The old thread stops at its next check of running, which can be up to one sleepTime
			// later.
			saveThread.running = false;
		}
		saveThread = new SavePlayerAll();
		saveThread.running = true;
		new Thread(saveThread, "SaveAllPlayers").start();
		playerService = ServiceContainer.getDefault().get(PlayerService.class);
	}

	@Override
	public void shutdown() throws Exception
	{
		if (saveThread != null) 
		{
			saveThread.running = false;
		}
	}
	
	/**   
	 * 遍历角色表，保存需要保存的角色
	 *    
	 */
	static class SavePlayerAll implements Runnable 
	{
		/**
		 * volatile so that a change made by startup or shutdown on another thread is seen by the
		 * loop.
		 */
		volatile boolean running;
		
		public int saveTick;
		
		@Override
		public void run() 
		{
			while (running) 
			{
				if (CqServer.started)
				{
					long startTime = System.currentTimeMillis();
					ConcurrentHashMap<Integer, Player> players = ObjectAccessor.players;
					int count = 0;
					boolean saveOk = false;
					// TODO 这里是否需要将数据拷贝到一个表面进行操作
					for (Player p : players.values()) 
					{
						saveOk = false;
						try 
						{
							if (p != null) 
							{
								int pid = p.getInstanceId();
								String pidTailStr = Integer.toString(pid);
								// Example: instance ID 12345 gives the string "12345", and its
								// last digit, 5, is parsed; an exception here is printed and the
								// loop moves to the next player.
								Integer.parseInt(pidTailStr.substring(pidTailStr.length() - 1));
							} else {
								log.info("[SAVEALLPLAYERException] p == null");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (saveOk) {
							log.info("[SAVEALLPLAYER]ID["+p.getInstanceId()+"]ACC[" +  p.getAccountId() + "]");
							
						}
					}
					this.saveTick++;
					// saveTick cycles 0 to 9: after the tenth pass it resets to 0.
					if (this.saveTick >= 10) 
					{
						this.saveTick = 0;
					}
					
					log.info("[SAVEALLPLAYERFINISH]TIME[" + (System.currentTimeMillis() - startTime) + "]COUNT[" + count + "]SUMCOUNT[" + players.size() + "]");
					
				}
				
				try {
					// An interrupt during sleep is printed and the loop keeps going until running
					// is false.
					Thread.sleep(sleepTime);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		
	}
}
