/*
 * Static helpers that grant or take a reward, or add or remove a bag item, for a player; each of
 * these opens its own PlayerTransaction from the player, named by cause. They follow one order:
 * open the transaction, change the bag, token manager or experience, then commit only when the
 * change went through, and roll back when it did not or when anything throws. Exceptions do not
 * reach the caller, and the returned boolean reports whether the change was committed.
 */
package com.xy.item;

import com.xy.def.RewardType;
import com.xy.log.LogDecorator;
import com.xy.world.player.Player;

import java.util.Random;

public class RewardUtil
{
	private static final LogDecorator log = new LogDecorator(
			RewardUnit.class);	
	private static Random RND = new Random();
    /**
     * 添加奖励
     * @param reward
     * @param player
     * @param cause
     */
    public static boolean sendReward(RewardUnit reward,Player player,String cause,String mailTitle)
    {
        // A null reward or player returns false before any transaction is opened.
        if(reward == null || player == null)
            return false;
        boolean ret = false;
        PlayerTransaction tx = player.newTransaction(cause);

        // add decides between commit and rollback, and ret is what the caller sees; every branch
        // sets the two together.
        boolean add = false;
        try
        {
            switch(reward.type)
            {                
                case ITEM:
                case EQUIP:
                {                   
                    // When createGameItem returns null for this id, add stays false, so the
                    // transaction is rolled back and false is returned.
                    GameItem gitem = ItemUtil.createGameItem(reward.itemId);
                    
                    if(gitem != null)
                    {
                    	// The bag's boolean result becomes both add and ret, so a refused add
                    	// rolls the whole transaction back.
                    	add = player.getBag().addGameItem(gitem, reward.count, tx, true);
                    	ret = add;
                    }
                    break;
                }
                case GOLD:
                {
                	// Gold is added with notify true. addTokenCurrency ignores a count of zero or
                	// less, but this branch still reports success.
                	player.getTokenManager().addTokenCurrency(
                            RewardType.GOLD, reward.count, tx, true);
                    add = true; 
                    ret = true;
                    break;
                }           		
                case EXP:
                {
                	player.addExp(reward.count,
                			tx, true);
                    add = true; 
                    ret = true;
                    break;
                }
                
                case PRESTIGE:
                {
                    add = true; 
                    ret = true;
                    break;
                }
                // Any type without a case here leaves add false, so the transaction is rolled back
                // and false is returned.
                default:break;
            }
    
            if(add)
                tx.commit();
            else
                tx.rollback();
        }
        catch(Exception e)
        {		    	
            // An exception from any branch undoes everything already done in this transaction.
            add = false; 
            ret = false;
            tx.rollback();			
            e.printStackTrace();
        }
        
        return ret;
    }
    
    public static boolean deleteReward(RewardUnit reward,Player player,String cause,String mailTitle)
    {
        if(reward == null || player == null)
            return false;
        boolean ret = false;
        PlayerTransaction tx = player.newTransaction(cause);
        
        boolean delete = false;
        try
        {
            switch(reward.type)
            {                
                case ITEM:
                {                   
                    // Removes count units of reward.itemId, passing -1 as the second argument. A
                    // null result is treated as failure: the method rolls back and returns false
                    // at once, skipping the commit and log below.
                    GameItem temp = player.getBag().removeGameItem(reward.itemId, -1, reward.count, tx, false);
                    if(temp == null)
                    {
                        delete = false; 
                        ret = false;
                        tx.rollback();
                        return false;
                    }else
                    {
                        delete = true;
                        ret = true;
                    }
                    break;
                }
                case GOLD:
                	// Each currency branch relies on decTokenCurrency throwing
                	// NoEnoughValueException when the balance is short. The catch below turns that
                	// into a rollback and false, so a short debit is never committed.
                	player.getTokenManager().decTokenCurrency(
                            RewardType.GOLD, reward.count, tx, true);
                    delete = true; 
                    ret = true;
                    break;
                case DIAMOND_BIND:
                    player.getTokenManager().decTokenCurrency(
                            RewardType.DIAMOND_BIND, reward.count, tx, true);
                    delete = true; 
                    ret = true;
                    break;               
                case SLIVER:
                    player.getTokenManager().decTokenCurrency(RewardType.SLIVER, reward.count, tx, true);
                    delete = true; 
                    ret = true;
                    break;
                case ADMANT:
                    player.getTokenManager().decTokenCurrency(RewardType.ADMANT, reward.count, tx, true);
                    delete = true; 
                    ret = true;
                    break;
                // Types with no case here, EQUIP among them, leave delete false, and the method
                // returns false without committing.
                default:break;
            }
    
            if(delete)
            {   
                tx.commit();               
                log.info("accountId[{}]accountName[{}]redToken[{}][{}]",
                 		"deleteReward",
                         player, player.getAccountId(),player.getAccount().getName(),
                         reward.type.getValue(),
                         reward.count);
            }		    	
        }
        catch(Exception e)
        {		    	
            delete = false;
            ret = false;
            tx.rollback();
        }
        return ret;
    }
    /**
     * 使用游戏物品一个.
     */
    public static boolean useOneGameItem(GameItem item,Player player,int count,String cause)
    {
        return false;
    }
    
    /**
     * 使用掉落组ID.
     */
    public static boolean useOneDropGroup(int dropGroupId,Player player,int count,String cause)
    {
        player.newTransaction(cause);        
        boolean use = false;        
        return use;
    }
    
    /**
     * 给玩家添加一件物品.
     * @param item      物品
     * @param player    玩家对象
     * @param cause     
     * @param mailTitle
     */
    public static boolean addOneGameItem(GameItem item,
                                         Player player,                                        
                                         String cause,
                                         String mailTitle)
    {
        PlayerTransaction tx = player.newTransaction(cause);
        boolean add = false;
        try
        {
            // add becomes true once addGameItem returns without throwing, whatever it returns;
            // notify is passed as false.
            player.getBag().addGameItem(item, 1, tx, false);
            add = true;            
         }
        catch(Exception e)
        {
            tx.rollback();
            e.printStackTrace();
        }
        // Commit runs outside the try and only after a clean add, because the catch has already
        // rolled back otherwise.
        if(add)
            tx.commit();
        return add;
    }
    
    /**
     * 删除某个格子上的物品.
     * @param gridId     格子ID.
     * @param instanceId   实例ID.
     * @param player     玩家对象
     * @param cause      删除原因
     */
    public static boolean deleteOneGameItem(int gridId, int itemId, int instanceId, int count, Player player,String cause)
    {
        PlayerTransaction tx = player.newTransaction(cause);
        boolean delete = false;
        try
        {
            // Targets one grid, given by gridId together with the item and instance ids, instead
            // of removing by template id as deleteReward does; any exception rolls back and
            // returns false.
            player.getBag().removeGridGameItem(
                    gridId,itemId,instanceId,
                    count, tx,false);
            delete = true;
        }
        catch(Exception e)
        {
            tx.rollback();
            e.printStackTrace();
        }
        
        if(delete)
            tx.commit();
        return delete;
    }
    
    public static void sendUseItemErroeMessage(Player player)
    {     
    }
    
    public static void sendUseItemErroeMessage2(Player player,String message)
    {
    }   
}
