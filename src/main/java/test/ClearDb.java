/*
 * Wipes game data. After loading config.xml it starts a Redis service and deletes the partition
 * keys and the notice entry. It then runs native SQL deletes over the player, map, ware, mail,
 * activity, guild, stall and friend tables. A Redis failure is printed and skipped, so the table
 * deletes still run. No SQL call is wrapped in a try here, so an exception thrown by one leaves
 * main before the later deletes.
 */
package test;

import com.xy.Platform;
import com.xy.jedis.CqJedisDAO;
import com.xy.jedis.GlobalJedisService;
import com.xy.map.MapDao;
import com.xy.service.NoticeService;
import com.xy.world.player.PlayerDao;

import jif.conf.ConfigData;
import jif.persist.EntityManagerFactory;
import jif.persist.impl.HibernateEntityManager;

import org.apache.commons.configuration.XMLConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearDb {
	
	private static final Logger log = LoggerFactory.getLogger(ClearDb.class);
	
	/**
	 * Static fields are set when the class initializes, so this manager is created before main
	 * loads config.xml.
	 */
	static HibernateEntityManager entityManager = (HibernateEntityManager)EntityManagerFactory.createManager();
	static PlayerDao playerDao = new PlayerDao();
	static MapDao mapDao = new MapDao();
	
	public static void main(String[] args) throws Exception{
		XMLConfiguration conf = new XMLConfiguration("config.xml");
		ConfigData.loadConfig(conf);
		
		{// 清空redis
			GlobalJedisService service = new GlobalJedisService();
			service.startup();
			CqJedisDAO dao = new CqJedisDAO(service);
			
			try{
				dao.deletePartionKeys();
				dao.delete(null, NoticeService.JEDIS_ID);
				
				log.info("Redis Data Cleared");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// 清玩家及地图相关数据
		Platform.setEntityManager(EntityManagerFactory.createManager());
		
		// player
		int playerCount = (int)playerDao.getCount();
		log.info("delete from player start. count=" + playerCount);
		entityManager.executeNativeSQL("delete from player");
		log.info("delete from player end");
		
		// map
		entityManager.executeNativeSQL("delete from map");
		log.info("delete from map end");
		
		// ware
		entityManager.executeNativeSQL("delete from ware");
		log.info("delete from ware end");
		
		// mail
		entityManager.executeNativeSQL("delete from mail");
		log.info("delete from mail end");
		
		// activity
		entityManager.executeNativeSQL("delete from activity");
		log.info("delete from activity end");
		
		// guild
		entityManager.executeNativeSQL("delete from guildlog");
		log.info("delete from guildlog end");
		entityManager.executeNativeSQL("delete from guild");
		log.info("delete from guild end");
		entityManager.executeNativeSQL("delete from guildmembers");
		log.info("delete from guildmembers end");
		
		// stall
		entityManager.executeNativeSQL("delete from stallv2");
		log.info("delete from stallv2 end");
		
		// playerfriends
		entityManager.executeNativeSQL("delete from playerfriends");
		log.info("delete from playerfriends end");
	}
}
