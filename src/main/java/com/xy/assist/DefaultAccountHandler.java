/*
 * Reacts to notifications from the account service. A forced logout closes the account's client
 * session. A balance change sets the diamond count on the account's first cached actor and logs
 * the new figures.
 */
package com.xy.assist;

import com.xy.account.AccountService;
import com.xy.account.IAccountNotifyHandler;
import com.xy.account.protocol.BalanceChange;
import com.xy.account.protocol.ForceLogout;
import com.xy.service.PlayerService;
import com.xy.world.player.Actor;
import com.xy.world.player.ActorCacheService;
import com.xy.world.player.Player;

import java.util.List;

import jif.net.ClientSession;
import jif.service.ServiceContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultAccountHandler implements IAccountNotifyHandler {
	
	private static final Logger log = LoggerFactory.getLogger(DefaultAccountHandler.class);

	@Override
	public void onForceLogout(ForceLogout message) {
		AccountService accountService = ServiceContainer.getDefault().get(AccountService.class);
		ClientSession session = accountService.getSession(message.accountID);
		// A null session means the account has no open connection, so there is nothing to close.
		if(session!=null){
			// 断开session
			session.close();
		}
	}

	@Override
	public void onBalanceChange(BalanceChange message) {
	
		ActorCacheService actorCaheServcie = ServiceContainer.getDefault().get(ActorCacheService.class);
		
		List<Actor> actors = actorCaheServcie.getActorsByAccId(message.accountID);
		// Only the first actor of the account is updated. A null or empty list leaves actor null,
		// so nothing changes and nothing is logged.
		Actor actor = (actors == null || actors.isEmpty()) ? null : actors.get(0);
		if(actor!=null){
			PlayerService playerService = ServiceContainer.getDefault().get(PlayerService.class);
			Player player = playerService.findPlayer(actor.getId(),true);
			
			// 平台信息转换成钻石数量
			if(message.adelta>0){
				int diamond = (int) (message.balance/100);
				player.setDiamond(diamond, true, "BALANCECHANGE");
			}
			// The log line is written for every found actor, even when adelta is zero or negative
			// and no diamonds were set.
			log.info("[BALANCECHANGE]ACC["+message.accountID+"]BALANCE["+message.balance+"]BBALANCE["+message.bBalance+"]ADELTA["+message.adelta+"]BDELTA["+message.bdelta+"]");
		}
	}

}
