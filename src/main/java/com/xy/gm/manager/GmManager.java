/*
 * Applies game-master changes to one player's account: currency deltas, experience, level, bag
 * items and login or chat bans. Each method looks the player up through PlayerService and makes
 * its changes; the currency, item and offline-ban paths then write the player back with
 * savePlayerData when ObjectAccessor has no entry for that id. Currency and item additions go
 * through a PlayerTransaction tagged "gm" that is committed on success and rolled back on a
 * TransactionException or, for items, on any exception. Item removal is handed to
 * GmUtils.reduceItem.
 */
package com.xy.gm.manager;

import com.xy.ObjectAccessor;
import com.xy.data.DataService;
import com.xy.def.GameConstants;
import com.xy.def.RewardType;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.item.PlayerTransaction;
import com.xy.service.PlayerService;
import com.xy.template.StditemsTemplate;
import com.xy.util.TimeUtil;
import com.xy.world.player.Player;
import com.xy.world.sync.IntSync;

import jif.event.EventManager;
import jif.service.ServiceContainer;
import jif.transaction.NoEnoughValueException;
import jif.transaction.TransactionException;

public class GmManager {
	
	/**
	 * Created by getInstanse on its first call; no other code here assigns it.
	 */
	private static GmManager gmManager;
	
	public static GmManager getInstanse(){
		if(gmManager == null){
			gmManager = new GmManager();
		}
		return gmManager;
	}
	
	
	/**
	 * Each currency argument is a signed delta: a positive value is added, a negative one is
	 * subtracted by its magnitude, and zero leaves that currency alone. For example, gold = -50
	 * calls decTokenCurrency(GOLD, 50). Returns true once every step has run, and false when the
	 * player is not found or a step throws.
	 */
	public boolean addResource(int playerId, int gold , int admant, int diamond,int diamond_bind, int diamond_unbind, int godpoint, int prestige, int sliver, long exp, int lev){
		PlayerService playerservice = ServiceContainer.getDefault().get(PlayerService.class);
		Player player = playerservice.findPlayer(playerId);
		// Only currency changes set this, so a call that changes just exp or level never reaches
		// tx.commit().
		boolean isadd = false;
	        if(player !=null){
	        	PlayerTransaction tx = player.newTransaction("gm");
	        	try {
			            if(diamond_bind > 0){
			            	player.addTokenCurrency(RewardType.DIAMOND_BIND, diamond_bind,tx,true);
			            	isadd = true;
			            }
			            if(diamond_bind < 0){
			            	player.decTokenCurrency(RewardType.DIAMOND_BIND, -diamond_bind,tx,true);
			            	isadd = true;
			            }
			            if(gold > 0){
			            	player.addTokenCurrency(RewardType.GOLD, gold,tx,true);
			                isadd = true;
			            }
			            if(gold < 0){
			            	player.decTokenCurrency(RewardType.GOLD, -gold,tx,true);
			            	isadd = true;
				        }
			            if(diamond_unbind > 0){
			            	player.addTokenCurrency(RewardType.DIAMOND_UNBIND, diamond_unbind,tx,true);
			            	isadd = true;
			            }
			            if(diamond_unbind < 0){
			            	player.decTokenCurrency(RewardType.DIAMOND_UNBIND, -diamond_unbind,tx,true);
			            	isadd = true;
			            }
			            if(godpoint > 0){
			            	player.addTokenCurrency(RewardType.GODPOINT, godpoint,tx,true);
			            	isadd = true;
			            }
			            if(godpoint < 0){
			            	player.decTokenCurrency(RewardType.GODPOINT, -godpoint,tx,true);
			            	isadd = true;
			            }
			            if(prestige > 0){
			            	player.addTokenCurrency(RewardType.PRESTIGE, prestige,tx,true);
			            	isadd = true;
			            }
			            if(prestige < 0){
			            	player.decTokenCurrency(RewardType.PRESTIGE, -prestige,tx,true);
			            	isadd = true;
			            }
			            if(sliver > 0){
			            	player.addTokenCurrency(RewardType.SLIVER, sliver,tx,true);
			            	isadd = true;
			            }
			            if(sliver < 0){
			            	player.decTokenCurrency(RewardType.SLIVER, -sliver,tx,true);
			            	isadd = true;
			            }
			            // Experience is added outside the transaction, and exp of zero or less is
			            // ignored.
			            if(exp > 0){
			            	player.addExp(exp, null, true);
			            }
			            // Both branches do the same work, so any lev above zero sets the level,
			            // fires event 501, refreshes properties and queues an IntSync on field 16
			            // with the new level; zero or a negative lev leaves the level unchanged.
			            if(lev > 90){
			            	player.setLevel(lev);
			            	EventManager.getDefault().fireEvent(player, 501);			
							player.refreshProperties(true);//刷新属性
							player.addSync(new IntSync(16,lev,true,true));
			            }else if(lev > 0){
			            	player.setLevel(lev);
			            	EventManager.getDefault().fireEvent(player, 501);			
							player.refreshProperties(true);//刷新属性
							player.addSync(new IntSync(16,lev,true,true));
			            }
			            if(isadd){
			            	tx.commit();
			            }
			            if(ObjectAccessor.getPlayer(playerId) == null){//离线玩家
			            	playerservice.savePlayerData(player);
			            }
			            return true;
		            } catch (TransactionException e) {
		            	// Rolling back undoes the currency steps already recorded in tx, so a
		            	// failure part way through commits none of them.
		            	tx.rollback();
						e.printStackTrace();
						return false;
					} catch (NoEnoughValueException e) {
						e.printStackTrace();
						return false;
					}
	        	
	      }
		return false;	
	}

	
	/**
	 * Only type 0, the bag, is handled. A positive num adds items, and any other num removes its
	 * magnitude through GmUtils.reduceItem.
	 */
	public void addItem(int playerId, int itemId, int num, int type){
		PlayerService playerservice = ServiceContainer.getDefault().get(PlayerService.class);
		Player player = playerservice.findPlayer(playerId);
		if(player !=null){
			if(type ==0){//背包物品
				if(num > 0){
					PlayerTransaction tx = player.newTransaction("gm");
					try {
						if(num > 0){
							StditemsTemplate template = DataService.instance.getTemplate(StditemsTemplate.class, itemId);
							// A template with overlap 1 does not stack, so num separate items are
							// created and each is added with count 1; num = 3 adds three items.
							// Other templates add one item with count num.
							if(template.getOverLap()==1){//不可叠加
								for (int i = 0; i < num; i++) {
									GameItem item = ItemUtil.createGameItem(itemId);
									player.getBag().addGameItem(item,1,tx,true);
								}
								tx.commit();
							}else{
								GameItem item = ItemUtil.createGameItem(itemId);
								player.getBag().addGameItem(item,num,tx,true);
								tx.commit();
							}
						}
					} catch (Exception e) {
						// The exception is only printed after the rollback, and the method still
						// goes on to save an offline player.
						tx.rollback();
						e.printStackTrace();
					}
				}else{
					GmUtils.reduceItem(player,itemId,-num);
				}
				if(ObjectAccessor.getPlayer(playerId) == null){//离线玩家
					playerservice.savePlayerData(player);
				}
			}
		}		
	}
	
	public void addPlayerTitle(String playerId, int titleId){
		//TODO 加成就
	}
	
	public void resetTimes(String playerId, int type){//重置次数
		//TODO 重置次数
	}
	
	
	/**
	 * banTime is in hours and becomes an absolute expiry in seconds: banTime = 2 gives the current
	 * second plus 7200. An online player is updated in memory and is also disconnected when
	 * banLogin equals the banLogin ordinal. An offline player is loaded, updated and saved. A
	 * banOnline above zero then kicks the player whether or not a ban was set.
	 */
	public void modifyPlayer(int playerId, int banLogin ,int banChat, int banTime,int banOnline){//玩家禁言;
		PlayerService playerservice = ServiceContainer.getDefault().get(PlayerService.class);
		Player player = ObjectAccessor.getPlayer(playerId);
		if(player !=null){
			player.updataBanchat(banChat, banLogin, TimeUtil.getCurrentSecond() + banTime*3600);
			if(banLogin == GameConstants.Banlogin.banLogin.ordinal()){//禁止登陆
				playerservice.disconnect(player);
			}
		} else {
			// This branch runs only when the player is not online, so the change has to be saved
			// to last.
			player = playerservice.findPlayer(playerId);
			if(player != null){
				player.updataBanchat(banChat, banLogin, TimeUtil.getCurrentSecond() + banTime*3600);
				playerservice.savePlayerData(player);
			}
		}
		if(banOnline >0){//玩家踢线
			Player playeronline = ObjectAccessor.getPlayer(playerId);
			if(playeronline !=null){
				playerservice.disconnect(playeronline);
			}			
		}	
	}
	
	public void updatePwd(String playerId, String pwd){
		//TODO 改密码
	}
	
	public void skipInstance(String playerId, int instanceId) {
		//TODO 闯副本
	}
}
